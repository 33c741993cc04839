package tv.sybedor.mediaapp_launcher.network;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class NetworkParameters {
    public NetworkParameters() {}
    public NetworkParameters(ConnectionType type, String ip, String gateway, String dns1, String dns2) {}
}
