package tv.sybedor.mediaapp_launcher.applications;
import android.graphics.drawable.Drawable;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class ViewHolder {
    public interface IconView { void setIcon(Drawable drawable); }
    public IconView icon;
}
