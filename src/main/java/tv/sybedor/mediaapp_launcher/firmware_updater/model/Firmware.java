package tv.sybedor.mediaapp_launcher.firmware_updater.model;

import java.io.File;

/**
 * The two local files of a firmware: the finished, verified one and the (partial) download.
 */
public class Firmware {
    private final File realFirmware;
    private final File fileToSaveFirmware;

    public Firmware(File realFirmware, File fileToSaveFirmware) {
        this.realFirmware = realFirmware;
        this.fileToSaveFirmware = fileToSaveFirmware;
    }

    public File getRealFirmware() {
        return realFirmware;
    }

    public File getFileToSaveFirmware() {
        return fileToSaveFirmware;
    }
}
