package tv.sybedor.mediaapp_launcher.backgrounds;

import java.io.File;

/**
 * Where the backgrounds come from and where they are kept. The signed properties file lists the
 * images under the key "backgrounds" and their md5 sums under "checksums", both comma-separated;
 * the images lie beside it on the server.
 */
public class Settings {
	private static final String PROPERTIES = "backgrounds.properties";

	public final String signatureFileUrl;
	public final String propertiesFileUrl;
	public final String publicKeyName;
	public final String propertiesFilePath;
	public final String tmpPropertiesFilePath;
	public final String tmpFolderPath;
	public final String downloadedBackgroundsPath;
	public final String baseUrl;
	public final String backgrounds = "backgrounds";
	public final String checksums = "checksums";

	public Settings(final String url, final File filesDir, final String publicKeyName) {
		this.baseUrl = url;
		this.propertiesFileUrl = url + "/" + PROPERTIES;
		this.signatureFileUrl = propertiesFileUrl + ".sig";
		this.publicKeyName = publicKeyName;
		this.propertiesFilePath = new File(filesDir, PROPERTIES).getPath();
		this.tmpPropertiesFilePath = propertiesFilePath + ".tmp";
		this.tmpFolderPath = new File(filesDir, "backgrounds_tmp").getPath();
		this.downloadedBackgroundsPath = new File(filesDir, "backgrounds").getPath();
	}
}
