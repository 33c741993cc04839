package tv.sybedor.mediaapp_launcher.applications;

import java.io.File;

/**
 * Where the app filter comes from and where it is kept: the signed filter JSON and its signature
 * lie under the launcher endpoint, the checked copy is saved in the files dir.
 */
public class Settings {
    private static final String FILTER_FILE_NAME = "apps_filter.json";

    public final String filterUrl;
    public final File filterFile;
    public final String publicKeyName;

    public Settings(String url, File filesDir, String publicKeyName) {
        filterUrl = url + "/" + FILTER_FILE_NAME;
        filterFile = new File(filesDir, FILTER_FILE_NAME);
        this.publicKeyName = publicKeyName;
    }
}
