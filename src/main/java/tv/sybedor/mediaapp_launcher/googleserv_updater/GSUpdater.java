package tv.sybedor.mediaapp_launcher.googleserv_updater;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import tv.sybedor.mediaapp_launcher.common.AssetLoader;
import tv.sybedor.mediaapp_launcher.common.BaseLoader;
import tv.sybedor.mediaapp_launcher.common.UpdateFiles;
import tv.sybedor.signature_tool.SignatureChecker;

/**
 * Downloads the services APK that the signed info offers when it is newer than the installed
 * services. The info is saved only once the APK's md5 matches, so a saved info means a ready APK.
 * Services that are not installed count as version 0, so the offered ones are installed.
 */
public class GSUpdater {

    private static final String SERVICES_PACKAGE = "com.google.android.gms";

    private final Context context;
    private final AssetLoader assetLoader;
    private final BaseLoader baseLoader;
    private final GSUpdaterSettings settings;

    public GSUpdater(Context context, AssetLoader assetLoader, BaseLoader baseLoader, GSUpdaterSettings settings) {
        this.context = context;
        this.assetLoader = assetLoader;
        this.baseLoader = baseLoader;
        this.settings = settings;
    }

    public void checkUpdate() {
        byte[] data = UpdateFiles.loadSigned(baseLoader, assetLoader, new SignatureChecker(null), settings.infoUrl, settings.keyName);
        if (data == null) return;
        GSUpdateInfo info = GSUpdateInfo.createFromJson(new String(data));
        if (!isNewer(info) || info.equals(GSUpdateInfo.createFromFile(settings.infoPath))) return;
        // a finished APK of an earlier update is dropped, only a partial one is resumed
        if (new File(settings.infoPath).delete()) settings.apkFile.delete();
        if (UpdateFiles.download(context, baseLoader, settings.url, info.getPathToNewServices(), settings.apkFile, info.getMd5())) {
            info.saveToFile(settings.infoPath);
        }
    }

    public Intent prepareData() {
        if (!isNewer(GSUpdateInfo.createFromFile(settings.infoPath))) return null;
        return UpdateFiles.installIntent(context, settings.apkFile);
    }

    public boolean isForcedUpdate() {
        GSUpdateInfo info = GSUpdateInfo.createFromFile(settings.infoPath);
        return info != null && info.isForced();
    }

    private boolean isNewer(GSUpdateInfo info) {
        return info != null && info.getNewServicesVersion() > UpdateFiles.installedVersion(context, SERVICES_PACKAGE);
    }
}
