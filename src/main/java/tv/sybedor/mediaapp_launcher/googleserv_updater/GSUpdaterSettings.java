package tv.sybedor.mediaapp_launcher.googleserv_updater;

import java.io.File;

/**
 * Where the services update is described (signed JSON, see GSUpdateInfo) and where it is kept.
 */
public class GSUpdaterSettings {

    private static final String INFO_FILE = "google_services.json";

    final String url;
    final String keyName;
    final String infoUrl;
    final String infoPath;
    final File apkFile;

    public GSUpdaterSettings(String url, File filesDir, String keyName) {
        this.url = url;
        this.keyName = keyName;
        infoUrl = url + "/" + INFO_FILE;
        infoPath = new File(filesDir, INFO_FILE).getPath();
        apkFile = new File(filesDir, "google_services.apk");
    }
}
