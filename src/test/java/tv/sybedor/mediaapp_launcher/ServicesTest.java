package tv.sybedor.mediaapp_launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.sybedor.mediaapp_launcher.app_updater.UpdaterTest;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private static final byte[] APK = "apk bytes".getBytes();
    private final Map<String, byte[]> files = new HashMap<>();
    private final MockWebServer server = new MockWebServer();
    private LauncherApp app;

    @Before
    public void setUp() throws Exception {
        app = (LauncherApp) RuntimeEnvironment.getApplication();
        UpdaterTest.clearFileProviderCache();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                byte[] body = files.get(request.getRequestUrl().encodedPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(body));
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 80);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // serves a file and its .sig; a bad one signs other bytes
    private void serve(String path, String json, boolean goodSig) throws Exception {
        files.put(path, json.getBytes());
        files.put(path + ".sig", TestKeys.sign(goodSig ? json.getBytes() : new byte[1]));
    }

    private void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private int adb() throws Exception {
        return Settings.Global.getInt(app.getContentResolver(), Settings.Global.ADB_ENABLED);
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private void serveAll(boolean goodSig) throws Exception {
        String md5 = md5(APK);
        install("com.google.android.gms", 10);
        files.put("/firmware/gs/new.apk", APK);
        files.put("/launcher/am.apk", APK);
        serve("/firmware/google_services.json", "{\"path_to_new_services\":\"gs/new.apk\",\"new_services_version\":11,\"md5\":\"" + md5 + "\",\"forced\":true}", goodSig);
        serve("/launcher/app_manager.json", "{\"package\":\"tv.example.manager\",\"version_code\":2,\"apk\":\"http://launcher-service.example/launcher/am.apk\",\"md5\":\"" + md5 + "\"}", goodSig);
        serve("/firmware/adb_policy.json", "{\"adb_enabled\":false}", goodSig);
    }

    @Test
    public void newerServicesAreDownloadedAndReady() throws Exception {
        serveAll(true);
        app.getGoogleServiceUpdater().checkUpdate();

        Intent intent = app.getGoogleServiceUpdater().prepareData();
        assertNotNull(intent);
        assertArrayEquals(APK, Files.readAllBytes(new File(intent.getStringExtra(SilentInstall.EXTRA_APK_PATH)).toPath()));
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(app.getGoogleServiceUpdater().isForcedUpdate());
    }

    @Test
    public void newerAppManagerIsInstalledFromMainActivity() throws Exception {
        serveAll(true);
        install("tv.example.manager", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app.getAppManagerUpdater().checkUpdate();
        shadowOf(Looper.getMainLooper()).idle();

        // the installer reads the APK after the install view has closed
        File apk = new File(shadowOf(activity).getNextStartedActivity().getStringExtra(SilentInstall.EXTRA_APK_PATH));
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertNull(app.getAppManagerUpdater().prepareData());

        // a newer one is downloaded whole, not resumed onto the last APK
        byte[] newer = "newer apk bytes".getBytes();
        files.put("/launcher/am.apk", newer);
        serve("/launcher/app_manager.json", "{\"package\":\"tv.example.manager\",\"version_code\":3,\"apk\":\"am.apk\",\"md5\":\"" + md5(newer) + "\"}", true);
        app.getAppManagerUpdater().checkUpdate();
        assertArrayEquals(newer, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void adbPolicyOffTurnsAdbOff() throws Exception {
        serveAll(true);
        app.getAdbChecker().checkUpdate();
        assertEquals(0, adb());
    }

    @Test
    public void badSignatureChangesNothing() throws Exception {
        serveAll(false);
        app.getGoogleServiceUpdater().checkUpdate();
        app.getAppManagerUpdater().checkUpdate();
        app.getAdbChecker().checkUpdate();

        assertNull(app.getGoogleServiceUpdater().prepareData());
        assertNull(app.getAppManagerUpdater().prepareData());
        assertEquals(1, adb());
    }
}
