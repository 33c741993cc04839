/*
 * Switches the media-app package held in MediaAppPackage between a stored choice and a native
 * package id, then refreshes the activity's resources and title to match. SetDefaultApp reads the
 * stored package name and optional label through DefaultAppData, and
 * ResetToNativeLauncherPackageId returns to the native id. Both do nothing unless
 * LauncherApp.isSmotreshka() is true. SetActivity must be called before either, because both
 * dereference m_activity. The native id is static, so every instance shares it, and its static
 * accessors are synchronized on the class.
 */
package tv.sybedor.mediaapp_launcher.app_updater;

import java.util.ArrayList;

import tv.sybedor.mediaapp_launcher.LauncherApp;
import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.MediaAppPackage;
import tv.sybedor.ttktv_launcher.R;

public class DefaultAppUpdater
{
	//default label for application
	private String m_defaultAppLabel = "";

	//package id for native application
	private static String NATIVE_DEFAULT_APP_PACKAGE_ID = "";
	
	private MainActivity m_activity;
	
	public static synchronized void SetNativeDefaultAppPackageId(String packageId)
	{
		NATIVE_DEFAULT_APP_PACKAGE_ID = packageId;
	}

    public static synchronized String GetNativeDefaultAppPackageId() { return NATIVE_DEFAULT_APP_PACKAGE_ID; }

	public void SetActivity(MainActivity activity)
	{
		m_activity = activity;
	}
	
	public String GetLabel() { return m_defaultAppLabel; }

	public void ResetToNativeLauncherPackageId()
	{
		if(!LauncherApp.isSmotreshka())
			return;

		m_defaultAppLabel = "";
		MediaAppPackage.SetPackageName(NATIVE_DEFAULT_APP_PACKAGE_ID);
		m_activity.getDefaultAppResourceCreator().ResetResources();
		m_activity.setNewTitle(m_activity.getString(R.string.title));
	}

	public void SetDefaultApp()
	{
		if(!LauncherApp.isSmotreshka())
			return;
			
		ArrayList<String> packageList = DefaultAppData.readPackageNameAndLabelFromFile(m_activity);
		
		// Nothing changes when the file gives no entries or an empty first entry, so the current
		// package stays active.
		if((packageList.size() < 1) || packageList.get(0).isEmpty())
			return;

		String packageName = packageList.get(0);
		
		MediaAppPackage.SetPackageName(packageName);

		// Picking the native package clears the label and the custom resources, just as
		// ResetToNativeLauncherPackageId does.
		if(packageName.equals(NATIVE_DEFAULT_APP_PACKAGE_ID))
		{
			m_defaultAppLabel = "";
			m_activity.getDefaultAppResourceCreator().ResetResources();
		}
		else
		{
			if (packageList.size() == 2)
				m_defaultAppLabel = packageList.get(1);
			m_activity.getDefaultAppResourceCreator().SetResources();
		}
		m_activity.setNewTitle(m_activity.getString(R.string.title));	
	}
	
	public static synchronized boolean IsNativePackageDefaultApp()
	{
		return  MediaAppPackage.GetPackageName().equals(NATIVE_DEFAULT_APP_PACKAGE_ID);
	}
}
