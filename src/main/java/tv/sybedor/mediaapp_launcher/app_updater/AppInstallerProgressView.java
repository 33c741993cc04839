/*
 * Shows an overlay saying an install is in progress, with a second line of text that cycles
 * through four animated strings every 500 ms. show inflates the layout once and reuses it later.
 * prepare then styles both texts and starts the cycle on a Handler bound to the thread that
 * created this object, and hide removes the view and cancels the pending callback. m_isShown turns
 * repeated show or hide calls into no-ops. SetTextResourceId must be called before show, because
 * prepare reads it each time.
 */
package tv.sybedor.mediaapp_launcher.app_updater;

import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.sybedor.mediaapp_launcher.FontsProvider;
import tv.sybedor.mediaapp_launcher.LauncherApp;
import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.common.IFragmentView;
import tv.sybedor.ttktv_launcher.R;

public class AppInstallerProgressView implements IFragmentView {
    private Handler m_periodicUpdateScheduler = new Handler();
    private Runnable m_callback;

    private ViewGroup m_root;
    private View m_mainView;
    private MainActivity m_activity;

    private int m_textResourceId = 0;
    private boolean m_isShown = false;

    public AppInstallerProgressView(MainActivity activity, ViewGroup mainView) {
        m_activity = activity;
        m_root = mainView;
    }

    @Override
    public String getTag() {
        return getClass().getName();
    }

    @Override
    public void show() {
        if (m_isShown) {
            return;
        }

        LayoutInflater inflater = m_activity.getLayoutInflater();

        if (m_mainView == null) {
            // Inflated without a parent because show attaches it to m_root itself. Keeping the
            // view lets later shows reuse it.
            m_mainView = inflater.inflate(R.layout.tv_sybedor_mediaapp_launcher_silent_install, null);
        }

        prepare();

        if (m_root != null) {
            m_root.addView(m_mainView);
        }

        m_isShown = true;
    }

    @Override
    public void hide() {
        if (!m_isShown) {
            return;
        }

        if (m_root != null) {
            m_root.removeView(m_mainView);
        }

        if (m_periodicUpdateScheduler != null) {
            m_periodicUpdateScheduler.removeCallbacks(m_callback);
        }

        m_isShown = false;
    }

    @Override
    public boolean processKeyUp(int keyCode) {
        // Reports every key release as handled while this view is the active fragment view.
        return true;
    }

    public void SetTextResourceId(int textResourceId) {
        m_textResourceId = textResourceId;
    }

    private void prepare() {
        if (m_mainView == null) return;

        LauncherApp application = (LauncherApp) m_activity.getApplicationContext();
        FontsProvider fontsProvider = application.getFontsProvider();
        Typeface baseFont = fontsProvider.getFont(FontsProvider.FontType.BASE);
        int textSize = application.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._15sdp);

        TextView silentInstallTextView = m_mainView.findViewById(R.id.SilentInstallText);
        if (silentInstallTextView != null) {
            silentInstallTextView.setTypeface(baseFont);
            silentInstallTextView.setText(m_textResourceId);
            silentInstallTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // The first text is index 3, and the first tick wraps it to 0, so the order is 3, 0, 1, 2,
        // 3, and so on.
        int initValue = 3;
        final TextView silentInstallTextAnimatedView = m_mainView.findViewById(R.id.SilentInstallTextAnimated);
        if (silentInstallTextAnimatedView != null) {
            silentInstallTextAnimatedView.setTypeface(baseFont);
            silentInstallTextAnimatedView.setText(animatedStringIndexToId(initValue));
            silentInstallTextAnimatedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        if (m_periodicUpdateScheduler != null) {
            // Each show makes a fresh Runnable that replaces m_callback. hide removes this latest
            // one, which is the only one pending, because show returns early while the view is
            // already shown.
            m_callback = new Runnable() {
                int m_animatedStringIndex = initValue;

                @Override
                public void run() {
                    m_animatedStringIndex = (m_animatedStringIndex + 1) % 4;

                    int resourceId = animatedStringIndexToId(m_animatedStringIndex);

                    if (silentInstallTextAnimatedView != null) {
                        silentInstallTextAnimatedView.setText(resourceId);
                    }

                    if (m_periodicUpdateScheduler != null) {
                        // Reposts itself, so the cycle runs until hide removes the callback.
                        m_periodicUpdateScheduler.postDelayed(this, 500);
                    }
                }
            };

            m_periodicUpdateScheduler.postDelayed(m_callback, 500);
        }
    }

    private static int animatedStringIndexToId(int stringIndex) {
        if (stringIndex == 0) return R.string.pm_install_animated_0;
        else if (stringIndex == 1) return R.string.pm_install_animated_1;
        else if (stringIndex == 2) return R.string.pm_install_animated_2;
        else if (stringIndex == 3) return R.string.pm_install_animated_3;
        // Indexes outside 0..3 fall back to the index-1 string; the callback's modulo 4 keeps its
        // own values in range.
        return R.string.pm_install_animated_1;
    }
}
