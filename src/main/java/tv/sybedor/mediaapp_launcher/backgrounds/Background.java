package tv.sybedor.mediaapp_launcher.backgrounds;
import android.view.ViewGroup;
import tv.sybedor.mediaapp_launcher.MainActivity;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class Background {
    public Background(MainActivity activity) {}
    public void show(ViewGroup root) {}
    public void checkUpdate() {}
}
