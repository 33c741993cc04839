package tv.sybedor.mediaapp_launcher.scheduler;
import android.content.Context;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class Scheduler implements IScheduler {
    public Scheduler(Context context) {}
    @Override public void register() {}
    @Override public void unregister() {}
    @Override public void addTask(Task task) {}
    @Override public void startAll() {}
    @Override public void startOneTime(Task task) {}
    @Override public void startOneTimeAll() {}
}
