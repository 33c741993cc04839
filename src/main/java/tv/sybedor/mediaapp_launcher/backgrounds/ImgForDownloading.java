package tv.sybedor.mediaapp_launcher.backgrounds;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class ImgForDownloading {
    public ImgForDownloading(String name, String checksum, boolean downloaded) {}
}
