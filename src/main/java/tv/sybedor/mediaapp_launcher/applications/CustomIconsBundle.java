/*
 * Looks up replacement icons in the assets. The constructor lists the custom_icons folder once,
 * hasIcon checks that cached list, and getIcon loads the file through AssetLoader.
 */
package tv.sybedor.mediaapp_launcher.applications;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Arrays;
import java.util.List;

import tv.sybedor.mediaapp_launcher.common.AssetLoader;

/**
 * Icons bundled in the assets that replace the icon of a package: custom_icons/<package>.png.
 */
public class CustomIconsBundle {
    private static final String ICONS_FOLDER = "custom_icons";
    private static final String ICON_EXTENSION = ".png";

    private final AssetLoader assetLoader;
    private final List<String> iconFiles;

    public CustomIconsBundle(Context context) {
        assetLoader = new AssetLoader(context.getAssets());
        iconFiles = Arrays.asList(assetLoader.getListAssets(ICONS_FOLDER));
    }

    public boolean hasIcon(String packageName) {
        // Matching is exact on the file name, so com.example.app checks for com.example.app.png.
        return iconFiles.contains(packageName + ICON_EXTENSION);
    }

    public Drawable getIcon(String packageName) {
        return assetLoader.createDrawable(ICONS_FOLDER + "/" + packageName + ICON_EXTENSION);
    }
}
