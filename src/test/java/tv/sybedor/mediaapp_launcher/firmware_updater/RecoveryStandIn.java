package tv.sybedor.mediaapp_launcher.firmware_updater;

import android.content.Context;
import android.os.IRecoverySystem;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's recovery service for the Robolectric host: keeps the command that the launcher
 * sets up for the recovery (RecoverySystem.installPackage then asks PowerManager to reboot).
 */
public class RecoveryStandIn {
    public static String command;

    public boolean setupBcb(String command) {
        RecoveryStandIn.command = command;
        return true;
    }

    public boolean allocateSpaceForUpdate(String packageFile) {
        return true;
    }

    public static void install() {
        command = null;
        ShadowServiceManager.addBinderService(Context.RECOVERY_SERVICE, IRecoverySystem.class,
                ReflectionHelpers.createDelegatingProxy(IRecoverySystem.class, new RecoveryStandIn()));
    }
}
