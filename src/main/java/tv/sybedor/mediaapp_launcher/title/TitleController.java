package tv.sybedor.mediaapp_launcher.title;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import tv.sybedor.mediaapp_launcher.LauncherApp;
import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.ask_update.AskUpdateHelper;
import tv.sybedor.mediaapp_launcher.common.Command;
import tv.sybedor.mediaapp_launcher.common.FragmentViewManager;
import tv.sybedor.mediaapp_launcher.common.Router;
import tv.sybedor.mediaapp_launcher.googleserv_updater.GSUpdater;
import tv.sybedor.ttktv_launcher.R;

/**
 * Runs while the title is shown (Title.show/hide call start/stop). It follows the network state:
 * offline, the subtitle tells so; online, it puts the ASK_UPDATE_* commands every ASK_PERIOD_MILLIS
 * while the title is on top, for the types the AskUpdateHelper allows. MainActivity then decides
 * whether an update is ready and opens the dialog.
 */
public class TitleController extends StateMachine<TitleController.State, TitleController.Event> {

    enum State {STOPPED, WAITING, OFFLINE, ONLINE}

    enum Event {START, STOP, CONNECTED, DISCONNECTED, ASK_UPDATES}

    private static final long FIRST_ASK_DELAY_MILLIS = 10_000;
    private static final long ASK_PERIOD_MILLIS = 60_000;

    private final MainActivity activity;
    private final AskUpdateHelper askUpdateHelper;
    private Disposable connectionDisp = Disposables.empty();

    public TitleController(MainActivity activity, AskUpdateHelper askUpdateHelper) {
        this.activity = activity;
        this.askUpdateHelper = askUpdateHelper;
        setCurrentState(State.STOPPED);
        // The observer replays the current status at once, so WAITING ends right after START.
        addState(State.STOPPED, Event.START, State.WAITING, event -> subscribe());
        addState(State.WAITING, Event.CONNECTED, State.ONLINE, null);
        addState(State.WAITING, Event.DISCONNECTED, State.OFFLINE, null);
        addState(State.OFFLINE, Event.CONNECTED, State.ONLINE, null);
        addState(State.ONLINE, Event.DISCONNECTED, State.OFFLINE, null);
        addState(State.ONLINE, Event.ASK_UPDATES, State.ONLINE, event -> {
            askUpdates();
            postEventDelayed(Event.ASK_UPDATES, ASK_PERIOD_MILLIS);
        });
        for (State state : new State[]{State.WAITING, State.OFFLINE, State.ONLINE}) {
            addState(state, Event.STOP, State.STOPPED, event -> connectionDisp.dispose());
        }
    }

    @Override
    public void stateChanged(State prevState, State nextState) {
        if (prevState == State.ONLINE) {
            removeEvents(Event.ASK_UPDATES);
        }
        if (nextState == State.OFFLINE) {
            showNoNetwork();
        } else if (nextState == State.ONLINE) {
            clearNoNetwork();
            postEventDelayed(Event.ASK_UPDATES, FIRST_ASK_DELAY_MILLIS);
        }
    }

    @Override
    public void start() {
        super.start();
        postEvent(Event.START);
    }

    @Override
    public void stop() {
        // handled at once: a stopped machine drops the events still posted
        handleEvent(Event.STOP);
        super.stop();
    }

    private void subscribe() {
        connectionDisp = app().getNetworkStateObserver().getConnectionStatus()
                .subscribe(connected -> postEvent(connected ? Event.CONNECTED : Event.DISCONNECTED), e -> {});
    }

    private void showNoNetwork() {
        Title title = activity.getTitleView();
        if (title != null) {
            title.setSubTitle(activity.getString(R.string.title_no_network));
        }
    }

    private void clearNoNetwork() {
        Title title = activity.getTitleView();
        // Another subtitle (ConfigurationHelper's) is left alone.
        if (title != null && title.getSubTitle().equals(activity.getString(R.string.title_no_network))) {
            title.setSubTitle("");
        }
    }

    /**
     * Each helper check uses the type that MainActivity would open, forced or not. Once one dialog
     * opens, MainActivity ignores the remaining commands, as the title is no longer on top.
     */
    private void askUpdates() {
        if (!FragmentViewManager.getInstance().isItTop(Title.class.getName())) return;
        LauncherApp app = app();
        Router router = app.getRouter();
        if (askUpdateHelper.isAllowed(app.getLauncherUpdater().isForcedUpdate() ? 4 : 3)) {
            router.putCommand(Command.ASK_UPDATE_LAUNCHER);
        }
        if (askUpdateHelper.isAllowed(app.getMediaappUpdater().isForcedUpdate() ? 2 : 1)) {
            router.putCommand(Command.ASK_UPDATE_MEDIAAPP);
        }
        if (askUpdateHelper.isAllowed(app.getFirmwareUpdater().isForcedUpdate() ? 6 : 5)) {
            router.putCommand(Command.ASK_UPDATE_FIRMWARE);
        }
        // MainActivity does not check that an update of the services is ready, so it is done here.
        GSUpdater gsUpdater = app.getGoogleServiceUpdater();
        if (askUpdateHelper.isAllowed(gsUpdater.isForcedUpdate() ? 8 : 7) && gsUpdater.prepareData() != null) {
            router.putCommand(Command.ASK_UPDATE_GOOGLE_SERVICES);
        }
    }

    private LauncherApp app() {
        return (LauncherApp) activity.getApplicationContext();
    }
}
