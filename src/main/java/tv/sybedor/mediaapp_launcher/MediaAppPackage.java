/*
 * Holds the media app's package name in a static field that can be replaced at runtime.
 */
package tv.sybedor.mediaapp_launcher;

public class MediaAppPackage {
    private static String PACKAGE = "tv.sybedor.ttktv_stb";

    /**
     * Both accessors are synchronized, so readers on other threads see the latest set value.
     */
    public static synchronized void SetPackageName(String newPackageName) {
        PACKAGE = newPackageName;
    }

    public static synchronized String GetPackageName() {
        return PACKAGE;
    }
}
