/*
 * Builds an Updater that checks for and fetches new builds of the launcher itself from a fixed
 * update server. create joins the server base with each relative path, then sets the name,
 * package, URLs and target files and calls prepare. Only after prepare does it record the
 * installed version code of the running app's own package.
 */
package tv.sybedor.mediaapp_launcher.app_updater;

import android.content.Context;

import tv.sybedor.mediaapp_launcher.applications.InstalledApplication;
import tv.sybedor.mediaapp_launcher.applications.InstalledApplicationsList;

public class LauncherUpdaterHelper
{
    private static final String LAUNCHER_UPDATER_NAME = "LAUNCHER_UPDATER";

    private static final String LAUNCHER_UPDATE_SERVER = "https://updates.example/launcher";

    private static final String LAUNCHER_MIN_SUPPORTED_VERSION_CODE_URL = "/TTKTVLauncher_min_supported_version_code.txt";
    /**
     * The %APK_FILE% placeholder stays in the URL as written and is not replaced in this class.
     */
    private static final String LAUNCHER_APK_URL = "/%APK_FILE%";
    private static final String LAUNCHER_VERSION_CODE_URL = "/TTKTVLauncher.apk.version";

    private static final String LAUNCHER_APK_TARGET_FILE = "TTKTVLauncher.apk";
    private static final String LAUNCHER_VERSION_CODE_TARGET_FILE = "TTKTVLauncher.apk.version";

    public static Updater create(Context context)
    {
        // Each URL is the server base followed by a path that begins with "/", for example base +
        // "/TTKTVLauncher.apk.version".
        String minSupportedVersionCodeUrl = LAUNCHER_UPDATE_SERVER + LAUNCHER_MIN_SUPPORTED_VERSION_CODE_URL;

        String apkUrl = LAUNCHER_UPDATE_SERVER + LAUNCHER_APK_URL;
        String versionCodeUrl = LAUNCHER_UPDATE_SERVER + LAUNCHER_VERSION_CODE_URL;

        Updater updater = new Updater(context);

        updater.setName(LAUNCHER_UPDATER_NAME);
        // The updated package is fixed here, whereas the media-app helper takes it from
        // MediaAppPackage.
        updater.setUpdatedPackage("tv.sybedor.ttktv_launcher");
        updater.setCheckMinSupportedVersionCode(true);
        updater.setMinSupportedVersionCodeUrl(minSupportedVersionCodeUrl);
        updater.setApkUrl(apkUrl);
        updater.setApkTargetFile(LAUNCHER_APK_TARGET_FILE);
        updater.setVersionCodeUrl(versionCodeUrl);
        updater.setVersionCodeTargetFile(LAUNCHER_VERSION_CODE_TARGET_FILE);
        updater.prepare();

        // Looks up the package this code runs in, so its version code is read without a null
        // check.
        InstalledApplication app = InstalledApplicationsList.app(context, context.getPackageName());
        updater.setInstalledVersionCode(app.versionCode());

        return updater;
    }
}
