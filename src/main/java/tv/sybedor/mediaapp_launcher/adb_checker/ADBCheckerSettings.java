package tv.sybedor.mediaapp_launcher.adb_checker;
import java.io.File;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class ADBCheckerSettings {
    public ADBCheckerSettings(String url, File filesDir, String keyName) {}
}
