/*
 * Checks the network core's request rules against SDK code and a local HTTP server. Signing and
 * common parameters are tested by calling the SDK's request interceptor directly on fresh
 * RequestParams. The request tests send through NetClient instances to a com.sun.net.httpserver
 * server that each test starts with startServer and the @After method stops. Every request is
 * watched through a recorder callback that adds one line per event to a list, and send or
 * assertFails block in waitFor until the expected number of lines has arrived. Local URLs must
 * first be registered as actions, reusing the login action's handler, because a client rejects
 * unregistered paths.
 */
package com.zenvono.core.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;
import com.zenvono.core.action.Action;
import com.zenvono.core.util.DeviceInfo;
import com.zenvono.example.ExampleHost;
import com.zenvono.pay.Constant;
import com.zenvono.pay.JobTest;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.model.UserInfo;
import com.zenvono.pay.network.RequestClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the network core rests on: signature, common params, action resolution, error codes. */
public class NetworkRulesTest extends JobTest {

    /**
     * Success envelope with code 0 that /ok sends back. The callback receives it wrapped in angle
     * brackets when a response interceptor is added.
     */
    private static final String OK = "{\"code\":0,\"msg\":\"\",\"data\":\"\"}";
    /**
     * The SDK's own interceptor, called directly so signing and common parameters can be checked
     * without sending anything.
     */
    private static final ParamsInterceptor SIGNER = RequestClient.requestInterceptor;

    /**
     * Bound to a free loopback port by startServer; null in tests that never start it.
     */
    private HttpServer server;
    /** Bodies the local server received on /ok. */
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void stopServer() {
        // Tests that never call startServer leave this null. stop(0) closes at once so no handler
        // thread outlives the test.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void signSortsEncodesTrimsAndKeepsTheKeySecret() throws Exception {
        // startGame comes first so the SDK holds its app settings before anything is signed.
        startGame();
        RequestParams p = new RequestParams(SIGNER);
        p.put("b", " 2 ");
        p.put("B", "x y");
        p.put("a", null);
        p.put("中", "值&=");
        p.put("key", "s3cret");
        // sign rewrites p in place: it sorts by the raw key, so "中" comes after "b" even though
        // its encoded form begins with '%'. It then form-encodes and trims keys and values, turns
        // null into "", drops "key" and appends _sign last.
        SIGNER.sign(p);
        // Case-sensitive order, encoded keys and values, trimmed, null as empty, "key" not sent.
        assertEquals(Arrays.asList("B", "a", "b", "%E4%B8%AD", "_sign"), new ArrayList<>(p.keySet()));
        assertEquals(Arrays.asList("x+y", "", "2", "%E5%80%BC%26%3D"), new ArrayList<>(p.values()).subList(0, 4));
        // The hashed text is the sent pairs joined by '&' with "&key=" and the secret added at the
        // end. The secret itself is never sent.
        assertEquals(md5("B=x+y&a=&b=2&%E4%B8%AD=%E5%80%BC%26%3D&key=s3cret"), p.get("_sign"));

        // Without "key" the secret is md5(appKey + _timestamp).
        p = new RequestParams(SIGNER);
        p.put("x", "1");
        // A fixed _timestamp makes the derived secret predictable: md5(APP_KEY + "123"), which is
        // then hashed again inside the signed text.
        p.put("_timestamp", "123");
        SIGNER.sign(p);
        assertEquals(md5("_timestamp=123&x=1&key=" + md5(ExampleHost.APP_KEY + "123")), p.get("_sign"));
    }

    @Test
    public void commonParamsAndTheTokenRule() {
        startGame();
        // Taken before the params are built so the checked timestamp lies between this value and a
        // clock read taken afterwards.
        long before = System.currentTimeMillis();
        RequestParams p = common();
        assertEquals("1001", p.get("_appid"));
        assertEquals(ExampleHost.CHANNEL_ID, p.get("_rid"));
        assertEquals("json", p.get("_type"));
        assertEquals("2", p.get("_os"));
        assertFalse(DeviceInfo.deviceId.isEmpty());
        assertEquals(DeviceInfo.deviceId, p.get("_device_id"));
        // The timestamp is milliseconds since the epoch, stored as a string.
        long time = Long.parseLong((String) p.get("_timestamp"));
        assertTrue(time >= before && time <= System.currentTimeMillis());
        assertFalse("no user, no token", p.containsKey("_token"));
        // A caller-supplied "app_id" replaces the "_appid" default instead of sitting beside it.
        p = common("app_id", "9");
        assertEquals("9", p.get("app_id"));
        assertFalse(p.containsKey("_appid"));

        UserInfo user = new UserInfo();
        user.token = "user-token";
        // With a user whose token is non-empty, every later common() call gets _token.
        ZenvoNoPaySDK.getInstance().setUserInfo(user);
        assertEquals("user-token", common().get("_token"));
        // A _token the caller already put is kept over the user's token.
        assertEquals("mine", common("_token", "mine").get("_token"));
        // Changed on the object already handed to the SDK, with no second setUserInfo call. An
        // empty token counts as no token.
        user.token = "";
        assertFalse(common().containsKey("_token"));
    }

    @Test
    public void sharedDefaultsAreSignedOnACopyAndBodiesPassTheInterceptors() throws Exception {
        startGame();
        startServer();
        NetClient client = new NetClient();
        List<Object> seen = new ArrayList<>();
        // Records the params each request carried and wraps the body. A "body <...>" line
        // therefore proves the interceptor ran before onSuccess.
        client.addResponseInterceptor((request, body) -> {
            seen.add(request.params);
            return "<" + body + ">";
        });
        String url = url("ok");
        // Two identical requests show that the first signing leaves the client's default params
        // untouched for the second.
        for (int i = 0; i < 2; i++) {
            assertEquals(Arrays.asList("start", "body <" + OK + ">"), send(client, url, null));
        }
        // Null params use the client's shared defaults, which stay unsigned.
        assertSame(seen.get(0), seen.get(1));
        // The shared default params are still empty after two sends, so the signed fields went
        // into a copy.
        assertTrue(seen.get(0).toString(), ((RequestParams) seen.get(0)).isEmpty());
        assertEquals(2, bodies.size());
        for (String body : bodies) {
            List<String> pairs = new ArrayList<>(Arrays.asList(body.split("&")));
            // The signature must be the last pair and must occur exactly once.
            String sign = pairs.remove(pairs.size() - 1);
            assertTrue(body, sign.startsWith("_sign=") && pairs.stream().noneMatch(s -> s.startsWith("_sign=")));
            assertTrue(body, pairs.contains("_appid=1001"));
            List<String> sorted = new ArrayList<>(pairs);
            Collections.sort(sorted);
            // All other pairs arrive in sorted order, as sign produces them.
            assertEquals(sorted, pairs);
            // substring(11) strips the 11 characters of "_timestamp=", leaving the number used to
            // derive the secret.
            String timestamp = pairs.stream().filter(s -> s.startsWith("_timestamp=")).findFirst().get().substring(11);
            // Rebuilds the signature from the received body alone. This matches the rule in the
            // first test.
            assertEquals(md5(String.join("&", pairs) + "&key=" + md5(ExampleHost.APP_KEY + timestamp)),
                    sign.substring(6));
        }
    }

    @Test
    public void actionsResolveAndErrorCodesReachOnFailure() throws Exception {
        startServer();
        NetClient client = requestClient();
        // The unregistered path is rejected at once with an exception, before any callback runs.
        assertThrows(IllegalArgumentException.class,
                () -> client.request("api/not/registered", null, null, recorder(new ArrayList<>())));

        // A registered path resolves against the base URL; error listeners run before onFailure.
        NetClient plain = new NetClient();
        List<String> log = new ArrayList<>();
        plain.addErrorListener((request, code, description) -> log.add("listener " + code + " " + request.url));
        plain.request(Constant.Action.GUEST, null, null, recorder(log));
        // Three lines in total: start, the listener, then the failure. Their order in the list is
        // the order of the calls.
        waitFor("404", () -> log.size() == 3);
        assertEquals(Arrays.asList("start", "listener 404 " + backend.baseUrl() + Constant.Action.GUEST,
                "fail 404"), log);

        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // Robolectric reports the device as offline until the saved network is put back below.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Offline, the request fails with code -1 and never reaches the server.
        assertFails(client, url("ok"), null, -1, string("net_link_error"));
        assertTrue("nothing sent offline", bodies.isEmpty());
        shadowOf(manager).setActiveNetworkInfo(online);

        int closedPort;
        // Binds a free port and closes it straight away, leaving a port with nothing listening, so
        // the connection is refused. This gives the same -1 and toast as being offline.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        assertFails(client, register("http://127.0.0.1:" + closedPort + "/x"), null, -1, string("net_link_error"));
        // /drop closes the connection without an HTTP status, which reaches onFailure as code 0.
        assertFails(client, url("drop"), null, 0, string("net_exception"));
        // The HTTP status is both the failure code and the toast's prefix: 503 gives "503:"
        // followed by the server_exception text.
        assertFails(client, url("status"), null, 503, "503:" + string("server_exception"));
        // setShowError(false) keeps the failure callback but suppresses the toast.
        assertFails(client, url("status"), new RequestClient.ToastRequestOptions().setShowError(false), 503, null);
        // An empty 200 body still fails, with the status 200 as its code.
        assertFails(client, url("empty"), null, 200, string("get_data_failure"));
    }

    /**
     * Takes alternating keys and values. An odd count throws ArrayIndexOutOfBoundsException on the
     * missing value. Caller entries go in before addCommonParams so it can see and keep them.
     */
    private static RequestParams common(String... keyValues) {
        RequestParams p = new RequestParams(SIGNER);
        for (int i = 0; i < keyValues.length; i += 2) {
            p.put(keyValues[i], keyValues[i + 1]);
        }
        SIGNER.addCommonParams(p);
        return p;
    }

    private static void assertFails(NetClient client, String action, RequestOptions options, int code,
            String toast) {
        // Clears earlier toasts so the check below sees only what this request showed.
        ShadowToast.reset();
        // Params are null, so the client's defaults are used. The action doubles as the assertion
        // message so a failure names the URL.
        assertEquals(action, Arrays.asList("start", "fail " + code), send(client, action, options));
        assertEquals(toast, toast());
    }

    private static List<String> send(NetClient client, String action, RequestOptions options) {
        List<String> log = new ArrayList<>();
        client.request(action, null, options, recorder(log));
        // Two lines means start plus exactly one outcome; the loop stops waiting there.
        waitFor(action, () -> log.size() == 2);
        return log;
    }

    private static HttpCallback<String> recorder(List<String> log) {
        // Each callback adds one line to the list, in the order the client calls them.
        return new HttpCallback<String>() {
            @Override
            public void onStart() {
                log.add("start");
            }

            @Override
            public void onFailure(int code, String msg) {
                log.add("fail " + code);
            }

            @Override
            public void onSuccess(String data) {
                log.add("body " + data);
            }
        };
    }

    /** The SDK's own client (error toasts, network check). */
    private static NetClient requestClient() throws Exception {
        // Looked up with getDeclaredMethod and setAccessible so it is reached whatever its access
        // modifier.
        Method getInstance = RequestClient.class.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        return (NetClient) getInstance.invoke(null);
    }

    /** A full URL on the local server, registered with the SDK's own action handler. */
    private String url(String path) throws Exception {
        // Uses the port the server actually bound, since startServer asks for port 0.
        return register("http://127.0.0.1:" + server.getAddress().getPort() + "/" + path);
    }

    private static String register(String url) throws Exception {
        // Called only to create the SDK's client before the login action is looked up; the return
        // value is dropped.
        requestClient();
        // Registers the URL as a new action with the login action's handler, so requests to it go
        // through the SDK's normal response handling.
        Action.register(new Action(url, Action.get(Constant.Action.LOGIN).handler));
        return url;
    }

    /** /ok answers OK, /empty an empty 200, /status 503, /drop closes the connection. */
    private void startServer() throws IOException {
        // Port 0 lets the system pick a free port. Backlog 0 means the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The request body is read before any branch so every path consumes it. Only /ok
            // bodies are kept.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals("/drop")) {
                // An exception thrown from the handler closes the exchange without a response.
                throw new IOException("dropped");
            }
            if (path.equals("/ok")) {
                bodies.add(body);
            }
            byte[] out = path.equals("/ok") ? OK.getBytes(StandardCharsets.UTF_8) : new byte[0];
            // A length of -1 tells HttpServer that no body follows. That is used for every path
            // except /ok.
            exchange.sendResponseHeaders(path.equals("/status") ? 503 : 200, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // Two lowercase hex digits per byte, the same form the SDK's _sign value takes.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
