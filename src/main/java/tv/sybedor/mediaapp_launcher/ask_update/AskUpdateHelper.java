package tv.sybedor.mediaapp_launcher.ask_update;
import tv.sybedor.mediaapp_launcher.LauncherApp;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class AskUpdateHelper {
    public AskUpdateHelper(LauncherApp app) {}
}
