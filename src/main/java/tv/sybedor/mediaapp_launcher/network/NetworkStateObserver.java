/*
 * Turns system connectivity broadcasts into RxJava streams of connection status and of address
 * details for the active Ethernet or Wi-Fi link. A BehaviorSubject is the shared trigger: the
 * constructor seeds it, and onReceive adds an UPDATE for each connectivity broadcast once register
 * has attached the receiver. Each public stream recomputes its value from the system services on
 * every UPDATE. Address lookup runs on the io scheduler after a fixed delay and delivers on the
 * Android main thread.
 */
package tv.sybedor.mediaapp_launcher.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.sybedor.mediaapp_launcher.about.domain.diagnostic.SystemProperties;

public class NetworkStateObserver extends BroadcastReceiver {

    private enum Event {UPDATE}

    private final ConnectivityManager connectivityManager;
    private final WifiManager wifiManager;
    private final ConnectionTypeInfo connectionTypeInfo;
    private final BehaviorSubject<Event> subj;

    public NetworkStateObserver(Context context) {
        Context appContext = context.getApplicationContext();
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        connectionTypeInfo = new ConnectionTypeInfo(context);
        // A BehaviorSubject replays its latest item, so every subscriber gets one UPDATE at once,
        // even before any broadcast arrives.
        subj = BehaviorSubject.create();
        subj.onNext(Event.UPDATE);
    }

    /**
     * Until this is called only the seed event is seen; each register needs a matching unregister,
     * since Android throws when unregistering a receiver it does not hold.
     */
    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action == null || action.isEmpty()) return;
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            subj.onNext(Event.UPDATE);
        }
    }

    /**
     * flatMap starts a separate lookup for every UPDATE, so a burst of broadcasts yields one
     * NetworkParameters per event rather than only the latest.
     */
    public Observable<NetworkParameters> getNetworkParameters() {
        return subj.flatMap(event -> getWifiOrEthernetParameters());
    }

    /**
     * Status is read on the thread that emits the UPDATE, with no delay; a null active network
     * counts as disconnected.
     */
    public Observable<Boolean> getConnectionStatus() {
        return subj.map(event -> {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        });
    }

    /**
     * Ethernet is checked before Wi-Fi, so when both report connected the Ethernet details win;
     * with neither, an empty NetworkParameters is emitted.
     */
    private Observable<NetworkParameters> getWifiOrEthernetParameters() {
        return Observable.fromCallable(() -> {
            if (connectionTypeInfo.isEthernetConnected()) {
                return getEthernetParameters();
            } else if (connectionTypeInfo.isWifiConnected()) {
                return getWifiParameters();
            }
            return new NetworkParameters();
            // TODO: зачем нужен этот таймаут???
        }).delay(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private NetworkParameters getEthernetParameters() {
        String ipStr, gatewayStr, dns1Str, dns2Str;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            LinkProperties linkProperties = connectivityManager.getLinkProperties(activeNetwork);

            List<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();
            List<RouteInfo> routeInfoList = linkProperties.getRoutes();
            List<InetAddress> dnsServers = linkProperties.getDnsServers();

            if (linkAddresses.size() >= 1) {
                // TODO: get all addresses???
                ipStr = linkAddresses.get(0).getAddress().getHostAddress();
            } else {
                ipStr = null;
            }

            // find default route
            gatewayStr = null;
            // The loop does not stop at the first match, so with several default routes the last
            // one's gateway is kept; with none the gateway stays null.
            for (int i = 0; i < routeInfoList.size(); i++) {
                RouteInfo routeInfo = routeInfoList.get(i);
                if (routeInfo.isDefaultRoute()) {
                    gatewayStr = routeInfo.getGateway().getHostAddress();
                }
            }

            dns1Str = null;
            dns2Str = null;
            // Only the first two DNS servers are used; with one server dns2 stays null, and with
            // none both do.
            for (int i = 0; i < dnsServers.size(); i++) {
                if(i == 0) {
                    dns1Str = dnsServers.get(i).getHostAddress();
                } else if(i == 1) {
                    dns2Str = dnsServers.get(i).getHostAddress();
                }
            }

        } else { //Android version below M
            // Below API 23 the values come from eth0 DHCP system properties, with "-" for an
            // absent property, so this branch reports "-" where the newer branch reports null.
            ipStr = SystemProperties.read("dhcp.eth0.ipaddress", "-");
            gatewayStr = SystemProperties.read("dhcp.eth0.gateway", "-");
            dns1Str = SystemProperties.read("dhcp.eth0.dns1", "-");
            dns2Str = SystemProperties.read("dhcp.eth0.dns2", "-");
        }
        return new NetworkParameters(ConnectionType.ETHERNET, ipStr, gatewayStr, dns1Str, dns2Str);
    }

    private NetworkParameters getWifiParameters() {
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        String ipStr = rawIpToStr(dhcpInfo.ipAddress);
        String gatewayStr = rawIpToStr(dhcpInfo.gateway);
        String dns1Str = rawIpToStr(dhcpInfo.dns1);
        String dns2Str = rawIpToStr(dhcpInfo.dns2);
        return new NetworkParameters(ConnectionType.WIFI, ipStr, gatewayStr, dns1Str, dns2Str);
    }

    private String rawIpToStr(int ip) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (0xff & ip);
        bytes[1] = (byte) (0xff & (ip >> 8));
        bytes[2] = (byte) (0xff & (ip >> 16));
        bytes[3] = (byte) (0xff & (ip >> 24));
        String ipStr = "-";
        try {
            ipStr = InetAddress.getByAddress(bytes).getHostAddress();
        } catch (UnknownHostException ignore) {}
        return ipStr;
    }

}
