package tv.sybedor.mediaapp_launcher.firmware_updater;
import android.app.Activity;
import android.content.Context;
import okhttp3.OkHttpClient;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class FirmwareUpdater {
    public FirmwareUpdater(Context context, OkHttpClient client) {}
    public void checkUpdate() {}
    public boolean isReadyToUpdate() { return false; }
    public boolean hasUserDialog() { return false; }
    public boolean isForcedUpdate() { return false; }
    public void startUpdate(Activity activity) {}
}
