/*
 * Reads bundled assets through an AssetManager as text, bytes, drawables or directory listings. A
 * failure to read becomes an empty string, null or an empty array instead of an exception.
 */
package tv.sybedor.mediaapp_launcher.common;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tv.sybedor.mediaapp_launcher.FileUtilities;

public class AssetLoader implements IAssetLoader
{
	private final AssetManager mgr;

	public AssetLoader(final AssetManager assetManager)
	{
		mgr = assetManager;
	}

	@Override
	@NonNull
	public String getStringData(final String path)
	{
		String result = "";

		try (InputStream is = mgr.open(path))
		{
			result = FileUtilities.inputStreamToString(is);
		}
		catch (IOException ignored) {}

		return result;
	}

	@Override
	@Nullable
	public byte[] getByteData(final String key)
	{
		// A null or empty key returns null without opening anything.
		if (key == null || key.isEmpty())
			return null;

		byte[] result = null;
		// The asset is copied in 64 KB chunks, so an asset of any size is read in full.
		byte[] content = new byte[1024 * 64];
		try (InputStream is = mgr.open(key))
		{
			try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream())
			{
				int read;
				while ((read = is.read(content)) != -1)
				{
					outputStream.write(content, 0, read);
				}
				result = outputStream.toByteArray();
			}
		}
		catch (Exception ignored)
		{
		}

		// Stays null when opening or reading the asset throws.
		return result;
	}


	// get drawable from assets folder
	@Override
	@Nullable
	public Drawable createDrawable(final String path)
	{
		Drawable result = null;
		try (InputStream in = mgr.open(path))
		{
			result = Drawable.createFromStream(in, null);
		}
		catch (IOException ignored) {}
		return result;
	}

	@Override
	@NonNull
	public String[] getListAssets(final String path)
	{
		String[] list;
		try
		{
			// An IOException from listing gives an empty array, which matches the @NonNull
			// contract.
			list = mgr.list(path);
		}
		catch (IOException e)
		{
			list = new String[0];
		}
		return list;
	}
}
