/*
 * Builds an Updater for the current media app, in the same way as the launcher helper but with its
 * own server, file names and package. The package is read from MediaAppPackage when create runs,
 * so an Updater built earlier keeps the package that was current then. The installed version code
 * is set only when the media app is found installed.
 */
package tv.sybedor.mediaapp_launcher.app_updater;

import android.content.Context;

import tv.sybedor.mediaapp_launcher.MediaAppPackage;
import tv.sybedor.mediaapp_launcher.applications.InstalledApplication;
import tv.sybedor.mediaapp_launcher.applications.InstalledApplicationsList;

public class MediaAppUpdaterHelper
{
    /**
     * Public, unlike the launcher updater's name, so other classes can refer to this updater by
     * name.
     */
    public static final String MEDIAAPP_UPDATER_NAME = "MEDIAAPP UPDATER";

    private static final String MEDIAAPP_UPDATE_SERVER = "https://updates.example/stb-app";

    private static final String MEDIAAPP_MIN_SUPPORTED_VERSION_CODE_URL = "/TTKTV_stb_min_supported_version_code.txt";
    private static final String MEDIAAPP_APK_URL = "/%APK_FILE%";
    private static final String MEDIAAPP_VERSION_CODE_URL = "/TTKTV_stb.apk.version";

    private static final String MEDIAAPP_APK_TARGET_FILE = "TTKTV_stb.apk";
    private static final String MEDIAAPP_VERSION_CODE_TARGET_FILE = "TTKTV_std.apk.version";


    public static Updater create(Context context)
    {
        String minSupportedVersionCodeUrl = MEDIAAPP_UPDATE_SERVER + MEDIAAPP_MIN_SUPPORTED_VERSION_CODE_URL;

        String apkUrl = MEDIAAPP_UPDATE_SERVER + MEDIAAPP_APK_URL;
        String versionCodeUrl = MEDIAAPP_UPDATE_SERVER + MEDIAAPP_VERSION_CODE_URL;

        Updater updater = new Updater(context);

        updater.setName(MEDIAAPP_UPDATER_NAME);
        // Captured once at creation; a later switch through DefaultAppUpdater does not change an
        // Updater that already exists.
        updater.setUpdatedPackage(MediaAppPackage.GetPackageName());
        updater.setCheckMinSupportedVersionCode(true);
        updater.setMinSupportedVersionCodeUrl(minSupportedVersionCodeUrl);
        updater.setApkUrl(apkUrl);
        updater.setApkTargetFile(MEDIAAPP_APK_TARGET_FILE);
        updater.setVersionCodeUrl(versionCodeUrl);
        updater.setVersionCodeTargetFile(MEDIAAPP_VERSION_CODE_TARGET_FILE);
        updater.prepare();

        InstalledApplication app = InstalledApplicationsList.mediaapp(context);
        // If the media app is not installed, setInstalledVersionCode is skipped and the Updater
        // keeps whatever value it already holds.
        if(app != null)
            updater.setInstalledVersionCode(app.versionCode());

        return updater;
    }
}
