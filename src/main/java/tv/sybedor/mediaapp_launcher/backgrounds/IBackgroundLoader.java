package tv.sybedor.mediaapp_launcher.backgrounds;

import java.util.List;

public interface IBackgroundLoader {
	// null when the data can't be loaded
	byte[] loadData(String url);

	// true when every image is in tmpFolder with its checksum
	boolean downloadBackgrounds(String tmpFolder, String baseUrl, List<ImgForDownloading> images);
}
