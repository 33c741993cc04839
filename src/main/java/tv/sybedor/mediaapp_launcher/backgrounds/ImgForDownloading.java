package tv.sybedor.mediaapp_launcher.backgrounds;

import java.util.Objects;

/**
 * An image named in the properties file. Two items are equal when name and checksum are, so a
 * list read again keeps the download state of the items already held.
 */
public class ImgForDownloading {
	public final String name;
	public final String checksum;

	// true once the file is in the temp folder with the right checksum
	public boolean downloaded;

	public ImgForDownloading(final String name, final String checksum, final boolean downloaded) {
		this.name = name;
		this.checksum = checksum;
		this.downloaded = downloaded;
	}

	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof ImgForDownloading)) return false;
		final ImgForDownloading other = (ImgForDownloading) o;
		return name.equals(other.name) && checksum.equals(other.checksum);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, checksum);
	}
}
