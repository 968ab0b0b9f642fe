// Replacement for the Matomo Android SDK, which is not served here: the one instance per app that
// trackers are built on.
package org.matomo.sdk;

import android.content.Context;

public class Matomo
{
    private static final Matomo instance = new Matomo();

    public static Matomo getInstance(Context context)
    {
        return instance;
    }
}
