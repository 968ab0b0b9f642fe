// Stand-in for the Singular SDK, an attribution service that is not served here and is not
// rebuilt: it only logs what it is given.
package com.singular.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Singular
{
    private static final String TAG = "Singular";

    /**
     * Only logs; the real Singular.init starts the SDK and its session tracking.
     */
    public static boolean init(Context context, SingularConfig config)
    {
        Log.i(TAG, "init apiKey: " + config.apiKey);
        return true;
    }

    public static void setCustomUserId(String customUserId)
    {
        Log.i(TAG, "setCustomUserId: " + customUserId);
    }

    public static boolean event(String name, Object... args)
    {
        Log.i(TAG, "event: " + name + " " + Arrays.toString(args));
        return true;
    }
}
