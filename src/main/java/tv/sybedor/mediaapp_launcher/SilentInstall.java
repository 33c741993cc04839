package tv.sybedor.mediaapp_launcher;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;
import java.io.File;
import tv.sybedor.mediaapp_launcher.common.IFragmentView;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class SilentInstall implements IFragmentView {
    public static final String EXTRA_APK_PATH = "apk_path";
    public SilentInstall(MainActivity activity, Intent intent, ViewGroup root) {}
    public SilentInstall(MainActivity activity, Intent intent, ViewGroup root, Runnable onComplete) {}
    public static boolean installWithPackageInstaller(MainActivity activity, File file) { return false; }
    public static class PMInstallWithSuWork implements Runnable {
        public PMInstallWithSuWork(File file, Handler handler) {}
        @Override public void run() {}
    }
    public static class PMInstallWithSystemKeyWork implements Runnable {
        public PMInstallWithSystemKeyWork(MainActivity activity, File file, Handler handler) {}
        @Override public void run() {}
    }
    @Override public void show() {}
    @Override public void hide() {}
    @Override public boolean processKeyUp(int keyCode) { return true; }
    @Override public String getTag() { return getClass().getName(); }
}
