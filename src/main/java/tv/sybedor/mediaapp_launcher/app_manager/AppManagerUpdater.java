package tv.sybedor.mediaapp_launcher.app_manager;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;

import tv.sybedor.mediaapp_launcher.FileUtilities;
import tv.sybedor.mediaapp_launcher.LauncherApp;
import tv.sybedor.mediaapp_launcher.ScreenLog;
import tv.sybedor.mediaapp_launcher.common.AssetLoader;
import tv.sybedor.mediaapp_launcher.common.BaseLoader;
import tv.sybedor.mediaapp_launcher.common.Command;
import tv.sybedor.mediaapp_launcher.common.UpdateFiles;
import tv.sybedor.signature_tool.SignatureChecker;

/**
 * Reads the signed info {"package", "version_code", "apk", "md5"}; when the version is above the
 * installed package's, downloads the APK, checks its md5 and asks MainActivity to install it.
 */
public class AppManagerUpdater {

    private final Context context;
    private final AssetLoader assetLoader;
    private final BaseLoader baseLoader;
    private final AppManagerUpdaterSettings settings;

    // true from a checked download until its install completes
    private volatile boolean isReady;

    public AppManagerUpdater(Context context, AssetLoader assetLoader, BaseLoader baseLoader, AppManagerUpdaterSettings settings, OkHttpClient client) {
        this.context = context;
        this.assetLoader = assetLoader;
        this.baseLoader = baseLoader;
        this.settings = settings;
    }

    public void checkUpdate() {
        if (isReady) return;
        byte[] data = UpdateFiles.loadSigned(baseLoader, assetLoader, new SignatureChecker(null), settings.infoUrl, settings.keyName);
        if (data == null) return;
        try {
            JSONObject info = new JSONObject(new String(data));
            if (info.getInt("version_code") <= UpdateFiles.installedVersion(context, info.getString("package"))) return;
            // downloaded apart, then it replaces the last APK, which the installer may have been handed
            File download = new File(settings.apkFile.getPath() + ".download");
            if (!UpdateFiles.download(context, baseLoader, settings.url, info.getString("apk"), download, info.getString("md5"))
                    || !FileUtilities.move(download, settings.apkFile)) return;
        } catch (JSONException e) {
            ScreenLog.message("AppManagerUpdater", "bad info: " + e);
            return;
        }
        isReady = true;
        ((LauncherApp) context.getApplicationContext()).getRouter().putCommand(Command.UPDATE_APP_MANAGER);
    }

    public Intent prepareData() {
        return isReady ? UpdateFiles.installIntent(context, settings.apkFile) : null;
    }

    // The APK stays: the package installer reads it after the install has been handed on.
    public void resetUpdateState() {
        isReady = false;
    }
}
