/*
 * Asks ConnectivityManager, by legacy network type, whether Ethernet or Wi-Fi is connected at the
 * moment of the call; nothing is cached.
 */
package tv.sybedor.mediaapp_launcher.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Says which kinds of network are connected now.
 */
public class ConnectionTypeInfo {

    private final ConnectivityManager connectivityManager;

    public ConnectionTypeInfo(Context context) {
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isEthernetConnected() {
        return isConnected(ConnectivityManager.TYPE_ETHERNET);
    }

    public boolean isWifiConnected() {
        return isConnected(ConnectivityManager.TYPE_WIFI);
    }

    private boolean isConnected(int type) {
        // getNetworkInfo gives null when the device has no network of that type, and that counts
        // as not connected.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(type);
        return networkInfo != null && networkInfo.isConnected();
    }
}
