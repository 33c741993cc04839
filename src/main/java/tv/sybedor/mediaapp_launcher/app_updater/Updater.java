package tv.sybedor.mediaapp_launcher.app_updater;
import android.content.Context;
import android.content.Intent;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class Updater {
    public Updater(Context context) {}
    public void setName(String name) {}
    public void setUpdatedPackage(String packageName) {}
    public void setCheckMinSupportedVersionCode(boolean check) {}
    public void setMinSupportedVersionCodeUrl(String url) {}
    public void setApkUrl(String url) {}
    public void setApkTargetFile(String file) {}
    public void setVersionCodeUrl(String url) {}
    public void setVersionCodeTargetFile(String file) {}
    public void prepare() {}
    public void setInstalledVersionCode(int versionCode) {}
    public void checkUpdate() {}
    public boolean hasMinSupportedVersionCode() { return false; }
    public boolean hasCurrentVersion() { return false; }
    public int currentVersionCode() { return 0; }
    public boolean isForcedUpdate() { return false; }
    public Intent prepareData() { return null; }
}
