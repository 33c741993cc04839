/*
 * Runs a table-driven state machine whose states and events are enum values, with events delivered
 * through an Android Handler. Callers fill the table with addState, set the starting state with
 * setCurrentState and call start. Posted events then reach handleEvent on the Handler's thread,
 * which runs the matching row's handler, moves to that row's next state and calls stateChanged.
 * stateChanged does nothing here, so a subclass must override it to react to transitions.
 */
package tv.sybedor.mediaapp_launcher.title;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import tv.sybedor.mediaapp_launcher.ScreenLog;
import tv.sybedor.mediaapp_launcher.common.LogCallback;

public class StateMachine<S extends Enum, E extends Enum> {

    private final String TAG = StateMachine.class.getName();

    ////////////////////////////////////////////////////////////////////////////////////////////////

    protected final LogCallback logger = message -> {
        ScreenLog.message("Title", message);
    };

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static interface IEventHandler<E> {
        void handleEvent(E event);
    }

    // state table row
    public class TableRow {
        final S currentState;
        final E event;
        final S nextState;
        final IEventHandler<E> handler;

        public TableRow(S currentState, E event, S nextState, IEventHandler<E> handler) {
            this.currentState = currentState;
            this.event = event;
            this.nextState = nextState;
            this.handler = handler;
        }

        @Override
        public String toString() {
            return "TableRow{" +
                    "currentState=" + currentState +
                    ", event=" + event +
                    ", nextState=" + nextState +
                    ", handler=" + handler +
                    '}';
        }
    };

    // state table
    private final List<TableRow> stateTable = new ArrayList<>();

    // a state that machine in
    private S currentState;

    // posted messages handler
    private final MsgHandler<S, E> handler = new MsgHandler<>(this);
    /**
     * Built as a field with the no-argument Handler constructor, so it uses the Looper of the
     * thread that creates the StateMachine, and events are handled on that thread.
     */
    private static class MsgHandler<S extends Enum, E extends Enum> extends Handler {

        private final StateMachine<S, E> stateMachine;

        public MsgHandler(StateMachine<S, E> stateMachine) {
            this.stateMachine = stateMachine;
        }

        @Override
        public void handleMessage(Message msg) {
            // isStarted is checked when a message is handled, not when it is posted, so events
            // posted before start or still pending at stop are dropped rather than kept.
            if (msg == null || msg.obj == null || !stateMachine.isStarted) return;
            try {
                // An obj that is not an Enum is skipped through the caught ClassCastException.
                Enum event = (Enum) msg.obj;
                ((StateMachine) stateMachine).handleEvent(event);
            } catch (ClassCastException ignore) {}
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Public methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean isStarted = false;

    public void postEvent(E event) {
        // what carries the ordinal, as in postEventDelayed, so that removeEvents cancels these too.
        Message m = Message.obtain();
        m.obj = event;
        m.what = event.ordinal();
        handler.sendMessage(m);
    }

    public void postEventDelayed(E event, long delayMillis) {
        Message m = Message.obtain();
        m.obj = event;
        m.what = event.ordinal();
        handler.sendMessageDelayed(m, delayMillis);
    }

    /**
     * Only pending messages are removed; an event already being handled is not affected.
     */
    public void removeEvents(E event) {
        handler.removeMessages(event.ordinal());
    }

    public void start() {
        logger.onLog("start");
        isStarted = true;
    }

    public void stop() {
        logger.onLog("stop");
        isStarted = false;
    }

    /**
     * Rows keep insertion order and handleEvent takes the first match, so a later row with the
     * same state and event never runs.
     */
    public void addState(S currentState, E event, S nextState, IEventHandler<E> handler) {
        stateTable.add(new TableRow(currentState, event, nextState, handler));
    }

    public void setCurrentState(S state) {
        this.currentState = state;
    }

    /**
     * Can also be called directly, which bypasses the isStarted check. With no matching row the
     * event is only logged and the state stays. A handler that throws is logged, and the
     * transition still happens.
     */
    public void handleEvent(E event) {
        if (event == null) return;
        logger.onLog("currentstate: " + currentState + ", event: " + event);
        TableRow  row = null;
        for(TableRow  r : stateTable) {
            if(r.currentState == currentState && r.event == event) {
                logger.onLog("found row: " + r);
                row = r;
                break;
            }
        }
        if(row != null) {
            if (row.handler != null) {
                logger.onLog("start event handler");
                IEventHandler<E> eventHandler = row.handler;
                try {
                    eventHandler.handleEvent(event);
                } catch (Exception e) {
                    logger.onLog("handler error: " + e);
                }
            } else {
                logger.onLog("state does not have event handler");
            }

            S nextState = row.nextState;
            // stateChanged runs before currentState is updated, so inside it currentState still
            // equals prevState; a row leading back to the same state skips the hook.
            if (!currentState.equals(nextState)) {
                stateChanged(currentState, nextState);
            }

            currentState = nextState;
        }
    }

    public void stateChanged(S prevState, S nextState) {}
}
