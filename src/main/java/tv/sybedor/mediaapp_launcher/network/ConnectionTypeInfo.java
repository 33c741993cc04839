package tv.sybedor.mediaapp_launcher.network;
import android.content.Context;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class ConnectionTypeInfo {
    public ConnectionTypeInfo(Context context) {}
    public boolean isEthernetConnected() { return false; }
    public boolean isWifiConnected() { return false; }
}
