package tv.sybedor.mediaapp_launcher.applications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import tv.sybedor.mediaapp_launcher.FileUtilities;
import tv.sybedor.mediaapp_launcher.LauncherApp;
import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.MediaAppPackage;
import tv.sybedor.mediaapp_launcher.TestKeys;
import tv.sybedor.mediaapp_launcher.about.ui.About;
import tv.sybedor.mediaapp_launcher.common.Command;
import tv.sybedor.mediaapp_launcher.common.FragmentViewManager;
import tv.sybedor.mediaapp_launcher.title.Title;
import tv.sybedor.ttktv_launcher.R;

@RunWith(RobolectricTestRunner.class)
public class AllApplicationsTest {
    /**
     * White list app.c, black list app.a, show_other true. With apps A, B and C installed, the
     * grid is expected to read C, B, About: the whitelisted app first, the blacklisted one hidden,
     * and the other app after.
     */
    private static final String FILTER = "{\"white_list\":[\"app.c\"],\"black_list\":[\"app.a\"],\"show_other\":true}";
    private static final String PATH = "/launcher/apps_filter.json";
    private final LauncherApp app = (LauncherApp) RuntimeEnvironment.getApplication();
    /**
     * Concurrent map because the MockWebServer dispatcher reads it on its own thread while the
     * test thread puts and removes entries.
     */
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    private MockWebServer server;

    @After
    public void stop() throws Exception {
        // Only startWithFilter creates the server, so it is null in tests that never call it.
        if (server != null) server.shutdown();
    }

    @Test
    public void gridListsLaunchableAppsLaunchesAndCloses() {
        // app.n gets no launcher activity, and the media app package is installed too. Neither is
        // expected in the grid, which holds only A plus an About entry at the end.
        install("app.a", "A", true);
        install("app.n", "N", false);
        install(MediaAppPackage.GetPackageName(), "Media", true);
        MainActivity activity = start();
        command(Command.ALL_APPLICATIONS);
        assertTrue(isTop(AllApplications.class));
        ViewGroup grid = activity.findViewById(R.id.AllApplicationsGrid);
        assertEquals(Arrays.asList("A", "About"), labels(grid));
        // The About entry at index 1 must still have an icon drawable, although it is not an
        // installed package.
        assertNotNull(((ImageView) grid.getChildAt(1).findViewById(R.id.AppIcon)).getDrawable());

        // ENTER on the first item starts app.a's launcher activity. DPAD_RIGHT then moves the
        // selected state to index 1.
        key(activity, KeyEvent.KEYCODE_ENTER);
        assertEquals("app.a", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(grid.getChildAt(1).isSelected());
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(isTop(Title.class));

        // From the reopened grid one RIGHT lands on About, and DPAD_CENTER opens it just as ENTER
        // would.
        command(Command.ALL_APPLICATIONS);
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(isTop(About.class));
    }

    @Test
    public void iconLandsOnlyWhileHolderShowsItsPosition() {
        // The icon loader must skip a holder that has been rebound to another position. With
        // position 3, the icon loaded for 2 is dropped and the one for 3 is shown.
        ViewHolder holder = new ViewHolder();
        Drawable[] shown = new Drawable[1];
        holder.icon = drawable -> shown[0] = drawable;
        holder.position = 3;
        Drawable icon = new ColorDrawable();
        new IconLoaderListener(holder, 2).showIcon(icon);
        assertNull(shown[0]);
        new IconLoaderListener(holder, 3).showIcon(icon);
        assertSame(icon, shown[0]);
    }

    @Test
    public void signedFilterIsSavedAndOrdersAndHidesApps() throws Exception {
        MainActivity activity = startWithFilter();
        // The verified filter is stored byte for byte as served, in filesDir/apps_filter.json.
        assertEquals(FILTER, FileUtilities.loadFile(app, app.getFilesDir() + "/apps_filter.json"));
        command(Command.ALL_APPLICATIONS);
        assertEquals(Arrays.asList("C", "B", "About"), labels(activity.findViewById(R.id.AllApplicationsGrid)));
    }

    @Test
    public void badSignatureOrMissingFileKeepsFilter() throws Exception {
        startWithFilter();
        ApplicationsFilter kept = app.getAppFilterController().getAppFilter();
        // First the body changes while the old signature stays, so verification fails. Then the
        // signature is removed, so that fetch gets a 404. After both, the in-memory filter and the
        // saved file must still equal the first good filter.
        served.put(PATH, "{\"white_list\":[],\"black_list\":[],\"show_other\":false}".getBytes());
        app.getAppFilterController().updateAppFilter(app);
        served.remove(PATH + ".sig");
        app.getAppFilterController().updateAppFilter(app);
        assertEquals(kept, app.getAppFilterController().getAppFilter());
        assertEquals(FILTER, FileUtilities.loadFile(app, app.getFilesDir() + "/apps_filter.json"));
    }

    @Test
    public void packageChangeStartsUninstallOfBlacklistedApp() throws Exception {
        startWithFilter();
        // Removal of an unrelated package is enough to make installed apps be checked against the
        // black list again. app.a is installed and blacklisted, so an ACTION_DELETE for it is
        // expected.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED).setData(android.net.Uri.parse("package:app.x")));
        ShadowLooper.idleMainLooper();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:app.a", uninstall.getDataString());
        // one report, so one uninstall screen, for one broadcast
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private MainActivity startWithFilter() throws Exception {
        served.put(PATH, FILTER.getBytes());
        // The signature is made over exactly the bytes served at PATH, so any change to the body
        // breaks it.
        served.put(PATH + ".sig", TestKeys.sign(FILTER.getBytes()));
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // encodedPath leaves out any query string, so only the path picks the entry.
                // Unknown paths get 404.
                byte[] body = served.get(request.getRequestUrl().encodedPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(body));
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 80);
        install("app.a", "A", true);
        install("app.b", "B", true);
        install("app.c", "C", true);
        MainActivity activity = start();
        // The filter loads off the main thread, so this polls up to 100 times at 100 ms, about 10
        // s, until the filter is non-empty. If it never loads, the loop just ends and the later
        // asserts fail.
        for (int i = 0; i < 100 && app.getAppFilterController().getAppFilter().isEmpty(); i++) Thread.sleep(100);
        return activity;
    }

    /**
     * Every package gets a non-localized label. Only launchable ones get a .Main activity with a
     * MAIN/LAUNCHER intent filter, which is what a launcher-activity query matches.
     */
    private void install(String packageName, String label, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (!launchable) return;
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling 200 ms of main-looper time lets delayed work posted during activity setup run
        // before the test looks at the views.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return activity;
    }

    private void command(Command command) {
        app.getRouter().putCommand(command);
        ShadowLooper.idleMainLooper();
    }

    private void key(MainActivity activity, int code) {
        // Only key-up events are sent, because navigation is handled in onKeyUp.
        activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        ShadowLooper.idleMainLooper();
    }

    private static boolean isTop(Class<?> view) {
        return FragmentViewManager.getInstance().isItTop(view.getName());
    }

    /**
     * Labels are read in child order, so the list shows the grid order that the filter tests
     * compare.
     */
    private static List<String> labels(ViewGroup grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.AppLabel)).getText().toString());
        }
        return labels;
    }
}
