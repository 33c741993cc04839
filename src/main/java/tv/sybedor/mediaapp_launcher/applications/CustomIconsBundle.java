package tv.sybedor.mediaapp_launcher.applications;
import android.content.Context;
import android.graphics.drawable.Drawable;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class CustomIconsBundle {
    public CustomIconsBundle(Context context) {}
    public boolean hasIcon(String packageName) { return false; }
    public Drawable getIcon(String packageName) { return null; }
}
