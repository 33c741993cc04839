package tv.sybedor.mediaapp_launcher.app_updater;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import okhttp3.OkHttpClient;

import tv.sybedor.mediaapp_launcher.FileUtilities;
import tv.sybedor.mediaapp_launcher.ScreenLog;
import tv.sybedor.mediaapp_launcher.common.BaseLoader;
import tv.sybedor.mediaapp_launcher.common.UpdateFiles;

/**
 * Checks the update server for a newer APK of one package and keeps the verified APK in the files
 * dir. The version file is a properties text:
 * version_code=120
 * apk_file=TTKTVLauncher-120.apk
 * md5=<32 hex digits of the APK>
 * It is saved beside the APK once the APK's md5 is verified, so prepare() finds both after a restart.
 */
public class Updater
{
    private static final String APK_FILE_PATTERN = "%APK_FILE%";

    private final Context m_context;
    private final BaseLoader m_loader;

    private String m_name = "Updater";
    private String m_updatedPackage = "";
    private boolean m_checkMinSupportedVersionCode;
    private String m_minSupportedVersionCodeUrl = "";
    private String m_apkUrl = "";
    private String m_apkTargetFile = "";
    private String m_versionCodeUrl = "";
    private String m_versionCodeTargetFile = "";

    private volatile int m_installedVersionCode;
    private volatile int m_minSupportedVersionCode = -1;
    private volatile int m_currentVersionCode = -1;

    public Updater(Context context)
    {
        m_context = context.getApplicationContext();
        m_loader = new BaseLoader(new OkHttpClient(), message -> ScreenLog.message(m_name, message));
    }

    public void setName(String name) { m_name = name; }

    public void setUpdatedPackage(String packageName) { m_updatedPackage = packageName; }

    public void setCheckMinSupportedVersionCode(boolean check) { m_checkMinSupportedVersionCode = check; }

    public void setMinSupportedVersionCodeUrl(String url) { m_minSupportedVersionCodeUrl = url; }

    public void setApkUrl(String url) { m_apkUrl = url; }

    public void setApkTargetFile(String file) { m_apkTargetFile = file; }

    public void setVersionCodeUrl(String url) { m_versionCodeUrl = url; }

    public void setVersionCodeTargetFile(String file) { m_versionCodeTargetFile = file; }

    public void setInstalledVersionCode(int versionCode) { m_installedVersionCode = versionCode; }

    // Reads what the last successful check saved: the min supported version and the verified APK's version.
    public void prepare()
    {
        m_minSupportedVersionCode = m_checkMinSupportedVersionCode ? parseInt(FileUtilities.loadFile(m_context, minSupportedFile().getAbsolutePath())) : 0;

        Properties version = parseVersion(FileUtilities.loadFile(m_context, versionFile().getAbsolutePath()));
        m_currentVersionCode = (version != null && apkFile().exists()) ? parseInt(version.getProperty("version_code")) : -1;
    }

    public synchronized void checkUpdate()
    {
        // the package may have been installed or updated since the last check
        m_installedVersionCode = UpdateFiles.installedVersion(m_context, m_updatedPackage);
        if (m_checkMinSupportedVersionCode)
        {
            byte[] minSupported = m_loader.loadData(m_minSupportedVersionCodeUrl);
            int minSupportedVersionCode = minSupported == null ? -1 : parseInt(new String(minSupported));
            if (minSupportedVersionCode < 0)
            {
                ScreenLog.message(m_name, "no min supported version code");
                return;
            }
            save(minSupported, minSupportedFile());
            m_minSupportedVersionCode = minSupportedVersionCode;
        }
        else
            m_minSupportedVersionCode = 0;

        byte[] versionData = m_loader.loadData(m_versionCodeUrl);
        Properties version = versionData == null ? null : parseVersion(new String(versionData));
        if (version == null)
        {
            ScreenLog.message(m_name, "no version file");
            return;
        }

        int versionCode = parseInt(version.getProperty("version_code"));
        String apkName = version.getProperty("apk_file").trim();
        String md5 = version.getProperty("md5").trim();
        ScreenLog.message(m_name, m_updatedPackage + ": installed " + m_installedVersionCode + ", offered " + versionCode);

        if (versionCode <= m_installedVersionCode || versionCode == m_currentVersionCode)
            return;

        // The APK that was ready belongs to another version: nothing is ready until the new one is verified.
        m_currentVersionCode = -1;
        FileUtilities.delete(versionFile());

        // A partial download of the same APK name resumes.
        File download = new File(m_context.getFilesDir(), apkName + ".download");
        String apkUrl = m_apkUrl.replace(APK_FILE_PATTERN, apkName);
        if (!UpdateFiles.download(m_context, m_loader, apkUrl, apkUrl, download, md5)
                || !FileUtilities.move(download, apkFile()) || !save(versionData, versionFile()))
            return;

        m_currentVersionCode = versionCode;
        ScreenLog.message(m_name, "update ready: " + versionCode);
    }

    public boolean hasMinSupportedVersionCode() { return m_minSupportedVersionCode >= 0; }

    public boolean hasCurrentVersion() { return m_currentVersionCode >= 0; }

    public int currentVersionCode() { return m_currentVersionCode; }

    public boolean isForcedUpdate() { return m_installedVersionCode < m_minSupportedVersionCode; }

    // The install Intent for the verified APK, null when none is ready.
    public Intent prepareData()
    {
        if (!hasCurrentVersion())
            return null;

        return UpdateFiles.installIntent(m_context, apkFile());
    }

    private File apkFile() { return new File(m_context.getFilesDir(), m_apkTargetFile); }

    private File versionFile() { return new File(m_context.getFilesDir(), m_versionCodeTargetFile); }

    private File minSupportedFile()
    {
        return new File(m_context.getFilesDir(), m_minSupportedVersionCodeUrl.substring(m_minSupportedVersionCodeUrl.lastIndexOf('/') + 1));
    }

    private boolean save(byte[] data, File file)
    {
        return FileUtilities.inputStreamToFile(m_context, new ByteArrayInputStream(data), file.getAbsolutePath(), false, null, null);
    }

    private static int parseInt(String text)
    {
        try
        {
            return Integer.parseInt(text.trim());
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    // null unless the text names a version code, an APK file and its md5
    private static Properties parseVersion(String text)
    {
        Properties version = new Properties();
        try
        {
            version.load(new StringReader(text));
            if (parseInt(version.getProperty("version_code", "")) < 0 || version.getProperty("apk_file", "").trim().isEmpty()
                    || version.getProperty("md5", "").trim().isEmpty())
                return null;
        }
        catch (IOException | IllegalArgumentException e)
        {
            return null;
        }
        return version;
    }
}
