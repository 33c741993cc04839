package tv.sybedor.mediaapp_launcher.applications;

import android.graphics.drawable.Drawable;

/**
 * Hands an icon loaded in the background to the cell it was asked for. The icon is dropped when
 * the holder shows another position by then.
 */
public class IconLoaderListener {
    private final ViewHolder holder;
    private final int position;

    public IconLoaderListener(ViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    public void showIcon(Drawable drawable) {
        if (holder.position == position) {
            holder.icon.setIcon(drawable);
        }
    }
}
