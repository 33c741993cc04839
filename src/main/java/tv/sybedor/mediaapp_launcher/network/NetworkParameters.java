package tv.sybedor.mediaapp_launcher.network;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class NetworkParameters {
    private ConnectionType type;
    private String ip, gateway, dns1, dns2;
    public NetworkParameters() {}
    public NetworkParameters(ConnectionType type, String ip, String gateway, String dns1, String dns2) {
        this.type = type; this.ip = ip; this.gateway = gateway; this.dns1 = dns1; this.dns2 = dns2;
    }
    public ConnectionType getConnectionType() { return type; }
    public String getIp() { return ip; }
    public String getGateway() { return gateway; }
    public String getDns1() { return dns1; }
    public String getDns2() { return dns2; }
}
