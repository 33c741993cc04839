/*
 * Builds the prompt view once in the constructor, and show and hide only add or remove it. The
 * index (type - 1) / 2 picks both the message and the update command, and AskUpdateHelper.isForced
 * decides whether later is hidden. Keys switch a two-state selection between update and later, and
 * the chosen action goes out as router commands.
 */
package tv.sybedor.mediaapp_launcher.ask_update;

import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.sybedor.mediaapp_launcher.FontsProvider;
import tv.sybedor.mediaapp_launcher.LauncherApp;
import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.common.Command;
import tv.sybedor.mediaapp_launcher.common.IFragmentView;
import tv.sybedor.mediaapp_launcher.common.Router;
import tv.sybedor.ttktv_launcher.R;

/**
 * The update prompt. Types 1/2 media app, 3/4 launcher, 5/6 firmware, 7/8 services; an even type
 * is forced and offers no "later". Update closes the prompt and puts the UPDATE_* command; later
 * (or BACK) closes it and tells the helper.
 */
public class AskUpdate implements IFragmentView {

    /**
     * Kept in the same order as MESSAGES, since both arrays use the same index.
     */
    private static final Command[] UPDATE_COMMANDS = {
            Command.UPDATE_MEDIAAPP, Command.UPDATE_LAUNCHER, Command.UPDATE_FIRMWARE, Command.UPDATE_GOOGLE_SERVICES};
    private static final int[] MESSAGES = {
            R.string.ask_update_mediaapp, R.string.ask_update_launcher, R.string.ask_update_firmware, R.string.ask_update_services};

    private final MainActivity activity;
    private final int type;
    private final ViewGroup root;
    private final AskUpdateHelper helper;
    private final Router router;
    private final boolean isForced;

    private final View view;
    private final TextView updateView;
    private final TextView laterView;
    /**
     * Starts on update, and the select(false) call in the constructor makes the button colors
     * match.
     */
    private boolean isLaterSelected = false;
    private boolean isShown = false;

    public AskUpdate(MainActivity activity, int type, ViewGroup root, AskUpdateHelper helper) {
        this.activity = activity;
        this.type = type;
        this.root = root;
        this.helper = helper;
        LauncherApp app = (LauncherApp) activity.getApplicationContext();
        router = app.getRouter();
        isForced = AskUpdateHelper.isForced(type);

        view = activity.getLayoutInflater().inflate(R.layout.tv_sybedor_mediaapp_launcher_ask_update, root, false);
        TextView messageView = view.findViewById(R.id.AskUpdateText);
        updateView = view.findViewById(R.id.AskUpdateUpdate);
        laterView = view.findViewById(R.id.AskUpdateLater);
        // Integer division pairs the types, so 5 and 6 both give index 2, the firmware message.
        String message = activity.getString(MESSAGES[(type - 1) / 2]);
        if (isForced) {
            message += "\n" + activity.getString(R.string.ask_update_forced);
            // GONE hides the later button and frees its space in the layout.
            laterView.setVisibility(View.GONE);
        }
        messageView.setText(message);

        // One pixel size from the sdp dimension is applied in px units, so the text is not scaled
        // a second time.
        int textSize = activity.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._15sdp);
        FontsProvider fontsProvider = app.getFontsProvider();
        for (TextView textView : new TextView[]{messageView, updateView, laterView}) {
            textView.setTypeface(fontsProvider.getFont(FontsProvider.FontType.BASE));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        select(false);
    }

    @Override
    public void show() {
        if (isShown) return;
        root.addView(view);
        isShown = true;
    }

    @Override
    public void hide() {
        if (!isShown) return;
        root.removeView(view);
        isShown = false;
    }

    /**
     * The prompt takes every key, so nothing reaches the views below it.
     */
    @Override
    public boolean processKeyUp(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                select(false);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // In a forced prompt RIGHT keeps update selected, because later is hidden.
                select(!isForced);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (isLaterSelected) {
                    later();
                } else {
                    update();
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                // A forced prompt ignores BACK but still consumes it, so the prompt cannot be
                // dismissed.
                if (!isForced) {
                    later();
                }
                break;
        }
        return true;
    }

    @Override
    public String getTag() {
        return getClass().getName();
    }

    private void update() {
        // BACK goes first, so the update's own view (SilentInstall) lands over the title.
        router.putCommand(Command.BACK);
        // For example, type 4 gives index 1, which is UPDATE_LAUNCHER.
        router.putCommand(UPDATE_COMMANDS[(type - 1) / 2]);
    }

    private void later() {
        // Records the decline for this type with the helper, then closes through the router
        // instead of hiding directly.
        helper.declined(type);
        router.putCommand(Command.CLOSE_ASK_UPDATE);
    }

    private void select(boolean later) {
        isLaterSelected = later;
        updateView.setSelected(!later);
        laterView.setSelected(later);
        // The selection shows both as the selected state and as background color, with the two
        // colors swapped between the buttons.
        updateView.setBackgroundColor(activity.getResources().getColor(later ? R.color.title_item_normal : R.color.title_item_selected));
        laterView.setBackgroundColor(activity.getResources().getColor(later ? R.color.title_item_selected : R.color.title_item_normal));
    }
}
