/*
 * Swaps selected string lookups for alternative texts that name the current default app.
 * SetActivity must be called before SetResources, which builds a DefaultAppResources from the
 * activity's assets, display metrics and configuration. GetResources returns null before
 * SetResources and after ResetResources. The nested class's getString looks up a companion string
 * named after the requested resource plus "_default_app", fills it with the activity's default-app
 * label, and falls back to the normal string when no usable companion exists.
 */
package tv.sybedor.mediaapp_launcher;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;

public class DefaultAppResourcesCreator {
    private MainActivity m_activity;
    private DefaultAppResources m_defaultAppResources;

    public void SetActivity(MainActivity activity) {
        m_activity = activity;
    }

    public void SetResources() {
        m_defaultAppResources = new DefaultAppResources(m_activity.getAssets(),
                                                        m_activity.getResources().getDisplayMetrics(),
                                                        m_activity.getResources().getConfiguration(),
                                                        m_activity);
    }

    public void ResetResources() {
        m_defaultAppResources = null;
    }

    public DefaultAppResources GetResources() {
        return m_defaultAppResources;
    }

    static class DefaultAppResources extends android.content.res.Resources {
        private MainActivity m_activity;
        private static final String STRING_RESOURCE_POSTFIX = "_default_app";

        public DefaultAppResources(AssetManager assets, DisplayMetrics metrics, Configuration config, MainActivity activity) {
            super(assets, metrics, config);
            m_activity = activity;
        }

        @Override
        public String getString(int res) throws NotFoundException {
            // The entry name comes from the activity's own resources. For example, a resource
            // named "title" makes the lookup try "title_default_app".
            String name = m_activity.getResources().getResourceEntryName(res);
            String existingRes = getStringResourceByName(name + STRING_RESOURCE_POSTFIX);
            // An empty result means "no companion", so the ordinary string for the original id is
            // returned.
            return TextUtils.isEmpty(existingRes)? super.getString(res) : existingRes;
        }

            private String getStringResourceByName(String aString) {
                if (aString.isEmpty())
                    return "";
                try {
                    String packageName = m_activity.getPackageName();
                    // getIdentifier returns 0 when no string of that name exists in the app
                    // package.
                    int resId = m_activity.getResources().getIdentifier(aString, "string", packageName);
                    if (resId == 0)
                        return "";
                    String res = super.getString(resId);
                    if (res.isEmpty())
                        return "";
                    // The companion acts as a format template. For example, "Open %s" with the
                    // label "Player" gives "Open Player"; a template without specifiers comes back
                    // unchanged.
                    return String.format(res, m_activity.getDefaultAppUpdater().GetLabel());
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }
    }
}
