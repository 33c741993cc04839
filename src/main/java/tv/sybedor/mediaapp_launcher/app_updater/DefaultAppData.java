package tv.sybedor.mediaapp_launcher.app_updater;
import android.content.Context;
import java.util.ArrayList;
import tv.sybedor.mediaapp_launcher.applications.InstalledApplication;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class DefaultAppData {
    public static ArrayList<String> readPackageNameAndLabelFromFile(Context context) { return new ArrayList<>(); }
    public static void writePackageNameAndLabelToFile(InstalledApplication app, Context context) {}
}
