/*
 * Holds an immutable description of a services update (a path, an integer version, an MD5 string
 * and a forced flag) and converts it to and from JSON text and files. Reading goes from
 * createFromFile(String) to createFromFile(File), which loads the text and passes it to
 * createFromJson, which fills the Builder; writing goes from saveToFile through toJsonString.
 * Errors are swallowed: a failed parse yields default values, a failed read yields null, and a
 * failed write gives no signal.
 */
package tv.sybedor.mediaapp_launcher.googleserv_updater;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GSUpdateInfo {

    /**
     * Null or empty paths return null without touching the file system; any other path is handed
     * to the File overload.
     */
    public static GSUpdateInfo createFromFile(String pathToFile) {
        if(pathToFile == null || pathToFile.isEmpty()) return null;
        return createFromFile(new File(pathToFile));
    }

    /**
     * Returns null for a null file or when opening or reading throws IOException; a readable file
     * with bad JSON still gives a non-null object with default values, because createFromJson
     * never returns null.
     */
    public static GSUpdateInfo createFromFile(File file) {
        if(file == null) return null;
        GSUpdateInfo info = null;
        try {
            FileReader fileReader = new FileReader(file);
            try {
                BufferedReader reader = new BufferedReader(fileReader);
                try {
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    // readLine drops line terminators, so lines are joined with nothing between
                    // them; JSON split across lines still parses unless a string value spans a
                    // break.
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    info = createFromJson(stringBuilder.toString());
                } finally {
                    try { reader.close(); } catch (Throwable ignore) {}
                }
            } finally {
                try { fileReader.close(); } catch (Throwable ignore) {}
            }
        } catch (IOException ignore) {}
        return info;
    }

    /**
     * Always returns an object, and all four keys must be present with the right types. If parsing
     * or any get call throws, the result is empty path, version -1, empty MD5 and forced false,
     * never a mix of read and default values. For example,
     * {"path_to_new_services":"a","new_services_version":3,"md5":"x"} lacks forced, so getBoolean
     * throws and the already read "a" and 3 are reset.
     */
    public static GSUpdateInfo createFromJson(String jsonStr) {
        String path = "";
        int version = -1;
        String md5 = "";
        boolean forced = false;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            path = jsonObj.getString(JSON_PATH_TO_NEW_SERVICES);
            version = jsonObj.getInt(JSON_NEW_SERVICES_VERSION);
            md5 = jsonObj.getString(JSON_MD5);
            forced = jsonObj.getBoolean(JSON_FORCED);
        } catch (JSONException | NullPointerException ignore) {
            path = "";
            version = -1;
            md5 = "";
        }
        return new GSUpdateInfo.Builder()
                .pathToNewServices(path)
                .newServicesVersion(version)
                .md5(md5)
                .forced(forced)
                .build();
    }

    /**
     * Uses the same keys createFromJson reads, so the output can be read back; a JSONException
     * yields an empty string instead of JSON.
     */
    public String toJsonString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(JSON_PATH_TO_NEW_SERVICES, pathToNewServices);
            jsonObj.put(JSON_NEW_SERVICES_VERSION, newServicesVersion);
            jsonObj.put(JSON_MD5, md5);
            jsonObj.put(JSON_FORCED, forced);
        } catch (JSONException e) {
            return "";
        }
        return jsonObj.toString();
    }

    /**
     * Creates or overwrites the file with the JSON text in the platform default charset; write
     * errors are dropped.
     */
    public void saveToFile(String pathToFile) {
        if(pathToFile == null || pathToFile.isEmpty()) return;
        String str = toJsonString();
        File file = new File(pathToFile);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                byte[] bytes = str.getBytes();
                fos.write(bytes, 0, bytes.length);
            } finally {
                try { fos.close(); } catch (Throwable ignore) {}
            }
        } catch (IOException ignore) {}
    }

    public String getPathToNewServices() {
        return pathToNewServices;
    }

    public int getNewServicesVersion() {
        return newServicesVersion;
    }

    public String getMd5() {
        return md5;
    }

    public boolean isForced() {
        return forced;
    }

    // json profile parameters
    private static final String JSON_PATH_TO_NEW_SERVICES = "path_to_new_services";
    private static final String JSON_NEW_SERVICES_VERSION = "new_services_version";
    private static final String JSON_MD5 = "md5";
    private static final String JSON_FORCED = "forced";

    private final String pathToNewServices;
    private final int newServicesVersion;
    private final String md5;
    private final boolean forced;

    private GSUpdateInfo(Builder builder) {
        pathToNewServices = builder.pathToNewServices;
        newServicesVersion = builder.newServicesVersion;
        md5 = builder.md5;
        forced = builder.forced;
    }

    /**
     * Compares all four fields; path and MD5 are dereferenced directly, so both must be non-null,
     * which objects from createFromJson always satisfy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GSUpdateInfo that = (GSUpdateInfo) o;

        if (newServicesVersion != that.newServicesVersion) return false;
        if (forced != that.forced) return false;
        if (!pathToNewServices.equals(that.pathToNewServices)) return false;
        return md5.equals(that.md5);
    }

    /**
     * Hashes the same four fields as equals with the multiply-by-31 scheme, so equal objects get
     * equal hashes; it needs the same non-null path and MD5.
     */
    @Override
    public int hashCode() {
        int result = pathToNewServices.hashCode();
        result = 31 * result + newServicesVersion;
        result = 31 * result + md5.hashCode();
        result = 31 * result + (forced ? 1 : 0);
        return result;
    }

    /**
     * Fields never set stay at Java defaults: null strings, version 0 and forced false.
     */
    public static final class Builder {
        private String pathToNewServices;
        private int newServicesVersion;
        private String md5;
        private boolean forced;

        public Builder pathToNewServices(String val) {
            pathToNewServices = val;
            return this;
        }

        public Builder newServicesVersion(int val) {
            newServicesVersion = val;
            return this;
        }

        public Builder md5(String val) {
            md5 = val;
            return this;
        }

        public Builder forced(boolean val) {
            forced = val;
            return this;
        }

        public GSUpdateInfo build() {
            return new GSUpdateInfo(this);
        }
    }

}
