/*
 * Each test builds fresh managers against a server on port 8365 that sorts requests into two
 * queues. Matomo hits keep only their query string, while every other request is kept as its path,
 * Authorization header and body. The helpers poll with a five-second wait and assert the path or
 * event name, so tests read requests strictly in arrival order. A check that something was not
 * sent is made by sending a later marker event and asserting that the marker is the next one to
 * arrive. Singular calls are checked through the lines Singular logs under its tag.
 */
package games.h365.sdk.dataanalyst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import games.h365.sdk.PlatformConfig;
import games.h365.sdk.PlatformEnvironment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Runs the manager as a game does, against a local server on the settings' port that stands in
 * for both the event record backend and Matomo.
 */
@RunWith(RobolectricTestRunner.class)
public class DataAnalystManagerTest
{
    /**
     * Each entry is {path, Authorization header, body}; the queue blocks so tests can wait for
     * sends made on background threads.
     */
    private final BlockingQueue<String[]> events = new LinkedBlockingQueue<>();
    /**
     * Query strings of /matomo.php hits, in arrival order.
     */
    private final BlockingQueue<String> hits = new LinkedBlockingQueue<>();
    private HttpServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception
    {
        server = HttpServer.create(new InetSocketAddress("localhost", 8365), 0);
        server.createContext("/", exchange ->
        {
            String path = exchange.getRequestURI().getPath();
            String[] request = { path, exchange.getRequestHeaders().getFirst("Authorization"), new String(exchange.getRequestBody().readAllBytes()) };
            // Answered before it is queued, so that no test stops the server under an open request.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            if (path.equals("/matomo.php"))
                hits.add(exchange.getRequestURI().getQuery());
            else
                events.add(request);
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any manager is built, so the advertisingId in metaData carries ssaid-1.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "ssaid-1");
    }

    @After
    public void tearDown()
    {
        // stop(0) closes the server at once; requests still on their way after a test are lost.
        server.stop(0);
    }

    /**
     * The activity serves as both activity and context. The environment has empty f2e and login
     * domains and an apiDomain at /sandbox, which records use only when isSandbox is true.
     */
    private DataAnalystManager start(boolean isSandbox)
    {
        return new DataAnalystManager(activity, activity, new PlatformConfig("H365", "m1", "s1", "ch1", false),
                new PlatformEnvironment(isSandbox, "", "http://localhost:8365/sandbox", ""));
    }

    private String[] nextRequest(String path) throws Exception
    {
        // Takes the next record whatever its path, so a record at an unexpected path fails here
        // rather than being skipped.
        String[] request = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("no event record arrived", request);
        assertEquals(path, request[0]);
        return request;
    }

    private JSONObject nextEvent(String eventName) throws Exception
    {
        // Index 2 of the entry is the body, parsed as JSON.
        JSONObject event = new JSONObject(nextRequest("/event")[2]);
        assertEquals(eventName, event.getString("eventName"));
        return event;
    }

    private String nextHit() throws Exception
    {
        String hit = hits.poll(5, TimeUnit.SECONDS);
        assertNotNull("no Matomo hit arrived", hit);
        return hit;
    }

    private List<String> singular()
    {
        // The expected lists begin with a single init line, so they rely on the log holding only
        // this test's entries.
        return ShadowLog.getLogsForTag("Singular").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void startUsesManifestUrlOrSandboxApiDomain() throws Exception
    {
        start(false).showAdsEvent();

        // metaData is a JSON string inside the record, and advertisingId is a JSON string inside
        // that, hence the nested parsing.
        JSONObject metaData = new JSONObject(nextEvent("showAdsEvent").getString("metaData"));
        assertEquals("games.h365.sdk", metaData.getString("appId"));
        assertEquals("1.0.0", metaData.getString("appVersionName"));
        assertEquals("ssaid-1", new JSONObject(metaData.getString("advertisingId")).getString("ssaid"));
        assertEquals(List.of("init apiKey: local-singular-key"), singular());

        // Without the meta-data entry, or with no meta-data at all, uploads stay off until a URL is set.
        ApplicationInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        info.metaData.remove("EVENT_RECORD_DOMAIN_URL");
        // Uploads are off for this manager and the next one, so neither sends a record.
        start(false).showAdsEvent();
        info.metaData = null;
        start(false).showAdsEvent();
        start(true).showAdsEvent();

        // The sandbox manager's record is the next request, at the apiDomain path.
        nextRequest("/sandbox");
    }

    @Test
    public void trackerIsBuiltOnceFromSettings() throws Exception
    {
        DataAnalystManager manager = start(false);
        // getTracker hands back the same instance on every call rather than building a new one.
        assertSame(manager.getTracker(), manager.getTracker());

        manager.gameInstallEvent();

        // getQuery decodes percent-escapes, which is why e_n appears here as literal JSON; site 1
        // and rec=1 lead the query as the Tracker builds it.
        assertTrue(nextHit().startsWith("idsite=1&rec=1&e_c=ActivityTracking&e_a=gameInstall&e_n={\"platform\":\"Android\""));
        nextEvent("gameInstall");
    }

    @Test
    public void userIdReachesEveryChannelAndEmptyIdIsIgnored() throws Exception
    {
        DataAnalystManager manager = start(false);
        // Empty and null ids are dropped: the first record must be setUserId carrying u1, and
        // Singular logs only one setCustomUserId.
        manager.setCustomerUserId("");
        manager.setCustomerUserId(null);
        manager.setCustomerUserId("u1");
        manager.gameStartEvent();

        JSONObject event = nextEvent("setUserId");
        assertEquals("u1", event.getString("eventValue"));
        // The user id also fills usersn inside eventData.
        assertEquals("u1", new JSONObject(event.getString("eventData")).getString("usersn"));
        assertEquals(List.of("init apiKey: local-singular-key", "setCustomUserId: u1"), singular());
        // uid comes last because the Tracker adds it to the hit map after the event fields. This
        // is the gameStart hit, so setting the id sends no hit of its own.
        assertTrue(nextHit().endsWith("&uid=u1"));
        nextEvent("gameStart");
    }

    @Test
    public void lifecycleEventsReachEveryChannel() throws Exception
    {
        DataAnalystManager manager = start(false);
        manager.gameInstallEvent();
        manager.completedRegistrationEvent();
        manager.loginEvent();

        // Records and hits arrive in call order, and each record pairs with a hit whose action has
        // the same name.
        for (String name : new String[] { "gameInstall", "gameRegister", "gameLogin" })
        {
            nextEvent(name);
            // The & on both sides keeps a name from matching one it is only a prefix of.
            assertTrue(nextHit().contains("&e_a=" + name + "&"));
        }
        // Install makes no Singular call; registration passes the config's platform name, H365.
        assertEquals(List.of("init apiKey: local-singular-key", "event: sngCompleteRegistration [sngAttrRegistrationMethod, H365]", "event: sngLogin []"), singular());
    }

    @Test
    public void gameStartNeedsUserIdAndIsSentOnce() throws Exception
    {
        DataAnalystManager manager = start(false);
        // Dropped, because no user id is set yet.
        manager.gameStartEvent();
        manager.setCustomerUserId("u1");
        manager.gameStartEvent();
        // A second gameStart after a successful one is dropped; showAdsEvent is the marker showing
        // that no third gameStart record came.
        manager.gameStartEvent();
        manager.showAdsEvent();

        nextEvent("setUserId");
        nextEvent("gameStart");
        nextEvent("showAdsEvent");
        assertTrue(nextHit().contains("&e_a=gameStart&"));
    }

    @Test
    public void progressEventsGoToEventRecordOnly() throws Exception
    {
        DataAnalystManager manager = start(false);
        manager.levelAchievedEvent(3, 1200);
        manager.stepCompletionEvent("st1", "Map", true);
        manager.tutorialCompletionEvent("tu1", "Basics");
        manager.initiatedCheckoutEvent("it1", "Gems", 4.99, "USD", 2);
        // A NaN price produces no record: the record read after the first checkout is
        // showAdsEvent.
        manager.initiatedCheckoutEvent("it2", "Gems", Double.NaN, "USD", 1);
        manager.showAdsEvent();
        // Login is the marker showing that the progress events sent no Matomo hit and no Singular
        // call, since the first hit and the second Singular line both come from login.
        manager.loginEvent();

        // eventValue is a JSON string compared as text, so key order and number formatting must
        // match exactly.
        assertEquals("{\"level\":3,\"score\":1200}", nextEvent("levelAchievedEvent").getString("eventValue"));
        assertEquals("{\"stepId\":\"st1\",\"stepName\":\"Map\",\"isSuccess\":true}", nextEvent("stepCompletionEvent").getString("eventValue"));
        assertEquals("{\"tutorialId\":\"tu1\",\"tutorialName\":\"Basics\"}", nextEvent("tutorialCompletionEvent").getString("eventValue"));
        assertEquals("{\"itemId\":\"it1\",\"itemName\":\"Gems\",\"price\":4.99,\"currency\":\"USD\",\"quantity\":2}", nextEvent("initiatedCheckoutEvent").getString("eventValue"));
        nextEvent("showAdsEvent");
        nextEvent("gameLogin");
        assertTrue(nextHit().contains("&e_a=gameLogin&"));
        assertEquals(List.of("init apiKey: local-singular-key", "event: sngLogin []"), singular());
    }

    @Test
    public void eachSwitchStopsOnlyItsChannel() throws Exception
    {
        DataAnalystManager manager = start(false);
        // Each switch is set separately, and the lines after check that each one silences only its
        // own channel.
        manager.setSingularOn(false);
        manager.setMatomoOn(false);
        manager.loginEvent();
        manager.setSingularOn(true);
        manager.setMatomoOn(true);
        manager.setCustomEventRecordOn(false);
        manager.completedRegistrationEvent();
        manager.setCustomEventRecordOn(true);
        manager.showAdsEvent();

        // Login reached only the record channel; registration reached Singular and Matomo but sent
        // no record, since the record after gameLogin is showAdsEvent.
        nextEvent("gameLogin");
        nextEvent("showAdsEvent");
        // The first hit is gameRegister, so login sent no hit while Matomo was off.
        assertTrue(nextHit().contains("&e_a=gameRegister&"));
        assertEquals(List.of("init apiKey: local-singular-key", "event: sngCompleteRegistration [sngAttrRegistrationMethod, H365]"), singular());
    }

    @Test
    public void eventRecordPostsPayloadWithTokenToTheUrlSet() throws Exception
    {
        DataAnalystManager manager = start(false);
        manager.setServiceToken("tok");
        manager.showAdsEvent();

        String[] request = nextRequest("/event");
        assertEquals("Bearer tok", request[1]);
        JSONObject event = new JSONObject(request[2]);
        // showAdsEvent leaves the eventValue key out entirely rather than sending it empty.
        assertFalse(event.has("eventValue"));
        assertTrue(event.getLong("timestamp") > 0);
        assertEquals("1.0.0", event.getString("sdkVersion"));
        // eventData carries the platform, serviceId and channel from the config, and an empty
        // usersn while no user id is set.
        assertEquals("{\"platform\":\"Android\",\"serviceId\":\"s1\",\"channel\":\"ch1\",\"usersn\":\"\"}", event.getString("eventData"));

        manager.SetEventRecordDomainURL("http://localhost:8365/other");
        manager.showAdsEvent();
        // An empty URL turns uploads off, so the next send is dropped: the record after the one at
        // /other arrives at /event.
        manager.SetEventRecordDomainURL("");
        manager.showAdsEvent();
        manager.SetEventRecordDomainURL("http://localhost:8365/event");
        manager.showAdsEvent();

        nextRequest("/other");
        nextEvent("showAdsEvent");
    }
}
