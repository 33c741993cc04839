/*
 * Loads URL data into memory or into a file, computes the md5 of a local file and checks free
 * space at a destination path.
 */
package tv.sybedor.mediaapp_launcher.common;

import java.io.File;
import java.io.IOException;

public interface IBaseLoader
{
	void setLogger(LogCallback callback);

	void loadDataToFile(String url, File targetFile) throws IOException, IllegalArgumentException;

	byte[] loadData(String url);

	String calculateMD5(String path);

	String calculateMD5(File file);

	long checkFreeSpace(String destinationPath);
}
