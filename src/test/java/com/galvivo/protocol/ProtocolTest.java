/*
 * Tests Protocol's recoveries against one local HttpServer. A token endpoint always hands out
 * "fresh", and a guest-login endpoint answers 401 to any other token. Individual tests add
 * contexts for a slow first send and for echoing group updates. start points the SocialApi and
 * LoginCenter holders at the server. stop clears the mirror settings kept in the Configuration
 * singleton so they cannot carry into the next test.
 */
package com.galvivo.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.startup.InitializationProvider;
import com.galvivo.core.Configuration;
import com.galvivo.core.OauthToken;
import com.galvivo.core.StringUtil;
import com.galvivo.protocol.matchmaking.UpdateGroupUser;
import com.galvivo.protocol.socialapi.GuestLogin;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** Protocol's recoveries: a new access token after a 401, the mirror after a failed address, and a
 * slow success kept over its failed retry; and the ready a caller sets on a group update, sent. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    private HttpServer server;

    @Before
    public void start() throws Exception {
        Robolectric.setupContentProvider(InitializationProvider.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/oauth/token", ex -> {
            // Every token request gets "fresh", the only token the guest-login context accepts.
            byte[] out = "{\"access_token\":\"fresh\"}".getBytes();
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.createContext("/guest/login", ex -> {
            String token = ex.getRequestHeaders().getFirst("X-Access-Token");
            byte[] out = "{\"error_code\":0,\"authorization_code\":\"ok\"}".getBytes();
            // A request with no token header is also accepted, so only a present token other than
            // "fresh" gets 401. The body is written either way.
            ex.sendResponseHeaders(token == null || token.equals("fresh") ? 200 : 401, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        // Requests are answered side by side, as a server does: a slow one holds up no other.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String address = hex("http://" + local());
        SocialApiHexUrl.INSTANCE.setReal(address);
        LoginCenterHexUrl.INSTANCE.setReal(address);
    }

    @After
    public void stop() {
        server.stop(0);
        Configuration.INSTANCE.setMirrorUrl(null);
        Configuration.INSTANCE.setMirrorUrlDirect(false);
    }

    private String local() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private static String hex(String text) {
        return StringUtil.INSTANCE.toHexString(text.getBytes());
    }

    @Test
    public void unauthorisedRefreshesTokenAndResends() {
        // The send starts with the token "stale" and gets 401. The assertion passes only if
        // Protocol fetches a new token and resends.
        GuestLogin login = new Protocol<>(GuestLogin::new).setOauthToken(new OauthToken("stale", "refresh")).request();
        assertEquals("ok", login.getResponse().getAuthorizationCode());
    }

    @Test
    public void failedAddressGoesToMirror() throws Exception {
        // The port is bound and then closed, giving a local address with nothing listening, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        String dead = "127.0.0.1:" + closed.getLocalPort();
        closed.close();
        SocialApiHexUrl.INSTANCE.setReal(hex("http://" + dead));
        // The mirror map's key is the dead URL's host and path without its port. Its value is the
        // live server's host:port plus the same path.
        Configuration.INSTANCE.setMirrorUrl("{\"127.0.0.1/guest/login\":\"" + local() + "/guest/login\"}");
        GuestLogin login = new Protocol<>(GuestLogin::new).request();
        assertEquals("ok", login.getResponse().getAuthorizationCode());
        // After succeeding through the mirror, Configuration records that the mirror is used
        // directly; stop resets this flag.
        assertTrue(Configuration.INSTANCE.isMirrorUrlDirect());
    }

    @Test
    public void slowSuccessWinsOverFailedRetry() {
        // The latch opens only after the retry has been answered, which lets the first send finish
        // last.
        CountDownLatch retried = new CountDownLatch(1);
        AtomicInteger sends = new AtomicInteger();
        server.createContext("/slow/guest/login", ex -> {
            boolean first = sends.getAndIncrement() == 0;
            if (first) {
                // Five seconds pass with the first send still open, so the retry goes out.
                try {
                    // This runs at most 25 rounds of 200 ms real waiting, moving the shadow clock
                    // 5 seconds per round, and stops as soon as the retry is answered. The real
                    // wait is therefore at most about five seconds.
                    for (int i = 0; i < 25 && !retried.await(200, TimeUnit.MILLISECONDS); i++)
                        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
                } catch (InterruptedException ignored) { }
            }
            // The first send succeeds and the retry fails with 500 and error_code 1. The test then
            // checks that the earlier success is kept.
            byte[] out = (first ? "{\"error_code\":0,\"authorization_code\":\"ok\"}" : "{\"error_code\":1}").getBytes();
            ex.sendResponseHeaders(first ? 200 : 500, out.length);
            ex.getResponseBody().write(out);
            ex.close();
            // The latch is released only after the retry's reply is fully written, so the held
            // first send replies afterwards.
            if (!first) retried.countDown();
        });
        SocialApiHexUrl.INSTANCE.setReal(hex("http://" + local() + "/slow"));
        GuestLogin login = new Protocol<>(GuestLogin::new).request();
        // Two sends show that a retry actually went out.
        assertEquals(2, sends.get());
        assertEquals("ok", login.getResponse().getAuthorizationCode());
    }

    @Test
    public void updateGroupUserSendsTheReadySetOnIt() {
        server.createContext("/client/matchmakings", ex -> {
            // The body is echoed back, so the parsed response data is exactly what the client
            // sent.
            byte[] body = ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        MatchMakingHexUrl.INSTANCE.setReal(hex("http://" + local()));
        Protocol<UpdateGroupUser> update = new Protocol<>(UpdateGroupUser::new);
        update.getProtocol().setReady(true);
        // ready is read from the echoed body, proving that the value set on the request object
        // went out.
        assertTrue(update.request().getResponse().getData().optBoolean("ready"));
    }
}
