package tv.sybedor.mediaapp_launcher.applications;
import android.app.Activity;
import android.content.Context;
import java.util.List;
import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.common.AssetLoader;
import tv.sybedor.mediaapp_launcher.common.BaseLoader;
import tv.sybedor.mediaapp_launcher.network.NetworkStateObserver;
import tv.sybedor.signature_tool.SignatureChecker;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class AppFilterController {
    public AppFilterController(Settings settings, AssetLoader assetLoader, BaseLoader baseLoader, SignatureChecker checker) {}
    public void updateAtFirstTime(Activity activity, NetworkStateObserver observer) {}
    public void updateAppFilter(Context context) {}
    public void releaseResources() {}
    public void uninstallAppsFromBlacklist(Context context) {}
    public static void uninstallApps(MainActivity activity, List<String> packages) {}
}
