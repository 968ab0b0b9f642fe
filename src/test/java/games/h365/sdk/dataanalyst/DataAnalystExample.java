/*
 * Drives a DataAnalystManager through every public event call against one local server, then waits
 * up to ten seconds for the expected requests. The server's handler prints the method, URI,
 * Authorization header and body of each request, answers 200 with no body and counts down a latch.
 * The outcome is only printed and never asserted, so the run passes even when sends are missing.
 */
package games.h365.sdk.dataanalyst;

import android.app.Activity;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import games.h365.sdk.PlatformConfig;
import games.h365.sdk.PlatformEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What a game does with the library, run under Robolectric:
 * mvn -B test -Dtest=DataAnalystExample
 * The event record backend and the Matomo server can't be had here: one local HttpServer on the
 * settings' port stands in for both and prints each request it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class DataAnalystExample
{
    @Test
    public void run() throws Exception
    {
        // 10 custom event records and 4 Matomo hits
        CountDownLatch arrived = new CountDownLatch(14);
        // HttpServer.create throws if port 8365 is already in use; a backlog of 0 means the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8365), 0);
        server.createContext("/", exchange ->
        {
            System.out.println("RECEIVED " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + "\n  Authorization: " + exchange.getRequestHeaders().getFirst("Authorization")
                    + "\n  body: " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 means the reply has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            // The count drops only after the reply is sent, so a latch at zero means every counted
            // request was answered.
            arrived.countDown();
        });
        server.start();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the manager is built, so that any read of the SSAID sees this value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        PlatformConfig config = new PlatformConfig("H365", "merchant-1", "service-1", "googleplay", false);
        // With isSandbox false, the manager tests show records going to the manifest's URL rather
        // than apiDomain; both point at this server.
        PlatformEnvironment environment = new PlatformEnvironment(false, "http://localhost:8365", "http://localhost:8365/api", "http://localhost:8365/login");

        DataAnalystManager manager = new DataAnalystManager(activity, activity.getApplicationContext(), config, environment);
        // The token reaches each record as the header "Bearer service-token".
        manager.setServiceToken("service-token");
        // This call itself sends a setUserId record, the first of the 10; the 4 hits come from
        // install, start, registration and login.
        manager.setCustomerUserId("user-42");
        manager.gameInstallEvent();
        // Must come after the user id is set: without one, no gameStart is sent and the latch
        // would stay above zero.
        manager.gameStartEvent();
        manager.completedRegistrationEvent();
        manager.loginEvent();
        manager.levelAchievedEvent(3, 1200);
        manager.stepCompletionEvent("step-1", "Open the map", true);
        manager.tutorialCompletionEvent("tutorial-1", "Basics");
        manager.initiatedCheckoutEvent("item-7", "Gem pack", 4.99, "USD", 2);
        manager.showAdsEvent();

        // The await bounds the wait, since all sends happen on background threads after each call
        // returns.
        System.out.println(arrived.await(10, TimeUnit.SECONDS) ? "All sends arrived." : "Not all sends arrived in time.");
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }
}
