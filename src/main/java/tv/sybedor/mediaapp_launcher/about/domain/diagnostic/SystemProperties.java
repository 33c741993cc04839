package tv.sybedor.mediaapp_launcher.about.domain.diagnostic;

import java.lang.reflect.Method;

/**
 * Reads Android system properties. android.os.SystemProperties is hidden from apps, so it is
 * reached through reflection.
 */
public class SystemProperties {

    /**
     * @return the property's value, or def when it is unset or cannot be read
     */
    public static String read(String key, String def) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
