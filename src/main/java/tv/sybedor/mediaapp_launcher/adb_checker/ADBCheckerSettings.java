package tv.sybedor.mediaapp_launcher.adb_checker;

import java.io.File;

/**
 * Where the ADB policy is read; it keeps nothing in the files dir.
 */
public class ADBCheckerSettings {

    final String keyName;
    final String policyUrl;

    public ADBCheckerSettings(String url, File filesDir, String keyName) {
        this.keyName = keyName;
        policyUrl = url + "/adb_policy.json";
    }
}
