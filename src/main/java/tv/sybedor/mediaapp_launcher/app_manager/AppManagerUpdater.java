package tv.sybedor.mediaapp_launcher.app_manager;
import android.content.Context;
import android.content.Intent;
import okhttp3.OkHttpClient;
import tv.sybedor.mediaapp_launcher.common.AssetLoader;
import tv.sybedor.mediaapp_launcher.common.BaseLoader;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class AppManagerUpdater {
    public AppManagerUpdater(Context context, AssetLoader assetLoader, BaseLoader baseLoader, AppManagerUpdaterSettings settings, OkHttpClient client) {}
    public void checkUpdate() {}
    public Intent prepareData() { return null; }
    public void resetUpdateState() {}
}
