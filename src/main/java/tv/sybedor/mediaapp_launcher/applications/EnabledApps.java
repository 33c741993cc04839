/*
 * Holds the package names of enabled apps and narrows an app list to those packages. An empty set
 * of names means no restriction: filter then returns its input unchanged. The set is read from a
 * JSON array of strings, and a missing or unreadable file gives the empty set.
 */
package tv.sybedor.mediaapp_launcher.applications;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EnabledApps {
    private List<String> enabledApps;

    public EnabledApps() {
        enabledApps = new ArrayList<>();
    }

    /**
     * Builds the set from every app with a package name, skipping duplicates and keeping
     * first-seen order.
     */
    public EnabledApps(List<InstalledApplication> allApps) {
        enabledApps = new ArrayList<>();
        for (InstalledApplication application : allApps) {
            String packageName = application.packageName();
            if (packageName == null) continue;
            if (enabledApps.contains(packageName)) continue;
            enabledApps.add(packageName);
        }
    }

    /**
     * A missing file, or an IO or JSON error, gives an empty instance, so every app counts as
     * enabled.
     */
    public static EnabledApps createFromFile(File file) {
        if (file == null || !file.exists()) {
            return new EnabledApps();
        }

        try {
            FileReader fileReader = new FileReader(file);
            try {
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                try {
                    StringBuilder contentBuilder = new StringBuilder();
                    String nextLine;
                    while ((nextLine = bufferedReader.readLine()) != null) {
                        contentBuilder.append(nextLine);
                    }
                    String jsonString = contentBuilder.toString();
                    return createFromJson(jsonString);

                } finally {
                    bufferedReader.close();
                }
            } finally {
                fileReader.close();
            }
        } catch (IOException | JSONException e) {
            return new EnabledApps();
        }
    }

    /**
     * A top-level value that is not a JSON array throws. Duplicates are kept as they appear.
     */
    public static EnabledApps createFromJson(String jsonString) throws JSONException {
        EnabledApps enabledApps = new EnabledApps();

        JSONArray jsonArray = new JSONArray(jsonString);
        for (int i = 0; i < jsonArray.length(); i++) {
            String packageName = jsonArray.getString(i);
            enabledApps.enabledApps.add(packageName);
        }

        return enabledApps;
    }


    /**
     * For example, with enabled [A] and source [A, B], the result is [A]. When no names are
     * enabled, the same source list object is returned rather than a copy, so changes to the
     * result change the caller's list.
     */
    public List<InstalledApplication> filter(List<InstalledApplication> source) {
        List<InstalledApplication> dest = new ArrayList<>();
        if (source == null || source.isEmpty()) return dest;
        if (enabledApps.isEmpty()) return source;

        for (InstalledApplication application : source) {
            String packageName = application.packageName();
            if (packageName == null) continue;
            if (enabledApps.contains(packageName)) {
                dest.add(application);
            }
        }

        return dest;
    }


    @Override
    public String toString() {
        return enabledApps.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EnabledApps that = (EnabledApps) o;

        // Compared as ordered lists, so the same names in a different order are not equal.
        return enabledApps.equals(that.enabledApps);

    }

    @Override
    public int hashCode() {
        return enabledApps.hashCode();
    }
}
