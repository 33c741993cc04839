package tv.sybedor.mediaapp_launcher.applications;
import android.view.ViewGroup;
import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.common.IFragmentView;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class AllApplications implements IFragmentView {
    public AllApplications(MainActivity activity, String mediaAppPackage, ViewGroup root) {}
    @Override public void show() {}
    @Override public void hide() {}
    @Override public boolean processKeyUp(int keyCode) { return false; }
    @Override public String getTag() { return getClass().getName(); }
}
