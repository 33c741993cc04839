/*
 * Tests the title screen of MainActivity. setUp attaches a router handler that logs every command
 * but passes only the `handOn` set on to activity.handleCommand. Install, update and ASK_ commands
 * are therefore only logged, so tests can see what would be asked or started without running any
 * updater. Keys go through onKeyUp with a null event, each followed by an idle, and time is moved
 * on with the main-looper clock.
 */
package tv.sybedor.mediaapp_launcher.title;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.view.KeyEvent.*;
import static tv.sybedor.mediaapp_launcher.common.Command.*;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import tv.sybedor.mediaapp_launcher.LauncherApp;
import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.MediaAppPackage;
import tv.sybedor.mediaapp_launcher.about.ui.About;
import tv.sybedor.mediaapp_launcher.applications.AllApplications;
import tv.sybedor.mediaapp_launcher.ask_update.AskUpdate;
import tv.sybedor.mediaapp_launcher.ask_update.AskUpdateHelper;
import tv.sybedor.mediaapp_launcher.common.Command;
import tv.sybedor.mediaapp_launcher.common.FragmentViewManager;
import tv.sybedor.ttktv_launcher.R;

@RunWith(RobolectricTestRunner.class)
public class TitleTest {

    private MainActivity activity;
    private LauncherApp app;
    private final List<Command> log = new ArrayList<>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(200);
        app = (LauncherApp) activity.getApplication();
        // records the commands; hands on those that need no updater
        EnumSet<Command> handOn = EnumSet.of(BACK, CLOSE_ASK_UPDATE, MEDIAAPP,
                ALL_APPLICATIONS, NETWORK_SETTINGS, TIME_SETTINGS, ABOUT);
        // The test relies on this handler seeing every command. Commands outside `handOn` go no
        // further than the log.
        app.getRouter().attach(c -> {
            log.add(c);
            if (handOn.contains(c)) activity.handleCommand(c);
        });
    }

    @Test
    public void titleItemsPutTheirCommands() throws Exception {
        assertTrue(top(Title.class));
        assertEquals(activity.getString(R.string.title), ((TextView) activity.findViewById(R.id.TitleText)).getText().toString());
        // Without the media app installed, the first item offers to install it.
        assertEquals(asList("Install the media app", "All applications", "Network", "Date and time", "About"), items());
        key(KEYCODE_ENTER);

        String pkg = MediaAppPackage.GetPackageName();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = "Media";
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        // After the media app is installed with a launcher activity, a PACKAGE_ADDED broadcast for
        // it makes the first item show its label, "Media".
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        idle(0);
        assertEquals("Media", items().get(0));

        // RIGHT then CENTER opens All applications. After BACK the first item still reads "Media".
        key(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertTrue(top(AllApplications.class));
        app.getRouter().putCommand(BACK);
        idle(0);
        assertEquals("Media", items().get(0));
        key(KEYCODE_DPAD_LEFT, KEYCODE_ENTER);
        assertEquals(pkg, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // From the first item, two RIGHTs reach Network, which starts the wifi settings screen.
        // The final log lists every command in order, including the INSTALL_MEDIAAPP that was only
        // logged.
        key(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_ENTER);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        key(KEYCODE_DPAD_RIGHT, KEYCODE_ENTER);
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        key(KEYCODE_DPAD_RIGHT, KEYCODE_ENTER);
        assertTrue(top(About.class));
        assertEquals(asList(INSTALL_MEDIAAPP, ALL_APPLICATIONS, BACK, MEDIAAPP,
                NETWORK_SETTINGS, TIME_SETTINGS, ABOUT), log);
    }

    @Test
    public void controllerAsksWhileOnTopAndOnline() {
        // After 11 s on top and online, three asks arrive in this order: launcher, media app,
        // firmware.
        idle(11_000);
        assertEquals(asList(ASK_UPDATE_LAUNCHER, ASK_UPDATE_MEDIAAPP, ASK_UPDATE_FIRMWARE), asks());
        // Declining type 1 drops the media app ask from the next round, while the other two
        // repeat.
        new AskUpdateHelper(app).declined(1);
        idle(60_000);
        assertEquals(asList(ASK_UPDATE_LAUNCHER, ASK_UPDATE_FIRMWARE), asks());
        // With All applications on top, Title is not, and no asks come in 60 s.
        key(KEYCODE_DPAD_RIGHT, KEYCODE_ENTER);
        idle(60_000);
        assertEquals(asList(), asks());
        app.getRouter().putCommand(BACK);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and a connectivity broadcast, no asks come, and the subtitle
        // shows the no-network text.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(60_000);
        assertEquals(asList(), asks());
        Title title = activity.getTitleView();
        assertEquals(activity.getString(R.string.title_no_network), title.getSubTitle());
        // ConfigurationHelper's way: the subtitle stays shown after UP
        title.setIsNeedShowSubtitleAnimation(false);
        key(KEYCODE_DPAD_UP);
        // 7 s after UP, the subtitle must still be visible.
        idle(7_000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.SubTitleText).getVisibility());
    }

    @Test
    public void askUpdateAnsweredBothWays() {
        AskUpdateHelper helper = new AskUpdateHelper(app);
        // Confirming type 1 closes the dialog with BACK, then puts UPDATE_MEDIAAPP.
        ask(1, helper);
        key(KEYCODE_ENTER);
        assertEquals(asList(BACK, UPDATE_MEDIAAPP), log);
        assertTrue(top(Title.class));

        log.clear();
        // Choosing Later on type 3 and pressing BACK on type 5 both log CLOSE_ASK_UPDATE then
        // BACK. A fresh helper still refuses 3 and 5 but allows 1, 4 and 7, so the declines
        // outlast the helper instance.
        ask(3, helper);
        key(KEYCODE_DPAD_RIGHT, KEYCODE_ENTER);
        ask(5, helper);
        key(KEYCODE_BACK);
        assertEquals(asList(CLOSE_ASK_UPDATE, BACK, CLOSE_ASK_UPDATE, BACK), log);
        assertTrue(top(Title.class));
        AskUpdateHelper restarted = new AskUpdateHelper(app);
        assertFalse(restarted.isAllowed(3) || restarted.isAllowed(5));
        assertTrue(restarted.isAllowed(4) && restarted.isAllowed(1) && restarted.isAllowed(7));

        log.clear();
        ask(8, helper);
        // Type 8 hides the Later button. The log shows that its BACK key puts no command, and
        // RIGHT then ENTER confirm with BACK then UPDATE_GOOGLE_SERVICES.
        assertEquals(View.GONE, activity.findViewById(R.id.AskUpdateLater).getVisibility());
        key(KEYCODE_BACK, KEYCODE_DPAD_RIGHT, KEYCODE_ENTER);
        assertEquals(asList(BACK, UPDATE_GOOGLE_SERVICES), log);
    }

    @Test
    public void stoppedMachineDropsPostedEvents() {
        // A standalone machine with one transition, WAITING to ONLINE on CONNECTED. The event is
        // posted, and the machine is stopped before the looper runs, so the handler must never see
        // it.
        StateMachine<TitleController.State, TitleController.Event> machine = new StateMachine<>();
        List<TitleController.Event> handled = new ArrayList<>();
        machine.setCurrentState(TitleController.State.WAITING);
        machine.addState(TitleController.State.WAITING, TitleController.Event.CONNECTED, TitleController.State.ONLINE, handled::add);
        machine.start();
        machine.postEvent(TitleController.Event.CONNECTED);
        machine.stop();
        idle(0);
        assertTrue(handled.isEmpty());
    }

    private void ask(int type, AskUpdateHelper helper) {
        // Shows an AskUpdate dialog of the given type on the Root view, hiding whatever was on
        // top.
        FragmentViewManager.getInstance().hideAndAdd(
                new AskUpdate(activity, type, (ViewGroup) activity.findViewById(R.id.Root), helper));
    }

    private List<Command> asks() {
        // Keeps only the ASK_ commands, then clears the log so each check sees only the asks made
        // since the last one.
        List<Command> asks = log.stream().filter(c -> c.name().startsWith("ASK_")).collect(Collectors.toList());
        log.clear();
        return asks;
    }

    private List<String> items() {
        ViewGroup row = activity.findViewById(R.id.TitleItems);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) items.add(((TextView) row.getChildAt(i)).getText().toString());
        return items;
    }

    private boolean top(Class<?> view) {
        return FragmentViewManager.getInstance().isItTop(view.getName());
    }

    private void key(int... codes) {
        for (int code : codes) {
            activity.onKeyUp(code, null);
            idle(0);
        }
    }

    /**
     * Runs main-looper tasks that are due and moves the clock forward by the given milliseconds;
     * zero runs only what is already due.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
