/*
 * Main launcher screen: onCreate wires the activity to application-wide services (icon store,
 * network observer, scheduler, router), queues periodic update-check tasks and shows the title
 * screen. Screens are switched through Command values that the router delivers to handleCommand,
 * which pushes or pops views on the shared FragmentViewManager stack. Update prompts only appear
 * while the Title view is on top of that stack. When the LauncherApp mode check passes, the
 * activity also drives default-app configuration, swaps in custom resources and can show an
 * install progress overlay. onDestroy undoes the registrations made in onCreate.
 */
package tv.sybedor.mediaapp_launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import tv.sybedor.mediaapp_launcher.about.domain.diagnostic.speed_test.SpeedTestController;
import tv.sybedor.mediaapp_launcher.about.ui.About;
import tv.sybedor.mediaapp_launcher.adb_checker.ADBChecker;
import tv.sybedor.mediaapp_launcher.app_manager.AppManagerUpdater;
import tv.sybedor.mediaapp_launcher.app_updater.AppConfiguration;
import tv.sybedor.mediaapp_launcher.app_updater.AppInstallerProgressView;
import tv.sybedor.mediaapp_launcher.app_updater.DefaultAppUpdater;
import tv.sybedor.mediaapp_launcher.app_updater.DefaultAppView;
import tv.sybedor.mediaapp_launcher.app_updater.Updater;
import tv.sybedor.mediaapp_launcher.applications.AllApplications;
import tv.sybedor.mediaapp_launcher.applications.AppFilterController;
import tv.sybedor.mediaapp_launcher.applications.InstalledApplication;
import tv.sybedor.mediaapp_launcher.applications.InstalledApplicationsList;
import tv.sybedor.mediaapp_launcher.ask_update.AskUpdate;
import tv.sybedor.mediaapp_launcher.ask_update.AskUpdateHelper;
import tv.sybedor.mediaapp_launcher.backgrounds.Background;
import tv.sybedor.mediaapp_launcher.common.Command;
import tv.sybedor.mediaapp_launcher.common.FragmentViewManager;
import tv.sybedor.mediaapp_launcher.common.INavigator;
import tv.sybedor.mediaapp_launcher.common.Router;
import tv.sybedor.mediaapp_launcher.firmware_updater.FirmwareUpdater;
import tv.sybedor.mediaapp_launcher.googleserv_updater.GSUpdater;
import tv.sybedor.mediaapp_launcher.network.NetworkStateObserver;
import tv.sybedor.mediaapp_launcher.scheduler.IScheduler;
import tv.sybedor.mediaapp_launcher.scheduler.Task;
import tv.sybedor.mediaapp_launcher.title.Title;
import tv.sybedor.mediaapp_launcher.title.TitleController;
import tv.sybedor.ttktv_launcher.R;

public class MainActivity extends Activity implements INavigator {

    /**
     * Application-wide scheduler: registered in onCreate, filled by addTasksAndStartAll,
     * unregistered in onDestroy.
     */
    private IScheduler scheduler;
    private Router router;
    /**
     * Must be created before addTasksAndStartAll, because the backgrounds task holds a reference
     * to its checkUpdate.
     */
    private Background background;
    private ScreenLog screenLog;
    private ViewGroup screenLogPlace;
    private ViewGroup root;
    /**
     * Set only by the TITLE command; null until then, so the title setters and showAppInstaller
     * check it first.
     */
    private Title title;
    /**
     * Process-wide singleton shared with other code, so it is cleared both on create and on
     * destroy to drop views left by an earlier activity instance.
     */
    FragmentViewManager viewManager;
    AppInstallerProgressView appInstallerProgressView;
    /**
     * Starts as an empty disposable so the field is never null when onDestroy disposes it.
     */
    private Disposable appReceiverDisp = Disposables.empty();
    private AskUpdateHelper askUpdateHelper;
    private DefaultAppUpdater defaultAppUpdater;
    private DefaultAppResourcesCreator defaultAppResourcesCreator;
    private DefaultAppView defaultAppView;
    /**
     * Stays null unless the first installed-apps send in sendAppMetricaEvents returns true.
     */
    private Timer appMetricaTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView already calls getResources, while defaultAppResourcesCreator is still
        // null; the override below falls back to the default resources in that case.
        setContentView(R.layout.tv_sybedor_mediaapp_launcher_main);

        LauncherApp app = (LauncherApp) getApplicationContext();
        app.getIconStore().registerReceiver(this);
        app.getNetworkStateObserver().register(this);

        root = findViewById(R.id.Root);

        screenLogPlace = findViewById(R.id.ScreenLogPlace);
        ScreenLog.message("MainActivity", "Starting log...");
        background = new Background(this);
        background.show(root);


        askUpdateHelper = new AskUpdateHelper(app);

        viewManager = FragmentViewManager.getInstance();
        // Drops any view stack left in the singleton so the new activity starts empty.
        viewManager.clear();

        scheduler = app.getScheduler();
        // The scheduler is registered before tasks are added and started.
        scheduler.register();

        addTasksAndStartAll();

        NetworkStateObserver networkObserver = app.getNetworkStateObserver();
        app.getAppFilterController().updateAtFirstTime(this, networkObserver);

        router = app.getRouter();
        router.attach(this);
        // Posting through root runs the TITLE command on the main thread 200 ms later, after
        // onCreate has returned and the router is attached.
        root.postDelayed(() -> router.putCommand(Command.TITLE), 200);
        appReceiverDisp = app.getAppUpdateReceiver().getChanges()
                .subscribe(action -> this.uninstallBlacklistApps(), e -> {}, () -> {});

        defaultAppResourcesCreator = new DefaultAppResourcesCreator();
        defaultAppResourcesCreator.SetActivity(this);
        defaultAppUpdater = new DefaultAppUpdater();
        defaultAppUpdater.SetActivity(this);
        // Default-app configuration and its receiver only exist in this mode; onDestroy
        // unregisters the receiver under the same check.
        if (LauncherApp.isSmotreshka()) {
            AppConfiguration appConf = app.getConfiguration();
            appConf.SetActivity(this);
            appConf.RegisterReceiver();

            DefaultAppUpdater.SetNativeDefaultAppPackageId(MediaAppPackage.GetPackageName());
            defaultAppUpdater.SetDefaultApp();
        }
        sendAppMetricaEvents();
    }

    @Override
    public Resources getResources() {
        if (LauncherApp.isSmotreshka()) {
            // Custom resources are returned only once the creator exists and has built them;
            // otherwise, and outside this mode, the activity's normal resources are used.
            if (defaultAppResourcesCreator != null && defaultAppResourcesCreator.GetResources() != null) {
                return defaultAppResourcesCreator.GetResources();
            }
        }

        return super.getResources();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only MAIN intents count, which is what the launcher receives when it is brought back to
        // the front; any other action is ignored.
        if (!"android.intent.action.MAIN".equals(intent.getAction())) return;

        // Returning to the launcher closes the About screen
        if (viewManager.isItTop(About.class.getName())) {
            router.putCommand(Command.BACK);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LauncherApp app = (LauncherApp) getApplicationContext();
        app.getAppFilterController().releaseResources();
        app.getIconStore().unregisterReceiver(this);
        app.getNetworkStateObserver().unregister(this);
        if (LauncherApp.isSmotreshka()) {
            app.getConfiguration().UnregisterReceiver();
        }
        viewManager.clear();
        scheduler.unregister();
        appReceiverDisp.dispose();
        // The timer exists only if the first installed-apps send succeeded; cancelling it stops
        // the daily repeats.
        if (appMetricaTimer != null) appMetricaTimer.cancel();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        FragmentViewManager manager = FragmentViewManager.getInstance();
        // Every key-up goes to the view stack; returning true marks it consumed, so Activity's
        // default key-up handling never runs.
        manager.onKeyUp(keyCode, event);
        return true;
    }

    @Override
    public void handleCommand(Command command) {
        LauncherApp app = (LauncherApp) getApplicationContext();
        FragmentViewManager manager = FragmentViewManager.getInstance();
        switch (command) {
            case TITLE:
                TitleController titleController = new TitleController(this, askUpdateHelper);
                // Kept in a field so setNewTitle, setSubTitle and showAppInstaller can change the
                // title text later.
                title = new Title(this, root, titleController);
                manager.add(title);
                break;
            case MEDIAAPP:
                // An app session event is sent only if the launch call reported success.
                if (InstalledApplicationsList.launch(this, MediaAppPackage.GetPackageName())) {
                    InstalledApplication mediaapp = InstalledApplicationsList.mediaapp(this);
                    YandexAppMetrica.sendEventAppSession(this, mediaapp);
                }
                break;
            case ALL_APPLICATIONS:
                AllApplications allApplications = new AllApplications(this, MediaAppPackage.GetPackageName(), root);
                manager.add(allApplications);
                break;
            case ABOUT:
                About about = new About(this, root);
                // The current top view is popped and the About view is pushed via hideAndAdd;
                // opening About also runs every scheduled task once.
                manager.remove();
                manager.hideAndAdd(about);
                YandexAppMetrica.sendEventOpenAboutScreen();
                scheduler.startOneTimeAll();
                break;
            case INSTALL_MEDIAAPP:
            case UPDATE_MEDIAAPP:
                Intent intent = app.getMediaappUpdater().prepareData();
                manager.add(new SilentInstall(this, intent, root));
                break;
            case NETWORK_SETTINGS:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case TIME_SETTINGS:
                startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                break;
            case ASK_UPDATE_MEDIAAPP:
                askUpdateMediaapp();
                break;
            case ASK_UPDATE_LAUNCHER:
                askUpdateLauncher();
                break;
            case ASK_UPDATE_FIRMWARE:
                askUpdateFirmware();
                break;
            case ASK_UPDATE_GOOGLE_SERVICES:
                askUpdateGoogleServices();
                break;
            case UPDATE_LAUNCHER:
                Intent intLauncherUpdt = app.getLauncherUpdater().prepareData();
                manager.add(new SilentInstall(this, intLauncherUpdt, root));
                break;
            case UPDATE_FIRMWARE:
                app.getFirmwareUpdater().startUpdate(this);
                break;
            case UPDATE_GOOGLE_SERVICES:
                Intent intGS = app.getGoogleServiceUpdater().prepareData();
                manager.add(new SilentInstall(this, intGS, root));
                break;
            case UPDATE_APP_MANAGER:
                final AppManagerUpdater appManagerUpdater = app.getAppManagerUpdater();
                Intent installAppManagerIntent = appManagerUpdater.prepareData();
                // A null intent means prepareData has nothing to install, so no install view is
                // shown; after installation the callback resets the updater's state.
                if (installAppManagerIntent != null) {
                    Runnable installAppManagerCompletedCallback = () -> appManagerUpdater.resetUpdateState();
                    manager.add(new SilentInstall(this, installAppManagerIntent, root, installAppManagerCompletedCallback));
                }
                break;
            case BACK:
                manager.remove();
                break;
            case CLOSE_ASK_UPDATE:
                // BACK is routed only when an AskUpdate dialog is on top, so this command never
                // pops some other screen.
                if (manager.isItTop(AskUpdate.class.getName())) {
                    router.putCommand(Command.BACK);
                }
                break;
            case TO_ROOT:
                manager.toRoot();
                break;
            case APP_INSTALLER:
                showAppInstaller();
                break;
        }
    }

    public DefaultAppUpdater getDefaultAppUpdater() {
        return defaultAppUpdater;
    }

    public DefaultAppResourcesCreator getDefaultAppResourceCreator() {
        return defaultAppResourcesCreator;
    }

    public Title getTitleView() {
        return title;
    }

    public void setSubTitle(String subTitle) {
        if (title != null) {
            title.setSubTitle(subTitle);
        }
    }

    /**
     * Shows the default-app chooser only in the configuration mode and only when the media app is
     * installed.
     */
    public void openDefaultAppChoice() {
        if (LauncherApp.isSmotreshka()) {
            final InstalledApplication mediaappApp = InstalledApplicationsList.mediaapp(this);
            if (mediaappApp == null) {
                return;
            }

            // The chooser view is created once and reused on later calls.
            if (defaultAppView == null) {
                defaultAppView = new DefaultAppView();
                defaultAppView.SetActivity(this);
            }

            // Nothing is pushed when the chooser is already on top, so repeated calls do not stack
            // it twice; an empty default-app list also shows nothing.
            if (!viewManager.isItTop(defaultAppView.getTag())) {
                LauncherApp app = (LauncherApp) getApplicationContext();
                ArrayList<AppConfiguration.PackageDefaultAppData> defaultAppsList = app.getConfiguration().GetDefaultAppsList();
                if (!defaultAppsList.isEmpty()) {
                    defaultAppView.SetDefaultAppsList(defaultAppsList);
                    viewManager.add(defaultAppView);
                }
            }
        }
    }

    public void closeDefaultAppChoice() {
        if (LauncherApp.isSmotreshka()) {
            if (defaultAppView != null) {
                // Pops only when the chooser itself is on top, so no other screen is removed.
                if (viewManager.isItTop(defaultAppView.getTag())) {
                    viewManager.remove();
                }
            }
        }
    }

    public void setNewTitle(String newTitle) {
        if (title != null) {
            title.setTitle(newTitle);
        }
    }

    private void showAppInstaller() {
        // Runs on the UI thread so it can be called from any thread; the Handler below is built
        // inside this block and so posts to the main looper.
        runOnUiThread(() -> {
            if (!LauncherApp.isSmotreshka()) {
                return;
            }
            if (title == null) {
                return;
            }

            // Current title texts are saved and blanked while the progress view is shown, then
            // restored 8 seconds later.
            String titleText = title.getTitle();
            String subTitleText = title.getSubTitle();
            setNewTitle("");
            setSubTitle("");

            // The progress view is built once and reused on later calls.
            if (appInstallerProgressView == null) {
                appInstallerProgressView = new AppInstallerProgressView(this, root);
                appInstallerProgressView.SetTextResourceId(R.string.subtitle_update_app);
            }
            viewManager.add(appInstallerProgressView);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Pops the progress view only if it is still on top after 8000 ms; the saved
                    // title and subtitle are restored either way.
                    if ((appInstallerProgressView != null)
                            && viewManager.isItTop(appInstallerProgressView.getTag())) {
                        viewManager.remove();
                    }
                    setNewTitle(titleText);
                    setSubTitle(subTitleText);
                }
            }, 8000);
        });
    }

    /**
     * Builds one Task per background checker, each with an id, a period and a start offset from
     * UpdateTaskSettings, registers them all and starts them.
     */
    private void addTasksAndStartAll() {
        LauncherApp app = (LauncherApp) getApplicationContext();
        UpdateTaskSettings updateTaskSettings = new UpdateTaskSettings();

        Updater launcherUpdater = app.getLauncherUpdater();
        Task launcherTask = new Task.Builder()
                .id(1)
                .name("LAUNCHER_TASK")
                .period(updateTaskSettings.launcherUpdaterIntervalMinutes)
                .offset(updateTaskSettings.launcherUpdaterOffsetMinutes)
                .taskWork(launcherUpdater::checkUpdate)
                .build();

        Updater mediaappUpdater = app.getMediaappUpdater();
        Task mediaappTask = new Task.Builder()
                .id(2)
                .name("MEDIAAPP_TASK")
                .period(updateTaskSettings.mediaappUpdaterIntervalMinutes)
                .offset(updateTaskSettings.mediaappUpdaterOffsetMinutes)
                .taskWork(mediaappUpdater::checkUpdate)
                .build();

        FirmwareUpdater firmwareUpdater = app.getFirmwareUpdater();
        Task firmwareTask = new Task.Builder()
                .id(3)
                .name("FIRMWARE_TASK")
                .period(updateTaskSettings.firmwareUpdaterIntervalMinutes)
                .offset(updateTaskSettings.firmwareUpdaterOffsetMinutes)
                .taskWork(firmwareUpdater::checkUpdate)
                .build();

        Task backgroundTask = new Task.Builder()
                .id(4)
                .name("BACKGROUNDS_TASK")
                .period(updateTaskSettings.backgroundUpdaterIntervalMinutes)
                .offset(updateTaskSettings.backgroundUpdaterOffsetMinutes)
                .taskWork(background::checkUpdate)
                .build();

        SpeedTestController netSpeedTest = app.getSpeedTestController();
        Task speedTestTask = new Task.Builder()
                .id(5)
                .name("SPEED_TESTS")
                .period(updateTaskSettings.speedTestUpdaterIntervalMinutes)
                .offset(updateTaskSettings.speedTestUpdaterOffsetMinutes)
                .taskWork(netSpeedTest::checkUpdate)
                .build();

        AppFilterController appFilterController = app.getAppFilterController();
        Task appFilterTask = new Task.Builder()
                .id(6)
                .name("APP_FILTER")
                .period(updateTaskSettings.appFilterUpdaterIntervalMinutes)
                .offset(updateTaskSettings.appFilterUpdaterOffsetMinutes)
                .taskWork(() -> {
                    final Context context = getApplicationContext();
                    appFilterController.updateAppFilter(context);
                })
                .build();

        GSUpdater gsUpdater = app.getGoogleServiceUpdater();
        // The Google services, app manager and ADB checker tasks reuse the launcher updater's
        // interval and offset, not settings of their own.
        Task gsTask = new Task.Builder()
                .id(7)
                .name("GOOGLE_SERVICE_TASK")
                .period(updateTaskSettings.launcherUpdaterIntervalMinutes)
                .offset(updateTaskSettings.launcherUpdaterOffsetMinutes)
                .taskWork(gsUpdater::checkUpdate)
                .build();

        AppManagerUpdater appManagerUpdater = app.getAppManagerUpdater();
        Task appManagerTask = new Task.Builder()
                .id(8)
                .name("APP_MANAGER_TASK")
                .period(updateTaskSettings.launcherUpdaterIntervalMinutes)
                .offset(updateTaskSettings.launcherUpdaterOffsetMinutes)
                .taskWork(appManagerUpdater::checkUpdate)
                .build();

        ADBChecker adbChecker = app.getAdbChecker();
        Task adbCheckerTask = new Task.Builder()
                .id(9)
                .name("ADB_CHECKER_TASK")
                .period(updateTaskSettings.launcherUpdaterIntervalMinutes)
                .offset(updateTaskSettings.launcherUpdaterOffsetMinutes)
                .taskWork(adbChecker::checkUpdate)
                .build();

        if (LauncherApp.isSmotreshka()) {
            AppConfiguration appConfiguration = app.getConfiguration();
            // Configuration task (id 10) exists only in the configuration mode and is registered
            // before all other tasks.
            Task appConfigurationTask = new Task.Builder()
                    .id(10)
                    .name("CONFIGURATION_TASK")
                    .period(updateTaskSettings.configurationUpdaterIntervalMinutes)
                    .offset(updateTaskSettings.configurationUpdaterOffsetMinutes)
                    .taskWork(appConfiguration::checkUpdate)
                    .build();
            scheduler.addTask(appConfigurationTask);
        }

        scheduler.addTask(appFilterTask);
        scheduler.addTask(launcherTask);
        scheduler.addTask(mediaappTask);
        scheduler.addTask(firmwareTask);
        scheduler.addTask(backgroundTask);
        scheduler.addTask(speedTestTask);
        scheduler.addTask(gsTask);
        scheduler.addTask(appManagerTask);
        scheduler.addTask(adbCheckerTask);
        // After all tasks start, the app filter and ADB checks also run once right away.
        scheduler.startAll();
        scheduler.startOneTime(appFilterTask);
        scheduler.startOneTime(adbCheckerTask);

        // One minute after startup every task is run once more through the scheduler.
        root.postDelayed(() -> scheduler.startOneTimeAll(), 60_000L);
    }

    private void askUpdateGoogleServices() {
        // Like the other ask methods, prompts only while the Title view is on top, so a dialog
        // never opens over another screen.
        if (!viewManager.isItTop(Title.class.getName())) return;
        LauncherApp app = (LauncherApp) getApplication();
        GSUpdater gsUpdater = app.getGoogleServiceUpdater();
        // A forced update chooses the other AskUpdate type of the pair (8 instead of 7).
        int type = gsUpdater.isForcedUpdate() ? 8 : 7;
        AskUpdate askUpdate = new AskUpdate(this, type, root, askUpdateHelper);
        viewManager.hideAndAdd(askUpdate);
    }

    private void askUpdateMediaapp() {
        if (!viewManager.isItTop(Title.class.getName())) return;
        if (LauncherApp.isSmotreshka()) {
            // In the configuration mode the media app prompt is skipped unless the native package
            // is the current default app.
            if (!DefaultAppUpdater.IsNativePackageDefaultApp()) {
                return;
            }
        }
        LauncherApp app = (LauncherApp) getApplication();
        Updater mediaappUpdater = app.getMediaappUpdater();
        // Both the minimum supported and the current server version must be known before any
        // comparison is made.
        if (!mediaappUpdater.hasMinSupportedVersionCode() || !mediaappUpdater.hasCurrentVersion()) return;
        InstalledApplication mediaapp = InstalledApplicationsList.mediaapp(this);
        // Prompts only for an installed app older than the server version: installed versionCode
        // 105 against current 110 prompts, 110 or higher returns; a missing app returns too.
        if (mediaapp == null || mediaapp.versionCode() >= mediaappUpdater.currentVersionCode()) return;
        int type = mediaappUpdater.isForcedUpdate() ? 2 : 1;
        AskUpdate askUpdate = new AskUpdate(this, type, root, askUpdateHelper);
        viewManager.hideAndAdd(askUpdate);
    }

    private void askUpdateLauncher() {
        if (!viewManager.isItTop(Title.class.getName())) return;
        LauncherApp app = (LauncherApp) getApplication();
        Updater launcherUpdater = app.getLauncherUpdater();
        if (!launcherUpdater.hasMinSupportedVersionCode() || !launcherUpdater.hasCurrentVersion()) return;
        // Looks up this launcher's own package to read its installed versionCode.
        InstalledApplication launcher = InstalledApplicationsList.app(this, getPackageName());
        if (launcher == null || launcher.versionCode() >= launcherUpdater.currentVersionCode()) return;
        int type = launcherUpdater.isForcedUpdate() ? 4 : 3;
        AskUpdate askUpdate = new AskUpdate(this, type, root, askUpdateHelper);
        viewManager.hideAndAdd(askUpdate);
    }

    private void askUpdateFirmware() {
        if (!viewManager.isItTop(Title.class.getName())) return;
        LauncherApp app = (LauncherApp) getApplication();
        FirmwareUpdater firmwareUpdater = app.getFirmwareUpdater();
        // Firmware prompt needs both a ready update and a user dialog; the forced flag picks type
        // 6 over 5.
        if (!firmwareUpdater.isReadyToUpdate() || !firmwareUpdater.hasUserDialog()) return;
        int type = firmwareUpdater.isForcedUpdate() ? 6 : 5;
        AskUpdate askUpdate = new AskUpdate(this, type, root, askUpdateHelper);
        viewManager.hideAndAdd(askUpdate);
    }

    private void uninstallBlacklistApps() {
        LauncherApp app = (LauncherApp) getApplicationContext();
        AppFilterController appFilterController = app.getAppFilterController();
        appFilterController.uninstallAppsFromBlacklist(app);
    }

    /**
     * Profile attributes are sent on every onCreate; installed apps are sent now and, only if that
     * first send returns true, again once a day on the timer's own background thread.
     */
    private void sendAppMetricaEvents() {
        YandexAppMetrica.sendEventProfileAttributes(getApplicationContext());
        if (YandexAppMetrica.sendEventInstalledApps(getApplicationContext())) {
            appMetricaTimer = new Timer();
            appMetricaTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    YandexAppMetrica.sendEventInstalledApps(getApplicationContext());
                }
            }, TimeUnit.DAYS.toMillis(1), TimeUnit.DAYS.toMillis(1));
        }
    }
}
