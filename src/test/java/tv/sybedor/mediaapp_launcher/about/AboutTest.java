/*
 * Drives the About screen under Robolectric: each test starts MainActivity, routes Command.ABOUT
 * and reads the window back as one pipe-separated string of TextView texts. One test checks the
 * version, model and connection rows, then that Back or a MAIN intent returns Title to the top.
 * The other serves a speed-test list from a local MockWebServer and checks that a failed list
 * refresh keeps earlier results on screen and in the cache.
 */
package tv.sybedor.mediaapp_launcher.about;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import tv.sybedor.mediaapp_launcher.LauncherApp;
import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.MediaAppPackage;
import tv.sybedor.mediaapp_launcher.about.domain.diagnostic.speed_test.SpeedTestController;
import tv.sybedor.mediaapp_launcher.about.domain.diagnostic.speed_test.SpeedTester;
import tv.sybedor.mediaapp_launcher.about.domain.diagnostic.speed_test.TestsCache;
import tv.sybedor.mediaapp_launcher.about.ui.About;
import tv.sybedor.mediaapp_launcher.common.Command;
import tv.sybedor.mediaapp_launcher.common.FragmentViewManager;
import tv.sybedor.mediaapp_launcher.title.Title;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private ActivityController<MainActivity> controller;
    private LauncherApp app;
    /**
     * Written by the test thread and read on the server's dispatcher thread, hence volatile; once
     * false, the list path falls through to 404.
     */
    private volatile boolean listOk = true;

    /**
     * The timed idle runs startup tasks posted up to 200 ms ahead before the command is routed;
     * the second idle runs what the router posts, so About is on top on return.
     */
    private void startAndOpenAbout() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        app = (LauncherApp) controller.get().getApplication();
        app.getRouter().putCommand(Command.ABOUT);
        ShadowLooper.idleMainLooper();
    }

    private static boolean top(Class<?> view) {
        return FragmentViewManager.getInstance().isItTop(view.getName());
    }

    /**
     * Depth-first, in child order, each TextView adding its text and '|', e.g. a row of 'Device
     * model' and a model gives 'Device model|model|'; other leaf views add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    private String screen() {
        return texts(controller.get().getWindow().getDecorView());
    }

    @Test
    public void aboutShowsDeviceAndClosesOnBackAndMainIntent() {
        // Installed before startup under the package name MediaAppPackage reports, so its row is
        // expected as 'versionName (versionCode)', here '2.5 (25)'.
        PackageInfo mediaApp = new PackageInfo();
        mediaApp.packageName = MediaAppPackage.GetPackageName();
        mediaApp.versionName = "2.5";
        mediaApp.versionCode = 25;
        mediaApp.applicationInfo = new ApplicationInfo();
        mediaApp.applicationInfo.packageName = mediaApp.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mediaApp);
        startAndOpenAbout();

        assertTrue(top(About.class));
        String shown = screen();
        // Matched as one substring, so these four texts must be consecutive in the view tree and
        // in this order.
        assertTrue(shown, shown.contains("Launcher version|1.0 (1)|Media app version|2.5 (25)|"));
        assertTrue(shown, shown.contains("Device model|" + Build.MODEL + "|"));
        assertTrue(shown, shown.contains("Connection status|Connected|"));

        controller.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(top(Title.class));
        // Checks that the About texts have left the window, not only that Title is on top.
        assertFalse(screen().contains("Launcher version"));

        app.getRouter().putCommand(Command.ABOUT);
        ShadowLooper.idleMainLooper();
        // About is reopened first, so the MAIN intent itself must bring Title back.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        ShadowLooper.idleMainLooper();
        assertTrue(top(Title.class));
    }

    @Test
    public void speedTestShowsResultsAndKeepsThemWhenListFails() throws Exception {
        // Two tests are listed but only 'one' has a file of 200,000 zero bytes; 'gone' gets 404
        // and should show as failed.
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                if (path.equals("/speedtest/tests.json") && listOk)
                    return new MockResponse().setBody("[{\"name\":\"one\",\"url\":\"http://updates.example/speedtest/one.bin\"},"
                            + "{\"name\":\"gone\",\"url\":\"http://updates.example/speedtest/gone.bin\"}]");
                if (path.equals("/speedtest/one.bin"))
                    return new MockResponse().setBody(new Buffer().write(new byte[200_000]));
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 80);
        try {
            startAndOpenAbout();
            app.getSpeedTestController().checkUpdate();
            ShadowLooper.idleMainLooper();
            String shown = screen();
            // (?s) lets .* cross newlines, so any text may surround a match such as '|one|12.5
            // Mbit/s|gone|failed|'.
            assertTrue(shown, shown.matches("(?s).*\\|one\\|[0-9.]+ Mbit/s\\|gone\\|failed\\|.*"));

            listOk = false;
            app.getSpeedTestController().checkUpdate();
            ShadowLooper.idleMainLooper();
            assertTrue(screen().contains("|gone|failed|"));
            // A new controller over the same cache, other arguments null, reads back the stored
            // list: 'one' keeps a positive rate and 'gone' equals FAILED exactly.
            List<SpeedTester.Result> kept = new SpeedTestController(null, TestsCache.create(app), null)
                    .getResults().blockingFirst();
            assertEquals("one", kept.get(0).name);
            assertTrue(kept.get(0).mbps > 0);
            assertEquals(SpeedTester.Result.FAILED, kept.get(1).mbps, 0);
        } finally {
            // In finally, so a failed assertion does not leave port 80 bound for later tests.
            server.shutdown();
        }
    }
}
