package tv.sybedor.mediaapp_launcher.firmware_updater.model;
import java.io.File;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class Firmware {
    public File getRealFirmware() { return null; }
    public File getFileToSaveFirmware() { return null; }
}
