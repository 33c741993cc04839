package tv.sybedor.mediaapp_launcher.about.ui;
import android.view.ViewGroup;
import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.common.IFragmentView;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class About implements IFragmentView {
    public About(MainActivity activity, ViewGroup root) {}
    @Override public void show() {}
    @Override public void hide() {}
    @Override public boolean processKeyUp(int keyCode) { return false; }
    @Override public String getTag() { return getClass().getName(); }
}
