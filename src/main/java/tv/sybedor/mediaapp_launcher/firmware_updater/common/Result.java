package tv.sybedor.mediaapp_launcher.firmware_updater.common;
// SKELETON: compile-only placeholder, to be replaced by the real class
public enum Result { NETWORK_ERROR, READY_TO_UPDATE, FIRMWARE_MD5_ERROR }
