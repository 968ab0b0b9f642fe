// Replacement for the Matomo Android SDK, which is not served here: builds an event hit and hands
// it to a Tracker.
package org.matomo.sdk.extra;

import org.matomo.sdk.Tracker;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackHelper
{
    public static TrackHelper track()
    {
        return new TrackHelper();
    }

    public EventBuilder event(String category, String action)
    {
        return new EventBuilder(category, action);
    }

    public static class EventBuilder
    {
        private final Map<String, String> params = new LinkedHashMap<>();

        EventBuilder(String category, String action)
        {
            params.put("e_c", category);
            params.put("e_a", action);
        }

        public EventBuilder name(String name)
        {
            params.put("e_n", name);
            return this;
        }

        public void with(Tracker tracker)
        {
            tracker.track(params);
        }
    }
}
