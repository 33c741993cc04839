package tv.sybedor.mediaapp_launcher.common;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.security.NoSuchProviderException;

import tv.sybedor.mediaapp_launcher.FileUtilities;
import tv.sybedor.mediaapp_launcher.ScreenLog;
import tv.sybedor.mediaapp_launcher.SilentInstall;
import tv.sybedor.mediaapp_launcher.applications.InstalledApplication;
import tv.sybedor.mediaapp_launcher.applications.InstalledApplicationsList;
import tv.sybedor.signature_tool.SignatureChecker;

/**
 * The steps that the services, app manager and ADB jobs share: a file trusted only with a valid
 * ".sig" beside it, and an APK downloaded, checked by md5 and handed to the installer.
 */
public class UpdateFiles
{
	private static final String TAG = "UpdateFiles";

	// the file's bytes when url + ".sig" is its signature by the shipped key, else null
	@Nullable
	public static byte[] loadSigned(final BaseLoader loader, final AssetLoader assetLoader, final SignatureChecker checker, final String url, final String keyName)
	{
		final byte[] data = loader.loadData(url);
		final byte[] sig = loader.loadData(url + ".sig");
		try
		{
			if (data != null && sig != null && checker.verifySignature(data, assetLoader.getByteData(keyName), sig))
				return data;
		}
		catch (NullPointerException | NoSuchProviderException ignored) {}
		ScreenLog.message(TAG, "no validly signed file at " + url);
		return null;
	}

	// downloads path (absolute, or relative to baseUrl) into file, resuming a partial one;
	// a file whose md5 differs is deleted
	public static boolean download(final Context context, final BaseLoader loader, final String baseUrl, final String path, final File file, final String md5)
	{
		try
		{
			loader.loadDataToFile(URI.create(baseUrl + "/").resolve(path).toString(), file);
		}
		catch (IOException | IllegalArgumentException e)
		{
			ScreenLog.message(TAG, "can not download " + path + ": " + e);
			return false;
		}
		if (md5.equalsIgnoreCase(FileUtilities.calculateMd5Hex(context, file.getPath())))
			return true;
		ScreenLog.message(TAG, "md5 mismatch: " + path);
		file.delete();
		return false;
	}

	public static Intent installIntent(final Context context, final File file)
	{
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		FileUtilities.setFileUri(context, intent, file);
		intent.putExtra(SilentInstall.EXTRA_APK_PATH, file.getAbsolutePath());
		return intent;
	}

	// a package that is not installed counts as version 0
	public static int installedVersion(final Context context, final String packageName)
	{
		final InstalledApplication app = InstalledApplicationsList.app(context, packageName);
		return app == null ? 0 : app.versionCode();
	}
}
