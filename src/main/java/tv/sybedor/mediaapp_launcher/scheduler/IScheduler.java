package tv.sybedor.mediaapp_launcher.scheduler;
// SKELETON: compile-only placeholder, to be replaced by the real class
public interface IScheduler {
    void register();
    void unregister();
    void addTask(Task task);
    void startAll();
    void startOneTime(Task task);
    void startOneTimeAll();
}
