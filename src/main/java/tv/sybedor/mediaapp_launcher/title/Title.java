/*
 * Builds the launcher's root screen from a layout and fills a horizontal row of text items, each
 * paired with a Runnable in actions at the same index. It routes key-ups either to move the
 * highlight or to run the paired action. show() adds the view to root once, starts the subtitle
 * toggling and the TitleController, and subscribes to package changes that rebuild the items;
 * hide() undoes each of these. titleAnimation runs on a Handler bound to the constructing thread
 * and reposts itself, so every path that restarts or stops it removes the pending post first.
 */
package tv.sybedor.mediaapp_launcher.title;

import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import tv.sybedor.mediaapp_launcher.FontsProvider;
import tv.sybedor.mediaapp_launcher.LauncherApp;
import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.applications.InstalledApplication;
import tv.sybedor.mediaapp_launcher.applications.InstalledApplicationsList;
import tv.sybedor.mediaapp_launcher.common.Command;
import tv.sybedor.mediaapp_launcher.common.IFragmentView;
import tv.sybedor.mediaapp_launcher.common.Router;
import tv.sybedor.ttktv_launcher.R;

/**
 * The root screen: the title, a subtitle and a row of items. LEFT/RIGHT move the selection, OK
 * acts on the selected item, UP shows the subtitle. While the title animation runs, a non-empty
 * subtitle fades in and out every SUBTITLE_PERIOD_MILLIS.
 */
public class Title implements IFragmentView {

    /**
     * With a non-empty subtitle it is visible for one period and hidden for the next, so a full
     * cycle takes 10000 ms.
     */
    private static final long SUBTITLE_PERIOD_MILLIS = 5000;
    /**
     * Length of each fade-in, used for the title when toggling starts and for the subtitle when it
     * appears.
     */
    private static final long FADE_MILLIS = 500;

    private final MainActivity activity;
    private final ViewGroup root;
    private final TitleController controller;
    private final Router router;
    private final FontsProvider fontsProvider;
    /**
     * The title uses twice this size, the subtitle this size, and items three quarters of it with
     * padding and margins derived from it.
     */
    private final int textSize;

    private final View view;
    private final TextView titleView;
    private final TextView subTitleView;
    private final LinearLayout itemsView;
    /**
     * actions.get(i) belongs to the child view at index i of itemsView; addItem appends to both
     * together so the indexes stay aligned.
     */
    private final List<Runnable> actions = new ArrayList<>();
    /**
     * Kept across fillItems and clamped to the new last index there.
     */
    private int selected = 0;

    private final Handler handler = new Handler();
    /**
     * Hides the subtitle without a fade when it is visible, otherwise calls showSubTitle (which
     * does nothing for empty text), then reposts itself, so it runs until removeCallbacks.
     */
    private final Runnable titleAnimation = new Runnable() {
        @Override
        public void run() {
            if (subTitleView.getVisibility() == View.VISIBLE) {
                subTitleView.setVisibility(View.INVISIBLE);
            } else {
                showSubTitle();
            }
            handler.postDelayed(this, SUBTITLE_PERIOD_MILLIS);
        }
    };
    /**
     * show() passes this value to setupTitleAnimation, so a value set before show() decides
     * whether toggling starts.
     */
    private boolean isNeedShowSubtitleAnimation = true;
    /**
     * Guards show() and hide() so the view, the controller and the subscription are started and
     * stopped once per pair.
     */
    private boolean isShown = false;
    /**
     * Assigned in show(); hide() returns early unless shown, so dispose only runs after an
     * assignment.
     */
    private Disposable packageChanges;

    public Title(MainActivity activity, ViewGroup root, TitleController controller) {
        this.activity = activity;
        this.root = root;
        this.controller = controller;
        LauncherApp app = (LauncherApp) activity.getApplicationContext();
        router = app.getRouter();
        fontsProvider = app.getFontsProvider();
        textSize = activity.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._15sdp);

        // Inflated without attaching; show() adds the same view to root and hide() removes it, so
        // it is reused.
        view = activity.getLayoutInflater().inflate(R.layout.tv_sybedor_mediaapp_launcher_title, root, false);
        titleView = view.findViewById(R.id.TitleText);
        subTitleView = view.findViewById(R.id.SubTitleText);
        itemsView = view.findViewById(R.id.TitleItems);
        titleView.setTypeface(fontsProvider.getFont(FontsProvider.FontType.BOLD));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 2 * textSize);
        subTitleView.setTypeface(fontsProvider.getFont(FontsProvider.FontType.BASE));
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Starts invisible, so the first toggle or an UP press is what shows it.
        subTitleView.setVisibility(View.INVISIBLE);
        // In the configuration flavour the activity's resources give the default app's title.
        titleView.setText(activity.getString(R.string.title));
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getSubTitle() {
        return subTitleView.getText().toString();
    }

    public void setSubTitle(String subTitle) {
        subTitleView.setText(subTitle);
    }

    /**
     * false: the next UP shows the subtitle at once and the title animation stops, so the
     * subtitle stays until setupTitleAnimation(true).
     */
    public void setIsNeedShowSubtitleAnimation(boolean need) {
        isNeedShowSubtitleAnimation = need;
    }

    /**
     * Removing first keeps at most one toggle pending. When the title is not shown, this only
     * records the flag, and show() calls it again later. The first toggle comes one period after
     * the title fades in, for example 5000 ms after show().
     */
    public void setupTitleAnimation(boolean animate) {
        isNeedShowSubtitleAnimation = animate;
        handler.removeCallbacks(titleAnimation);
        if (animate && isShown) {
            titleView.startAnimation(fadeIn());
            handler.postDelayed(titleAnimation, SUBTITLE_PERIOD_MILLIS);
        }
    }

    @Override
    public void show() {
        // Called again when a view above is removed: the items are refilled, since the media app
        // may have been installed meanwhile.
        fillItems();
        // Items are refilled before this check, so a repeat call only refreshes them and does not
        // add the view or subscribe twice.
        if (isShown) return;
        root.addView(view);
        isShown = true;
        setupTitleAnimation(isNeedShowSubtitleAnimation);
        controller.start();
        // the media app's item follows packages installed or removed while the title shows
        packageChanges = ((LauncherApp) activity.getApplicationContext()).getAppUpdateReceiver().getChanges()
                .subscribe(report -> fillItems(), e -> {});
    }

    @Override
    public void hide() {
        if (!isShown) return;
        // The toggle reposts itself, so it must be removed or it keeps running on the detached
        // view.
        handler.removeCallbacks(titleAnimation);
        root.removeView(view);
        isShown = false;
        controller.stop();
        // Package changes stop refreshing items while hidden; the next show() subscribes again.
        packageChanges.dispose();
    }

    @Override
    public boolean processKeyUp(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Clamped at both ends: with 5 items, RIGHT from index 4 gives min(5, 4) = 4, and
                // LEFT from 0 gives 0.
                select(Math.max(selected - 1, 0));
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                select(Math.min(selected + 1, actions.size() - 1));
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // The first item's action checks whether the media app is installed again when it
                // runs, so it follows the state at the time of the press, not at fill time.
                actions.get(selected).run();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                showSubTitle();
                // The subtitle stays a whole period, or for good without the animation.
                handler.removeCallbacks(titleAnimation);
                if (isNeedShowSubtitleAnimation) {
                    handler.postDelayed(titleAnimation, SUBTITLE_PERIOD_MILLIS);
                }
                return true;
        }
        // Other keys are not consumed, so the caller can pass them on.
        return false;
    }

    @Override
    public String getTag() {
        // FragmentViewManager.isItTop is compared against this class name, as TitleController and
        // Launch do.
        return getClass().getName();
    }

    private void showSubTitle() {
        // An empty subtitle is never made visible, so toggling with no text keeps the view hidden.
        if (subTitleView.getText().length() == 0) return;
        subTitleView.setVisibility(View.VISIBLE);
        // Without the flag the subtitle appears at once, with no fade.
        if (isNeedShowSubtitleAnimation) {
            subTitleView.startAnimation(fadeIn());
        }
    }

    private static AlphaAnimation fadeIn() {
        // A fresh instance on each call, fading from transparent to opaque.
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(FADE_MILLIS);
        return animation;
    }

    private void fillItems() {
        // Both are cleared together so view index i stays paired with actions.get(i).
        itemsView.removeAllViews();
        actions.clear();
        InstalledApplication mediaapp = InstalledApplicationsList.mediaapp(activity);
        // Shows the installed app's label, or the install prompt when
        // InstalledApplicationsList.mediaapp returns null.
        String mediaappLabel = mediaapp != null ? mediaapp.label() : activity.getString(R.string.title_item_install_mediaapp);
        addItem(mediaappLabel, () -> router.putCommand(InstalledApplicationsList.mediaapp(activity) != null
                ? Command.MEDIAAPP : Command.INSTALL_MEDIAAPP));
        addItem(activity.getString(R.string.title_item_all_apps), () -> router.putCommand(Command.ALL_APPLICATIONS));
        addItem(activity.getString(R.string.title_item_network), () -> router.putCommand(Command.NETWORK_SETTINGS));
        addItem(activity.getString(R.string.title_item_time), () -> router.putCommand(Command.TIME_SETTINGS));
        addItem(activity.getString(R.string.title_item_about), () -> router.putCommand(Command.ABOUT));
        // Only in the isSmotreshka build is a sixth item added, so the row has 5 or 6 items.
        if (LauncherApp.isSmotreshka()) {
            addItem(activity.getString(R.string.title_item_choose_app), activity::openDefaultAppChoice);
        }
        // Keeps the old index while it is still valid. For example, index 5 with a row shrunk to 5
        // items becomes min(5, 4) = 4. It also repaints the highlight on the new views.
        select(Math.min(selected, actions.size() - 1));
    }

    private void addItem(String label, Runnable action) {
        TextView item = new TextView(activity);
        item.setText(label);
        item.setTextColor(activity.getResources().getColor(R.color.text));
        item.setTypeface(fontsProvider.getFont(FontsProvider.FontType.BASE));
        // With textSize 30 px: text 22 px after integer division, side padding 7 px, top and
        // bottom 15 px, and side margins 7 px.
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 3 / 4);
        item.setPadding(textSize / 4, textSize / 2, textSize / 4, textSize / 2);
        item.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 gives each item an equal share of the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        params.setMargins(textSize / 4, 0, textSize / 4, 0);
        itemsView.addView(item, params);
        actions.add(action);
    }

    private void select(int index) {
        selected = index;
        // Sets both the selected state and the background of every child, so only the item at
        // index shows as selected.
        for (int i = 0; i < itemsView.getChildCount(); i++) {
            View item = itemsView.getChildAt(i);
            item.setSelected(i == selected);
            item.setBackgroundColor(activity.getResources().getColor(
                    i == selected ? R.color.title_item_selected : R.color.title_item_normal));
        }
    }
}
