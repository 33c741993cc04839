package tv.sybedor.mediaapp_launcher.applications;
import android.graphics.drawable.Drawable;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class IconLoaderListener {
    public IconLoaderListener(ViewHolder holder, int position) {}
    public void showIcon(Drawable drawable) {}
}
