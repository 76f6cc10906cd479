/*
 * Reads the platform's ANDROID_ID secure setting as this device's identifier; tests preset it
 * through Settings.Secure.
 */
package wseemann.media.stop891.libs;

import android.content.Context;
import android.provider.Settings;

public class Device {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
