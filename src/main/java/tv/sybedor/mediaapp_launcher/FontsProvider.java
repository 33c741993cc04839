package tv.sybedor.mediaapp_launcher;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Hands out the launcher's typefaces. No font files ship with it, so they are the system's own
 * sans-serif family.
 */
public class FontsProvider {

    public enum FontType { BASE, BOLD }

    private final Typeface base;
    private final Typeface bold;

    public FontsProvider(Context context) {
        base = Typeface.create("sans-serif", Typeface.NORMAL);
        bold = Typeface.create("sans-serif", Typeface.BOLD);
    }

    public Typeface getFont(FontType type) {
        return type == FontType.BOLD ? bold : base;
    }
}
