package tv.sybedor.mediaapp_launcher.googleserv_updater;
import java.io.File;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class GSUpdaterSettings {
    public GSUpdaterSettings(String url, File filesDir, String keyName) {}
}
