/*
 * Stores the speed-test list and the results as JSON strings in a private preferences file.
 * saveResults writes each result as an object with name and speed, and getResults reads that same
 * shape back, so the two must change together.
 */
package tv.sybedor.mediaapp_launcher.about.domain.diagnostic.speed_test;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last loaded list of test files and the last results in the app's preferences, so the
 * results outlive a restart.
 */
public class TestsCache {

    private static final String PREFERENCES = "speed_tests";
    private static final String KEY_TESTS = "tests";
    private static final String KEY_RESULTS = "results";

    private final SharedPreferences preferences;

    private TestsCache(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static TestsCache create(Context context) {
        // The constructor is private, so every instance comes from create, which fixes the
        // preferences file.
        return new TestsCache(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE));
    }

    public void saveTests(String json) {
        preferences.edit().putString(KEY_TESTS, json).apply();
    }

    public void saveResults(List<SpeedTester.Result> results) {
        JSONArray array = new JSONArray();
        try {
            for (SpeedTester.Result result : results) {
                array.put(new JSONObject().put("name", result.name).put("speed", result.mbps));
            }
        } catch (JSONException ignored) {
            return;
        }
        preferences.edit().putString(KEY_RESULTS, array.toString()).apply();
    }

    public List<SpeedTester.Result> getResults() {
        List<SpeedTester.Result> results = new ArrayList<>();
        try {
            // With nothing stored, the default empty array gives an empty list; a malformed entry
            // stops reading and keeps the results parsed before it.
            JSONArray array = new JSONArray(preferences.getString(KEY_RESULTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                results.add(new SpeedTester.Result(item.getString("name"), item.getDouble("speed")));
            }
        } catch (JSONException ignored) {
        }
        return results;
    }
}
