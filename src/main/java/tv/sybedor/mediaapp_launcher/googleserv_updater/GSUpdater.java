package tv.sybedor.mediaapp_launcher.googleserv_updater;
import android.content.Context;
import android.content.Intent;
import tv.sybedor.mediaapp_launcher.common.AssetLoader;
import tv.sybedor.mediaapp_launcher.common.BaseLoader;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class GSUpdater {
    public GSUpdater(Context context, AssetLoader assetLoader, BaseLoader baseLoader, GSUpdaterSettings settings) {}
    public void checkUpdate() {}
    public Intent prepareData() { return null; }
    public boolean isForcedUpdate() { return false; }
}
