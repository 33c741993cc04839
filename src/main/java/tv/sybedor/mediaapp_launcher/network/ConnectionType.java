/*
 * The two kinds of connection that NetworkParameters can report.
 */
package tv.sybedor.mediaapp_launcher.network;

public enum ConnectionType {
    ETHERNET,
    WIFI
}
