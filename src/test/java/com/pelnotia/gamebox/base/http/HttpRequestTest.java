/*
 * Runs HttpRequest against a local JDK HttpServer on a free port and checks what reaches the wire
 * for each method, how a reply or an I/O error is routed to the callback, and how ids and owners
 * stop duplicate and cancelled requests. The server handler writes one line per request into seen
 * and replies with whatever answer holds at that moment. The callback appends [id, response,
 * exception] to results. send clears both lists before each request, so every call reads exactly
 * one exchange. tearDown opens the release latch so that a handler parked on /slow cannot outlive
 * the server.
 */
package com.pelnotia.gamebox.base.http;

import static com.pelnotia.gamebox.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.user.UserManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import http.HttpCall;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private HttpServer server;
    private String base;
    /**
     * One entry per served request, written under its own lock from server threads, shaped "METHOD
     * rawQuery ContentType decodedBody". A POST has no query string, so its line reads "POST null
     * ...".
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * Holds every /slow request until counted down. JUnit builds a new test object per test, so
     * each test starts with a closed latch.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Body sent to every request. It is volatile because a test may replace it on its own thread
     * before a server thread reads it.
     */
    private volatile String answer = "{\"code\":200,\"msg\":\"ok\",\"data\":{\"x\":\"y\"}}";
    private final List<Object[]> results = new ArrayList<>();

    /**
     * Shared by all tests. onSuccess stores null in the exception slot, so results.get(0)[2] tells
     * the success path from the failure path.
     */
    private final HttpRequest.HttpCallback callback = new HttpRequest.HttpCallback() {
        @Override
        public void onSuccess(int id, ApiResponse response, HttpCall call) {
            results.add(new Object[]{id, response, null});
        }

        @Override
        public void onFailure(int id, ApiResponse response, HttpCall call, Exception e) {
            results.add(new Object[]{id, response, e});
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, and base is built from the chosen port after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Waits at most 10 seconds, so a test that never releases the latch still
                // finishes.
                if (exchange.getRequestURI().getPath().equals("/slow")) release.await(10, TimeUnit.SECONDS);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buf = new byte[4096];
                // The whole body is read and then URL-decoded, so form-encoded "k=v+w" is recorded
                // as "k=v w".
                for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
                synchronized (seen) {
                    seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                            + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                            + URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
                }
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            } catch (InterruptedException e) {
                // HttpHandler.handle may only throw IOException, so the interrupt is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Opens the latch before stopping so that a handler still waiting on /slow returns.
        release.countDown();
        server.stop(0);
    }

    /**
     * Sends one request to /api with a single parameter and waits until exactly one callback has
     * arrived. It checks that the id handed to the callback matches the one execute returned, and
     * returns the server's line for that request. It only works when each call produces exactly
     * one request.
     */
    private String send(int method, String key, Object value) {
        seen.clear();
        results.clear();
        HttpRequest request = HttpRequest.create().setUrl(base + "/api").setMethod(method).putParam(key, value);
        int id = request.execute(callback);
        waitFor(() -> results.size() == 1);
        assertEquals(id, results.get(0)[0]);
        return seen.get(0);
    }

    @Test
    public void methodsSendParamsAndCommonParams() throws Exception {
        // A GET puts the user parameter and the common parameters in the query string.
        String get = send(HttpRequest.GET, "q", "1");
        assertTrue(get, get.startsWith("GET ") && get.contains("q=1") && get.contains("app_version_code=269060")
                && get.contains("promote_id=") && get.contains("device_id="));
        // The dotted path "data.x" reads the nested value out of the answer JSON.
        assertEquals("y", ((ApiResponse) results.get(0)[1]).getString("data.x", null));

        String form = send(HttpRequest.POST, "k", "v w");
        // The decoded body shows that the space in "v w" survived form encoding, and the common
        // parameters are sent with it.
        assertTrue(form, form.startsWith("POST null application/x-www-form-urlencoded") && form.contains("k=v w")
                && form.contains("app_version_name=2.6.4.9060"));

        String json = send(HttpRequest.POST_JSON, "k", "v");
        assertTrue(json, json.startsWith("POST null application/json"));
        // The recorded body begins at the first '{'. app_version_code must arrive as a JSON
        // number, since it is read with getInt.
        JSONObject sent = new JSONObject(json.substring(json.indexOf('{')));
        assertEquals("v", sent.getString("k"));
        assertEquals(269060, sent.getInt("app_version_code"));

        String text = send(HttpRequest.POST_TEXT, "body", "plain text");
        // POST_TEXT sends the value of "body" as the raw body, so the line ends with it.
        assertTrue(text, text.startsWith("POST null text/plain") && text.endsWith(" plain text"));
    }

    @Test
    public void pathRequestsGoToTheApiOverHttps() {
        StubServer.start();
        // No URL is given, only a path. The first "ClientHook" log line shows the full HTTPS URL
        // under app.php that was reached and its status.
        HttpRequest.create().setPath("activity/realNamePop").execute(callback);
        waitFor(() -> results.size() == 1);
        String sent = ShadowLog.getLogsForTag("ClientHook").get(0).msg;
        assertTrue(sent, sent.startsWith("POST https://api.sample-host.example/app.php/activity/realNamePop -> 200"));
    }

    @Test
    public void failureCodeReachesOnFailureAndLogsOutOnBadToken() {
        // Logs in user 7 with token "t" and makes the server answer CODE_TOKEN_INVALID. The
        // request must still carry both values, the callback must get the parsed code and msg, and
        // the user must end up logged out.
        UserInfo user = new UserInfo();
        user.user_id = 7;
        user.token = "t";
        UserManager.setUserInfo(user);
        answer = "{\"code\":" + UserManager.CODE_TOKEN_INVALID + ",\"msg\":\"expired\",\"data\":null}";
        String sent = send(HttpRequest.POST, "k", "v");
        assertTrue(sent, sent.contains("token=t") && sent.contains("user_id=7"));
        ApiResponse response = (ApiResponse) results.get(0)[1];
        assertEquals(UserManager.CODE_TOKEN_INVALID, response.getCode());
        assertEquals("expired", response.msg);
        assertFalse(UserManager.isLoggedIn());
    }

    @Test
    public void ioFailureGivesFailureResponse() throws Exception {
        int closedPort;
        // Binds a socket and then closes it, giving a port with nothing listening. Connecting to
        // it fails with an IOException, which arrives with the shared ApiResponse.FAILURE
        // instance.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HttpRequest.create().setUrl("http://127.0.0.1:" + closedPort + "/x").execute(callback);
        waitFor(() -> results.size() == 1);
        assertSame(ApiResponse.FAILURE, results.get(0)[1]);
        assertTrue(results.get(0)[2] instanceof java.io.IOException);
    }

    @Test
    public void sameIdInFlightIsNotSentTwiceAndCancelForDropsCallbacks() throws Exception {
        Object owner = new Object();
        HttpRequest request = HttpRequest.getInstance(owner);
        // getInstance returns the same request for the same owner. While id 5001 is still held on
        // /slow, executing it again returns 0 and sends nothing.
        assertSame(request, HttpRequest.getInstance(owner));
        assertEquals(5001, request.setUrl(base + "/slow").setId(5001).execute(callback));
        assertEquals(0, request.setUrl(base + "/slow").setId(5001).execute(callback));

        // Cancels before opening the latch, so the reply arrives after the cancel. The sleep and
        // the final waitFor give any late callback time to land before asserting that none did.
        HttpRequest.cancelFor(owner);
        release.countDown();
        Thread.sleep(300);
        waitFor(() -> true);
        assertTrue(results.isEmpty());
    }
}
