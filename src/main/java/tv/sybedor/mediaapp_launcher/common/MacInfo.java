package tv.sybedor.mediaapp_launcher.common;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class MacInfo {
    public String getWifiMacAddress() { return ""; }
    public String getEthMacAddress() { return ""; }
}
