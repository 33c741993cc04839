package tv.sybedor.mediaapp_launcher.about.domain.diagnostic.speed_test;
import android.content.Context;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class TestsCache {
    public static TestsCache create(Context context) { return new TestsCache(); }
}
