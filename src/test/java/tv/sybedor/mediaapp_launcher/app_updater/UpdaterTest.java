/*
 * Tests the launcher self-updater and the file helpers it uses. serve fakes an HTTPS host on local
 * port 443 publishing a minimum supported code of 3, an offered code of 5 with an md5, and the APK
 * bytes; serve, md5 and clearFileProviderCache are public static for other tests. Each test sets
 * the installed version code through the shadow package manager, builds an Updater, and checks
 * whether a verified APK is ready, whether the update is forced, and whether a new Updater finds
 * the same state.
 */
package tv.sybedor.mediaapp_launcher.app_updater;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.sybedor.mediaapp_launcher.FileUtilities;
import tv.sybedor.mediaapp_launcher.SilentInstall;
import tv.sybedor.mediaapp_launcher.TestKeys;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    /**
     * Its MD5 is the value the version file must name for the download to be accepted.
     */
    public static final byte[] APK = "launcher apk 5".getBytes();
    private final MockWebServer server = new MockWebServer();
    private final Context app = RuntimeEnvironment.getApplication();

    // min supported 3, offered 5 as TTKTVLauncher-5.apk with the given md5, over https; Range is ignored
    public static void serve(MockWebServer server, String md5) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Routed by path alone; unknown paths fall through to 404.
                switch (request.getRequestUrl().encodedPath()) {
                    case "/launcher/TTKTVLauncher_min_supported_version_code.txt":
                        return new MockResponse().setBody("3\n");
                    case "/launcher/TTKTVLauncher.apk.version":
                        return new MockResponse().setBody("version_code=5\napk_file=TTKTVLauncher-5.apk\nmd5=" + md5 + "\n");
                    case "/launcher/TTKTVLauncher-5.apk":
                        return new MockResponse().setBody(new Buffer().write(APK));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // Set before start so the server listens with TLS on 443.
        TestKeys.useHttps(server);
        server.start(InetAddress.getByName("127.0.0.1"), 443);
    }

    public static String md5() throws Exception {
        // The digest is read as an unsigned number; %032x keeps leading zeros, so a digest
        // starting with byte 0x0a gives '0a…', not 'a…'.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(APK)));
    }

    // FileProvider keeps its roots in a static cache, but each Robolectric test has another files dir.
    public static void clearFileProviderCache() throws Exception {
        // Depends on the private static field being named sCache; under any other name
        // getDeclaredField throws NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private Updater launcherUpdaterAt(int versionCode) throws Exception {
        clearFileProviderCache();
        // Set before the helper reads it, so each Updater judges the offer against this code.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
        return LauncherUpdaterHelper.create(app);
    }

    @Test
    public void checkUpdateReadiesVerifiedApkThatSurvivesRestart() throws Exception {
        serve(server, md5());
        // Installed code 2 is below the minimum of 3, which is why the offer of 5 is expected to
        // be forced.
        Updater updater = launcherUpdaterAt(2);
        assertFalse(updater.hasCurrentVersion());
        // a partial download that the server answers with the whole file
        Files.write(new File(app.getFilesDir(), "TTKTVLauncher-5.apk.download").toPath(), "launcher".getBytes());
        // The leftover file holds 'launcher'; the whole body then arrives, and the result must
        // still match the md5 of APK.
        updater.checkUpdate();
        assertTrue(updater.hasMinSupportedVersionCode() && updater.hasCurrentVersion());
        assertEquals(5, updater.currentVersionCode());
        assertTrue(updater.isForcedUpdate());
        // installed meanwhile: the next check judges against it
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 4;
        updater.checkUpdate();
        // 4 is not below the minimum of 3, so the same offer of 5 is no longer forced.
        assertFalse(updater.isForcedUpdate());

        // Version 5 must be found from what the first Updater left in the files dir.
        Updater restarted = launcherUpdaterAt(4);
        assertEquals(5, restarted.currentVersionCode());
        assertFalse(restarted.isForcedUpdate());
        // The data is a FileProvider URI for the final TTKTVLauncher.apk name, and EXTRA_APK_PATH
        // must point at exactly the served bytes.
        Intent intent = restarted.prepareData();
        assertEquals("content://tv.sybedor.ttktv_launcher.fileprovider/files/TTKTVLauncher.apk", intent.getData().toString());
        assertArrayEquals(APK, Files.readAllBytes(new File(intent.getStringExtra(SilentInstall.EXTRA_APK_PATH)).toPath()));
    }

    @Test
    public void wrongMd5LeavesNothingReady() throws Exception {
        // Thirty-two zeros cannot equal the APK's digest, so verification fails.
        serve(server, "00000000000000000000000000000000");
        Updater updater = launcherUpdaterAt(2);
        updater.checkUpdate();
        assertFalse(updater.hasCurrentVersion());
        assertNull(updater.prepareData());
        // A fresh Updater finds no stored version either, so a rejected download does not persist.
        assertFalse(launcherUpdaterAt(2).hasCurrentVersion());
    }

    @Test
    public void inputStreamToFileAppendsOnlyWhenAsked() throws Exception {
        // The same steps run for a name relative to the files dir and for an absolute path there.
        for (String name : new String[] {"relative.txt", new File(app.getFilesDir(), "absolute.txt").getPath()}) {
            FileUtilities.inputStreamToFile(app, new Buffer().writeUtf8("old").inputStream(), name, false, null, null);
            FileUtilities.inputStreamToFile(app, new Buffer().writeUtf8("ab").inputStream(), name, false, null, null);
            // append false first replaces 'old' with 'ab', then append true adds 'c', giving
            // 'abc'.
            FileUtilities.inputStreamToFile(app, new Buffer().writeUtf8("c").inputStream(), name, true, null, null);
            assertEquals("abc", FileUtilities.loadFile(app, name));
        }
    }

    @Test
    public void savedFileLoadsWholeAndReadErrorsShow() {
        // relative to the files dir; a two-byte letter across loadFile's 1 KB reads
        String text = new String(("x".repeat(1023) + "\u0436").getBytes());
        assertTrue(FileUtilities.saveFile(app, "saved.txt", text));
        assertEquals(text, FileUtilities.loadFile(app, "saved.txt"));
        // Every read throws, and inputStreamToBytes must return null rather than pass the
        // IOException on.
        assertNull(FileUtilities.inputStreamToBytes(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("cut");
            }
        }));
    }
}
