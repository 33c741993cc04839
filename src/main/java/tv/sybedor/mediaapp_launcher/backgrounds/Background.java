package tv.sybedor.mediaapp_launcher.backgrounds;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import java.io.File;
import java.util.Arrays;

import tv.sybedor.mediaapp_launcher.LauncherApp;
import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.MediaAppUpdateSettings;
import tv.sybedor.mediaapp_launcher.ScreenLog;
import tv.sybedor.mediaapp_launcher.common.BaseLoader;
import tv.sybedor.mediaapp_launcher.common.LogCallback;
import tv.sybedor.signature_tool.SignatureChecker;
import tv.sybedor.ttktv_launcher.R;

/**
 * Shows the downloaded background (the first image by name) behind the launcher, or a plain colour
 * when there is none, and updates the backgrounds from the server.
 */
public class Background {
	private final MainActivity activity;
	private final Settings settings;
	private final BackgroundUpdater updater;

	// the view that shows the background
	private ViewGroup root;

	public Background(final MainActivity activity) {
		this.activity = activity;

		final LauncherApp app = (LauncherApp) activity.getApplicationContext();
		final LogCallback logger = s -> ScreenLog.message("Background", s);
		settings = new Settings(MediaAppUpdateSettings.BACKGROUNDS_URL, activity.getFilesDir(), MediaAppUpdateSettings.SIGNATURE_PUBLIC_KEY);
		final IBackgroundLoader loader = new BackgroundLoader(new BaseLoader(app.getHttpClient(), logger), logger);
		updater = new BackgroundUpdater(loader, settings, app.getAssetLoader(), logger, new SignatureChecker(null));

		// a download finished before the last stop is moved in place
		updater.moveToRightFolder();
	}

	public void show(final ViewGroup root) {
		this.root = root;

		final File[] files = new File(settings.downloadedBackgroundsPath).listFiles();
		Drawable image = null;
		if (files != null && files.length > 0) {
			Arrays.sort(files);
			image = Drawable.createFromPath(files[0].getPath());
		}

		if (image != null) {
			root.setBackground(image);
		} else {
			root.setBackgroundResource(R.color.background);
		}
	}

	// runs on a scheduler thread
	public void checkUpdate() {
		updater.downloadToTempFolder(() -> {
			updater.moveToRightFolder();
			activity.runOnUiThread(() -> show(root));
		});
	}
}
