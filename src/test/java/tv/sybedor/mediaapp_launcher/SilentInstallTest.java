package tv.sybedor.mediaapp_launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import tv.sybedor.mediaapp_launcher.app_updater.UpdaterTest;
import tv.sybedor.mediaapp_launcher.common.Command;
import tv.sybedor.mediaapp_launcher.common.FragmentViewManager;
import tv.sybedor.mediaapp_launcher.title.Title;

@RunWith(RobolectricTestRunner.class)
public class SilentInstallTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    // Runs the command and waits (install work may run on a thread) for an installer start or the title.
    private Intent run(Command command) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        LauncherApp app = (LauncherApp) activity.getApplication();
        app.getLauncherUpdater().checkUpdate();
        app.getRouter().putCommand(command);
        Intent started = null;
        for (int i = 0; i < 50 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
            if (started == null && FragmentViewManager.getInstance().isItTop(Title.class.getName())) break;
            Thread.sleep(100);
        }
        assertTrue(FragmentViewManager.getInstance().isItTop(Title.class.getName()));
        return started;
    }

    @Test
    public void updateLauncherStartsPackageInstallerWithDownloadedApkAndCloses() throws Exception {
        UpdaterTest.clearFileProviderCache();
        UpdaterTest.serve(server, UpdaterTest.md5());
        Intent started = run(Command.UPDATE_LAUNCHER);
        assertEquals("content://tv.sybedor.ttktv_launcher.fileprovider/files/TTKTVLauncher.apk", started.getData().toString());
        assertEquals("application/vnd.android.package-archive", started.getType());
    }

    @Test
    public void nothingDownloadedClosesWithoutInstalling() throws Exception {
        Intent started = run(Command.INSTALL_MEDIAAPP);
        assertNull(started);
    }
}
