package tv.sybedor.mediaapp_launcher;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class UrlQueryParameters {
    public static String addQuery(String url) { return url; }
}
