/*
 * Downloads each listed background into the temp folder and checks every new file against its md5
 * checksum. The result for each image is kept in that item's downloaded flag, so a later call with
 * the same items skips the finished ones. The method returns false if any image fails, while the
 * other images still go ahead; loadData is handed straight to BaseLoader.
 */
package tv.sybedor.mediaapp_launcher.backgrounds;

import java.io.File;
import java.io.IOException;
import java.util.List;

import tv.sybedor.mediaapp_launcher.common.BaseLoader;
import tv.sybedor.mediaapp_launcher.common.LogCallback;

/**
 * Loads the list of backgrounds and the images through BaseLoader.
 */
public class BackgroundLoader implements IBackgroundLoader {
	private final BaseLoader baseLoader;

	// callback for detailed logs
	private final LogCallback logger;

	public BackgroundLoader(final BaseLoader baseLoader, final LogCallback logger) {
		this.baseLoader = baseLoader;
		this.logger = logger;
	}

	@Override
	public byte[] loadData(final String url) {
		return baseLoader.loadData(url);
	}

	@Override
	public boolean downloadBackgrounds(final String tmpFolder, final String baseUrl, final List<ImgForDownloading> images) {
		final File dir = new File(tmpFolder);
		dir.mkdirs();

		boolean result = true;
		for (final ImgForDownloading img : images) {
			final File file = new File(dir, img.name);
			// An item marked downloaded whose file has since gone is fetched again.
			if (img.downloaded && file.exists()) continue;

			try {
				baseLoader.loadDataToFile(baseUrl + "/" + img.name, file);
			} catch (IOException | IllegalArgumentException e) {
				// a partly loaded file stays, BaseLoader continues it next time
				logger.onLog("can't download " + img.name + ": " + e);
				result = false;
				continue;
			}

			img.downloaded = img.checksum.equalsIgnoreCase(baseLoader.calculateMD5(file));
			if (!img.downloaded) {
				logger.onLog("bad checksum: " + img.name);
				// A file with a wrong checksum is deleted, so the next call loads it whole instead
				// of continuing it.
				file.delete();
				result = false;
			}
		}
		return result;
	}
}
