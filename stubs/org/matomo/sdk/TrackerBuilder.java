// Replacement for the Matomo Android SDK, which is not served here: builds a Tracker for one
// tracking API URL and site id.
package org.matomo.sdk;

public class TrackerBuilder
{
    private final String apiUrl;
    private final int siteId;

    private TrackerBuilder(String apiUrl, int siteId)
    {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public static TrackerBuilder createDefault(String apiUrl, int siteId)
    {
        return new TrackerBuilder(apiUrl, siteId);
    }

    /**
     * The Matomo argument is ignored here; the real build uses it.
     */
    public Tracker build(Matomo matomo)
    {
        return new Tracker(apiUrl, siteId);
    }
}
