/*
 * Sends four kinds of AppMetrica events, each one reportEvent call with a name and an ordered
 * attribute map. ProfileAttributes is built from Build fields, the MACs and the launcher and
 * mediaapp versions. InstalledApps lists packages with their version codes, AppSession describes
 * one app, and OpenAboutScreen carries no attributes. The methods are static and share no state.
 */
package tv.sybedor.mediaapp_launcher;

import android.content.Context;
import android.os.Build;

import com.yandex.metrica.YandexMetrica;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.sybedor.mediaapp_launcher.applications.InstalledApplication;
import tv.sybedor.mediaapp_launcher.applications.InstalledApplicationsList;
import tv.sybedor.mediaapp_launcher.common.MacInfo;

/**
 * Builds the launcher's analytics events from the device and reports them through AppMetrica.
 */
public class YandexAppMetrica {

    public static void sendEventProfileAttributes(Context context) {
        MacInfo macInfo = new MacInfo();
        InstalledApplication launcher = InstalledApplicationsList.app(context, context.getPackageName());
        InstalledApplication mediaapp = InstalledApplicationsList.mediaapp(context);

        Map<String, Object> attributes = new LinkedHashMap<>();
        attributes.put("device_model", Build.MODEL);
        attributes.put("device_manufacturer", Build.MANUFACTURER);
        attributes.put("firmware", Build.DISPLAY);
        attributes.put("android_version", Build.VERSION.RELEASE);
        attributes.put("wifi_mac", macInfo.getWifiMacAddress());
        attributes.put("eth_mac", macInfo.getEthMacAddress());
        // An app missing from the installed list is sent with an empty version rather than null.
        attributes.put("launcher_version", launcher == null ? "" : launcher.versionName());
        attributes.put("mediaapp_version", mediaapp == null ? "" : mediaapp.versionName());
        YandexMetrica.reportEvent("ProfileAttributes", attributes);
    }

    /**
     * Reports every launchable package with its version code.
     *
     * @return false when there was nothing to report
     */
    public static boolean sendEventInstalledApps(Context context) {
        List<InstalledApplication> applications = InstalledApplicationsList.listAll(context, true);
        // An empty list sends no event and returns false, so the caller can tell that nothing went
        // out.
        if (applications.isEmpty()) {
            return false;
        }
        Map<String, Object> attributes = new LinkedHashMap<>();
        for (InstalledApplication application : applications) {
            // Package names are the keys, so a package listed twice keeps only the last version
            // code.
            attributes.put(application.packageName(), application.versionCode());
        }
        YandexMetrica.reportEvent("InstalledApps", attributes);
        return true;
    }

    public static void sendEventAppSession(Context context, InstalledApplication app) {
        Map<String, Object> attributes = new LinkedHashMap<>();
        // app must not be null, since its fields are read directly.
        attributes.put("package", app.packageName());
        attributes.put("version_name", app.versionName());
        attributes.put("version_code", app.versionCode());
        YandexMetrica.reportEvent("AppSession", attributes);
    }

    public static void sendEventOpenAboutScreen() {
        // Sent with an empty attribute map, so the event carries only its name.
        YandexMetrica.reportEvent("OpenAboutScreen", Collections.emptyMap());
    }
}
