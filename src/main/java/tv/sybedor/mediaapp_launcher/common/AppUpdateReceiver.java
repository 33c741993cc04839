/*
 * Turns package added, removed, replaced and changed broadcasts into AppUpdateReport events
 * published through a BehaviorSubject, which callers read with getChanges. For some of these
 * events it first deletes a downloaded file kept for that package through AppConfiguration. Any
 * other action is ignored.
 */
package tv.sybedor.mediaapp_launcher.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import tv.sybedor.mediaapp_launcher.LauncherApp;
import tv.sybedor.mediaapp_launcher.app_updater.AppConfiguration;
import tv.sybedor.mediaapp_launcher.app_updater.DefaultAppUpdater;

public class AppUpdateReceiver extends BroadcastReceiver
{
    private static final String TAG = AppUpdateReceiver.class.getName();

    public static class AppUpdateReport
    {
        public final String action;
        public final String packageId;

        public AppUpdateReport(String action, String packageId)
        {
            this.action = action;
            this.packageId = packageId;
        }
    }

    /**
     * A BehaviorSubject gives each new subscriber the latest report and then the ones after it;
     * before the first broadcast it has nothing to replay.
     */
    private BehaviorSubject<AppUpdateReport> updateSubj = BehaviorSubject.create();

    public AppUpdateReceiver()
    {

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null || intent.getAction() == null)
            return;

        String action = intent.getAction();
        String packageId = getPackageId(intent);
        // An intent without data gives an empty package id, which is logged as "null".
        Log.d(TAG, "action: " + action + ", packageId: " + (packageId.isEmpty() ? "null" : packageId));

        switch (action)
        {
            case Intent.ACTION_PACKAGE_REMOVED:
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_REPLACED:
            case Intent.ACTION_PACKAGE_CHANGED:
                // Deletion happens only when the LauncherApp check passes, and it is skipped for
                // the package id returned by DefaultAppUpdater.GetNativeDefaultAppPackageId.
                if (LauncherApp.isSmotreshka() && !packageId.equals(DefaultAppUpdater.GetNativeDefaultAppPackageId()))
                    AppConfiguration.DeleteDownloadedFileByPackageName(context,packageId);

                updateSubj.onNext(new AppUpdateReport(action, packageId));
                break;
        }
    }


    public Observable<AppUpdateReport> getChanges()
    {
        // Subscribers get the subject itself typed as an Observable.
        return updateSubj;
    }

    /**
     * Package broadcasts carry a data URI of the form "package:<name>", whose scheme-specific part
     * is the package name.
     */
    private static String getPackageId(Intent intent)
    {
        String packageName = "";

        if (intent != null && intent.getData() != null)
            packageName = intent.getData().getEncodedSchemeSpecificPart();

        return packageName;
    }
}
