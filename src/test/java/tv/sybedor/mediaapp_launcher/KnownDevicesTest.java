/*
 * Checks that KnownDevices.getAppInstallMethod chooses the system-key install for the system UID
 * and the package installer for an ordinary app UID.
 */
package tv.sybedor.mediaapp_launcher;

import static org.junit.Assert.assertEquals;

import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import tv.sybedor.mediaapp_launcher.KnownDevices.AppInstallMethod;

@RunWith(RobolectricTestRunner.class)
public class KnownDevicesTest {

    @Test
    public void systemUidUsesSystemKeyElsePackageInstallerWithoutSu() {
        ShadowProcess.setUid(Process.SYSTEM_UID);
        assertEquals(AppInstallMethod.PM_INSTALL_WITH_SYSTEM_KEY, KnownDevices.getAppInstallMethod());
        // no su binary on the Android paths of the build machine
        ShadowProcess.setUid(10042);
        assertEquals(AppInstallMethod.PACKAGE_INSTALLER, KnownDevices.getAppInstallMethod());
    }
}
