package tv.sybedor.mediaapp_launcher;

import static org.junit.Assert.*;

import android.os.Build;

import java.io.File;
import java.net.InetAddress;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import tv.sybedor.mediaapp_launcher.common.BaseLoader;
import tv.sybedor.mediaapp_launcher.firmware_updater.helper.Loader;

@RunWith(RobolectricTestRunner.class)
public class UrlQueryParametersTest {
    private final MockWebServer server = new MockWebServer();
    private final LauncherApp app = (LauncherApp) RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 80);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void baseLoaderRequestCarriesEncodedDeviceParameters() throws Exception {
        ShadowBuild.setModel("STB 4K&x=2");
        new UrlQueryParamHelper(app, app.getPreferences());
        server.enqueue(new MockResponse().setBody("ok"));
        byte[] data = new BaseLoader(new OkHttpClient(), null).loadData("http://updates.example/launcher/a.txt?x=1");
        assertEquals("ok", new String(data));
        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("[1]", url.queryParameterValues("x").toString());
        assertEquals("STB 4K&x=2", url.queryParameter("model"));
        assertEquals("1", url.queryParameter("launcher_version"));
        assertEquals(MediaAppUpdateSettings.LAUNCHER_KEY, url.queryParameter("launcher_key"));
        assertEquals(MediaAppUpdateSettings.BUILD_TYPE, url.queryParameter("build_type"));
        assertNull(url.queryParameter("free_space"));
    }

    @Test
    public void firmwareRequestCarriesParametersAndFreeSpace() throws Exception {
        server.enqueue(new MockResponse().setBody("firmware"));
        Loader loader = new Loader(new OkHttpClient(), "ua");
        loader.setQueryDecorator(app.getQueryParamHelper());
        loader.loadFirmwareFile("http://updates.example/firmware/fw.zip", new File(app.getCacheDir(), "fw.zip"));
        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals(Build.MODEL, url.queryParameter("model"));
        assertTrue(Long.parseLong(url.queryParameter("free_space")) > 0);

        // after a restart, a fresh helper adds the free space kept in the preferences to the info request
        server.enqueue(new MockResponse().setBody("{}"));
        loader.setQueryDecorator(new UrlQueryParamHelper(app, app.getPreferences()));
        loader.loadFirmwareUpdatesFile("http://updates.example/firmware/firmware_info.json");
        assertTrue(Long.parseLong(server.takeRequest().getRequestUrl().queryParameter("free_space")) > 0);
    }
}
