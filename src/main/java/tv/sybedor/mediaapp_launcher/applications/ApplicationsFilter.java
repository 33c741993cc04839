/*
 * Sorts and limits a list of installed apps according to a JSON configuration of a white list, a
 * black list and a show_other flag. White-listed apps come first; the rest follow unless
 * show_other is false, and black-listed apps are dropped from that second group. When the file
 * cannot be read or parsed, the default filter is returned: empty lists with showOther true, which
 * passes every app with a package name through in source order.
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
import org.json.JSONObject;

public class ApplicationsFilter {
    private static final String WHITE_LIST_KEY = "white_list";
    private static final String BLACK_LIST_KEY = "black_list";
    private static final String SHOW_OTHER_KEY = "show_other";

    private final List<String> whiteList;
    private final List<String> blackList;
    private boolean showOther;

    /**
     * Lines are joined with no separator, which is harmless for JSON because a newline is only
     * whitespace there. Any IO, JSON or null-pointer failure gives the default filter instead of
     * an exception.
     */
    public static ApplicationsFilter createFromFile(File file) {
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
        } catch (IOException | JSONException | NullPointerException e) {
            return new ApplicationsFilter();
        }
    }

    /**
     * All three keys are required: a missing key or a value of the wrong type throws
     * JSONException, and any partly filled result is discarded.
     */
    public static ApplicationsFilter createFromJson(String jsonString) throws JSONException {
        ApplicationsFilter applicationsFilter = new ApplicationsFilter();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            JSONArray whiteList = jsonObject.getJSONArray(WHITE_LIST_KEY);
            if (whiteList != null) {
                for (int i = 0; i < whiteList.length(); i++) {
                    String packageName = whiteList.getString(i);
                    applicationsFilter.whiteList.add(packageName);
                }
            }

            JSONArray blackList = jsonObject.getJSONArray(BLACK_LIST_KEY);
            if (blackList != null) {
                for (int i = 0; i < blackList.length(); i++) {
                    String packageName = blackList.getString(i);
                    applicationsFilter.blackList.add(packageName);
                }
            }

            boolean showOther = jsonObject.getBoolean(SHOW_OTHER_KEY);
            applicationsFilter.showOther = showOther;

        } catch (JSONException | NullPointerException e) {
            throw new JSONException("json error");
        }

        return applicationsFilter;
    }


    public ApplicationsFilter() {
        whiteList = new ArrayList<>();
        blackList = new ArrayList<>();
        showOther = true;
    }


    /**
     * Returns a new list. For example, with white list [B], black list [C] and source [A, B, C],
     * the result is [B, A], or just [B] when showOther is false. White-listed apps keep their
     * source order, not the white list's order, and apps without a package name are always
     * skipped.
     */
    public List<InstalledApplication> filter(List<InstalledApplication> source) {
        List<InstalledApplication> dest = new ArrayList<>();
        if (source == null) return dest;

        for (InstalledApplication application : source) {
            final String packageName = application.packageName();
            if (packageName == null) continue;
            if (whiteList.contains(packageName)) {
                dest.add(application);
            }
        }

        if (!showOther) return dest;

        for (InstalledApplication application : source) {
            final String packageName = application.packageName();
            if (packageName == null) continue;
            if (whiteList.contains(packageName)) continue;
            if (blackList.contains(packageName)) continue;
            dest.add(application);
        }

        return dest;
    }


    /**
     * Returns the live list, so changes through it change how this filter behaves.
     */
    public List<String> getWhiteList() {
        return whiteList;
    }

    public List<String> getBlackList() {
        return blackList;
    }

    public boolean showOther() {
        return showOther;
    }

    public void setShowOther(boolean showOther) {
        this.showOther = showOther;
    }

    /**
     * Ignores showOther, so a filter with both lists empty counts as empty even when showOther is
     * false.
     */
    public boolean isEmpty() {
        return blackList.isEmpty() && whiteList.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ApplicationsFilter that = (ApplicationsFilter) o;

        if (showOther != that.showOther) return false;
        // List equality depends on order, so the same package names in a different order are not
        // equal.
        if (!whiteList.equals(that.whiteList)) return false;
        return blackList.equals(that.blackList);

    }

    @Override
    public int hashCode() {
        int result = whiteList.hashCode();
        result = 31 * result + blackList.hashCode();
        result = 31 * result + (showOther ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ApplicationsFilter{" +
                "whiteList=" + whiteList +
                ", blackList=" + blackList +
                ", showOther=" + showOther +
                '}';
    }
}
