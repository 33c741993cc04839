/*
 * Keeps a size-bounded in-memory cache of app icons keyed by package name. loadIcons fills it in
 * bulk from the launcher activities, and package broadcasts received in onReceive add, replace or
 * drop entries. Each icon comes from the custom icon bundle when it has one for the package, and
 * otherwise from the package's own resources at a chosen density. getIcon returns a cached icon at
 * once; otherwise it loads the icon on the IconLoader thread and hands the result back through the
 * handler made in the constructor, which caches it and passes it to the listener. registerReceiver
 * and unregisterReceiver must be called in pairs on the same context.
 */
package tv.sybedor.mediaapp_launcher.applications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApplicationIconStore extends BroadcastReceiver {
    public static final String ABOUT_ITEM = "tv.sybedor.ttktv_launcher.about_item";

    private final CustomIconsBundle customIconsBundle;
    /**
     * Cache budget and entry sizes are both counted in kilobytes, so the LruCache evicts least
     * recently used icons once their estimated bitmap sizes exceed one eighth of the heap.
     */
    private final LruCache<String, Drawable> icons;
    private final PackageManager packageManager;
    private final Context context;
    /**
     * Created with no looper argument, so it is bound to the thread that builds this object; that
     * thread must already have a Looper, usually the main thread.
     */
    private final Handler handler;
    private final IconLoader iconLoader;

    public ApplicationIconStore(Context context) {
        // One eighth of the maximum heap, in kilobytes: a 256 MB heap gives 262144 / 8 = 32768 KB.
        // For scale, a 192x192 icon counts 192 * 192 * 4 / 1024 = 144 KB, so about 227 such icons
        // fit.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
        icons = new LruCache<String, Drawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, Drawable drawable) {
                // kilobytes of the icon as a 32-bit bitmap, at least one
                return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4 / 1024);
            }
        };

        this.context = context;
        packageManager = context.getPackageManager();
        handler = new Handler();
        // The loader thread is started here and is never stopped by this class.
        iconLoader = new IconLoader("icon_loader");
        iconLoader.start();

        customIconsBundle = new CustomIconsBundle(context);
    }


    public void registerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addDataScheme("package");
        // The "package" data scheme is required, because package broadcasts carry a package: URI
        // and a filter without that scheme would not match them.
        context.registerReceiver(this, intentFilter);
    }

    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        final String action = intent.getAction();
        final String data = intent.getDataString();
        // Stays empty when the intent has no data; addIcon and removeIcon then fall back to
        // comparing the cache with the launcher list, and updateIcon does nothing.
        String packageName = "";
        if (data != null) {
            // A data string such as "package:com.example.app" becomes "com.example.app".
            packageName = data.replace("package:", "").trim();
        }

        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                addIcon(packageName);
                break;

            case Intent.ACTION_PACKAGE_REMOVED:
                removeIcon(packageName);
                break;

            case Intent.ACTION_PACKAGE_CHANGED:
            case Intent.ACTION_PACKAGE_REPLACED:
                updateIcon(packageName);
                break;
        }
    }


    /**
     * Runs synchronously on the calling thread and issues one package query per launcher package.
     * A package with several launcher activities is stored once per activity, and the last put
     * wins. The ABOUT_ITEM entry uses the icon of the fixed package below, with no density
     * argument.
     */
    public void loadIcons() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        Drawable drawable;
        String packageName;
        for (ResolveInfo ri : packageManager.queryIntentActivities(mainIntent, 0)) {
            packageName = ri.activityInfo.packageName;
            if (customIconsBundle.hasIcon(packageName)) {
                drawable = customIconsBundle.getIcon(packageName);
            } else {
                drawable = getAppDrawable(packageName);
            }
            icons.put(packageName, drawable);
        }
        String aboutPackage = "tv.sybedor.ttktv_launcher";
        drawable = getAppDrawable(aboutPackage);
        icons.put(ABOUT_ITEM, drawable);
    }

    /**
     * Returns at once when the icon is cached. Otherwise the icon is loaded on the loader thread
     * at low density, and the listener is called later on the handler's thread, even when the
     * result is null. Two requests for the same uncached package both load it.
     */
    public void getIcon(final ViewHolder holder, final int position, final String packageName) {

        if (packageName == null) {
            holder.icon.setIcon(null);
            return;
        }

        Drawable drawable = icons.get(packageName);
        if (drawable != null) {
            holder.icon.setIcon(drawable);
            return;
        }

        final IconLoaderListener listener = new IconLoaderListener(holder, position);

        // Load the icon on the loader thread, then deliver it on the main thread
        Runnable runnable = () -> {
            final Drawable loaded = customIconsBundle.hasIcon(packageName) ? customIconsBundle.getIcon(packageName) : getAppDrawable(packageName, DisplayMetrics.DENSITY_LOW);

            // Delivery also goes to the front of the handler's queue, so a loaded icon is shown
            // before other pending work on that thread.
            handler.postAtFrontOfQueue(() -> {
                // LruCache rejects null values, so a package that could not be loaded is reported
                // to the listener but not cached.
                if (loaded != null) {
                    icons.put(packageName, loaded);
                }
                listener.showIcon(loaded);
            });
        };
        // IconLoader.post queues each task at the front, so the most recent request runs before
        // earlier ones that are still waiting.
        iconLoader.post(runnable);
    }

    /**
     * Returns null when the package is not installed. The density depends on the API level:
     * XXXHIGH from 18, XXHIGH from 16, XHIGH from 15. Below 15 it returns the package manager's
     * default icon.
     */
    private Drawable getAppDrawable(final String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
            return null;
        }

        if (packageInfo == null) return null;

        int density = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            density = DisplayMetrics.DENSITY_XXXHIGH;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            density = DisplayMetrics.DENSITY_XXHIGH;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            density = DisplayMetrics.DENSITY_XHIGH;
        } else {
            return packageManager.getApplicationIcon(packageInfo.applicationInfo);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Context remoteContext;
            try {
                remoteContext = context.createPackageContext(packageInfo.applicationInfo.packageName, Context.CONTEXT_IGNORE_SECURITY);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The null theme argument selects the three-argument overload available from
                    // Lollipop; the drawable is resolved from the other package's resources for
                    // the requested density bucket.
                    return remoteContext.getResources().getDrawableForDensity(packageInfo.applicationInfo.icon, density, null);
                } else {
                    return remoteContext.getResources().getDrawableForDensity(packageInfo.applicationInfo.icon, density);
                }
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                // If the other package's context or its icon resource cannot be resolved, the
                // default application icon is used instead.
                return packageManager.getApplicationIcon(packageInfo.applicationInfo);
            }
        } else {
            return packageManager.getApplicationIcon(packageInfo.applicationInfo);
        }
    }

    /**
     * Same as the one-argument form, but the caller picks the density; getIcon passes DENSITY_LOW.
     */
    private Drawable getAppDrawable(final String packageName, final int density) {
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
            return null;
        }

        if (packageInfo == null) return null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Context remoteContext;
            try {
                remoteContext = context.createPackageContext(packageInfo.applicationInfo.packageName, Context.CONTEXT_IGNORE_SECURITY);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return remoteContext.getResources().getDrawableForDensity(packageInfo.applicationInfo.icon, density, null);
                } else {
                    return remoteContext.getResources().getDrawableForDensity(packageInfo.applicationInfo.icon, density);
                }
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                return packageManager.getApplicationIcon(packageInfo.applicationInfo);
            }
        } else {
            return packageManager.getApplicationIcon(packageInfo.applicationInfo);
        }
    }

    private Drawable getDefaultAppDrawable(final String packageName) {
        try {
            return packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException ignored) {
            return null;
        }
    }


    /**
     * A named package is cached only if its icon loads. Otherwise the method caches the first
     * launcher package, in query order, that has no entry yet: with A and B cached and the
     * launcher list A, B, C, it adds C.
     */
    private void addIcon(String packageName) {
        if (packageName != null && !packageName.isEmpty()) {
            Drawable drawable = customIconsBundle.hasIcon(packageName) ? customIconsBundle.getIcon(packageName) : getAppDrawable(packageName);
            if (drawable != null) {
                icons.put(packageName, drawable);
                return;
            }
        }

        // Fall back to the first launchable package that has no cached icon yet
        List<String> packageList = getPackageList();
        if (packageList.isEmpty()) {
            return;
        }

        String addName = null;
        // A snapshot copy is scanned, so the cache itself is not iterated while the loop runs.
        Map<String, Drawable> map = icons.snapshot();
        for (String name : packageList) {
            if (!map.containsKey(name)) {
                addName = name;
                break;
            }
        }

        if (addName != null) {
            Drawable drawable = customIconsBundle.hasIcon(addName) ? customIconsBundle.getIcon(addName) : getAppDrawable(addName);
            icons.put(addName, drawable);
        }
    }

    /**
     * A null icon leaves the existing entry in place, so a failed reload keeps the old icon.
     */
    private void updateIcon(String packageName) {
        if (packageName != null && !packageName.isEmpty()) {
            // Skips the update when the launcher query returns nothing at all.
            if (getPackageList().isEmpty()) {
                return;
            }

            Drawable drawable = null;
            if (customIconsBundle.hasIcon(packageName)) {
                drawable = customIconsBundle.getIcon(packageName);
            } else {
                drawable = getAppDrawable(packageName);
            }
            if(drawable == null) {
                return;
            }
            icons.put(packageName, drawable);
        }
    }

    /**
     * With a package name, that entry is removed. Without one, the first cached key that is no
     * longer a launcher package is removed.
     */
    private void removeIcon(String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            // Drop the first cached package that is no longer launchable
            List<String> packageList = getPackageList();
            if (packageList.isEmpty()) {
                return;
            }

            String removeName = null;
            // LruCache snapshots keep access order with the least recently used entry first, so
            // the oldest stale key is the one removed.
            Map<String, Drawable> map = icons.snapshot();
            for (String name : map.keySet()) {
                if (!packageList.contains(name)) {
                    removeName = name;
                    break;
                }
            }
            if (removeName != null) {
                icons.remove(removeName);
            }
        } else {
            icons.remove(packageName);
        }
    }


    /**
     * One entry per launcher activity, so a package with two launcher activities appears twice.
     */
    private List<String> getPackageList() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(mainIntent, 0);

        List<String> packageNames = new ArrayList<>();
        for (ResolveInfo ri : resolveInfoList) {
            packageNames.add(ri.activityInfo.packageName);
        }

        return packageNames;
    }


    /**
     * Background thread that runs the icon loads. Its handler is created on the loader thread once
     * the looper is ready, or lazily by the first post.
     */
    private class IconLoader extends HandlerThread {
        private Handler handler;

        public IconLoader(String name) {
            super(name);
        }

        @Override
        protected void onLooperPrepared() {
            this.handler = new Handler(getLooper());
        }

        public void post(Runnable runnable) {
            // getLooper waits until the thread has prepared its looper
            if (handler == null) handler = new Handler(getLooper());
            handler.postAtFrontOfQueue(runnable);
        }
    }
}
