package tv.sybedor.mediaapp_launcher.about.domain.diagnostic.speed_test;
import okhttp3.OkHttpClient;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class TestsLoader {
    public TestsLoader(OkHttpClient client) {}
}
