package tv.sybedor.mediaapp_launcher.scheduler;

/**
 * Runs update tasks: each first after its offset, then every period. Nothing runs between
 * unregister and the next register.
 */
public interface IScheduler {
    void register();
    void unregister();
    void addTask(Task task);
    void startAll();
    void startOneTime(Task task);
    void startOneTimeAll();
}
