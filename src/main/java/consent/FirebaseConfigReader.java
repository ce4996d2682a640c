/*
 * Reads Firebase Remote Config values and returns the caller's default unless the value came from
 * the fetched remote source. Values from in-app or static defaults are therefore never returned
 * here. Any exception from Firebase or from the conversion also yields the default.
 */
package consent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

public class FirebaseConfigReader implements ConfigValueReader {

    @Override
    public String getString(String key, String defaultValue) {
        try {
            FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue(key);
            // Only VALUE_SOURCE_REMOTE counts; any other source falls through to the default
            // below.
            if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
                try {
                    return value.asString();
                } catch (IllegalArgumentException e) {
                    return defaultValue;
                }
            }
        } catch (Exception e) {
            return defaultValue;
        }
        return defaultValue;
    }

    @Override
    public double getDouble(String key, double defaultValue) {
        try {
            FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue(key);
            if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
                try {
                    return value.asDouble();
                } catch (IllegalArgumentException e) {
                    return defaultValue;
                }
            }
        } catch (Exception e) {
            return defaultValue;
        }
        return defaultValue;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        try {
            FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue(key);
            if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
                try {
                    // asLong is narrowed with a plain cast, so a remote value outside the int
                    // range wraps rather than falling back; for example 4294967297 becomes 1.
                    return (int) value.asLong();
                } catch (IllegalArgumentException e) {
                    return defaultValue;
                }
            }
        } catch (Exception e) {
            return defaultValue;
        }
        return defaultValue;
    }
}
