package tv.sybedor.mediaapp_launcher;
import android.content.Context;
import tv.sybedor.mediaapp_launcher.applications.InstalledApplication;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class YandexAppMetrica {
    public static void sendEventProfileAttributes(Context context) {}
    public static boolean sendEventInstalledApps(Context context) { return false; }
    public static void sendEventAppSession(Context context, InstalledApplication app) {}
    public static void sendEventOpenAboutScreen() {}
}
