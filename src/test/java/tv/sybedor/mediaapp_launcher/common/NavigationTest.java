/*
 * Tests Router and FragmentViewManager. view() makes an IFragmentView whose show, hide and
 * processKeyUp calls are appended to `events`, so each test can compare the exact call order.
 * processKeyUp always reports the key as handled.
 */
package tv.sybedor.mediaapp_launcher.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private final List<String> events = new ArrayList<>();

    private IFragmentView view(String tag) {
        return new IFragmentView() {
            public void show() { events.add("show " + tag); }
            public void hide() { events.add("hide " + tag); }
            public boolean processKeyUp(int keyCode) { events.add("key " + tag + " " + keyCode); return true; }
            public String getTag() { return tag; }
        };
    }

    @Test
    public void commandsFromAnyThreadAreHandledOnTheMainThreadInOrder() throws Exception {
        Router router = new Router();
        List<Command> handled = new ArrayList<>();
        // The handler checks that it is on the main looper, so a command handled on the worker
        // thread fails the test.
        router.attach(command -> {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            handled.add(command);
        });
        Thread worker = new Thread(() -> {
            router.putCommand(Command.TITLE);
            router.putCommand(Command.ABOUT);
            router.putCommand(Command.BACK);
        });
        worker.start();
        worker.join();
        // putCommand from the worker only posts. Nothing is handled until the main looper idles,
        // and then the three commands arrive in the order they were put.
        assertTrue(handled.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Command.TITLE, Command.ABOUT, Command.BACK), handled);
    }

    @Test
    public void stackShowsHidesAndKeepsTheRoot() {
        FragmentViewManager manager = FragmentViewManager.getInstance();
        // The manager is a process-wide singleton, so it is cleared first to drop views left by
        // earlier tests.
        manager.clear();
        manager.add(view("root"));
        // hideAndAdd hides the current top before showing the new view. Plain add shows b without
        // hiding a, as the event list shows.
        manager.hideAndAdd(view("a"));
        manager.add(view("b"));
        // The BACK key, code 4, goes only to the top view, b.
        manager.onKeyUp(KeyEvent.KEYCODE_BACK, null);
        manager.remove();
        assertTrue(manager.isItTop("a"));
        manager.add(view("c"));
        // After toRoot and one remove, root is on top again. The log shows c and then a hidden,
        // with the view below each shown in turn.
        manager.toRoot();
        manager.remove();
        assertTrue(manager.isItTop("root"));
        assertEquals(List.of("show root", "hide root", "show a", "show b", "key b 4", "hide b", "show a",
                "show c", "hide c", "show a", "hide a", "show root"), events);
    }
}
