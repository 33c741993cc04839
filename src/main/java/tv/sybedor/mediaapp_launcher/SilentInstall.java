/*
 * Installs the APK named by the intent while this stack view shows progress and takes every key.
 * show posts install onto the main looper, and install picks the device's method. The su and
 * system-key methods hand the work to a new thread, and the package-installer method starts the
 * installer at once. Each worker sends resultHandler one empty message: 0 when installed, 1 on
 * failure. The handler runs on the main thread, starts the package installer on 1, and then close
 * removes the view and runs onComplete.
 */
package tv.sybedor.mediaapp_launcher;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import tv.sybedor.mediaapp_launcher.app_updater.AppInstallerProgressView;
import tv.sybedor.mediaapp_launcher.common.FragmentViewManager;
import tv.sybedor.mediaapp_launcher.common.IFragmentView;
import tv.sybedor.mediaapp_launcher.common.UpdateFiles;
import tv.sybedor.ttktv_launcher.R;

/**
 * Shows the install progress while the APK named by the intent's EXTRA_APK_PATH is installed by
 * the device's install method (the package installer as the fallback), then closes itself and
 * runs onComplete.
 */
public class SilentInstall implements IFragmentView {
    public static final String EXTRA_APK_PATH = "apk_path";

    /**
     * Prefix of the result broadcast action; the session id is appended so each session's receiver
     * matches only its own result.
     */
    private static final String ACTION_INSTALL_RESULT = "tv.sybedor.mediaapp_launcher.INSTALL_RESULT.";

    private final MainActivity activity;
    private final Intent intent;
    private final Runnable onComplete;
    private final AppInstallerProgressView progressView;
    /**
     * Bound to the main looper, so worker results are handled on the UI thread, where activities
     * are started and views removed.
     */
    private final Handler resultHandler;
    /**
     * Set by the first show; later calls only show the progress view again and never start a
     * second install.
     */
    private boolean started = false;

    public SilentInstall(MainActivity activity, Intent intent, ViewGroup root) {
        this(activity, intent, root, null);
    }

    public SilentInstall(MainActivity activity, Intent intent, ViewGroup root, Runnable onComplete) {
        this.activity = activity;
        this.intent = intent;
        this.onComplete = onComplete;
        progressView = new AppInstallerProgressView(activity, root);
        progressView.SetTextResourceId(R.string.subtitle_update_app);
        // what == 0: installed, what == 1: fall back to the package installer
        resultHandler = new Handler(Looper.getMainLooper(), msg -> {
            // On failure the package installer is tried before closing; close runs in both cases,
            // so onComplete runs once per result message.
            if (msg.what == 1) {
                startInstaller(activity, intent);
            }
            close();
            return true;
        });
    }

    @Override
    public void show() {
        progressView.show();
        if (started) return;
        started = true;
        // Posted, so the view is on the stack before it can close itself.
        resultHandler.post(this::install);
    }

    @Override
    public void hide() {
        progressView.hide();
    }

    @Override
    public boolean processKeyUp(int keyCode) {
        // Returns true for every key, back included, so no key is reported as unhandled while this
        // view is shown.
        return true;
    }

    @Override
    public String getTag() {
        return getClass().getName();
    }

    /**
     * Starts the system installer for a file without showing this view; returns false when
     * starting the activity throws.
     */
    public static boolean installWithPackageInstaller(MainActivity activity, File file) {
        return startInstaller(activity, UpdateFiles.installIntent(activity, file));
    }

    private void install() {
        // A null intent, a missing extra and a path with no file all end here: the view closes at
        // once and onComplete still runs.
        String path = intent == null ? null : intent.getStringExtra(EXTRA_APK_PATH);
        if (path == null || !new File(path).exists()) {
            ScreenLog.message(getTag(), "nothing to install: " + path);
            close();
            return;
        }

        File file = new File(path);
        // The su and system-key methods block on pm or on copying the file, so they run on a new
        // thread; the default only starts an activity and can close at once.
        switch (KnownDevices.getAppInstallMethod()) {
            case PM_INSTALL_WITH_SU:
                new Thread(new PMInstallWithSuWork(file, resultHandler)).start();
                break;
            case PM_INSTALL_WITH_SYSTEM_KEY:
                new Thread(new PMInstallWithSystemKeyWork(activity, file, resultHandler)).start();
                break;
            default:
                startInstaller(activity, intent);
                close();
                break;
        }
    }

    private void close() {
        FragmentViewManager manager = FragmentViewManager.getInstance();
        // Pops the manager's top entry only when isItTop reports this view's tag, so another view
        // above it is not removed in its place.
        if (manager.isItTop(getTag())) {
            manager.remove();
        }
        if (onComplete != null) {
            onComplete.run();
        }
    }

    private static boolean startInstaller(Context context, Intent installIntent) {
        try {
            context.startActivity(installIntent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            ScreenLog.message("SilentInstall", "package installer failed: " + e);
            return false;
        }
    }

    // Runs `su -c pm install -r <file>`; blocks until pm has finished.
    public static class PMInstallWithSuWork implements Runnable {
        private final File file;
        private final Handler handler;

        public PMInstallWithSuWork(File file, Handler handler) {
            this.file = file;
            this.handler = handler;
        }

        @Override
        public void run() {
            boolean installed = false;
            try {
                Process process = new ProcessBuilder("su", "-c", "pm install -r " + file.getAbsolutePath())
                        .redirectErrorStream(true).start();
                String output = FileUtilities.inputStreamToString(process.getInputStream());
                // Both exit code 0 and a Success line are needed; exit 0 with a Failure line still
                // counts as failed.
                installed = process.waitFor() == 0 && output.contains("Success");
                ScreenLog.message("SilentInstall", "pm install: " + output.trim());
            } catch (Exception e) {
                ScreenLog.message("SilentInstall", "pm install failed: " + e);
            }
            // Exactly one message is sent whatever happened, also when starting su threw.
            handler.sendEmptyMessage(installed ? 0 : 1);
        }
    }

    // Writes the APK into a PackageInstaller session; the session's result broadcast gives the answer.
    public static class PMInstallWithSystemKeyWork implements Runnable {
        private final MainActivity activity;
        private final File file;
        private final Handler handler;

        public PMInstallWithSystemKeyWork(MainActivity activity, File file, Handler handler) {
            this.activity = activity;
            this.file = file;
            this.handler = handler;
        }

        @Override
        public void run() {
            Context context = activity.getApplicationContext();
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            // -1 marks that no session exists yet, so the catch abandons only a session that was
            // created.
            int sessionId = -1;
            try {
                sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
                try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                    try (OutputStream out = session.openWrite("base.apk", 0, file.length());
                         InputStream in = new FileInputStream(file)) {
                        byte[] buffer = new byte[64 * 1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        // Flushes the written bytes into the session before the streams close and
                        // commit runs.
                        session.fsync(out);
                    }

                    String action = ACTION_INSTALL_RESULT + sessionId;
                    context.registerReceiver(new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context receiverContext, Intent result) {
                            // The receiver unregisters on its first result, so it lives only until
                            // its session reports.
                            receiverContext.unregisterReceiver(this);
                            // A missing status counts as failure and leads to the package
                            // installer.
                            int status = result.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                            ScreenLog.message("SilentInstall", "session install status: " + status);
                            handler.sendEmptyMessage(status == PackageInstaller.STATUS_SUCCESS ? 0 : 1);
                        }
                    }, new IntentFilter(action));

                    // From Android 12 a PendingIntent must declare mutability, and the installer
                    // has to add the status extras the receiver reads.
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
                    // The session id as request code and in the action gives each session its own
                    // PendingIntent; setPackage keeps the broadcast inside this app.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId,
                            new Intent(action).setPackage(context.getPackageName()), flags);
                    session.commit(pendingIntent.getIntentSender());
                }
            } catch (Exception e) {
                ScreenLog.message("SilentInstall", "session install failed: " + e);
                // Any failure while creating, writing or committing abandons the session and
                // reports 1, so the package installer is tried.
                if (sessionId != -1) {
                    installer.abandonSession(sessionId);
                }
                handler.sendEmptyMessage(1);
            }
        }
    }
}
