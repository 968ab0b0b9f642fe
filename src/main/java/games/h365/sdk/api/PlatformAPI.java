/*
 * eventRecord returns before any network work starts and reports nothing back to its caller. The
 * response code or the failure only reaches the Android log, under the class's simple name.
 * Because the executor is one static instance, records from every caller share a single queue.
 */
package games.h365.sdk.api;

import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls to the platform's HTTP API. Requests run one at a time on a background thread, in the
 * order they were made, since Android forbids network access on the main thread.
 */
public class PlatformAPI
{
    private static final String TAG = PlatformAPI.class.getSimpleName();

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void eventRecord(String url, String serviceToken, JSONObject params)
    {
        // The body is serialized on the caller's thread, so later changes to params don't alter
        // what is sent.
        String body = params.toString();
        executor.execute(() ->
        {
            try
            {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The token is concatenated as is: a null token gives the header value "Bearer
                // null".
                connection.setRequestProperty("Authorization", "Bearer " + serviceToken);
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                // getResponseCode sends the request and waits for the reply; a non-2xx code is
                // only logged, not raised.
                Log.i(TAG, "eventRecord response code: " + connection.getResponseCode());
                connection.disconnect();
            }
            catch (Exception e)
            {
                // Any failure, such as a malformed URL or a refused connection, is logged and the
                // record is dropped without a retry.
                Log.e(TAG, "eventRecord failed: " + e);
            }
        });
    }
}
