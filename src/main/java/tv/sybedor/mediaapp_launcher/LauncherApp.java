/*
 * Creates the launcher's shared services once, when the process starts, and hands out the same
 * instances through getters so that every screen uses one HTTP client, one scheduler and one set
 * of updaters. onCreate builds them in dependency order. The OkHttpClient comes first. The
 * AssetLoader and BaseLoader are built before the app filter controller and the three updater or
 * checker objects that take them. The speed test controller is built only on first request, and
 * analytics is turned on after everything else exists.
 */
package tv.sybedor.mediaapp_launcher;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import okhttp3.OkHttpClient;

import tv.sybedor.mediaapp_launcher.about.domain.diagnostic.speed_test.SpeedTestController;
import tv.sybedor.mediaapp_launcher.about.domain.diagnostic.speed_test.SpeedTester;
import tv.sybedor.mediaapp_launcher.about.domain.diagnostic.speed_test.TestsCache;
import tv.sybedor.mediaapp_launcher.about.domain.diagnostic.speed_test.TestsLoader;
import tv.sybedor.mediaapp_launcher.adb_checker.ADBChecker;
import tv.sybedor.mediaapp_launcher.adb_checker.ADBCheckerSettings;
import tv.sybedor.mediaapp_launcher.app_manager.AppManagerUpdater;
import tv.sybedor.mediaapp_launcher.app_manager.AppManagerUpdaterSettings;
import tv.sybedor.mediaapp_launcher.app_updater.AppConfiguration;
import tv.sybedor.mediaapp_launcher.app_updater.LauncherUpdaterHelper;
import tv.sybedor.mediaapp_launcher.app_updater.MediaAppUpdaterHelper;
import tv.sybedor.mediaapp_launcher.app_updater.Updater;
import tv.sybedor.mediaapp_launcher.applications.AppFilterController;
import tv.sybedor.mediaapp_launcher.applications.ApplicationIconStore;
import tv.sybedor.mediaapp_launcher.applications.Settings;
import tv.sybedor.mediaapp_launcher.common.AppUpdateReceiver;
import tv.sybedor.mediaapp_launcher.common.AssetLoader;
import tv.sybedor.mediaapp_launcher.common.BaseLoader;
import tv.sybedor.mediaapp_launcher.common.Router;
import tv.sybedor.mediaapp_launcher.firmware_updater.FirmwareUpdater;
import tv.sybedor.mediaapp_launcher.googleserv_updater.GSUpdater;
import tv.sybedor.mediaapp_launcher.googleserv_updater.GSUpdaterSettings;
import tv.sybedor.mediaapp_launcher.network.NetworkStateObserver;
import tv.sybedor.mediaapp_launcher.scheduler.IScheduler;
import tv.sybedor.mediaapp_launcher.scheduler.Scheduler;
import tv.sybedor.signature_tool.SignatureChecker;

public class LauncherApp extends Application {

    /**
     * Name of the private SharedPreferences file behind getPreferences; renaming it would leave
     * previously saved values in a file no caller reads.
     */
    private static final String LAUNCHER_APP_PREF = "tv.sybedor.ttktv_launcher_global_pref";

    private Router router;
    private NetworkStateObserver networkStateObserver;
    private OkHttpClient httpClient;
    private UrlQueryParamHelper queryParamHelper;
    /**
     * Stays null until getSpeedTestController is first called.
     */
    private SpeedTestController speedTestController;
    private AppUpdateReceiver appUpdateReceiver;
    private ApplicationIconStore iconStore;
    private FontsProvider fontsProvider;

    private IScheduler scheduler;

    private Updater launcherUpdater;
    private Updater mediaAppUpdater;
    private GSUpdater googleServiceUpdater;
    private FirmwareUpdater firmwareUpdater;
    private AppManagerUpdater appManagerUpdater;
    private ADBChecker adbChecker;

    private AppFilterController appFilterController;
    private AssetLoader assetLoader;

    private AppConfiguration configuration;

    @Override
    public void onCreate() {
        super.onCreate();

        // The single HTTP client is passed to the firmware updater, BaseLoader, app manager
        // updater, ADB checker and, later, the speed test loader, so it must be created before any
        // of them.
        httpClient = new OkHttpClient();
        launcherUpdater = LauncherUpdaterHelper.create(this);
        mediaAppUpdater = MediaAppUpdaterHelper.create(this);

        firmwareUpdater = new FirmwareUpdater(this, httpClient);

        // getPreferences works here because super.onCreate has already run and the Application
        // context is usable.
        queryParamHelper = new UrlQueryParamHelper(this, getPreferences());
        appUpdateReceiver = new AppUpdateReceiver();
        // Registered during startup so package broadcasts reach this receiver from the start of
        // the process; getAppUpdateReceiver returns this same instance.
        registerAppReceiver(appUpdateReceiver);

        router = new Router();

        fontsProvider = new FontsProvider(this);

        scheduler = new Scheduler(this);

        iconStore = new ApplicationIconStore(this);
        // Icons are loaded during startup rather than when getIconStore is first called.
        iconStore.loadIcons();

        // This one AssetLoader is shared by the app filter controller, the GS updater, the app
        // manager updater and the ADB checker.
        assetLoader = new AssetLoader(getAssets());
        networkStateObserver = new NetworkStateObserver(this);

        // One BaseLoader, built on the shared HTTP client, is reused by the four components below.
        BaseLoader baseLoader = new BaseLoader(httpClient, null);
        SignatureChecker signatureChecker = new SignatureChecker(null);
        // Each settings object takes a service address, the app's private files directory and the
        // same certificate file name. The filter controller and app manager updater use the
        // launcher address, while the GS updater and ADB checker use the firmware address.
        Settings settings = new Settings("http://launcher-service.example/launcher",
                getFilesDir(),
                "ttktv_public.der");

        appFilterController = new AppFilterController(
                settings,
                assetLoader,
                baseLoader,
                signatureChecker);

        GSUpdaterSettings gsUpdaterSettings = new GSUpdaterSettings("http://launcher-service.example/firmware",
                getFilesDir(),
                "ttktv_public.der");

        googleServiceUpdater = new GSUpdater(this,
                assetLoader,
                baseLoader,
                gsUpdaterSettings);

        AppManagerUpdaterSettings appManagerUpdaterSettings =
                new AppManagerUpdaterSettings("http://launcher-service.example/launcher",
                        getFilesDir(),
                        "ttktv_public.der");

        // Unlike the GS updater, this updater and the ADB checker also receive the HTTP client
        // directly, in addition to the BaseLoader.
        appManagerUpdater = new AppManagerUpdater(
                this,
                assetLoader,
                baseLoader,
                appManagerUpdaterSettings,
                httpClient
        );

        ADBCheckerSettings adbCheckerSettings =
                new ADBCheckerSettings("http://launcher-service.example/firmware",
                        getFilesDir(),
                        "ttktv_public.der");

        adbChecker = new ADBChecker(
                this,
                assetLoader,
                baseLoader,
                adbCheckerSettings,
                httpClient
        );

        configuration = new AppConfiguration();

        // Создание объекта конфигурации библиотеки.
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY")
                .build();
        // Инициализация библиотеки.
        YandexMetrica.activate(getApplicationContext(), config);
        // Отслеживание активности пользователей.
        YandexMetrica.enableActivityAutoTracking(this);
    }

    public FontsProvider getFontsProvider() {
        return fontsProvider;
    }

    public ApplicationIconStore getIconStore() {
        return iconStore;
    }

    /**
     * Built on first call by wiring a tests loader on the shared HTTP client, a cache created from
     * this context, and a tester; every later call returns that same controller.
     */
    public SpeedTestController getSpeedTestController() {
        if (speedTestController == null) {
            TestsLoader testsLoader = new TestsLoader(httpClient);
            TestsCache testsCache = TestsCache.create(this);
            SpeedTester speedTester = new SpeedTester();
            speedTestController = new SpeedTestController(testsLoader, testsCache, speedTester);
        }
        return speedTestController;
    }

    public AppFilterController getAppFilterController() {
        return appFilterController;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public Router getRouter() {
        return router;
    }

    public IScheduler getScheduler() {
        return scheduler;
    }

    public Updater getLauncherUpdater() {
        return launcherUpdater;
    }

    public Updater getMediaappUpdater() {
        return mediaAppUpdater;
    }

    public GSUpdater getGoogleServiceUpdater() {
        return googleServiceUpdater;
    }

    public AppManagerUpdater getAppManagerUpdater() {
        return appManagerUpdater;
    }

    public FirmwareUpdater getFirmwareUpdater() {
        return firmwareUpdater;
    }

    public ADBChecker getAdbChecker() {
        return adbChecker;
    }

    /**
     * Every call looks up the same named file in private mode, so all callers share one preference
     * store that only this app can access.
     */
    public SharedPreferences getPreferences() {
        return getSharedPreferences(LAUNCHER_APP_PREF, Context.MODE_PRIVATE);
    }

    public AppUpdateReceiver getAppUpdateReceiver() {
        return appUpdateReceiver;
    }

    public UrlQueryParamHelper getQueryParamHelper() {
        return queryParamHelper;
    }

    /**
     * Public so other receivers can be registered with the same filter, which matches package
     * added, removed, changed and replaced broadcasts. The "package" data scheme is needed because
     * these broadcasts carry a package URI as their data, and the filter would not match them
     * without it.
     */
    public void registerAppReceiver(BroadcastReceiver receiver) {
        IntentFilter appReceiverFilter = new IntentFilter();
        appReceiverFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appReceiverFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        appReceiverFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        appReceiverFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        appReceiverFilter.addDataScheme("package");
        registerReceiver(receiver, appReceiverFilter);
    }

    public AssetLoader getAssetLoader() {
        return assetLoader;
    }

    public NetworkStateObserver getNetworkStateObserver() {
        return networkStateObserver;
    }

    public AppConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Compares the static ApplicationConfig.app value with APPLICATION_SMOTRESHKA, so it can be
     * called without an Application instance.
     */
    public static boolean isSmotreshka() {
        return ApplicationConfig.app == ApplicationConfig.APPLICATION_SMOTRESHKA;
    }
}
