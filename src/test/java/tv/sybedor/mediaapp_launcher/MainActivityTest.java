package tv.sybedor.mediaapp_launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import tv.sybedor.mediaapp_launcher.common.FragmentViewManager;
import tv.sybedor.mediaapp_launcher.title.Title;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheTitleAndRunsEveryTask() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(FragmentViewManager.getInstance().isItTop(Title.class.getName()));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(FragmentViewManager.getInstance().isItTop(Title.class.getName()));

        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        Set<String> ran = new TreeSet<>();
        for (int i = 0; i < 100 && ran.size() < 9; i++) {
            Thread.sleep(50);
            ShadowLog.getLogsForTag("Scheduler").stream().filter(log -> log.msg.startsWith("run task "))
                    .forEach(log -> ran.add(log.msg.split(" ")[2]));
        }
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9]", ran.toString());
    }
}
