package tv.sybedor.mediaapp_launcher.scheduler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import tv.sybedor.mediaapp_launcher.ScreenLog;

/**
 * Keeps the timing on the main looper and runs each task's work on a worker thread, because the
 * work does blocking HTTP. A task that is still running is not started a second time.
 * Its methods are called on the main thread.
 */
public class Scheduler implements IScheduler {
    private static final String TAG = Scheduler.class.getSimpleName();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Task> tasks = new ArrayList<>();
    private final Set<Task> running = ConcurrentHashMap.newKeySet();
    private boolean registered;

    public Scheduler(Context context) {
    }

    @Override
    public void register() {
        registered = true;
    }

    /**
     * Drops every pending run and the added tasks; the next register starts from none.
     */
    @Override
    public void unregister() {
        registered = false;
        handler.removeCallbacksAndMessages(null);
        tasks.clear();
    }

    @Override
    public void addTask(Task task) {
        tasks.add(task);
    }

    @Override
    public void startAll() {
        for (Task task : tasks) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // the next run is timed from this one, however long the work takes
                    handler.postDelayed(this, TimeUnit.MINUTES.toMillis(task.getPeriod()));
                    execute(task);
                }
            }, TimeUnit.MINUTES.toMillis(task.getOffset()));
        }
    }

    @Override
    public void startOneTime(Task task) {
        execute(task);
    }

    @Override
    public void startOneTimeAll() {
        for (Task task : tasks) {
            execute(task);
        }
    }

    private void execute(Task task) {
        if (!registered || !running.add(task)) {
            return;
        }
        executor.execute(() -> {
            try {
                ScreenLog.message(TAG, "run task " + task.getId() + " " + task.getName());
                task.getWork().run();
            } catch (RuntimeException e) {
                ScreenLog.message(TAG, task.getName() + " failed: " + e);
            } finally {
                running.remove(task);
            }
        });
    }
}
