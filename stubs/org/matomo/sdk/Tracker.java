// Replacement for the Matomo Android SDK, which is not served here: sends hits of Matomo's HTTP
// tracking API to its URL, one at a time on a background thread.
package org.matomo.sdk;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tracker
{
    private static final String TAG = "Matomo";

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final String apiUrl;
    private final int siteId;
    private String userId;

    Tracker(String apiUrl, int siteId)
    {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public Tracker setUserId(String userId)
    {
        this.userId = userId;
        return this;
    }

    /**
     * Sends one hit with the given parameters, the site id and the user id, if one is set.
     */
    public void track(Map<String, String> params)
    {
        StringBuilder query = new StringBuilder("idsite=" + siteId + "&rec=1");
        if (userId != null)
            params.put("uid", userId);
        for (Map.Entry<String, String> param : params.entrySet())
            query.append('&').append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
        String hit = apiUrl + "?" + query;
        // Each hit is sent at once as a GET, while the real Matomo tracker queues hits and
        // dispatches them in batches on a timer.
        executor.execute(() ->
        {
            try
            {
                HttpURLConnection connection = (HttpURLConnection) new URL(hit).openConnection();
                Log.i(TAG, "hit response code: " + connection.getResponseCode());
                connection.disconnect();
            }
            catch (Exception e)
            {
                Log.e(TAG, "hit failed: " + e);
            }
        });
    }
}
