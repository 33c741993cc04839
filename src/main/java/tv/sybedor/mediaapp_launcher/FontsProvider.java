package tv.sybedor.mediaapp_launcher;
import android.content.Context;
import android.graphics.Typeface;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class FontsProvider {
    public enum FontType { BASE, BOLD }
    public FontsProvider(Context context) {}
    public Typeface getFont(FontType type) { return Typeface.DEFAULT; }
}
