/*
 * Checks the remote configuration and the default-app choice built on it, plus one layout size,
 * with a MockWebServer on local port 80. The main test answers POST /configuration with a
 * defaultlist of two installed packages, waits for AppConfiguration to hold them, picks one in the
 * dialog, and checks that MediaAppPackage, the title and a fresh start follow that pick. Tests
 * change static state, ApplicationConfig.app and the MediaAppPackage name, which tearDown
 * restores.
 */
package tv.sybedor.mediaapp_launcher.app_updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import tv.sybedor.mediaapp_launcher.ApplicationConfig;
import tv.sybedor.mediaapp_launcher.LauncherApp;
import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.MediaAppPackage;
import tv.sybedor.mediaapp_launcher.common.Command;
import tv.sybedor.mediaapp_launcher.common.MacInfo;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    /**
     * Read once at class load, before any test changes it, so tearDown can restore the starting
     * package name.
     */
    private static final String NATIVE = MediaAppPackage.GetPackageName();
    private final MockWebServer server = new MockWebServer();
    /**
     * Filled on the server thread and read on the test thread; each entry is 'METHOD body'.
     */
    private final Queue<String> posted = new ConcurrentLinkedQueue<>();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Without these resets the static app setting and package name would carry into later
        // tests in the same JVM.
        ApplicationConfig.app = ApplicationConfig.APPLICATION_DEFAULT;
        MediaAppPackage.SetPackageName(NATIVE);
    }

    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The label is the text the choice dialog and the title are expected to show.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        return controller.get();
    }

    @Test
    public void configurationChoosesTheDefaultAppThatTheTitleThenNames() throws Exception {
        ApplicationConfig.app = ApplicationConfig.APPLICATION_SMOTRESHKA;
        install(NATIVE, "Media");
        install("com.example.tv", "Other TV");
        String answer = "{\"blacklist\":[],\"downloads\":[],"
                + "\"defaultlist\":[{\"package_id\":\"" + NATIVE + "\"},{\"package_id\":\"com.example.tv\"}]}";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The body is recorded before replying so the test can check what the launcher
                // sent.
                if (!request.getPath().equals("/configuration")) return new MockResponse().setResponseCode(404);
                posted.add(request.getMethod() + " " + request.getBody().readUtf8());
                return new MockResponse().setBody(answer);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 80);
        MainActivity activity = start();
        AppConfiguration configuration = ((LauncherApp) activity.getApplication()).getConfiguration();

        configuration.checkUpdate();
        // Polls up to 50 times at 100 ms, about 5 s, since the list fills without the main looper
        // being idled; the assertions run either way.
        for (int i = 0; i < 50 && configuration.GetDefaultAppsList().isEmpty(); i++) Thread.sleep(100);
        // The first request must be a POST whose JSON opens with mac_list and holds the Ethernet
        // MAC that MacInfo reports.
        assertTrue(posted.peek().startsWith("POST {\"mac_list\":[") && posted.peek().contains(new MacInfo().getEthMacAddress()));

        activity.openDefaultAppChoice();
        shadowOf(Looper.getMainLooper()).idle();
        RadioGroup group = ShadowDialog.getLatestDialog().findViewById(tv.sybedor.ttktv_launcher.R.id.radio_group);
        // One radio button per defaultlist package, two here.
        assertEquals(2, group.getChildCount());
        // sorted by package name
        RadioButton other = (RadioButton) group.getChildAt(0);
        assertEquals("Other TV", other.getText().toString());
        // The click applies the choice; the idle runs the main-thread updates it posts.
        other.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.example.tv", MediaAppPackage.GetPackageName());
        assertEquals("Other TV", activity.getTitleView().getTitle());
        activity.finish();

        // the choice is kept for the next start
        MediaAppPackage.SetPackageName(NATIVE);
        // With the static name reset, this start must restore 'com.example.tv' by itself.
        assertEquals("Other TV", start().getTitleView().getTitle());
        assertEquals("com.example.tv", MediaAppPackage.GetPackageName());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void installerProgressTextIsSizedInPixels() {
        ApplicationConfig.app = ApplicationConfig.APPLICATION_SMOTRESHKA;
        MainActivity activity = start();
        ((LauncherApp) activity.getApplication()).getRouter().putCommand(Command.APP_INSTALLER);
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(tv.sybedor.ttktv_launcher.R.id.SilentInstallText);
        // getDimensionPixelSize rounds to an int while getTextSize is a float, so 0.5 absorbs that
        // rounding at xhdpi.
        assertEquals(activity.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._15sdp), text.getTextSize(), 0.5f);
    }
}
