/*
 * Gives the device's SSAID from the secure settings; the two Google ids are fixed empty strings.
 */
package games.h365.sdk.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identifiers.
 */
public class SystemInfo
{
    public static String getSSAID(Context context)
    {
        // Settings.Secure.getString returns null when the setting is absent, so callers can get
        // null here.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The Google advertising id comes from Google Play services, which this build does not include,
     * so it is "" as on a device without them.
     */
    public static String getGAID()
    {
        return "";
    }

    /**
     * The App Set ID comes from Google Play services, which this build does not include, so it is ""
     * as on a device without them.
     */
    public static String getAppSetId()
    {
        return "";
    }
}
