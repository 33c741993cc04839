package tv.sybedor.mediaapp_launcher.applications;

import android.graphics.drawable.Drawable;

/**
 * The icon view of one cell of the applications grid and the position the cell shows now.
 */
public class ViewHolder {
    public interface IconView {
        void setIcon(Drawable drawable);
    }

    public IconView icon;
    public int position;
}
