/*
 * Holds the filter in force in a volatile field, so readers on any thread see the latest
 * replacement. The constructor loads the saved copy. updateAtFirstTime waits for network status
 * and runs updateAppFilter once on an io thread, and releaseResources disposes that wait. It also
 * removes installed blacklisted packages, using the install method KnownDevices reports for the
 * device.
 */
package tv.sybedor.mediaapp_launcher.applications;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import tv.sybedor.mediaapp_launcher.FileUtilities;
import tv.sybedor.mediaapp_launcher.KnownDevices;
import tv.sybedor.mediaapp_launcher.ScreenLog;
import tv.sybedor.mediaapp_launcher.common.AssetLoader;
import tv.sybedor.mediaapp_launcher.common.BaseLoader;
import tv.sybedor.mediaapp_launcher.common.UpdateFiles;
import tv.sybedor.mediaapp_launcher.network.NetworkStateObserver;
import tv.sybedor.signature_tool.SignatureChecker;

/**
 * Keeps the applications filter in force: the copy saved in the files dir at start, then each
 * signed filter fetched from the launcher endpoint whose signature is valid.
 */
public class AppFilterController {
    private static final String TAG = "AppFilterController";
    private static final String UNINSTALL_RESULT_ACTION = "tv.sybedor.ttktv_launcher.UNINSTALL_RESULT";

    private final Settings settings;
    private final AssetLoader assetLoader;
    private final BaseLoader baseLoader;
    private final SignatureChecker checker;

    private volatile ApplicationsFilter appFilter;
    /**
     * Starts as an empty Disposable, so releaseResources can dispose it even when
     * updateAtFirstTime never ran.
     */
    private Disposable firstUpdateDisp = Disposables.empty();

    public AppFilterController(Settings settings, AssetLoader assetLoader, BaseLoader baseLoader, SignatureChecker checker) {
        this.settings = settings;
        this.assetLoader = assetLoader;
        this.baseLoader = baseLoader;
        this.checker = checker;
        appFilter = ApplicationsFilter.createFromFile(settings.filterFile);
    }

    public ApplicationsFilter getAppFilter() {
        return appFilter;
    }

    /**
     * Runs one update off the main thread as soon as the network is reported connected.
     */
    public void updateAtFirstTime(Activity activity, NetworkStateObserver observer) {
        final Context context = activity.getApplicationContext();
        // filter plus take(1) means only the first connected event triggers an update, and later
        // reconnects trigger nothing.
        firstUpdateDisp = observer.getConnectionStatus()
                .filter(connected -> connected)
                .take(1)
                .observeOn(Schedulers.io())
                .subscribe(connected -> updateAppFilter(context), e -> ScreenLog.message(TAG, "update error: " + e));
    }

    /**
     * Blocking. A missing file or signature, a bad signature or bad JSON keep the filter in force.
     */
    public synchronized void updateAppFilter(Context context) {
        // The method is synchronized, so two concurrent updates cannot interleave their save and
        // assignment.
        final byte[] data = UpdateFiles.loadSigned(baseLoader, assetLoader, checker, settings.filterUrl, settings.publicKeyName);
        if (data == null) {
            return;
        }

        final String json = new String(data, StandardCharsets.UTF_8);
        try {
            // Parsing comes before saving, so a filter that fails to parse is neither saved nor
            // put in force.
            final ApplicationsFilter filter = ApplicationsFilter.createFromJson(json);
            FileUtilities.saveFile(context, settings.filterFile.getAbsolutePath(), json);
            appFilter = filter;
            ScreenLog.message(TAG, "filter updated: " + filter);
        } catch (JSONException e) {
            ScreenLog.message(TAG, "bad filter: " + e);
        }
    }

    public void releaseResources() {
        // Stops the first update from firing when the network has not yet been reported connected.
        firstUpdateDisp.dispose();
    }

    public void uninstallAppsFromBlacklist(Context context) {
        final List<String> packages = new ArrayList<>();
        // Collects only blacklisted packages for which InstalledApplicationsList.app finds an
        // entry, so no uninstall is asked for absent ones.
        for (String packageName : appFilter.getBlackList()) {
            if (InstalledApplicationsList.app(context, packageName) != null) {
                packages.add(packageName);
            }
        }
        if (!packages.isEmpty()) {
            uninstallApps(context, packages);
        }
    }

    public static void uninstallApps(Context context, List<String> packages) {
        // Three paths, chosen by device: a root shell, the system PackageInstaller, or the
        // user-facing delete screen.
        switch (KnownDevices.getAppInstallMethod()) {
            case PM_INSTALL_WITH_SU:
                // Each su call blocks in waitFor until its pm uninstall ends, so the calls run one
                // after another on a separate thread instead of the caller's.
                new Thread(() -> {
                    for (String packageName : packages) {
                        try {
                            Runtime.getRuntime().exec(new String[]{"su", "-c", "pm uninstall " + packageName}).waitFor();
                        } catch (Exception e) {
                            ScreenLog.message(TAG, "su uninstall error: " + e);
                        }
                    }
                }).start();
                break;

            case PM_INSTALL_WITH_SYSTEM_KEY:
                // From API 31 (S) a PendingIntent must state its mutability. FLAG_MUTABLE lets the
                // installer add its status extras to the result broadcast.
                final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
                // One PendingIntent with request code 0 serves every uninstall. Its results arrive
                // as UNINSTALL_RESULT_ACTION broadcasts limited to this package.
                final PendingIntent result = PendingIntent.getBroadcast(context, 0,
                        new Intent(UNINSTALL_RESULT_ACTION).setPackage(context.getPackageName()), flags);
                for (String packageName : packages) {
                    context.getPackageManager().getPackageInstaller().uninstall(packageName, result.getIntentSender());
                }
                break;

            default:
                for (String packageName : packages) {
                    final Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
                    // The flag is needed because context may not be an Activity. Each package
                    // opens its own confirmation screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                break;
        }
    }
}
