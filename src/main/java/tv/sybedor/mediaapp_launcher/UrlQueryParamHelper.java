/*
 * Builds the device's query parameters once and remembers the last free space the loader reported.
 * The constructor reads the MACs, the launcher's version code, the model and the build constants,
 * and passes them to UrlQueryParameters, so it must run before URLs are decorated. addParameters
 * appends those parameters plus free_space, which setFreeSpace persists in the given preferences.
 */
package tv.sybedor.mediaapp_launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.sybedor.mediaapp_launcher.applications.InstalledApplication;
import tv.sybedor.mediaapp_launcher.applications.InstalledApplicationsList;
import tv.sybedor.mediaapp_launcher.common.MacInfo;
import tv.sybedor.mediaapp_launcher.firmware_updater.helper.Loader;

/**
 * Gathers the device's query parameters once, for UrlQueryParameters. As the firmware loader's
 * decorator it adds the same parameters and the last free space the loader reported, which is kept
 * in the preferences across restarts.
 */
public class UrlQueryParamHelper implements Loader.QueryDecorator {

    private static final String FREE_SPACE = "free_space";

    private final SharedPreferences preferences;

    public UrlQueryParamHelper(Context context, SharedPreferences preferences) {
        this.preferences = preferences;
        MacInfo macInfo = new MacInfo();
        InstalledApplication launcher = InstalledApplicationsList.app(context, context.getPackageName());

        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("wifi_mac", macInfo.getWifiMacAddress());
        parameters.put("eth_mac", macInfo.getEthMacAddress());
        // A launcher missing from the installed list gives an empty value rather than null.
        parameters.put("launcher_version", launcher == null ? "" : String.valueOf(launcher.versionCode()));
        parameters.put("model", Build.MODEL);
        parameters.put("launcher_key", MediaAppUpdateSettings.LAUNCHER_KEY);
        parameters.put("build_type", MediaAppUpdateSettings.BUILD_TYPE);
        UrlQueryParameters.setParameters(parameters);
    }

    @Override
    public String addParameters(String query) {
        // Until a free space has been stored, only the device parameters are added; the preference
        // key doubles as the query name.
        String freeSpace = preferences.getString(FREE_SPACE, null);
        if (freeSpace == null) {
            return UrlQueryParameters.addQuery(query);
        }
        return UrlQueryParameters.addQuery(query, Collections.singletonMap(FREE_SPACE, freeSpace));
    }

    @Override
    public void setFreeSpace(String freeSpaceBytes) {
        // apply writes in the background; the next addParameters reads the value back from the
        // same preferences.
        preferences.edit().putString(FREE_SPACE, freeSpaceBytes).apply();
    }
}
