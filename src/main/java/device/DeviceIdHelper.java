/*
 * Hands out one device id that stays the same across restarts. It is cached in a static field
 * after the first call, read from private SharedPreferences, or else derived and written there.
 * The derived id is a name-based UUID of ANDROID_ID, so rebuilding it on the same device gives the
 * same value. Only an empty ANDROID_ID falls back to a random UUID, and storing that UUID keeps it
 * stable from then on.
 */
package device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A stable id for this device: built once from ANDROID_ID (or a random UUID when there is none)
 * and kept in SharedPreferences, so it survives restarts.
 */
public class DeviceIdHelper {

    private static final String PREFS = "sy233_device";
    private static final String KEY = "deviceId";
    /**
     * Null until the first call; afterwards every call returns this value without touching
     * preferences.
     */
    private static String deviceId;

    /**
     * Synchronized so that two threads on the first call cannot both build an id; in the random
     * branch they would build different ones.
     */
    public static synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            deviceId = prefs.getString(KEY, null);
            // An empty stored string is treated like a missing one.
            if (TextUtils.isEmpty(deviceId)) {
                String androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                deviceId = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString()
                        : UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
                // commit writes before returning, so the id is already stored when the method
                // returns.
                prefs.edit().putString(KEY, deviceId).commit();
            }
        }
        return deviceId;
    }
}
