/*
 * Reads app assets by path as text, bytes, drawables or folder listings.
 */
package tv.sybedor.mediaapp_launcher.common;

import android.graphics.drawable.Drawable;

public interface IAssetLoader
{
	String getStringData(String path);

	byte[] getByteData(String key);

	Drawable createDrawable(String path);

	String[] getListAssets(String path);
}
