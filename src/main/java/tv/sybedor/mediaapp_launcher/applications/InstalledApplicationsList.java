/*
 * Static helpers that list apps through the package manager, look up a single app, and launch one.
 * listAll builds InstalledApplication records from launcher activity queries, optionally enriched
 * with version data from the installed packages. filter removes apps by exact package name. app
 * looks up a single installed package, and launch uses app to check the package before starting
 * its launch intent.
 */
package tv.sybedor.mediaapp_launcher.applications;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

import tv.sybedor.mediaapp_launcher.MediaAppPackage;

public class InstalledApplicationsList {
    /**
     * With showUnlauchable set, the method walks the installed packages and keeps those that have
     * a launcher activity, one entry per package, with the application label and version.
     * Otherwise it creates one entry per launcher activity, labelled with the activity's label and
     * without version data, so a package with two launcher activities appears twice.
     */
    public static List<InstalledApplication> listAll(Context context, boolean showUnlauchable) {
        final List<InstalledApplication> result = new ArrayList<>();
        final PackageManager packageManager = context.getPackageManager();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(mainIntent, 0);

        if (showUnlauchable) {
            final List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
            boolean check;

            for (PackageInfo packageInfo : packageInfoList) {

                // Only packages that have a launcher activity
                check = false;
                // Linear search of the launcher results for each installed package, so the cost
                // grows with packages times activities.
                for (ResolveInfo ri : resolveInfoList) {
                    if (packageInfo.packageName.equals(ri.activityInfo.packageName)) {
                        check = true;
                        break;
                    }
                }
                if (!check) continue;

                InstalledApplication application = new InstalledApplication();

                application.setPackageName(packageInfo.packageName);
                if (packageInfo.applicationInfo != null) {
                    application.setLabel(packageManager.getApplicationLabel(packageInfo.applicationInfo).toString());
                }
                application.setVersionCode(packageInfo.versionCode);
                application.setVersionName(packageInfo.versionName);

                result.add(application);
            }

        } else {
            for (ResolveInfo ri : resolveInfoList) {
                InstalledApplication application = new InstalledApplication();

                application.setPackageName(ri.activityInfo.packageName);
                application.setLabel(ri.loadLabel(packageManager).toString());

                result.add(application);
            }
        }

        return result;

    }

    /**
     * Package names are matched exactly with equals. The source order is kept, and the result is a
     * new list.
     */
    public static List<InstalledApplication> filter(List<InstalledApplication> source, String... excluded) {
        List<InstalledApplication> result = new ArrayList<>();

        boolean filteredPackage;
        for (InstalledApplication application : source) {
            filteredPackage = false;
            for (String ignorePackage : excluded) {
                if (application.packageName().equals(ignorePackage)) {
                    filteredPackage = true;
                    break;
                }
            }
            if(!filteredPackage) {
                result.add(application);
            }
        }
        return result;
    }

    /**
     * Any failure in the lookup, not just a missing package, gives null. The icon here is the
     * package manager's default application icon, not a density-specific resource.
     */
    public static InstalledApplication app(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (Exception ignored) {
            return null;
        }

        InstalledApplication application = new InstalledApplication();
        application.setPackageName(packageInfo.packageName);
        if (packageInfo.applicationInfo != null) {
            application.setLabel(packageManager.getApplicationLabel(packageInfo.applicationInfo).toString());
            application.setIcon(packageManager.getApplicationIcon(packageInfo.applicationInfo));
        }
        application.setVersionCode(packageInfo.versionCode);
        application.setVersionName(packageInfo.versionName);

        return application;
    }

    public static InstalledApplication mediaapp(Context context) {
        String packageName = MediaAppPackage.GetPackageName();
        return app(context, packageName);
    }

    /**
     * Returns false if the package is not installed or has no launch intent; otherwise it starts
     * the activity from the given context.
     */
    public static boolean launch(Context context, String packageName) {
        InstalledApplication application = app(context, packageName);
        if (application == null) return false;

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return false;

        context.startActivity(intent);
        return true;
    }


    /**
     * Asks for the icon resource at low density from the package's own context. If that context or
     * resource is missing, or on API levels below 15, it uses the activity's default icon.
     */
    private static Drawable getAppDrawable(Context context, PackageManager packageManager, ResolveInfo resolveInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Context remoteContext;
            try {
                remoteContext = context.createPackageContext(resolveInfo.activityInfo.packageName, Context.CONTEXT_IGNORE_SECURITY);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return remoteContext.getResources().getDrawableForDensity(resolveInfo.activityInfo.applicationInfo.icon, DisplayMetrics.DENSITY_LOW, null);
                } else {
                    return remoteContext.getResources().getDrawableForDensity(resolveInfo.activityInfo.applicationInfo.icon, DisplayMetrics.DENSITY_LOW);
                }
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                return resolveInfo.activityInfo.loadIcon(packageManager);
            }
        } else {
            return resolveInfo.activityInfo.loadIcon(packageManager);
        }
    }

    /**
     * Same as the ResolveInfo form, but it starts from a PackageInfo and falls back to the
     * application icon instead of the activity icon.
     */
    private static Drawable getAppDrawable(Context context, PackageManager packageManager, PackageInfo packageInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Context remoteContext;
            try {
                remoteContext = context.createPackageContext(packageInfo.applicationInfo.packageName, Context.CONTEXT_IGNORE_SECURITY);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return remoteContext.getResources().getDrawableForDensity(packageInfo.applicationInfo.icon, DisplayMetrics.DENSITY_LOW, null);
                } else {
                    return remoteContext.getResources().getDrawableForDensity(packageInfo.applicationInfo.icon, DisplayMetrics.DENSITY_LOW);
                }
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                return packageManager.getApplicationIcon(packageInfo.applicationInfo);
            }
        } else {
            return packageManager.getApplicationIcon(packageInfo.applicationInfo);
        }
    }


}
