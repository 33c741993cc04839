package tv.sybedor.mediaapp_launcher.app_manager;

import java.io.File;

/**
 * Where the app manager update is described and where its APK is kept.
 */
public class AppManagerUpdaterSettings {

    final String url;
    final String keyName;
    final String infoUrl;
    final File apkFile;

    public AppManagerUpdaterSettings(String url, File filesDir, String keyName) {
        this.url = url;
        this.keyName = keyName;
        infoUrl = url + "/app_manager.json";
        apkFile = new File(filesDir, "app_manager.apk");
    }
}
