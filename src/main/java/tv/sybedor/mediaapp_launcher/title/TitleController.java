package tv.sybedor.mediaapp_launcher.title;
import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.ask_update.AskUpdateHelper;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class TitleController {
    public TitleController(MainActivity activity, AskUpdateHelper helper) {}
}
