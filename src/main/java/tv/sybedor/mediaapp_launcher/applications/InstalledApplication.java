/*
 * Mutable holder for one installed package: name, label, version code, version name and icon.
 * Setters fill it, and accessors without a get prefix read it.
 */
package tv.sybedor.mediaapp_launcher.applications;

import android.graphics.drawable.Drawable;

public class InstalledApplication {
    private String packageName;
    /**
     * May be null. DefaultAppData saves a null label as an empty line.
     */
    private String label;
    private int versionCode;
    private String versionName;
    private Drawable icon;

    public String packageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String label() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int versionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String versionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Drawable icon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
