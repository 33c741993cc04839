package tv.sybedor.mediaapp_launcher.ask_update;

import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

import tv.sybedor.mediaapp_launcher.LauncherApp;

/**
 * Remembers in the app's preferences when the user put off an update of each kind (media app,
 * launcher, firmware, services), so that the kind is not asked again for DECLINE_WAIT_MILLIS, even
 * across restarts. Forced types (even numbers) are always asked.
 */
public class AskUpdateHelper {

    private static final String DECLINED_AT_KEY = "ask_update_declined_at_";
    private static final long DECLINE_WAIT_MILLIS = TimeUnit.HOURS.toMillis(12);

    private final SharedPreferences preferences;

    public AskUpdateHelper(LauncherApp app) {
        preferences = app.getPreferences();
    }

    public boolean isAllowed(int type) {
        if (isForced(type)) return true;
        long declinedAt = preferences.getLong(key(type), 0);
        return System.currentTimeMillis() - declinedAt >= DECLINE_WAIT_MILLIS;
    }

    public void declined(int type) {
        preferences.edit().putLong(key(type), System.currentTimeMillis()).apply();
    }

    static boolean isForced(int type) {
        return type % 2 == 0;
    }

    // one key per kind: types 1/2 -> 1, 3/4 -> 2, ...
    private static String key(int type) {
        return DECLINED_AT_KEY + (type + 1) / 2;
    }
}
