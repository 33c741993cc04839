package tv.sybedor.mediaapp_launcher.network;

/**
 * The addresses of the current connection. The empty instance (no connection) and any value
 * that could not be read hold null.
 */
public class NetworkParameters {

    private final ConnectionType connectionType;
    private final String ip;
    private final String gateway;
    private final String dns1;
    private final String dns2;

    public NetworkParameters() {
        this(null, null, null, null, null);
    }

    public NetworkParameters(ConnectionType connectionType, String ip, String gateway, String dns1, String dns2) {
        this.connectionType = connectionType;
        this.ip = ip;
        this.gateway = gateway;
        this.dns1 = dns1;
        this.dns2 = dns2;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public String getIp() {
        return ip;
    }

    public String getGateway() {
        return gateway;
    }

    public String getDns1() {
        return dns1;
    }

    public String getDns2() {
        return dns2;
    }
}
