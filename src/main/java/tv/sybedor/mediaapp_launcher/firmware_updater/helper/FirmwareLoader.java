/*
 * Makes sure that a firmware image whose MD5 matches a stored description is on disk, and
 * downloads it when needed. start reads the description from firmwareInfoPath. If the firmware's
 * current file already matches, it returns READY_TO_UPDATE. Otherwise it has the Loader fetch
 * firmwareUrl plus the described file name into the save file, then checks that file's MD5.
 * Download failures map to NETWORK_ERROR and a digest mismatch maps to FIRMWARE_MD5_ERROR.
 */
package tv.sybedor.mediaapp_launcher.firmware_updater.helper;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import tv.sybedor.mediaapp_launcher.common.LogCallback;
import tv.sybedor.mediaapp_launcher.firmware_updater.common.Result;
import tv.sybedor.mediaapp_launcher.firmware_updater.model.Firmware;
import tv.sybedor.mediaapp_launcher.firmware_updater.model.FirmwareInfo;

public class FirmwareLoader {
    private final String firmwareUrl;
    private final String firmwareInfoPath;
    private final Firmware firmware;
    private final LogCallback logCallback;
    private final Loader loader;

    public FirmwareLoader(
            @NonNull Loader loader,
            @NonNull String firmwareUrl,
            @NonNull String firmwareInfoPath,
            @NonNull Firmware firmware,
            @NonNull LogCallback logCallback) {
        this.loader = loader;
        this.firmwareUrl = firmwareUrl;
        this.firmwareInfoPath = firmwareInfoPath;
        this.firmware = firmware;
        this.logCallback = logCallback;
    }

    public Result start() {
        FirmwareInfo firmwareInfo = FirmwareInfo.createFromFile(firmwareInfoPath);

        // A missing, unreadable or incomplete description gives an invalid FirmwareInfo, and that
        // case is reported as NETWORK_ERROR as well.
        if (!firmwareInfo.isValid()) {
            return Result.NETWORK_ERROR;
        }

        File realFirmwareFile = firmware.getRealFirmware();
        if (realFirmwareFile != null && realFirmwareFile.exists()) {
            String realFirmwareMd5 = calculateMD5ofFile(realFirmwareFile, logCallback);
            // An unreadable file gives an empty digest, which never matches because a valid
            // description has a non-empty MD5. equals is case-sensitive, so the description must
            // hold lowercase hex.
            if (realFirmwareMd5.equals(firmwareInfo.firmwareMd5())) {
                return Result.READY_TO_UPDATE;
            }
        }

        final File fileToSaveFirmware = firmware.getFileToSaveFirmware();
        try {
            String firmwarePath = firmwareUrl + '/' + firmwareInfo.firmwareFile();
            logCallback.onLog("try to load firmware file: " + firmwarePath);

            // Bytes already in the save file are resumed by the Loader. A malformed URL surfaces
            // from OkHttp as IllegalArgumentException and is caught below together with I/O
            // errors.
            loader.loadFirmwareFile(firmwarePath, fileToSaveFirmware);
        } catch (IOException | IllegalArgumentException | NullPointerException e) {
            logCallback.onLog("load firmware file. exception: " + e.toString());
            return Result.NETWORK_ERROR;
        }

        // loadFirmwareFile also returns normally after an interruption, so a partial file can
        // reach this check and be reported as an MD5 error.
        String firmwareMd5 = calculateMD5ofFile(fileToSaveFirmware, logCallback);
        if (firmwareMd5.isEmpty() || !firmwareMd5.equals(firmwareInfo.firmwareMd5())) {
            logCallback.onLog(String.format("Wrong md5, for file: %s, in serverVersionFile: %s", firmwareMd5, firmwareInfo.firmwareMd5()));
            return Result.FIRMWARE_MD5_ERROR;
        }

        return Result.READY_TO_UPDATE;
    }

    /**
     * Returns the MD5 as lowercase hex, reading in 8 KiB chunks, or an empty string on null
     * arguments or a read error. Each of the 16 digest bytes becomes two characters, giving 32 in
     * all, and a byte of -1 formats as ff.
     */
    private String calculateMD5ofFile(File file, LogCallback logCallback) {
        if (file == null || logCallback == null) {
            return "";
        }

        String digestString = "";

        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                MessageDigest md5Digest = MessageDigest.getInstance("MD5");
                byte[] byteArray = new byte[8*1024];
                int bytesCount;
                while ((bytesCount = fis.read(byteArray, 0, byteArray.length)) > 0) {
                    md5Digest.update(byteArray, 0, bytesCount);
                }

                byte[] bytes = md5Digest.digest(); //array of 16 bytes
                StringBuilder buffer = new StringBuilder();
                for (byte aByte : bytes) {
                    buffer.append(String.format("%02x", aByte));
                }
                digestString = buffer.toString();
            } finally {
                fis.close();
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            logCallback.onLog("can't calculate md5 of firmware: " + e.toString());
        }

        return digestString;
    }
}
