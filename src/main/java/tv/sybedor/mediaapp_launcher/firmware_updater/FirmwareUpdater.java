/*
 * Checks the firmware server for a newer build that applies to this box, downloads and verifies
 * it, and passes it to RecoverySystem. checkUpdate drives the work: check() loads the JSON info
 * and compares its version with the running build and the MAC filters. It then keeps the saved
 * info in step with the partial download, runs FirmwareLoader and moves a verified download over
 * the final file. The last info and result sit in volatile fields so other threads see the latest
 * check, and startUpdate installs only when that check ended in READY_TO_UPDATE.
 */
package tv.sybedor.mediaapp_launcher.firmware_updater;

import android.content.Context;
import android.os.Build;
import android.os.RecoverySystem;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;

import tv.sybedor.mediaapp_launcher.FileUtilities;
import tv.sybedor.mediaapp_launcher.LauncherApp;
import tv.sybedor.mediaapp_launcher.MediaAppUpdateSettings;
import tv.sybedor.mediaapp_launcher.ScreenLog;
import tv.sybedor.mediaapp_launcher.common.LogCallback;
import tv.sybedor.mediaapp_launcher.common.MacInfo;
import tv.sybedor.mediaapp_launcher.firmware_updater.common.Result;
import tv.sybedor.mediaapp_launcher.firmware_updater.helper.FirmwareLoader;
import tv.sybedor.mediaapp_launcher.firmware_updater.helper.Loader;
import tv.sybedor.mediaapp_launcher.firmware_updater.model.Firmware;
import tv.sybedor.mediaapp_launcher.firmware_updater.model.FirmwareInfo;

/**
 * Looks for a newer firmware in this device's folder on the firmware server, loads it for this box
 * and hands the verified file to the recovery. The info's method "user" asks the user in a dialog
 * first; any other method ("silent") is handed to the recovery as soon as it is verified.
 */
public class FirmwareUpdater {
    private static final String TAG = "FirmwareUpdater";
    private static final String INFO_FILE = "firmware_info.json";
    private static final String METHOD_USER = "user";

    private final Context context;
    private final Loader loader;
    private final String firmwareUrl;
    private final String infoPath;
    private final String loadedInfoPath;
    private final Firmware firmware;
    private final LogCallback logCallback = message -> ScreenLog.message(TAG, message);

    /**
     * These start as an empty info and NO_UPDATE, so isReadyToUpdate is false before the first
     * check.
     */
    private volatile FirmwareInfo info = new FirmwareInfo();
    private volatile Result result = Result.NO_UPDATE;

    public FirmwareUpdater(Context context, OkHttpClient client) {
        this.context = context;
        loader = new Loader(client, null);
        firmwareUrl = MediaAppUpdateSettings.getFirmwareServer(Build.DEVICE);
        File dir = context.getFilesDir();
        infoPath = new File(dir, INFO_FILE).getPath();
        // The freshly loaded JSON goes to its own file, which is parsed and deleted again, so
        // infoPath still describes the partial download until the new info is accepted.
        loadedInfoPath = infoPath + ".loaded";
        firmware = new Firmware(new File(dir, "update.zip"), new File(dir, "update.zip.part"));
    }

    public void checkUpdate() {
        if (!MediaAppUpdateSettings.HAS_FIRMWARE_UPDATES) {
            return;
        }
        loader.setQueryDecorator(((LauncherApp) context.getApplicationContext()).getQueryParamHelper());
        result = check();
        logCallback.onLog("firmware check: " + result);
        // A user-method update is only marked ready here, and installing it waits for a separate
        // startUpdate call.
        if (isReadyToUpdate() && !hasUserDialog()) {
            startUpdate(context);
        }
    }

    public boolean isReadyToUpdate() {
        return result == Result.READY_TO_UPDATE;
    }

    public boolean hasUserDialog() {
        return METHOD_USER.equals(info.method());
    }

    public boolean isForcedUpdate() {
        return info.isForced();
    }

    public void startUpdate(Context context) {
        // This stops installing a file the last check did not verify, for example after
        // NETWORK_ERROR or FILE_ERROR.
        if (!isReadyToUpdate()) {
            logCallback.onLog("no verified firmware to install");
            return;
        }
        File file = firmware.getRealFirmware();
        logCallback.onLog("install firmware: " + file.getPath());
        try {
            // installPackage writes the recovery command and reboots the device, so on success it
            // does not return.
            RecoverySystem.installPackage(context, file);
        } catch (IOException e) {
            logCallback.onLog("install firmware. exception: " + e.toString());
        }
    }

    private Result check() {
        FirmwareInfo newInfo;
        try {
            String json = loader.loadFirmwareUpdatesFile(firmwareUrl + '/' + INFO_FILE);
            FileUtilities.saveFile(context, loadedInfoPath, json);
            newInfo = FirmwareInfo.createFromFile(loadedInfoPath);
            FileUtilities.deleteFile(context, loadedInfoPath);
            // An invalid info is reported like a failed load, and no local file is touched.
            if (!newInfo.isValid()) {
                logCallback.onLog("wrong firmware info: " + json);
                return Result.NETWORK_ERROR;
            }
            long runningVersion = runningFirmwareVersion();
            // Example: with running build 1200, an offer of 1200 gives NO_UPDATE, while 1201 goes
            // on to the MAC filter. The filter is asked only when the version is newer.
            if (newInfo.firmwareVersion() <= runningVersion || !isForThisBox(newInfo)) {
                logCallback.onLog("no firmware for this box, running version " + runningVersion + ", " + newInfo);
                // When nothing applies, the saved info, the finished firmware and any partial
                // download are all removed, so a later offer starts clean.
                FirmwareInfo.deleteSavedData(infoPath);
                FileUtilities.delete(firmware.getRealFirmware());
                FileUtilities.delete(firmware.getFileToSaveFirmware());
                return Result.NO_UPDATE;
            }
        } catch (IOException | IllegalArgumentException e) {
            logCallback.onLog("load firmware info. exception: " + e.toString());
            return Result.NETWORK_ERROR;
        }

        // a partial download of another firmware cannot be resumed
        if (!newInfo.equals(FirmwareInfo.createFromFile(infoPath))) {
            FileUtilities.delete(firmware.getFileToSaveFirmware());
            // The new info is saved before loading, so FirmwareLoader and the next check know
            // which firmware the partial file belongs to.
            newInfo.saveToFile(infoPath);
        }

        Result loadResult = new FirmwareLoader(loader, firmwareUrl, infoPath, firmware, logCallback).start();
        File download = firmware.getFileToSaveFirmware();
        // An md5 failure drops the download, so the next check loads from scratch instead of
        // continuing bad data.
        if (loadResult == Result.FIRMWARE_MD5_ERROR) {
            FileUtilities.delete(download);
        }
        // If READY_TO_UPDATE comes with no download file, nothing is moved and the result stands.
        if (loadResult == Result.READY_TO_UPDATE && download.exists()
                && !FileUtilities.move(download, firmware.getRealFirmware())) {
            return Result.FILE_ERROR;
        }
        // info is replaced only here. On the early returns the previous info stays, but then
        // result is not READY_TO_UPDATE.
        info = newInfo;
        return loadResult;
    }

    // Build.VERSION.INCREMENTAL is the running firmware's build number; one that is not a number
    // counts as 0, so that any offered firmware is newer.
    private static long runningFirmwareVersion() {
        try {
            return Long.parseLong(Build.VERSION.INCREMENTAL);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // No filter file named: every box. Else the box takes the firmware when its ethernet MAC is
    // in the ethernet list or its wifi MAC in the wifi list (one MAC a line).
    private boolean isForThisBox(FirmwareInfo info) throws IOException {
        String ethFilter = info.getEthMacFilterFile();
        String wifiFilter = info.getWifiMacFilterFile();
        if (ethFilter.isEmpty() && wifiFilter.isEmpty()) {
            return true;
        }
        MacInfo macInfo = new MacInfo();
        // Either MAC matching is enough; the wifi list is loaded only when the ethernet one gives
        // no match.
        return isListed(ethFilter, macInfo.getEthMacAddress()) || isListed(wifiFilter, macInfo.getWifiMacAddress());
    }

    private boolean isListed(String filterFile, String mac) throws IOException {
        // An empty file name or a MAC that could not be read never matches, so no list is loaded
        // for it.
        if (filterFile.isEmpty() || mac.isEmpty()) {
            return false;
        }
        String list = new String(loader.loadFile(firmwareUrl + '/' + filterFile));
        // Each line is trimmed before a case-insensitive compare, so CRLF line ends, stray spaces
        // and upper-case MACs still match.
        for (String line : list.split("\n")) {
            if (line.trim().equalsIgnoreCase(mac)) {
                return true;
            }
        }
        return false;
    }
}
