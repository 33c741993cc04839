/*
 * Drives the launcher end to end in one Robolectric test, configured only through system
 * properties. Each step is followed by settle(), which advances the paused main looper and then
 * gives background threads real time to post their results back. Downloads are served by copying
 * their real URLs after each simulated minute and each key. Results go to stdout as lines prefixed
 * "LAUNCH", plus the rendered decor view as a PNG.
 */
package tv.sybedor.mediaapp_launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import tv.sybedor.mediaapp_launcher.about.ui.About;
import tv.sybedor.mediaapp_launcher.app_updater.AppInstallerProgressView;
import tv.sybedor.mediaapp_launcher.app_updater.DefaultAppView;
import tv.sybedor.mediaapp_launcher.applications.AllApplications;
import tv.sybedor.mediaapp_launcher.ask_update.AskUpdate;
import tv.sybedor.mediaapp_launcher.common.FragmentViewManager;
import tv.sybedor.mediaapp_launcher.firmware_updater.RecoveryStandIn;
import tv.sybedor.mediaapp_launcher.title.Title;

/**
 * The start: Robolectric stands in for the set-top box. It installs the packages named in
 * launch.packages (package:label:versionCode,...), picks the flavour from launch.flavour
 * ("configuration" for the configuration build), starts the launcher as the device does, lets
 * launch.minutes pass, installs launch.install (same form, with the package broadcast), presses launch.keys (KeyEvent names without KEYCODE_) and prints what the
 * screen shows and which activities the launcher started; target/screen.png is the screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        // Sends Log output to stdout so the launcher's logging interleaves with the LAUNCH lines.
        ShadowLog.stream = System.out;
        if ("configuration".equals(System.getProperty("launch.flavour"))) {
            // The static config is set before the activity is built and reset to
            // APPLICATION_DEFAULT at the end.
            ApplicationConfig.app = ApplicationConfig.APPLICATION_SMOTRESHKA;
        }
        RecoveryStandIn.install();
        // on the device the public Download folder lies in the external storage directory
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // Packages are registered through the system context's package manager before any activity
        // exists.
        installPackages(((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext(), System.getProperty("launch.packages", ""));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Context app = activity.getApplicationContext();
        // This is simply 200 ms; the first settle lets the work posted during start-up run.
        settle(TimeUnit.MILLISECONDS.toMillis(200));

        // A missing property gives 0 and skips the loop; a non-number throws
        // NumberFormatException.
        int minutes = Integer.parseInt(System.getProperty("launch.minutes", "0"));
        for (int i = 0; i < minutes; i++) {
            settle(TimeUnit.MINUTES.toMillis(1));
            completeDownloads(app);
        }

        // packages the device installs while the launcher runs
        String installs = System.getProperty("launch.install", "");
        installPackages(app, installs);
        // The package name is the text before the first colon, so "com.a:A:3" broadcasts
        // package:com.a; the blank entry that an empty property splits into is skipped.
        for (String entry : installs.split(",")) {
            if (entry.trim().isEmpty()) continue;
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + entry.trim().split(":")[0])));
            settle(100);
        }

        for (String key : System.getProperty("launch.keys", "").split(",")) {
            if (key.trim().isEmpty()) continue;
            // For example, "DPAD_RIGHT" becomes KEYCODE_DPAD_RIGHT.
            press(activity, KeyEvent.keyCodeFromString("KEYCODE_" + key.trim()));
            System.out.println("LAUNCH key: " + key.trim());
            settle(500);
            // Downloads enqueued in reaction to a key are served before the next key.
            completeDownloads(app);
        }

        View decor = activity.getWindow().getDecorView();
        System.out.println("LAUNCH top view: " + topTag());
        printTexts(decor);
        // A dialog has its own decor view, so it is printed separately while it still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) printTexts(dialog.getWindow().getDecorView());
        Intent started;
        // Drains every queued start-activity intent, printing each with its data URI.
        while ((started = shadowOf((Application) app).getNextStartedActivity()) != null) {
            System.out.println("LAUNCH started activity: " + started + " data=" + started.getData());
        }
        // At the w960dp-h540dp xhdpi qualifiers (factor 2) the decor is about 1920 by 1080 px;
        // target/ must already exist or FileOutputStream throws.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("LAUNCH screen: target/screen.png");
        controller.pause().stop().destroy();
        ApplicationConfig.app = ApplicationConfig.APPLICATION_DEFAULT;
    }

    // as the device's input does: a key leaves touch mode and goes to the focused window (the
    // dialog's when one shows); a direction that nothing takes moves the focus
    private static void press(MainActivity activity, int code) {
        // Only a dialog that is still showing receives keys; otherwise the activity does.
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean toDialog = dialog != null && dialog.isShowing();
        Window.Callback target = toDialog ? dialog : activity;
        View decor = (toDialog ? dialog.getWindow() : activity.getWindow()).getDecorView();
        // Leaving touch mode lets views take focus from keys; idle() lets the change run before
        // dispatch.
        decor.getViewRootImpl().touchModeChanged(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the DOWN result counts as handled; UP is sent too for code that acts on key
        // release, such as Title.processKeyUp.
        boolean handled = target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Only the four D-pad keys map to focus directions; any other key gives 0, meaning no
        // focus move.
        int direction = code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = decor.findFocus();
        // Focus moves only when nothing handled the DOWN and a view has focus, for example an
        // unhandled DPAD_DOWN moves focus to the view below.
        View next = handled || direction == 0 || focused == null ? null : focused.focusSearch(direction);
        if (next != null) next.requestFocus(direction);
    }

    // what the device has installed before the launcher starts
    private static void installPackages(Context context, String packages) {
        // Missing parts take defaults: "com.a" gets label com.a and version 1, while "com.a:A:12"
        // gets label A and versionCode and versionName 12. A non-numeric version throws
        // NumberFormatException.
        for (String entry : packages.split(",")) {
            if (entry.trim().isEmpty()) continue;
            String[] parts = entry.trim().split(":");
            PackageInfo info = new PackageInfo();
            info.packageName = parts[0];
            info.versionCode = parts.length > 2 ? Integer.parseInt(parts[2]) : 1;
            info.versionName = String.valueOf(info.versionCode);
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = parts[0];
            info.applicationInfo.nonLocalizedLabel = parts.length > 1 ? parts[1] : parts[0];
            shadowOf(context.getPackageManager()).installPackage(info);
            // Each package gets one launcher activity named <package>.Main with a MAIN/LAUNCHER
            // filter.
            ComponentName main = new ComponentName(parts[0], parts[0] + ".Main");
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    // lets time pass on the main looper while the scheduler's background work finishes
    private static void settle(long millis) throws InterruptedException {
        // idleFor advances the paused clock and runs the messages that fall due. Twenty rounds of
        // a 100 ms real sleep plus idle() give worker threads about 2 s to post results, which
        // then run.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // the device's download service: fetches each enqueued request and reports it complete
    private static void completeDownloads(Context app) throws Exception {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        // Ids are probed from 0 upward until as many existing requests as getRequestCount have
        // been seen, up to 10000 ids. Requests already marked successful are skipped, so each is
        // served once across calls.
        for (long id = 0, found = 0; found < shadow.getRequestCount() && id < 10_000; id++) {
            if (shadow.getRequest(id) == null) continue;
            found++;
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
            if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL) continue;
            // The destination URI's path is used as a local file, and its parent directories are
            // created first.
            File target = new File(request.getDestination().getPath());
            target.getParentFile().mkdirs();
            // Fetches the real URL, so the test needs network access; an IOException fails the
            // test.
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            System.out.println("LAUNCH downloaded: " + request.getUri() + " -> " + target);
            // The broadcast carries the probed id as EXTRA_DOWNLOAD_ID, like a completion
            // broadcast from the download service.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            settle(100);
        }
    }

    private static String topTag() {
        // Classes are checked in this order and the first one on top wins; if none is on top, the
        // result is an empty string.
        for (Class<?> view : new Class<?>[] {Title.class, AllApplications.class, About.class, AskUpdate.class,
                SilentInstall.class, DefaultAppView.class, AppInstallerProgressView.class}) {
            if (FragmentViewManager.getInstance().isItTop(view.getName())) return view.getName();
        }
        return "";
    }

    private static void printTexts(View view) {
        // Subtrees that are not visible are skipped whole, so a hidden subtitle prints nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        // Depth-first, printing each non-empty TextView in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("LAUNCH text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
