/*
 * Fetches a device configuration from a configured server and turns it into three lists: packages
 * to remove, packages to report as defaults, and packages to download and install. checkUpdate
 * marks the shared ConfigurationHelper as processing and runs process on a background thread. That
 * thread posts the device's MAC addresses, then passes the blacklist to the helper's uninstall
 * step and the download list, with any parsed timing values, to its install step.
 * GetDefaultAppsList returns the parsed defaults only while the helper is idle. A shared
 * synchronized list records the names of downloaded files, so a file can later be deleted directly
 * or by the package its archive declares. SetActivity must come before RegisterReceiver, which
 * hands the activity on to the helper.
 */
package tv.sybedor.mediaapp_launcher.app_updater;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.sybedor.mediaapp_launcher.FileUtilities;
import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.MediaAppUpdateSettings;
import tv.sybedor.mediaapp_launcher.common.MacInfo;

public class AppConfiguration {
    /**
     * Holds file names, not paths, recorded by the download-complete receiver. The synchronized
     * wrapper guards single calls, and iteration in DeleteDownloadedFileByPackageName locks the
     * list itself, as that wrapper requires.
     */
    public static final List<String> DOWNLOADED_FILE_NAMES = Collections.synchronizedList(new ArrayList<String>());

    public static class PackageBlacklistData {
        public PackageBlacklistData() {
        }

        public String packageId = "";
    }

    /**
     * One entry of the downloads section. downloadId is set only when ConfigurationHelper enqueues
     * the url, and it then matches completion broadcasts; md5 is checked against the downloaded
     * file.
     */
    public static class PackageDownloadData {
        public PackageDownloadData() {
        }

        public String packageId = "";
        public String url = "";
        public int versionCode;
        public long downloadId;
        public String md5 = "";
    }

    public static class PackageDefaultAppData {
        public PackageDefaultAppData() {
        }

        public String packageId = "";
    }

    /**
     * Static, but refilled from MediaAppUpdateSettings.CONFIG_SERVER by each constructor call.
     * While it is empty, getSTBConfiguration sends nothing.
     */
    private static String STB_CONFIGURATION_URL = "";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private MainActivity m_activity;
    private ConfigurationHelper m_configurationHelper = new ConfigurationHelper();
    private ArrayList<PackageDefaultAppData> m_defaultAppsList = new ArrayList<>();
    /**
     * Timing values in milliseconds, parsed from the downloads section. Zero means not given, and
     * the helper then uses its own defaults. They are never reset, so a later configuration
     * without them keeps the earlier values.
     */
    private long m_delayTime = 0;
    private long m_upperBoundTime = 0;

    public AppConfiguration() {
        STB_CONFIGURATION_URL = MediaAppUpdateSettings.CONFIG_SERVER;
    }

    public void SetActivity(MainActivity activity) {
        m_activity = activity;
    }

    /**
     * A check started here stays in progress until the helper sets STATE_IDLE, and calls made in
     * between are dropped.
     */
    public void checkUpdate() {
        if (m_configurationHelper == null) return;
        if (m_configurationHelper.GetState() == ConfigurationHelper.STATE_PROCESSING) return;
        m_configurationHelper.SetState(ConfigurationHelper.STATE_PROCESSING);
        process();
    }

    public ArrayList<PackageDefaultAppData> GetDefaultAppsList() {
        if (m_configurationHelper == null) return new ArrayList<>();
        // While a check runs, process may be about to replace the list, so callers get an empty
        // list instead.
        return m_configurationHelper.GetState() == ConfigurationHelper.STATE_IDLE ? m_defaultAppsList : new ArrayList<>();

    }

    public void RegisterReceiver() {
        if (m_configurationHelper != null) {
            m_configurationHelper.SetActivity(m_activity);
            m_configurationHelper.RegisterReceiver();
        }
    }

    public void UnregisterReceiver() {
        if (m_configurationHelper != null) {
            m_configurationHelper.UnregisterReceiver();
        }
    }

    /**
     * Creates a new single-thread executor on each call; shutdown right after execute lets the
     * queued task finish before the thread ends. Inside the task, uninstalling comes first, then
     * the default list, then downloads, so parseDownloadSection sets the timing fields before
     * InstallPackages reads them.
     */
    private void process() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            String downloadConfiguration = getSTBConfiguration();
            // With no configuration (no server, no MAC, a failed request or an exception), the
            // check ends here and no package is touched.
            if (TextUtils.isEmpty(downloadConfiguration)) {
                m_configurationHelper.SetState(ConfigurationHelper.STATE_IDLE);
                return;
            }

            ArrayList<PackageBlacklistData> blacklistData = parseBlackListSection(downloadConfiguration);
            m_configurationHelper.UninstallPackages(blacklistData);

            m_defaultAppsList = parseDefaultAppsListSection(downloadConfiguration);

            ArrayList<PackageDownloadData> appsList = parseDownloadSection(downloadConfiguration);
            m_configurationHelper.InstallPackages(appsList, m_delayTime, m_upperBoundTime);
        });
        executor.shutdown();
    }

    private ArrayList<PackageDownloadData> parseDownloadSection(String downloadConfiguration) {
        try {
            ArrayList<PackageDownloadData> downloadsList = new ArrayList<>();

            JSONObject jObject = new JSONObject(downloadConfiguration);
            JSONArray downloadsArray = jObject.getJSONArray("downloads");

            // Example: an element {"delay_time": 10} sets m_delayTime to 600000 ms and adds no
            // package. Every other element must carry package_id, url, version_code and md5.
            for (int i = 0; i < downloadsArray.length(); ++i) {
                JSONObject obj = downloadsArray.getJSONObject(i);

                boolean delayTimePresented = obj.has("delay_time");
                boolean upperBoundPresented = obj.has("upper_bound_time");

                if (delayTimePresented || upperBoundPresented) {
                    if (delayTimePresented) m_delayTime = TimeUnit.MINUTES.toMillis(obj.getLong("delay_time"));
                    if (upperBoundPresented) m_upperBoundTime = TimeUnit.MINUTES.toMillis(obj.getLong("upper_bound_time"));
                    continue;
                }

                PackageDownloadData data = new PackageDownloadData();
                data.packageId = obj.getString("package_id");
                data.url = obj.getString("url");
                data.versionCode = obj.getInt("version_code");
                data.md5 = obj.getString("md5");

                downloadsList.add(data);
            }

            return downloadsList;

        } catch (Exception e) {
            // One bad or missing field anywhere drops the whole section, because the single
            // exception ends the loop.
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private ArrayList<PackageBlacklistData> parseBlackListSection(String downloadConfiguration) {
        try {
            ArrayList<PackageBlacklistData> blackListData = new ArrayList<>();

            JSONObject jObject = new JSONObject(downloadConfiguration);
            JSONArray blackListArray = jObject.getJSONArray("blacklist");

            for (int i = 0; i < blackListArray.length(); ++i) {
                blackListData.add(new PackageBlacklistData());
                JSONObject obj = blackListArray.getJSONObject(i);
                // get(i) is the element just added, because exactly one element is added per
                // iteration.
                blackListData.get(i).packageId = obj.getString("package_id");
            }

            return blackListData;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private ArrayList<PackageDefaultAppData> parseDefaultAppsListSection(String downloadConfiguration) {
        try {
            ArrayList<PackageDefaultAppData> defaultAppsListData = new ArrayList<>();

            JSONObject jObject = new JSONObject(downloadConfiguration);
            // A missing defaultlist key throws and yields an empty list, and that empty list still
            // replaces the previous defaults in process.
            JSONArray defaultAppsListArray = jObject.getJSONArray("defaultlist");

            for (int i = 0; i < defaultAppsListArray.length(); ++i) {
                defaultAppsListData.add(new PackageDefaultAppData());

                JSONObject obj = defaultAppsListArray.getJSONObject(i);
                defaultAppsListData.get(i).packageId = obj.getString("package_id");
            }

            return defaultAppsListData;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Deletes the file and then forgets its name. Only the name is matched, which is the form the
     * receiver records.
     */
    public static void DeleteDownloadedFile(File file) {
        if (file == null) return;
        FileUtilities.delete(file);
        if (DOWNLOADED_FILE_NAMES == null) return;
        DOWNLOADED_FILE_NAMES.remove(file.getName());
    }

    /**
     * Rebuilds each recorded name into a path under the external Downloads directory and reads the
     * package name declared in that archive. Matching files are deleted and dropped through the
     * iterator, which avoids a ConcurrentModificationException. An archive that can't be parsed
     * gives null info and stays in the list.
     */
    public static void DeleteDownloadedFileByPackageName(Context context, String packageName) {
        if (packageName.isEmpty() || DOWNLOADED_FILE_NAMES == null) return;
        PackageManager pm = context.getPackageManager();
        synchronized (DOWNLOADED_FILE_NAMES) {
            Iterator<String> iterator = DOWNLOADED_FILE_NAMES.iterator();
            while (iterator.hasNext()) {
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + iterator.next());
                PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
                if (info != null && info.packageName.equals(packageName)) {
                    FileUtilities.delete(file);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Posts a JSON body listing each non-empty MAC, e.g. two found give {"mac_list":[{
     * "mac":...},{ "mac":...}]}, and returns the response text. An empty request, a status outside
     * 200–299 or any exception yields the empty string, which process treats as no configuration.
     */
    private static String getSTBConfiguration() {
        try {
            if (STB_CONFIGURATION_URL.isEmpty()) {
                return "";
            }

            MacInfo macInfo = new MacInfo();
            String wifiMacAddress = macInfo.getWifiMacAddress();
            String ethMacAddress = macInfo.getEthMacAddress();

            if (wifiMacAddress.isEmpty() && ethMacAddress.isEmpty()) {
                return "";
            }

            List<String> macList = new ArrayList<>();
            if (!wifiMacAddress.isEmpty())
                macList.add("{ \"mac\":\"" + wifiMacAddress + "\"}");

            if (!ethMacAddress.isEmpty())
                macList.add("{ \"mac\":\"" + ethMacAddress + "\"}");

            final String json = "{\"mac_list\":[" + TextUtils.join(",", macList) + "]}";

            RequestBody body = RequestBody.create(JSON, json);

            Request request = new Request.Builder()
                    .url(STB_CONFIGURATION_URL)
                    .post(body)
                    .build();

            OkHttpClient client = new OkHttpClient();
            // execute() blocks until the response arrives, which is why this runs on process's
            // background thread.
            Response response = client.newCall(request).execute();

            if (!response.isSuccessful()) {
                return "";
            }

            ResponseBody responseBody = response.body();

            if (responseBody != null) {
                return responseBody.string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

}
