package tv.sybedor.mediaapp_launcher;

import android.os.Process;

import java.io.File;

/**
 * Tells how this device can install applications without asking the user.
 */
public class KnownDevices {

    public enum AppInstallMethod { PM_INSTALL_WITH_SU, PM_INSTALL_WITH_SYSTEM_KEY, PACKAGE_INSTALLER }

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/system/sbin/su", "/sbin/su", "/su/bin/su", "/vendor/bin/su"
    };

    /**
     * A launcher signed with the system key runs as the system user and may call pm itself; else
     * an su binary lets pm run as root; else only the package installer is left.
     */
    public static AppInstallMethod getAppInstallMethod() {
        if (Process.myUid() == Process.SYSTEM_UID) {
            return AppInstallMethod.PM_INSTALL_WITH_SYSTEM_KEY;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return AppInstallMethod.PM_INSTALL_WITH_SU;
            }
        }
        return AppInstallMethod.PACKAGE_INSTALLER;
    }
}
