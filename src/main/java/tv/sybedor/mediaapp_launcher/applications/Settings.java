package tv.sybedor.mediaapp_launcher.applications;
import java.io.File;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class Settings {
    public Settings(String url, File filesDir, String publicKeyName) {}
}
