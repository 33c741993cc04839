package tv.sybedor.mediaapp_launcher.backgrounds;
import java.util.List;
// SKELETON: compile-only placeholder, to be replaced by the real class
public interface IBackgroundLoader {
    byte[] loadData(String url);
    boolean downloadBackgrounds(String tmpFolder, String baseUrl, List<ImgForDownloading> images);
}
