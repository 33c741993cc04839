/*
 * Carries out the uninstall and install steps requested by AppConfiguration and tracks whether a
 * check is still in progress. InstallPackages keeps only packages that are missing or older than
 * the installed one. It enqueues each URL with the system DownloadManager into the public
 * Downloads folder and stores the returned ids. onCompleteDownload runs on its own HandlerThread
 * and matches each completion broadcast to an entry. It then checks the MD5 and installs either at
 * once or, when the app is in the foreground, after a postponement loop. Each handled entry is
 * removed, and the state returns to idle once none remain. SetActivity must precede
 * RegisterReceiver, and RegisterReceiver must precede InstallPackages, since it obtains the
 * DownloadManager.
 */
package tv.sybedor.mediaapp_launcher.app_updater;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import tv.sybedor.mediaapp_launcher.LauncherApp;
import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.MediaAppPackage;
import tv.sybedor.mediaapp_launcher.applications.InstalledApplication;
import tv.sybedor.mediaapp_launcher.applications.InstalledApplicationsList;
import tv.sybedor.mediaapp_launcher.common.Command;
import tv.sybedor.ttktv_launcher.R;

class ConfigurationHelper {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PROCESSING = 1;
    /**
     * Defaults used when either configured timing is zero: 5 minutes between foreground checks and
     * 24 hours before installing anyway.
     */
    private static final double RELEASE_DELAY_TIME = 5 * 60 * 1000;
    private static final double RELEASE_UPPER_BOUND_TIME = 24 * 60 * 60 * 1000;
    private static final int DEBUG_DELAY_TIME = 5 * 60 * 1000;
    private static final int DEBUG_UPPER_BOUND_TIME = 15 * 60 * 1000;
    private MainActivity m_activity;
    private DownloadManager m_downloadManager;
    private Handler m_showUpdaterWindowHandler = new Handler();
    private ArrayList<AppConfiguration.PackageDownloadData> m_downloadsList = new ArrayList<>();
    private double m_delayTime = 0;
    private double m_upperBoundTime = 0;
    /**
     * Atomic because AppConfiguration's worker thread, the receiver's thread and callers of
     * checkUpdate all read or write it.
     */
    private AtomicInteger m_state = new AtomicInteger(STATE_IDLE);

    public void SetActivity(MainActivity activity) {
        m_activity = activity;
    }

    public void SetState(int newState) {
        m_state.set(newState);
    }

    public int GetState() {
        return m_state.get();
    }

    /**
     * onReceive is synchronized on this receiver object, the same lock InstallPackages holds while
     * enqueuing, so a broadcast can't be matched before every downloadId is assigned. A broadcast
     * is handled only for the entry with its id; an id found in no entry leaves the list
     * unchanged.
     */
    BroadcastReceiver onCompleteDownload = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context ctxt, Intent intent) {
            Iterator<AppConfiguration.PackageDownloadData> iterator = m_downloadsList.iterator();

            long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            while (iterator.hasNext()) {
                AppConfiguration.PackageDownloadData data = iterator.next();

                if (data.downloadId != downloadID) continue;

                String downloadedFileLocalURI = getDownloadedFileLocalURI(downloadID);
                // a failed or removed download has no file
                if (TextUtils.isEmpty(downloadedFileLocalURI)) {
                    iterator.remove();
                    trySwitchToIDLEState();
                    break;
                }
                File file = new File(downloadedFileLocalURI);
                String downloadedFileName = file.getName();
                if (AppConfiguration.DOWNLOADED_FILE_NAMES != null) {
                    // The name is recorded before the checksum test, so DeleteDownloadedFile below
                    // can remove it again.
                    AppConfiguration.DOWNLOADED_FILE_NAMES.add(downloadedFileName);
                }

                // Reopens the file by name under the public Downloads directory, where
                // InstallPackages told DownloadManager to place it.
                File downloadedFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), downloadedFileName);
                // A mismatch, an empty expected md5 or an unreadable file all reject the download;
                // the file is deleted and handling of this entry ends.
                if (!matchesMd5(downloadedFile, data.md5)) {
                    AppConfiguration.DeleteDownloadedFile(downloadedFile);
                    iterator.remove();
                    trySwitchToIDLEState();
                    break;
                }

                boolean applicationFound = false;
                final InstalledApplication installedApplication = InstalledApplicationsList.app(m_activity, data.packageId);
                if (installedApplication != null) {
                    applicationFound = true;
                    // An installed app that isn't in the foreground is updated at once; otherwise
                    // the install is postponed.
                    if (!PackageManagerHelper.IsAppOnForeground(m_activity, installedApplication.packageName())) {
                        PackageManagerHelper.Install(m_activity, downloadedFileName);
                    } else if (m_showUpdaterWindowHandler != null) {
                        // Postpones the install while the app is in the foreground, until the upper bound is reached
                        class PostponedInstall implements Runnable {
                            private String m_downloadedFileName;
                            private InstalledApplication m_installedApplication;
                            private long m_timer = 0;

                            public void SetDownloadedFileName(String fileName) {
                                m_downloadedFileName = fileName;
                            }

                            public void SetInstalledApplication(InstalledApplication application) {
                                m_installedApplication = application;
                            }

                            @Override
                            public void run() {
                                incrementTimer();
                                if (PackageManagerHelper.IsAppOnForeground(m_activity, m_installedApplication.packageName())) {
                                    if (isTimeForInstallPackage()) {
                                        PackageManagerHelper.Install(m_activity, m_downloadedFileName);
                                        ((LauncherApp) m_activity.getApplicationContext()).getRouter().putCommand(Command.APP_INSTALLER);
                                    } else {
                                        if (m_showUpdaterWindowHandler != null) {
                                            m_showUpdaterWindowHandler.postDelayed(this, (long) m_delayTime);
                                        }
                                    }
                                } else {
                                    PackageManagerHelper.Install(m_activity, m_downloadedFileName);
                                }
                            }

                            private void incrementTimer() {
                                m_timer += m_delayTime;
                            }

                            private boolean isTimeForInstallPackage() {
                                return m_timer >= m_upperBoundTime;
                            }
                        }

                        PostponedInstall runnable = new PostponedInstall();
                        runnable.SetDownloadedFileName(downloadedFileName);
                        runnable.SetInstalledApplication(installedApplication);

                        // The entry is removed right after this is scheduled, so the state can
                        // return to idle while a postponed install is still pending.
                        m_showUpdaterWindowHandler.postDelayed(runnable, (long) m_delayTime);
                    }
                }

                // An app that isn't installed yet is installed straight away.
                if (!applicationFound) {
                    PackageManagerHelper.Install(m_activity, downloadedFileName);
                }

                iterator.remove();
                trySwitchToIDLEState();
                break;
            }
        }
    };

    public void RegisterReceiver() {
        m_downloadManager = (DownloadManager) m_activity.getSystemService(Context.DOWNLOAD_SERVICE);

        // Broadcasts are delivered on this background thread, so onReceive, which hashes whole
        // files, runs off the main thread. Each call starts a new thread.
        HandlerThread handlerThread = new HandlerThread("HandlerThread");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        Handler handler = new Handler(looper);

        m_activity.registerReceiver(onCompleteDownload, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), null, handler);
    }

    public void UnregisterReceiver() {
        m_activity.unregisterReceiver(onCompleteDownload);
    }

    /**
     * delayTime and upperBoundTime come in milliseconds from AppConfiguration; setTimings replaces
     * both with defaults if either is zero.
     */
    public void InstallPackages(ArrayList<AppConfiguration.PackageDownloadData> packageDownloadData, double delayTime, double upperBoundTime) {
        packageDownloadData = getAppsForInstall(packageDownloadData);

        if (packageDownloadData.isEmpty()) {
            SetState(STATE_IDLE);
            return;
        }

        // the receiver waits until every download id is known
        synchronized (onCompleteDownload) {
            // Replaces the list as a whole. The processing state set by checkUpdate stays on until
            // every entry is handled, which keeps a second batch from arriving meanwhile.
            m_downloadsList = packageDownloadData;
            m_delayTime = delayTime;
            m_upperBoundTime = upperBoundTime;
            setTimings();

            for (AppConfiguration.PackageDownloadData data : m_downloadsList) {
                // The file name is the URL text after the last slash, e.g. .../files/app.apk gives
                // app.apk. A URL without a slash uses the whole string.
                String fileName = data.url.substring(data.url.lastIndexOf('/') + 1);

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(data.url));
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                data.downloadId = m_downloadManager.enqueue(request);
            }
        }
    }

    /**
     * The first loop finds at most one blacklisted app that is in the foreground and isn't this
     * launcher. On the UI thread it shows a deletion subtitle for that app and sends a DPAD_UP
     * key-up to the activity, then uninstalls the app. The second loop uninstalls each blacklisted
     * app still found, again skipping this launcher.
     */
    public void UninstallPackages(ArrayList<AppConfiguration.PackageBlacklistData> blacklistData) {
        if (blacklistData == null) return;

        // Returns before uninstalling anything when there is no title view, because the subtitle
        // saved below is read from it.
        if (m_activity.getTitleView() == null) return;

        boolean showDeleteMessage = false;
        // Saved before any change, so it can be restored 6 seconds later.
        String subTitle = m_activity.getTitleView().getSubTitle();

        for (int i = 0; i < blacklistData.size(); i++) {
            String packageName = blacklistData.get(i).packageId;

            InstalledApplication installedApplication = InstalledApplicationsList.app(m_activity, packageName);

            if (installedApplication != null
                    && PackageManagerHelper.IsAppOnForeground(m_activity, installedApplication.packageName())
                    && !MediaAppPackage.GetPackageName().equals(installedApplication.packageName())) {
                showDeleteMessage = true;
                String subtitleFormat = m_activity.getString(R.string.subtitle_delete_app);
                m_activity.runOnUiThread(() -> {
                    m_activity.setSubTitle(String.format(subtitleFormat, installedApplication.label()));
                    m_activity.getTitleView().setIsNeedShowSubtitleAnimation(false);
                    m_activity.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, null);
                });
                PackageManagerHelper.Uninstall(m_activity, packageName);
                break;
            }
        }

        for (int i = 0; i < blacklistData.size(); i++) {
            String packageName = blacklistData.get(i).packageId;

            InstalledApplication installedApplication = InstalledApplicationsList.app(m_activity, packageName);

            if (installedApplication != null
                    && !MediaAppPackage.GetPackageName().equals(installedApplication.packageName())) {
                PackageManagerHelper.Uninstall(m_activity, installedApplication.packageName());
            }
        }

        final boolean isNeedRestoreSubTitle = showDeleteMessage;
        if (isNeedRestoreSubTitle) {
            // Restores the saved subtitle and its animation on the main thread after 6000 ms,
            // which leaves the deletion message on screen for that long.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                m_activity.setSubTitle(subTitle);
                m_activity.getTitleView().setupTitleAnimation(true);

            }, 6000);
        }
    }

    /**
     * Returns the download's COLUMN_LOCAL_URI text. It is empty when the manager isn't set or the
     * id has no row, and the receiver's TextUtils.isEmpty check also covers a null column value.
     */
    private String getDownloadedFileLocalURI(long downloadId) {
        if (m_downloadManager == null) {
            return "";
        }

        DownloadManager.Query query = new DownloadManager.Query();

        query.setFilterById(downloadId);

        try (Cursor c = m_downloadManager.query(query)) {
            if (c.moveToFirst()) {
                return c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
        }

        return "";
    }

    /**
     * Called after each entry is removed; the state changes only when no entries remain.
     */
    private void trySwitchToIDLEState() {
        if (m_downloadsList.isEmpty()) {
            SetState(STATE_IDLE);
        }
    }

    /**
     * Streams the file through MD5 in 8 KB chunks and writes each digest byte as two lowercase hex
     * digits. The resulting 32-character string is compared, ignoring case, with the trimmed
     * expected value. A null or blank expected value, a missing file or any read error returns
     * false.
     */
    private static boolean matchesMd5(File file, String expectedMd5) {
        if (expectedMd5 == null || expectedMd5.trim().isEmpty()) return false;
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(expectedMd5.trim());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Keeps an entry when the package isn't installed or its installed versionCode is lower. For
     * example, installed 12 against configured 13 is kept, while 13 against 13 is dropped.
     */
    private ArrayList<AppConfiguration.PackageDownloadData> getAppsForInstall(ArrayList<AppConfiguration.PackageDownloadData> packageDownloadData) {
        ArrayList<AppConfiguration.PackageDownloadData> list = new ArrayList<>();

        for (AppConfiguration.PackageDownloadData data : packageDownloadData) {
            final InstalledApplication installedApplication = InstalledApplicationsList.app(m_activity, data.packageId);

            if (installedApplication == null) {
                list.add(data);
                continue;
            }

            if (installedApplication.versionCode() < data.versionCode) {
                list.add(data);
            }
        }

        return list;
    }

    private void setTimings() {
        // Example: a delay of 10 min with an upper bound of 0 resets both to the defaults of 5 min
        // and 24 h, not just the missing one.
        if (m_delayTime == 0 || m_upperBoundTime == 0) {
            m_delayTime = RELEASE_DELAY_TIME;
            m_upperBoundTime = RELEASE_UPPER_BOUND_TIME;
        }
    }

}
