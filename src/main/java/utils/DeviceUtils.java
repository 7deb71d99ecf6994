/*
 * Returns ANDROID_ID when the platform gives a non-empty one. Otherwise it returns a random UUID,
 * made on first need and stored in PrefsStore so later calls give the same value. The fallback
 * path needs PrefsStore.init to have run.
 */
package utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

import v3.PrefsStore;

/**
 * This device's id for the server: Android's id, or else a random one kept in PrefsStore.
 */
public final class DeviceUtils {

    private static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";

    private DeviceUtils() {
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = PrefsStore.getInstance().getPrefs().getString(KEY_DEVICE_ID, null);
        // A new id is made only when the key is missing; a stored id is reused for as long as the
        // preferences keep it.
        if (id == null) {
            id = UUID.randomUUID().toString();
            PrefsStore.getInstance().getPrefs().edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
