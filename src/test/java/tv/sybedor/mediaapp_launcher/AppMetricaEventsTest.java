/*
 * Registers one fake package with a launcher activity in Robolectric's package manager, starts
 * MainActivity, and then reads the log under the AppMetrica tag. It expects a ProfileAttributes
 * event and the package listed with its version code.
 */
package tv.sybedor.mediaapp_launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AppMetricaEventsTest {

    @Test
    public void startReportsProfileAndInstalledApps() throws Exception {
        // versionCode 7 is what the second assertion looks for as com.example.tv=7.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.tv";
        info.versionCode = 7;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(info.packageName, "com.example.tv.Main");
        // The activity gets a MAIN/LAUNCHER intent filter, so a query for launcher activities
        // finds this package.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);

        // setup() runs the activity through create, start and resume, so the expected logging must
        // happen during start-up.
        Robolectric.buildActivity(MainActivity.class).setup();

        // The whole log is also the failure message, so a failed assertion shows what was logged.
        String log = ShadowLog.getLogsForTag("AppMetrica").toString();
        assertTrue(log, log.contains("event ProfileAttributes"));
        assertTrue(log, log.contains("com.example.tv=7"));
    }
}
