/*
 * Downloads a signed list of background images into a temp folder and later swaps it in as the
 * live backgrounds folder. downloadToTempFolder runs downloadToTmpFolder on the io scheduler, with
 * isDownloading blocking overlapping runs. That method fetches a signature and a properties file
 * through the loader and verifies them with a public key read from assets. It then compares the
 * list with the current properties, downloads the images and, once they are complete, writes the
 * temp properties file and reports DONE. moveToRightFolder is called separately and promotes the
 * temp folder and the temp properties only when the file count matches the list.
 * imagesForDownloading is kept between runs, so an unchanged list keeps its partial temp files.
 */
package tv.sybedor.mediaapp_launcher.backgrounds;

import android.support.annotation.NonNull;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import tv.sybedor.mediaapp_launcher.common.AssetLoader;
import tv.sybedor.mediaapp_launcher.common.LogCallback;
import tv.sybedor.signature_tool.SignatureChecker;

public class BackgroundUpdater {
	/**
	 * onComplete is called only for a DONE status, from inside the callable, so it runs on the io
	 * thread rather than the main thread.
	 */
	public interface IUpdaterListener {
		void onComplete();
	}

	// loader for the list of backgrounds and the images
	private final IBackgroundLoader loader;

	// downloading settings
	private final Settings settings;

	// asset loader for getting public sign key
	private final AssetLoader assetLoader;

	// checks signature
	private final SignatureChecker checker;

	// callback for detailed logs
	private final LogCallback logger;

	// list of images for dowloading
	private List<ImgForDownloading> imagesForDownloading;

	// is true while downloading
	private boolean isDownloading;

	public BackgroundUpdater(final IBackgroundLoader loader, final Settings settings, final AssetLoader assetLoader, final LogCallback logger, final SignatureChecker checker) {
		this.loader = loader;
		this.settings = settings;
		this.assetLoader = assetLoader;
		this.checker = checker;
		// A null logger becomes a no-op, so the rest of the class logs without null checks.
		this.logger = logger == null ? s -> {} : logger;

		imagesForDownloading = new ArrayList<>();
	}

	// start asynchronous downloading
	public void downloadToTempFolder(final IUpdaterListener listener) {
		// A second call while a run is active is dropped; doAfterTerminate clears the flag after
		// both success and error.
		if (this.isDownloading) {
			logger.onLog("it is downloading now");
			return;
		}
		this.isDownloading = true;

		// start the heavy method in Rx-thread
		Single.fromCallable(() -> {
			final UpdaterStatus status = downloadToTmpFolder();
			if (status == UpdaterStatus.DONE) listener.onComplete();
			return status;
		})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.doAfterTerminate(() -> isDownloading = false)
			.subscribe(status -> logger.onLog("status: " + status), error -> logger.onLog("update error: " + error));
	}

	// move data to final folder
	public void moveToRightFolder() {
		// get data from property file
		final Properties properties = getPropertiesFile(settings.tmpPropertiesFilePath);
		// Reads the temp properties written by a DONE run; a missing file gives empty Properties,
		// an empty list and an early return.
		final List<ImgForDownloading> images = getImagesFromProperties(properties);

		// counter should be greater 0
		if (images.isEmpty()) {
			return;
		}

		// tmp folder should contain some files
		final File tmpDir = new File(settings.tmpFolderPath);
		final String[] tmpFiles = tmpDir.list();
		// list() is null when the folder is missing; the swap below happens only if the file count
		// equals the list size, e.g. 3 names and 3 files, so a 2-file partial download leaves both
		// folders in place.
		if (tmpFiles == null || tmpFiles.length == 0) {
			return;
		}

		// counter should be equal number of tmp files all files are downloaded
		if (images.size() == tmpFiles.length) {
			// delete old backgrounds folder
			final File backgroundsDir = new File(settings.downloadedBackgroundsPath);
			if (backgroundsDir.exists()) {
				// The files are deleted first because File.delete removes a directory only when it
				// is empty; the old folder is cleared so the temp folder can be renamed onto its
				// path.
				for (final File pic : backgroundsDir.listFiles()) {
					pic.delete();
				}

				boolean isDeleted = backgroundsDir.delete();
				logger.onLog("delete old backgrounds: " + isDeleted);
			}

			// rename tmp folder to real
			boolean isRenamed = tmpDir.renameTo(backgroundsDir);
			logger.onLog("rename background folder: " + isRenamed);

			// delete old properties
			final File oldProperties = new File(settings.propertiesFilePath);
			// The properties are swapped the same way as the folder, so the current properties
			// again describe the images now in place.
			boolean isOldPropertiesDeleted = oldProperties.delete();
			logger.onLog("delete old properties: " + isOldPropertiesDeleted);

			// rename tmp properties
			final File tmpProperties = new File(settings.tmpPropertiesFilePath);
			boolean isPropertiesMoved = tmpProperties.renameTo(oldProperties);
			logger.onLog("rename tmp properties: " + isPropertiesMoved);
		}
	}


	// download images to tmp folder
	// returns the status of downloading
	private UpdaterStatus downloadToTmpFolder() {
		// The signature is fetched before the properties; a missing or empty response for either
		// one ends the run with its own status.
		final byte[] sigBytes = loader.loadData(settings.signatureFileUrl);
		if (sigBytes == null || sigBytes.length == 0) {
			return UpdaterStatus.SIGNATURE_NOT_FOUND;
		}

		final byte[] propertiesBytes = loader.loadData(settings.propertiesFileUrl);
		if (propertiesBytes == null || propertiesBytes.length == 0) {
			return UpdaterStatus.EMPTY_PROPERTIES_FILE;
		}

		// check signature
		boolean isValid;
		// getByteData returns null for a missing asset; a NullPointerException from the checker is
		// caught below and counts as an invalid signature.
		final byte[] key = assetLoader.getByteData(settings.publicKeyName);
		try {
			isValid = checker.verifySignature(propertiesBytes, key, sigBytes);
		} catch (NullPointerException | NoSuchProviderException e) {
			// signature is treated as invalid if it can't be verified
			isValid = false;
			logger.onLog("can't verify signature: " + e);
		}
		if (!isValid) {
			return UpdaterStatus.SIGNATURE_NOT_VALID;
		}

		// get data from property file
		final Properties properties = bytesToProperties(propertiesBytes);

		// Parsing runs only after the bytes are verified; a parse error also yields empty
		// Properties and this status.
		if (properties.isEmpty()) {
			return UpdaterStatus.EMPTY_PROPERTIES_FILE;
		}

		// check if properties are changed
		final Properties oldProperties = new Properties();
		final File propertiesFile = new File(settings.propertiesFilePath);
		// With no current properties file, oldProperties stays empty and cannot equal the
		// non-empty new set, so a first run always proceeds.
		try (FileInputStream fis = new FileInputStream(propertiesFile)) {
			oldProperties.load(fis);
		} catch (IOException ignored) {}

		// Properties equality compares every key/value pair, so an identical signed list means
		// there is nothing new to download.
		if (oldProperties.equals(properties)) {
			return UpdaterStatus.DO_NOT_NEED_TO_UPDATE;
		}

		final List<ImgForDownloading> newImages = getImagesFromProperties(properties);
		if (newImages.isEmpty()) {
			return UpdaterStatus.DOWNLOADED_LIST_IS_EMPTY;
		}

		// check if we already have a list of some files
		// and clear it if it has old files
		if (!imagesForDownloading.equals(newImages)) {
			// clear old data
			imagesForDownloading = newImages;
			// Runs only when the new list differs by equals from the one kept from an earlier run;
			// an unchanged list keeps the existing temp files.
			deleteTmpFiles();
		}

		// download
		boolean dlSuccess = loader.downloadBackgrounds(settings.tmpFolderPath, settings.baseUrl, imagesForDownloading);

		// check for errors
		UpdaterStatus result = UpdaterStatus.NOT_COMPLETED;

		final File tmp = new File(settings.tmpFolderPath);
		final String[] tmpImageList = tmp.list();
		// DONE needs both the loader's success flag and one temp file per listed image, e.g. 4
		// images and 4 files; a missing or extra file gives NOT_COMPLETED.
		if (newImages.size() == tmpImageList.length && dlSuccess) {
			logger.onLog("backgrounds were downloaded successfully");

			// save checksums to tmp
			final File tmpProperties = new File(settings.tmpPropertiesFilePath);
			try (FileOutputStream fos = new FileOutputStream(tmpProperties)) {
				// The verified properties go to the temp path, where moveToRightFolder later reads
				// them to decide whether the swap is complete.
				properties.store(fos, "");

				result = UpdaterStatus.DONE;
			} catch (IOException e) {
				logger.onLog("can't save downloaded properties: " + e);
			}
		}
		return result;
	}

	/**
	 * Clears both the temp images and the temp properties, so files from an older list cannot be
	 * counted or promoted with the new one.
	 */
	private void deleteTmpFiles() {
		final File dir = new File(settings.tmpFolderPath);

		// delete images
		if (dir.exists()) {
			final File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				for (File f : files) {
					f.delete();
				}
			}
		}

		// delete properties
		final File prop = new File(settings.tmpPropertiesFilePath);
		if (prop.exists()) {
			prop.delete();
		}
	}

	/**
	 * Pairs names and checksums by position from comma-separated values, e.g. "a.jpg, b.jpg" with
	 * "11,22" gives (a.jpg, 11) and (b.jpg, 22). Entries that are blank after trimming are
	 * skipped, and a missing key for either value gives an empty list.
	 */
	private List<ImgForDownloading> getImagesFromProperties(@NonNull final Properties properties) {
		final List<ImgForDownloading> items = new ArrayList<>();

		final String propBackgrounds = properties.getProperty(settings.backgrounds);
		if (propBackgrounds == null || propBackgrounds.isEmpty()) return items;

		final String propSums = properties.getProperty(settings.checksums);
		if (propSums == null || propSums.isEmpty()) return items;

		final String[] backgrounds = propBackgrounds.split(",");
		final String[] checksums = propSums.split(",");

		for (int i = 0; i < backgrounds.length; i++) {
			final String backgr = backgrounds[i];
			final String check = checksums[i];
			if (backgr == null || check == null) {
				continue;
			}

			final String b = backgr.trim();
			final String c = check.trim();

			if (b.isEmpty() || c.isEmpty()) {
				continue;
			}

			final ImgForDownloading item = new ImgForDownloading(b, c, false);
			items.add(item);
		}
		return items;
	}

	/**
	 * A missing or unreadable file gives empty Properties instead of an exception.
	 */
	private Properties getPropertiesFile(final String filePath) {
		final Properties result = new Properties();

		final File file = new File(filePath);
		try (FileInputStream fis = new FileInputStream(file)) {
			result.load(fis);
		} catch (IOException ignored) {}
		return result;
	}

	/**
	 * Null, empty or unparsable bytes all give empty Properties.
	 */
	private Properties bytesToProperties(final byte[] bytes) {
		final Properties result = new Properties();

		if (bytes == null || bytes.length == 0) {
			return result;
		}

		try (ByteArrayInputStream bais = new ByteArrayInputStream(bytes)) {
			result.load(bais);
		} catch (IOException ignored) {}

		return result;
	}
}
