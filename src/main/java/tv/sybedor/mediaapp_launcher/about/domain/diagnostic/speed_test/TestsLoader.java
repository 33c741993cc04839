package tv.sybedor.mediaapp_launcher.about.domain.diagnostic.speed_test;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import tv.sybedor.mediaapp_launcher.common.BaseLoader;

/**
 * Loads the list of speed-test files from the update server, and the files themselves, through
 * BaseLoader. The list is a JSON array: [{"name": "1 MB", "url": "http://updates.example/speedtest/1mb.bin"}].
 */
public class TestsLoader {

    private static final String TESTS_URL = "http://updates.example/speedtest/tests.json";

    private final BaseLoader loader;

    public TestsLoader(OkHttpClient client) {
        loader = new BaseLoader(client, null);
    }

    /**
     * @return the list as the server sent it, or null when it could not be loaded
     */
    public String loadList() {
        byte[] data = loader.loadData(TESTS_URL);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * @return the file's bytes, or null when the download failed
     */
    public byte[] loadFile(String url) {
        return loader.loadData(url);
    }

    public static List<Test> parse(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<Test> tests = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            tests.add(new Test(item.getString("name"), item.getString("url")));
        }
        return tests;
    }

    public static class Test {
        public final String name;
        public final String url;

        public Test(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }
}
