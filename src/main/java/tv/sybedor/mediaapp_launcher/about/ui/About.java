/*
 * Builds the About screen on show and tears it down on hide. show inflates the layout, adds fixed
 * rows for versions, firmware, model and MACs, and keeps the value views of the network rows. It
 * then subscribes to the network observer and to the speed-test controller; hide disposes those
 * subscriptions before dropping the view. Network updates and the connection flag are written into
 * the kept TextViews, and each list of results rebuilds its section. The back key goes to the
 * router as BACK.
 */
package tv.sybedor.mediaapp_launcher.about.ui;

import android.graphics.Typeface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import tv.sybedor.mediaapp_launcher.FontsProvider;
import tv.sybedor.mediaapp_launcher.LauncherApp;
import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.about.domain.diagnostic.speed_test.SpeedTester;
import tv.sybedor.mediaapp_launcher.applications.InstalledApplication;
import tv.sybedor.mediaapp_launcher.applications.InstalledApplicationsList;
import tv.sybedor.mediaapp_launcher.common.Command;
import tv.sybedor.mediaapp_launcher.common.IFragmentView;
import tv.sybedor.mediaapp_launcher.common.MacInfo;
import tv.sybedor.mediaapp_launcher.network.ConnectionType;
import tv.sybedor.mediaapp_launcher.network.NetworkParameters;
import tv.sybedor.mediaapp_launcher.network.NetworkStateObserver;
import tv.sybedor.ttktv_launcher.R;

/**
 * The device's versions, network parameters and last speed-test results. Network parameters,
 * connection status and results are followed while the screen is shown.
 */
public class About implements IFragmentView {

    private final MainActivity activity;
    private final ViewGroup root;
    private final LauncherApp app;
    /**
     * Holds every subscription made in show; clear in hide disposes them and leaves the container
     * usable for the next show.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private View view;
    private ViewGroup speedTests;
    private TextView connectionType, ip, gateway, dns1, dns2, connectionStatus;

    public About(MainActivity activity, ViewGroup root) {
        this.activity = activity;
        this.root = root;
        app = (LauncherApp) activity.getApplicationContext();
    }

    @Override
    public void show() {
        // a view added over this one with add() shows it again when removed
        if (view != null) return;

        // Inflated without attaching and added to root only after every row is filled.
        view = activity.getLayoutInflater().inflate(R.layout.tv_sybedor_mediaapp_launcher_about, root, false);
        ViewGroup rows = view.findViewById(R.id.AboutRows);
        speedTests = view.findViewById(R.id.AboutSpeedTests);

        MacInfo macInfo = new MacInfo();
        addRow(rows, R.string.about_launcher_version, version(InstalledApplicationsList.app(activity, activity.getPackageName())));
        addRow(rows, R.string.about_mediaapp_version, version(InstalledApplicationsList.mediaapp(activity)));
        addRow(rows, R.string.about_firmware_version, Build.DISPLAY);
        addRow(rows, R.string.about_model, Build.MODEL);
        addRow(rows, R.string.about_eth_mac, macInfo.getEthMacAddress());
        addRow(rows, R.string.about_wifi_mac, macInfo.getWifiMacAddress());
        // The network rows start as dashes; their value views are kept so the subscriptions can
        // fill them in later.
        connectionType = addRow(rows, R.string.about_connection_type, null);
        ip = addRow(rows, R.string.about_ip, null);
        gateway = addRow(rows, R.string.about_gateway, null);
        dns1 = addRow(rows, R.string.about_dns1, null);
        dns2 = addRow(rows, R.string.about_dns2, null);
        connectionStatus = addRow(rows, R.string.about_connection_status, null);
        root.addView(view);

        NetworkStateObserver networkStateObserver = app.getNetworkStateObserver();
        // The error handlers do nothing, so a failing stream leaves the last values on screen.
        disposables.add(networkStateObserver.getNetworkParameters()
                .subscribe(this::showNetworkParameters, e -> {}));
        disposables.add(networkStateObserver.getConnectionStatus()
                .subscribe(connected -> connectionStatus.setText(connected ? R.string.about_connected : R.string.about_not_connected), e -> {}));
        // Only the results are moved to the main thread, since the controller emits them on the
        // thread that ran checkUpdate.
        disposables.add(app.getSpeedTestController().getResults()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showSpeedTests, e -> {}));
    }

    @Override
    public void hide() {
        // Subscriptions go first so no callback writes into a removed view; clearing view lets the
        // next show build the screen again.
        disposables.clear();
        root.removeView(view);
        view = null;
    }

    @Override
    public boolean processKeyUp(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back becomes a router command; every other key returns false.
            app.getRouter().putCommand(Command.BACK);
            return true;
        }
        return false;
    }

    @Override
    public String getTag() {
        return getClass().getName();
    }

    private void showNetworkParameters(NetworkParameters parameters) {
        ConnectionType type = parameters.getConnectionType();
        if (type == ConnectionType.ETHERNET) {
            connectionType.setText(R.string.about_ethernet);
        } else if (type == ConnectionType.WIFI) {
            connectionType.setText(R.string.about_wifi);
        } else {
            // Any type other than ethernet or Wi-Fi shows a dash.
            connectionType.setText(valueOrDash(null));
        }
        ip.setText(valueOrDash(parameters.getIp()));
        gateway.setText(valueOrDash(parameters.getGateway()));
        dns1.setText(valueOrDash(parameters.getDns1()));
        dns2.setText(valueOrDash(parameters.getDns2()));
    }

    private void showSpeedTests(List<SpeedTester.Result> results) {
        // Each emission replaces the whole section; the first is the cached set the controller's
        // subject starts with.
        speedTests.removeAllViews();
        for (SpeedTester.Result result : results) {
            // Compares with the sentinel -1, so only a failed download shows the failed text; a
            // measured speed is formatted through about_speed_value.
            String speed = result.mbps == SpeedTester.Result.FAILED
                    ? activity.getString(R.string.about_speed_failed)
                    : activity.getString(R.string.about_speed_value, result.mbps);
            addRow(speedTests, result.name, speed);
        }
    }

    private TextView addRow(ViewGroup parent, int labelId, String value) {
        return addRow(parent, activity.getString(labelId), value);
    }

    /**
     * Label in the bold font and value in the base one; returns the value view so callers can
     * update it later.
     */
    private TextView addRow(ViewGroup parent, String label, String value) {
        FontsProvider fontsProvider = app.getFontsProvider();
        View row = activity.getLayoutInflater().inflate(R.layout.tv_sybedor_mediaapp_launcher_about_row, parent, false);
        TextView labelView = row.findViewById(R.id.AboutLabel);
        TextView valueView = row.findViewById(R.id.AboutValue);
        labelView.setTypeface(fontsProvider.getFont(FontsProvider.FontType.BOLD));
        valueView.setTypeface(fontsProvider.getFont(FontsProvider.FontType.BASE));
        labelView.setText(label);
        valueView.setText(valueOrDash(value));
        parent.addView(row);
        return valueView;
    }

    private static String version(InstalledApplication application) {
        if (application == null) return null;
        // For example, versionName 2.1 with versionCode 45 shows as 2.1 (45); a missing app
        // becomes a dash through valueOrDash.
        return application.versionName() + " (" + application.versionCode() + ")";
    }

    private static String valueOrDash(String value) {
        // Null and empty both show as a dash.
        return value == null || value.isEmpty() ? "-" : value;
    }
}
