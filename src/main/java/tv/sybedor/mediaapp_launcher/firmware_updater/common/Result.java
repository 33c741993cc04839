package tv.sybedor.mediaapp_launcher.firmware_updater.common;

/**
 * Outcome of one firmware check.
 */
public enum Result {
    NETWORK_ERROR,
    READY_TO_UPDATE,
    FIRMWARE_MD5_ERROR,
    // no newer firmware for this box (version not newer, or the MAC filter leaves the box out)
    NO_UPDATE,
    // the verified download could not be moved to the firmware file
    FILE_ERROR
}
