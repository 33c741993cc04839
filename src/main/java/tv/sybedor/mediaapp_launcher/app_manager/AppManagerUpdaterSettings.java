package tv.sybedor.mediaapp_launcher.app_manager;
import java.io.File;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class AppManagerUpdaterSettings {
    public AppManagerUpdaterSettings(String url, File filesDir, String keyName) {}
}
