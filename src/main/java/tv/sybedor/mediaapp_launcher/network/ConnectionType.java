package tv.sybedor.mediaapp_launcher.network;
// SKELETON: compile-only placeholder, to be replaced by the real class
public enum ConnectionType { ETHERNET, WIFI }
