/*
 * Compile-time update endpoints, remote file names and flags for the launcher, media app and
 * firmware updates, plus a helper that builds the firmware server URL.
 */
package tv.sybedor.mediaapp_launcher;

public class MediaAppUpdateSettings {

    public final static boolean HAS_SERVER = true;
    public final static String CONFIG_SERVER = "http://launcher-service.example/configuration";
    public final static String FRONTEND_SERVER = "https://fe.updates.example:8450";
    public final static String TIME_SERVER = "http://updates.example";

    public final static boolean HAS_FIRMWARE_UPDATES = true;
    public final static String FIRMWARE_UPDATE_SERVER = "http://updates.example/firmware";
    public final static String BACKGROUNDS_URL = "https://updates.example/launcher/backgrounds";

    public final static String LAUNCHER_UPDATE_SERVER = "http://updates.example/launcher";
    public final static String LAUNCHER_KEY = "default";

    /**
     * Relative paths, appended to the matching update server URL, for the version code and minimum
     * supported version files.
     */
    public final static String LAUNCHER_VERSION_CODE_URL = "/TTKTVLauncher.apk.version";
    public final static String LAUNCHER_MIN_SUPPORTED_VERSION_CODE_URL = "/TTKTVLauncher_min_supported_version_code.txt";
    /**
     * Target file names are local names for downloaded files, separate from the remote paths
     * above.
     */
    public final static String LAUNCHER_VERSION_CODE_TARGET_FILE = "TTKTVLauncher.apk.version";
    public final static String LAUNCHER_APK_TARGET_FILE = "TTKTVLauncher.apk";

    public final static String MEDIAAPP_UPDATE_SERVER = "http://updates.example/stb-app";

    public final static String MEDIAAPP_VERSION_CODE_URL = "/TTKTV_stb.apk.version";
    public final static String MEDIAAPP_MIN_SUPPORTED_VERSION_CODE_URL = "/TTKTV_stb_min_supported_version_code.txt";
    public final static String MEDIAAPP_VERSION_CODE_TARGET_FILE = "TTKTV_std.apk.version";
    public final static String MEDIAAPP_APK_TARGET_FILE = "TTKTV_stb.apk";

    public final static String SIGNATURE_PUBLIC_KEY = "ttktv_public.der";

    public final static String BUILD_TYPE = "DISTR";

    /**
     * Builds the firmware URL from a sub-path: a null or empty server returns the base constant
     * unchanged; otherwise "v2" becomes FIRMWARE_UPDATE_SERVER + "/v2".
     */
    public static String getFirmwareServer(String server) {
        if (isEmpty(server)) {
            return FIRMWARE_UPDATE_SERVER;
        }
        // Also returns the base constant when that constant is empty, so no bare "/" + server path
        // is produced.
        if (isEmpty(FIRMWARE_UPDATE_SERVER)) {
            return FIRMWARE_UPDATE_SERVER;
        }
        return FIRMWARE_UPDATE_SERVER + "/" + server;
    }

    private static boolean isEmpty(String text) {
        // Treats null and a zero-length string alike as empty.
        return text == null || text.length() == 0;
    }
}
