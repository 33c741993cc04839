/*
 * Holds an update description: version, file name, MD5, method, a forced flag and two MAC filter
 * file names. createFromFile reads it from a JSON file, saveToFile writes it with the same seven
 * keys, and deleteSavedData removes the file. Any read or parse failure yields the constructor's
 * defaults, which isValid rejects, so callers test isValid instead of catching errors.
 */
package tv.sybedor.mediaapp_launcher.firmware_updater.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareInfo {
    /**
     * Keys of the JSON form. createFromJson requires all seven and toJsonString writes all seven.
     */
    private static final String JSON_FIRMWARE_VERSION = "firmware_version";
    private static final String JSON_FIRMWARE_FILE = "firmware_file";
    private static final String JSON_FIRMWARE_FILE_MD5 = "firmware_file_md5";
    private static final String JSON_METHOD = "method";
    private static final String JSON_FORCED = "forced";
    private static final String JSON_ETH_MAC_FILTER_FILE = "eth_mac_filter_file";
    private static final String JSON_WIFI_MAC_FILTER_FILE = "wifi_mac_filter_file";

    /**
     * -1 means unknown, and isValid needs a positive value.
     */
    private int firmwareVersion;
    private String firmwareFile;
    private String firmwareMd5;
    private String method;
    private boolean forced;
    private String ethMacFilterFile;
    private String wifiMacFilterFile;

    /**
     * Returns a default, invalid instance for a null or empty path, a missing file or a read
     * error. Lines are joined without separators before parsing.
     */
    public static FirmwareInfo createFromFile(String sourceFilePath) {
        FirmwareInfo fw = new FirmwareInfo();

        if (sourceFilePath == null || sourceFilePath.isEmpty()) {
            return fw;
        }

        File firmwareInfoFile = new File(sourceFilePath);
        if (!firmwareInfoFile.exists()) {
            return fw;
        }

        try (FileReader reader = new FileReader(firmwareInfoFile)) {
            try (BufferedReader br = new BufferedReader(reader)) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                // Parsing starts only after the whole file is read, so an I/O error midway keeps
                // the default instance.
                fw = createFromJson(sb.toString());
            }
        } catch (IOException ignored) { }

        return fw;
    }

    /**
     * Each get call throws JSONException when its key is absent or its value cannot be converted.
     * So one missing key, including either MAC filter entry, makes the whole result invalid.
     */
    private static FirmwareInfo createFromJson(String jsonStr) {
        FirmwareInfo fw = new FirmwareInfo();

        int firmwareVersion = -1;
        String firmwareFile = "";
        String firmwareMd5 = "";
        String method = "";
        boolean forced = false;
        String ethMacFilterFile = "";
        String wifiMacFilterFile = "";
        try {
            JSONObject json = new JSONObject(jsonStr);
            firmwareVersion = json.getInt(JSON_FIRMWARE_VERSION);
            firmwareFile = json.getString(JSON_FIRMWARE_FILE);
            firmwareMd5 = json.getString(JSON_FIRMWARE_FILE_MD5);
            method = json.getString(JSON_METHOD);
            forced = json.getBoolean(JSON_FORCED);
            ethMacFilterFile = json.getString(JSON_ETH_MAC_FILTER_FILE);
            wifiMacFilterFile = json.getString(JSON_WIFI_MAC_FILTER_FILE);
        } catch (JSONException | NullPointerException e) {
            // on any parse error fall back to defaults for all fields
            firmwareVersion = -1;
            firmwareFile = "";
            firmwareMd5 = "";
            method = "";
            forced = false;
            ethMacFilterFile = "";
        }

        fw.setFirmwareVersion(firmwareVersion);
        fw.setFirmwareFile(firmwareFile);
        fw.setFirmwareMd5(firmwareMd5);
        fw.setMethod(method);
        fw.setForced(forced);
        fw.setEthMacFilterFile(ethMacFilterFile);
        fw.setWifiMacFilterFile(wifiMacFilterFile);

        return fw;
    }

    /**
     * Defaults mark the instance invalid: version -1 and empty strings, with forced false.
     */
    public FirmwareInfo() {
        firmwareVersion = -1;
        firmwareFile = "";
        firmwareMd5 = "";
        method = "";
        ethMacFilterFile = "";
        wifiMacFilterFile = "";
        forced = false;
    }

    /**
     * Returns the int version widened to long.
     */
    public long firmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(int firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String firmwareFile() {
        return firmwareFile;
    }

    public void setFirmwareFile(String firmwareFile) {
        this.firmwareFile = firmwareFile;
    }

    public String firmwareMd5() {
        return firmwareMd5;
    }

    public void setFirmwareMd5(String firmwareMd5) {
        this.firmwareMd5 = firmwareMd5;
    }

    public String method() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public String getEthMacFilterFile() {
        return ethMacFilterFile;
    }

    public void setEthMacFilterFile(String ethMacFilterFile) {
        this.ethMacFilterFile = ethMacFilterFile;
    }

    public String getWifiMacFilterFile() {
        return wifiMacFilterFile;
    }

    public void setWifiMacFilterFile(String wifiMacFilterFile) {
        this.wifiMacFilterFile = wifiMacFilterFile;
    }

    /**
     * Only version, file, MD5 and method are checked. forced and the MAC filter names may hold any
     * value.
     */
    public boolean isValid() {
        return firmwareVersion > 0 && !firmwareFile.isEmpty() && !firmwareMd5.isEmpty() && !method.isEmpty();
    }

    /**
     * Returns an empty string if JSONObject rejects a value.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSON_FIRMWARE_VERSION, firmwareVersion);
            jsonObject.put(JSON_FIRMWARE_FILE, firmwareFile);
            jsonObject.put(JSON_FIRMWARE_FILE_MD5, firmwareMd5);
            jsonObject.put(JSON_METHOD, method);
            jsonObject.put(JSON_FORCED, forced);
            jsonObject.put(JSON_ETH_MAC_FILTER_FILE, ethMacFilterFile);
            jsonObject.put(JSON_WIFI_MAC_FILTER_FILE, wifiMacFilterFile);
        } catch (JSONException e) { return ""; }

        return jsonObject.toString();
    }

    /**
     * Overwrites the file with the JSON encoded in the platform default charset. A null or empty
     * path and write errors are ignored, so the caller gets no sign of failure.
     */
    public void saveToFile(String firmwareInfoFilePath) {
        if (firmwareInfoFilePath == null || firmwareInfoFilePath.isEmpty()) {
            return;
        }

        String jsonStr = toJsonString();
        File firmwareInfoFile = new File(firmwareInfoFilePath);

        try (FileOutputStream fos = new FileOutputStream(firmwareInfoFile)) {
            byte[] buf = jsonStr.getBytes();
            fos.write(buf, 0, buf.length);
        } catch (IOException ignored) { }
    }

    /**
     * Does nothing for a null or empty path or a missing file, and the result of delete is not
     * checked.
     */
    public static void deleteSavedData(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return;
        }

        File firmwareInfoFile = new File(filePath);
        if (firmwareInfoFile.exists()) {
            firmwareInfoFile.delete();
        }
    }

    @Override
    public String toString() {
        return "FirmwareInfo{" +
                "firmwareVersion=" + firmwareVersion +
                ", firmwareFile='" + firmwareFile + '\'' +
                ", firmwareMd5='" + firmwareMd5 + '\'' +
                ", method='" + method + '\'' +
                ", ethMacFilterFile='" + ethMacFilterFile + '\'' +
                ", wifiMacFilterFile='" + wifiMacFilterFile + '\'' +
                ", forced=" + forced +
                '}';
    }

    /**
     * Compares all seven fields. Only the MAC filter names are compared null-safely, and the other
     * strings are dereferenced directly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FirmwareInfo that = (FirmwareInfo) o;

        if (firmwareVersion != that.firmwareVersion) return false;
        if (forced != that.forced) return false;
        if (!firmwareFile.equals(that.firmwareFile)) return false;
        if (!firmwareMd5.equals(that.firmwareMd5)) return false;
        if (!method.equals(that.method)) return false;
        if (ethMacFilterFile != null ? !ethMacFilterFile.equals(that.ethMacFilterFile) : that.ethMacFilterFile != null) return false;
        return wifiMacFilterFile != null ? wifiMacFilterFile.equals(that.wifiMacFilterFile) : that.wifiMacFilterFile == null;

    }

    /**
     * Combines the same seven fields as equals using multiplier 31, so equal instances hash alike.
     * For example, version 2 followed by an empty file name gives 2, then 31*2+0 = 62.
     */
    @Override
    public int hashCode() {
        int result = firmwareVersion;
        result = 31 * result + firmwareFile.hashCode();
        result = 31 * result + firmwareMd5.hashCode();
        result = 31 * result + method.hashCode();
        result = 31 * result + (ethMacFilterFile != null ? ethMacFilterFile.hashCode() : 0);
        result = 31 * result + (wifiMacFilterFile != null ? wifiMacFilterFile.hashCode() : 0);
        result = 31 * result + (forced ? 1 : 0);
        return result;
    }
}
