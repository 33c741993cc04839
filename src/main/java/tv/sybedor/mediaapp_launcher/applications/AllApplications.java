/*
 * Inflates the layout once and rebuilds the cells on each show, keeping the selected index across
 * shows. The cells list holds the grid's children in order, so one index addresses both apps and
 * cells, plus one extra index for the about item. Each cell asks the icon store for its icon
 * through a ViewHolder that carries the cell's position.
 */
package tv.sybedor.mediaapp_launcher.applications;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.sybedor.mediaapp_launcher.FontsProvider;
import tv.sybedor.mediaapp_launcher.LauncherApp;
import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.common.Command;
import tv.sybedor.mediaapp_launcher.common.IFragmentView;
import tv.sybedor.ttktv_launcher.R;

/**
 * A grid of the launchable apps, without the media app and the launcher, in the order of the app
 * filter, and the about item at the end. The keys move the selected cell, OK opens it, BACK closes.
 */
public class AllApplications implements IFragmentView {
    private final MainActivity activity;
    private final String mediaAppPackage;
    private final ViewGroup root;

    private final List<View> cells = new ArrayList<>();
    private List<InstalledApplication> apps = new ArrayList<>();
    private View mainView;
    private GridLayout grid;
    private int selected = 0;
    private boolean isShown = false;

    public AllApplications(MainActivity activity, String mediaAppPackage, ViewGroup root) {
        this.activity = activity;
        this.mediaAppPackage = mediaAppPackage;
        this.root = root;
    }

    @Override
    public void show() {
        // A second show would add mainView to root again, and ViewGroup.addView rejects a view
        // that already has a parent.
        if (isShown) {
            return;
        }

        if (mainView == null) {
            mainView = activity.getLayoutInflater().inflate(R.layout.tv_sybedor_mediaapp_launcher_all_applications, root, false);
            // the keys are handled in processKeyUp, the scroll view must not take them
            mainView.setFocusable(false);
            grid = mainView.findViewById(R.id.AllApplicationsGrid);
        }
        // Refilling on every show picks up apps installed, removed or filtered out since the
        // previous show.
        fill();
        root.addView(mainView);
        isShown = true;
    }

    @Override
    public void hide() {
        if (!isShown) {
            return;
        }

        root.removeView(mainView);
        isShown = false;
    }

    @Override
    public boolean processKeyUp(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // LEFT and RIGHT step through the flat list, so LEFT from cell 4 with 4 columns
                // lands on 3, the end of the row above.
                select(selected - 1);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                select(selected + 1);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Up and down move a whole row. With 4 columns and cell 6 selected, UP goes to 2
                // and DOWN to 10. select ignores targets outside the list, so the first and last
                // rows keep their selection.
                select(selected - grid.getColumnCount());
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                select(selected + grid.getColumnCount());
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                open();
                break;
            case KeyEvent.KEYCODE_BACK:
                ((LauncherApp) activity.getApplicationContext()).getRouter().putCommand(Command.BACK);
                break;
            // Unhandled keys return false, so the caller can pass them on.
            default:
                return false;
        }
        return true;
    }

    @Override
    public String getTag() {
        return getClass().getName();
    }

    private void fill() {
        LauncherApp app = (LauncherApp) activity.getApplicationContext();
        List<InstalledApplication> launchable = InstalledApplicationsList.filter(
                InstalledApplicationsList.listAll(activity, true), mediaAppPackage, activity.getPackageName());
        // The media app and this launcher are removed first, then the app filter decides which of
        // the rest appear and in what order.
        apps = app.getAppFilterController().getAppFilter().filter(launchable);

        LayoutInflater inflater = activity.getLayoutInflater();
        Typeface baseFont = app.getFontsProvider().getFont(FontsProvider.FontType.BASE);
        grid.removeAllViews();
        cells.clear();
        // the last cell is the about item
        for (int position = 0; position <= apps.size(); position++) {
            // Cells are inflated with the grid as parent only for layout params. They are attached
            // by addView below.
            View cell = inflater.inflate(R.layout.tv_sybedor_mediaapp_launcher_app_item, grid, false);
            TextView label = cell.findViewById(R.id.AppLabel);
            ImageView icon = cell.findViewById(R.id.AppIcon);
            label.setTypeface(baseFont);

            ViewHolder holder = new ViewHolder();
            // The holder keeps the position, so IconLoaderListener can drop an icon that arrives
            // after the holder shows another position.
            holder.icon = icon::setImageDrawable;
            holder.position = position;

            if (position < apps.size()) {
                label.setText(apps.get(position).label());
                app.getIconStore().getIcon(holder, position, apps.get(position).packageName());
            } else {
                label.setText(R.string.apps_about);
                app.getIconStore().getIcon(holder, position, ApplicationIconStore.ABOUT_ITEM);
            }
            grid.addView(cell);
            cells.add(cell);
        }

        // Clamps a selection kept from a previous show to the new last cell. For example, selected
        // 12 with 8 apps becomes 8, the about item. cells is never empty here, because the about
        // cell is always added.
        selected = Math.min(selected, cells.size() - 1);
        cells.get(selected).setSelected(true);
    }

    private void select(int position) {
        if (position < 0 || position >= cells.size()) {
            return;
        }

        // The old cell is deselected before moving, so only one cell is marked selected.
        cells.get(selected).setSelected(false);
        selected = position;
        View cell = cells.get(selected);
        cell.setSelected(true);
        // Asks the scrolling parents to bring the whole cell into view.
        cell.requestRectangleOnScreen(new Rect(0, 0, cell.getWidth(), cell.getHeight()));
    }

    private void open() {
        // Index apps.size() is the about cell added after the apps.
        if (selected == apps.size()) {
            ((LauncherApp) activity.getApplicationContext()).getRouter().putCommand(Command.ABOUT);
        } else {
            InstalledApplicationsList.launch(activity, apps.get(selected).packageName());
        }
    }
}
