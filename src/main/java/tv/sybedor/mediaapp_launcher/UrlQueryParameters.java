package tv.sybedor.mediaapp_launcher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's query parameters, appended to every URL the launcher loads so the server can tell
 * the boxes apart. UrlQueryParamHelper fills them at start.
 */
public class UrlQueryParameters {

    private static volatile Map<String, String> parameters = Collections.emptyMap();

    static void setParameters(Map<String, String> deviceParameters) {
        parameters = Collections.unmodifiableMap(new LinkedHashMap<>(deviceParameters));
    }

    public static String addQuery(String url) {
        return addQuery(url, Collections.emptyMap());
    }

    /**
     * Appends the device parameters and then the extra ones, each name and value URL-encoded,
     * after the URL's own query if it has one.
     */
    static String addQuery(String url, Map<String, String> extraParameters) {
        StringBuilder result = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        Map<String, String> all = new LinkedHashMap<>(parameters);
        all.putAll(extraParameters);
        for (Map.Entry<String, String> parameter : all.entrySet()) {
            result.append(separator).append(encode(parameter.getKey())).append('=').append(encode(parameter.getValue()));
            separator = '&';
        }
        return result.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
