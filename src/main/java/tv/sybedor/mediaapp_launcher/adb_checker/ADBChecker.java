/*
 * Fetches a signed policy through UpdateFiles.loadSigned and writes its adb_enabled flag into the
 * global ADB setting, then logs the result on screen. Each checkUpdate call repeats the whole
 * fetch and write.
 */
package tv.sybedor.mediaapp_launcher.adb_checker;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;

import tv.sybedor.mediaapp_launcher.ScreenLog;
import tv.sybedor.mediaapp_launcher.common.AssetLoader;
import tv.sybedor.mediaapp_launcher.common.BaseLoader;
import tv.sybedor.mediaapp_launcher.common.UpdateFiles;
import tv.sybedor.signature_tool.SignatureChecker;

/**
 * Sets ADB debugging on or off as the signed policy {"adb_enabled": true|false} says.
 */
public class ADBChecker {

    private final Context context;
    private final AssetLoader assetLoader;
    private final BaseLoader baseLoader;
    private final ADBCheckerSettings settings;

    public ADBChecker(Context context, AssetLoader assetLoader, BaseLoader baseLoader, ADBCheckerSettings settings, OkHttpClient client) {
        this.context = context;
        this.assetLoader = assetLoader;
        this.baseLoader = baseLoader;
        this.settings = settings;
    }

    public void checkUpdate() {
        byte[] data = UpdateFiles.loadSigned(baseLoader, assetLoader, new SignatureChecker(null), settings.policyUrl, settings.keyName);
        // When loadSigned returns null, nothing is applied and the current ADB setting stays as it
        // is.
        if (data == null) return;
        try {
            // getBoolean throws JSONException when the key is missing or not a boolean, and that
            // case lands in the catch below.
            boolean enabled = new JSONObject(new String(data)).getBoolean("adb_enabled");
            // Android can refuse a write to a global setting with SecurityException when the app
            // lacks the permission. true is stored as 1 and false as 0.
            Settings.Global.putInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, enabled ? 1 : 0);
            ScreenLog.message("ADBChecker", "adb enabled: " + enabled);
        } catch (JSONException | SecurityException e) {
            ScreenLog.message("ADBChecker", "adb policy not applied: " + e);
        }
    }
}
