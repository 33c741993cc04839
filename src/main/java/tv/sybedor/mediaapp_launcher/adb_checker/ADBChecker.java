package tv.sybedor.mediaapp_launcher.adb_checker;
import android.content.Context;
import okhttp3.OkHttpClient;
import tv.sybedor.mediaapp_launcher.common.AssetLoader;
import tv.sybedor.mediaapp_launcher.common.BaseLoader;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class ADBChecker {
    public ADBChecker(Context context, AssetLoader assetLoader, BaseLoader baseLoader, ADBCheckerSettings settings, OkHttpClient client) {}
    public void checkUpdate() {}
}
