package tv.sybedor.mediaapp_launcher.firmware_updater;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import tv.sybedor.mediaapp_launcher.LauncherApp;
import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.common.Command;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdaterTest {
    /**
     * 8 characters repeated 500 times gives a 4000-byte firmware body.
     */
    static final String FW = "firmware".repeat(500);
    final MockWebServer server = new MockWebServer();
    volatile String md5, info, range;
    volatile boolean cut, ignoreRange;

    /**
     * Builds the info JSON: version 7, forced, and an empty wifi filter. Tests vary the MD5, the
     * method and the ethernet filter file.
     */
    String info(String md5, String method, String ethFilter) {
        return "{\"firmware_version\":7,\"firmware_file\":\"fw.zip\",\"firmware_file_md5\":\"" + md5
                + "\",\"method\":\"" + method + "\",\"forced\":true,\"eth_mac_filter_file\":\""
                + ethFilter + "\",\"wifi_mac_filter_file\":\"\"}";
    }

    @Before
    public void start() throws Exception {
        md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(FW.getBytes())));
        info = info(md5, "user", "");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String path = r.getRequestUrl().encodedPath();
                if (path.equals("/firmware/robolectric/firmware_info.json")) return new MockResponse().setBody(info);
                if (path.equals("/firmware/robolectric/eth.txt")) return new MockResponse().setBody("00:11:22:33:44:55\n");
                if (!path.equals("/firmware/robolectric/fw.zip")) return new MockResponse().setResponseCode(404);
                // The header is recorded before any branch, so after a resume the test sees the
                // Range of the retried request.
                range = r.getHeader("Range");
                if (cut) return new MockResponse().setBody(FW).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
                if (range == null || ignoreRange) return new MockResponse().setBody(FW);
                // All non-digits are stripped, so "bytes=1234-" becomes 1234. The reply is a 206
                // with FW from that offset.
                int from = Integer.parseInt(range.replaceAll("\\D", ""));
                return new MockResponse().setResponseCode(206).setBody(FW.substring(from));
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 80);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    FirmwareUpdater check() {
        FirmwareUpdater updater = new FirmwareUpdater(RuntimeEnvironment.getApplication(), new OkHttpClient());
        updater.checkUpdate();
        return updater;
    }

    @Test
    public void loadsVerifiedFirmwareWithInfoFlags() {
        RecoveryStandIn.install();
        FirmwareUpdater updater = check();
        assertTrue(updater.isReadyToUpdate());
        assertTrue(updater.hasUserDialog());
        assertTrue(updater.isForcedUpdate());
        // With method "user", a dialog is wanted and the check writes no recovery command.
        assertNull(RecoveryStandIn.command);
        info = info(md5, "silent", "");
        // With method "silent" there is no dialog, and the check itself sets up a recovery command
        // that names update.zip.
        assertFalse(check().hasUserDialog());
        assertTrue(RecoveryStandIn.command.contains("update.zip\n"));
    }

    @Test
    public void wrongMd5LeavesNothingReady() {
        info = info("0123456789abcdef0123456789abcdef", "user", "");
        assertFalse(check().isReadyToUpdate());
    }

    @Test
    public void notForThisBox() {
        info = info(md5, "user", "eth.txt");
        // eth.txt lists one MAC address, and the test expects this box not to match it, so nothing
        // is ready.
        assertFalse(check().isReadyToUpdate());
        info = info(md5, "user", "");
        // With the build's incremental version set to 7, the same as firmware_version, nothing is
        // ready either.
        ShadowBuild.setVersionIncremental("7");
        assertFalse(check().isReadyToUpdate());
    }

    @Test
    public void networkErrorThenResume() {
        cut = true;
        assertFalse(check().isReadyToUpdate());
        cut = false;
        assertTrue(check().isReadyToUpdate());
        // The retry must ask for an open range from a nonzero offset, meaning the part received
        // before the cut is kept.
        assertTrue(range.matches("bytes=[1-9]\\d*-"));
    }

    @Test
    public void resumeThatTheServerIgnoresLoadsTheWholeFile() {
        cut = true;
        check();
        cut = false;
        ignoreRange = true;
        // Readiness needs the MD5 to match, so the full 200 body must replace the partial data
        // rather than be added to it.
        assertTrue(check().isReadyToUpdate());
    }

    @Test
    public void updateCommandInstallsVerifiedFile() throws Exception {
        RecoveryStandIn.install();
        // Activity setup makes the application's updater and router ready. The check then fetches
        // the file, and UPDATE_FIRMWARE is expected to hand its canonical path to recovery and
        // reboot with reason recovery-update.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        LauncherApp app = (LauncherApp) RuntimeEnvironment.getApplication();
        app.getFirmwareUpdater().checkUpdate();
        app.getRouter().putCommand(Command.UPDATE_FIRMWARE);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        File file = new File(app.getFilesDir(), "update.zip");
        assertTrue(RecoveryStandIn.command.contains("--update_package=" + file.getCanonicalPath() + "\n"));
        assertEquals(FW, new String(Files.readAllBytes(file.toPath())));
        assertEquals(List.of("recovery-update"), shadowOf(app.getSystemService(PowerManager.class)).getRebootReasons());
    }
}
