package tv.sybedor.mediaapp_launcher.title;
import android.view.ViewGroup;
import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.common.IFragmentView;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class Title implements IFragmentView {
    public Title(MainActivity activity, ViewGroup root, TitleController controller) {}
    public String getTitle() { return ""; }
    public void setTitle(String title) {}
    public String getSubTitle() { return ""; }
    public void setSubTitle(String subTitle) {}
    public void setIsNeedShowSubtitleAnimation(boolean need) {}
    public void setupTitleAnimation(boolean animate) {}
    @Override public void show() {}
    @Override public void hide() {}
    @Override public boolean processKeyUp(int keyCode) { return false; }
    @Override public String getTag() { return getClass().getName(); }
}
