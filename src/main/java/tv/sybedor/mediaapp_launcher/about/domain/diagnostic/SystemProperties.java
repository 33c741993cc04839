package tv.sybedor.mediaapp_launcher.about.domain.diagnostic;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class SystemProperties {
    public static String read(String key, String def) { return def; }
}
