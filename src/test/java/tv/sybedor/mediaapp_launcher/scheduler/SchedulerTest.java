/*
 * Tests Scheduler on the Robolectric clock. Each task's work appends its name to a blocking queue,
 * or "main" if it ran on the main looper thread. The tests advance the main looper to trigger
 * periodic runs and poll the queue with timeouts, because the work runs on other threads.
 */
package tv.sybedor.mediaapp_launcher.scheduler;

import static org.junit.Assert.*;

import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {
    private final Scheduler scheduler = new Scheduler(RuntimeEnvironment.getApplication());
    private final LinkedBlockingQueue<String> runs = new LinkedBlockingQueue<>();

    /**
     * Recording "main" for a main-thread run makes any run on the wrong thread fail the name
     * asserts.
     */
    private Task task(String name, long offset, long period) {
        return new Task.Builder().name(name).offset(offset).period(period).taskWork(() ->
                runs.add(Thread.currentThread() == Looper.getMainLooper().getThread() ? "main" : name)).build();
    }

    private String next() throws InterruptedException {
        // Waits up to 5 s and returns null on timeout, so a missing run fails the following
        // assertEquals.
        return runs.poll(5, TimeUnit.SECONDS);
    }

    private void assertNoRun() throws InterruptedException {
        // A 300 ms quiet window is taken as proof that nothing ran.
        assertNull(runs.poll(300, TimeUnit.MILLISECONDS));
    }

    private void pass(long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void firstRunAfterOffsetThenEveryPeriodOffMainThread() throws Exception {
        scheduler.register();
        scheduler.addTask(task("a", 2, 5));
        scheduler.startAll();
        // The asserts put the first run at 120 s for offset 2, and the next one 300 s later for
        // period 5: sixty seconds per unit.
        pass(119);
        assertNoRun();
        pass(1);
        assertEquals("a", next());
        pass(299);
        assertNoRun();
        pass(1);
        assertEquals("a", next());
    }

    @Test
    public void oneTimeRunsNowAndUnregisterStopsAll() throws Exception {
        scheduler.register();
        scheduler.addTask(task("a", 1, 1));
        scheduler.addTask(task("b", 1, 1));
        // A one-time start runs at once, whatever its offset and period.
        scheduler.startOneTime(task("c", 60, 60));
        assertEquals("c", next());
        scheduler.startOneTimeAll();
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), new HashSet<>(Arrays.asList(next(), next())));
        scheduler.startAll();
        // After unregister, neither the periodic timers started just before nor a later
        // startOneTimeAll run any task.
        scheduler.unregister();
        pass(600);
        scheduler.startOneTimeAll();
        assertNoRun();
    }

    @Test
    public void runningTaskIsNotStartedAgain() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Built with only work set. Its first run blocks on the latch until the test ends.
        Task slow = new Task.Builder().taskWork(() -> {
            runs.add("s");
            try { release.await(); } catch (InterruptedException ignored) { }
        }).build();
        scheduler.register();
        scheduler.startOneTime(slow);
        assertEquals("s", next());
        // Starting the same task again while its first run is still blocked must not start a
        // second run. The latch is released at the end so that thread can finish.
        scheduler.startOneTime(slow);
        assertNoRun();
        release.countDown();
    }
}
