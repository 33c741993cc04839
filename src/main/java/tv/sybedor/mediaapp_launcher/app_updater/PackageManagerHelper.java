/*
 * Installs a downloaded APK, uninstalls a package, and checks whether a package's process is in
 * the foreground. Install resolves a file name inside the public Downloads folder, opens the
 * file's permissions with chmod, then picks a method from KnownDevices. The method is a root or
 * system-key pm install run through SilentInstall, or the package installer directly. The silent
 * methods report through a Handler, which falls back to the package installer when what is 1 and
 * deletes the file on a null message or a failed fallback. Uninstall wraps one package in a list
 * for AppFilterController.
 */
package tv.sybedor.mediaapp_launcher.app_updater;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.sybedor.mediaapp_launcher.KnownDevices;
import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.SilentInstall;
import tv.sybedor.mediaapp_launcher.applications.AppFilterController;

public class PackageManagerHelper
{
    public static void Install(MainActivity activity, String appFilename)
    {
        // An empty name or a missing file returns silently, with no install attempt and no
        // deletion.
        if(appFilename.isEmpty())
            return;

        File downloadedFile = new File(Environment.getExternalStorageDirectory() + File.separator +
                Environment.DIRECTORY_DOWNLOADS + File.separator + appFilename);

        if(!downloadedFile.exists())
            return;

        // Runs before every install path; a chmod failure is only logged and installation still
        // goes ahead.
        grantPermission(downloadedFile);

        // what == 0: handled by the silent install, what == 1: fall back to the package installer
        Handler silentInstallResultHandler = new Handler((msg) ->
		{
			// A null message counts as failure: the download is deleted and the message is
			// reported as not handled.
			if(msg == null)
			{
                AppConfiguration.DeleteDownloadedFile(downloadedFile);
				return false;
			}

			// The file is kept here; it is deleted only on a null message or a failed fallback.
			if(msg.what == 0)
				return true;

			// A what value other than 0 or 1 returns false without deleting the file.
			if( (msg.what == 1) &&
					!SilentInstall.installWithPackageInstaller(activity, downloadedFile))
			{
				AppConfiguration.DeleteDownloadedFile(downloadedFile);
			}
			return false;
		});

		// Stays null for the package-installer default, so only the two silent methods reach the
		// run below.
		Runnable installationWork = null;

		KnownDevices.AppInstallMethod installMethod = KnownDevices.getAppInstallMethod();
		switch(installMethod)
		{
			case PM_INSTALL_WITH_SU:
				installationWork = new SilentInstall.PMInstallWithSuWork(downloadedFile, silentInstallResultHandler);
				break;

			case PM_INSTALL_WITH_SYSTEM_KEY:
				installationWork = new SilentInstall.PMInstallWithSystemKeyWork(activity, downloadedFile, silentInstallResultHandler);
				break;

			default:
				if(!SilentInstall.installWithPackageInstaller(activity, downloadedFile))
				{
                    AppConfiguration.DeleteDownloadedFile(downloadedFile);
				}
				break;
		}

        // run is called directly on the current thread; whether it blocks depends on the
        // SilentInstall work class.
        if(installationWork != null)
            installationWork.run();
    }

    /**********************************************************************************************/

    public static void Uninstall(MainActivity activity, String packageToUninstall)
    {
        if(packageToUninstall.isEmpty())
            return;

        List<String> packages = new ArrayList<>();
        // uninstallApps takes a list, so the single package is wrapped in one.
        packages.add(packageToUninstall);

        AppFilterController.uninstallApps(activity, packages);
    }

    /**********************************************************************************************/

	public static boolean IsAppOnForeground(MainActivity activity, String packageName)
	{
		if(packageName.isEmpty())
			return false;

		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

		if(activityManager == null)
			return false;

		try
		{
			List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();

			if(appProcessInfoList == null)
				return false;

			for(ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfoList)
			{
				// Matching is by process name equal to the package name, so a foreground process
				// of the package that has a different name is not found.
				if( (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) &&
						appProcessInfo.processName.equals(packageName))
				{
					return true;
				}
			}
		}

		catch(Exception e)
		{
			// Any failure while listing processes is logged, and the package is then reported as
			// not in the foreground.
			e.printStackTrace();
		}

		return false;
	}

	/**********************************************************************************************/

	private static void grantPermission(File file)
    {
        if(file == null)
            return;

        try
        {
            // The path is appended to the command through File.toString; waitFor blocks until
            // chmod exits, and its exit status is not checked.
            Process process = Runtime.getRuntime().exec("chmod 777 " + file);            
            process.waitFor();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
