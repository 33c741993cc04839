package tv.sybedor.mediaapp_launcher;
import android.content.Context;
import android.content.SharedPreferences;
import tv.sybedor.mediaapp_launcher.firmware_updater.helper.Loader;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class UrlQueryParamHelper implements Loader.QueryDecorator {
    public UrlQueryParamHelper(Context context, SharedPreferences preferences) {}
    @Override public String addParameters(String query) { return query; }
}
