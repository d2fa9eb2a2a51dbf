/*
 * Runs one parameterized case per protocol family. Each case builds its request from a supplier
 * and sends it with Protocol to a local HttpServer. Every family's HexUrl holder points at that
 * server, and the case checks that the family's parser finds "ok" in the canned reply. The answer
 * method tells the two encrypted families apart by which timestamp header arrives. For those it
 * decrypts and checks the request body against a digest header, then signs and encrypts the reply
 * the same way. Every other family gets the reply bytes unchanged.
 */
package com.galvivo.protocol;

import static org.junit.Assert.assertEquals;

import androidx.startup.InitializationProvider;
import com.galvivo.core.Crypto;
import com.galvivo.core.StringUtil;
import com.galvivo.protocol.activeuser.GetAgreement;
import com.galvivo.protocol.authv4.SmsSend;
import com.galvivo.protocol.chat.Translate;
import com.galvivo.protocol.chat.channel.GetChannelInfo;
import com.galvivo.protocol.chat.user.GetSocketToken;
import com.galvivo.protocol.logincenter.Update;
import com.galvivo.protocol.matchmaking.JoinGroup;
import com.galvivo.protocol.provision.MetadataInitInteraction;
import com.galvivo.protocol.socialapi.GuestLogin;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;

/**
 * One request of each family, sent through Protocol to a test server on 127.0.0.1 that answers
 * with the family's response shape (decrypting the request and encrypting the reply for the
 * families that encrypt), and the value the family parses out of it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ProtocolFamiliesTest {
    /**
     * The "{0}" pattern names each case by its first element, the family label. The constructor
     * receives a row's four elements in this order.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> families() {
        // Each row holds a label, a request factory, the raw reply body and a function that reads
        // the parsed value back out of the returned request. Every reply places "ok" exactly where
        // that function looks.
        return Arrays.asList(new Object[][] {
            {"chat", (Supplier<ProtocolRequest>) Translate::new, "{\"code\":0,\"data\":{\"translations\":{\"ko\":\"ok\"}}}",
                (Function<ProtocolRequest, Object>) r -> ((Translate) r).getResponse().getTranslations().get("ko")},
            {"chat/channel", (Supplier<ProtocolRequest>) GetChannelInfo::new, "{\"code\":0,\"data\":{\"info\":{\"name\":\"ok\"}}}",
                (Function<ProtocolRequest, Object>) r -> ((GetChannelInfo) r).getResponse().getInfoJsonObject().optString("name")},
            {"chat/user", (Supplier<ProtocolRequest>) GetSocketToken::new, "{\"code\":0,\"data\":{\"token\":\"ok\"}}",
                (Function<ProtocolRequest, Object>) r -> ((GetSocketToken) r).getResponse().getToken()},
            {"matchmaking", (Supplier<ProtocolRequest>) JoinGroup::new, "{\"groupCode\":\"ok\"}",
                (Function<ProtocolRequest, Object>) r -> ((JoinGroup) r).getResponse().getData().optString("groupCode")},
            {"socialapi", (Supplier<ProtocolRequest>) GuestLogin::new, "{\"error_code\":0,\"authorization_code\":\"ok\"}",
                (Function<ProtocolRequest, Object>) r -> ((GuestLogin) r).getResponse().getAuthorizationCode()},
            {"activeuser", (Supplier<ProtocolRequest>) GetAgreement::new, "{\"errno\":0,\"agreement\":{\"url\":\"ok\"}}",
                (Function<ProtocolRequest, Object>) r -> ((GetAgreement) r).getResponse().getAgreement_url()},
            {"provision", (Supplier<ProtocolRequest>) MetadataInitInteraction::new, "{\"result_code\":0,\"data\":{\"hive_country\":\"ok\"}}",
                (Function<ProtocolRequest, Object>) r -> ((MetadataInitInteraction) r).getResponse().getHiveCountry()},
            {"logincenter", (Supplier<ProtocolRequest>) Update::new, "{\"errno\":0,\"vid\":\"ok\"}",
                (Function<ProtocolRequest, Object>) r -> ((Update) r).getResponse().getAccountVid()},
            {"authv4", (Supplier<ProtocolRequest>) SmsSend::new, "{\"result_code\":0,\"data\":{\"signature\":\"ok\"}}",
                (Function<ProtocolRequest, Object>) r -> ((SmsSend) r).getResponse().getSignature()},
        });
    }

    /**
     * This is a supplier, not an instance, because Protocol is handed a factory (request::get) and
     * builds the request itself.
     */
    private final Supplier<ProtocolRequest> request;
    private final String reply;
    private final Function<ProtocolRequest, Object> parsed;
    private HttpServer server;

    /**
     * The family label is taken only so the runner can name the case; the test never reads it.
     */
    public ProtocolFamiliesTest(String family, Supplier<ProtocolRequest> request, String reply,
            Function<ProtocolRequest, Object> parsed) {
        this.request = request;
        this.reply = reply;
        this.parsed = parsed;
    }

    private static String hex(byte[] bytes) {
        return StringUtil.INSTANCE.toHexString(bytes);
    }

    // The AES key of both encrypted families: the first 16 hex digits of a digest of the timestamp.
    private static byte[] key(String timestamp, boolean sha) {
        byte[] d = timestamp.getBytes();
        // For example, with sha false the MD5 of the timestamp's bytes becomes 32 hex digits. The
        // bytes of the first 16 characters then form the 16-byte AES-128 key. With sha true the
        // same cut is taken from SHA-256's 64 hex digits.
        return hex(sha ? Crypto.INSTANCE.sha256(d) : Crypto.INSTANCE.md5(d)).substring(0, 16).getBytes();
    }

    private void answer(HttpExchange ex) throws java.io.IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] out = reply.getBytes();
        String activeUserTime = ex.getRequestHeaders().getFirst("REQ-TIMESTAMP");
        String provisionTime = ex.getRequestHeaders().getFirst("TIMESTAMP");
        // The header that arrives picks the scheme. REQ-TIMESTAMP means MD5 keys and an
        // REQ-AUTHKEY digest, and TIMESTAMP means SHA-256 and a SIGNATURE digest. sha is true only
        // when REQ-TIMESTAMP is absent.
        if (activeUserTime != null || provisionTime != null) {
            boolean sha = activeUserTime == null;
            // The body arrives base64-encoded, so it is decoded before decryption with a key built
            // from the request's own timestamp header.
            byte[] plain = Crypto.INSTANCE.decrypt(Crypto.CryptoType.AES128, key(sha ? provisionTime : activeUserTime, sha),
                    StringUtil.INSTANCE.toBase64Decode(body));
            String sum = ex.getRequestHeaders().getFirst(sha ? "SIGNATURE" : "REQ-AUTHKEY");
            // A body that does not decrypt (null) or whose hex digest differs from the header gets
            // a 400 with no body (length -1). The case then never sees the "ok" reply.
            if (plain == null || !hex(sha ? Crypto.INSTANCE.sha256(plain) : Crypto.INSTANCE.md5(plain)).equals(sum)) {
                ex.sendResponseHeaders(400, -1);
                ex.close();
                return;
            }
            // The reply's key is derived from this fixed timestamp, so the client must read this
            // response header to decrypt the body.
            String now = "1700000000";
            ex.getResponseHeaders().add(sha ? "TIMESTAMP" : "REQ-TIMESTAMP", now);
            // The digest is taken over the plain reply before the next line replaces out with its
            // encrypted, base64 form. The signature therefore covers the plaintext.
            ex.getResponseHeaders().add(sha ? "SIGNATURE" : "REQ-AUTHKEY", hex(sha ? Crypto.INSTANCE.sha256(out) : Crypto.INSTANCE.md5(out)));
            out = StringUtil.INSTANCE.toBase64Encode(Crypto.INSTANCE.encrypt(Crypto.CryptoType.AES128, key(now, sha), out));
        }
        // out.length is the length of the final body, encrypted or not, which must match the bytes
        // written.
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    @Before
    public void start() throws Exception {
        // This runs the manifest's startup initializers, as the host would at launch, before any
        // request is built.
        Robolectric.setupContentProvider(InitializationProvider.class);
        // Port 0 lets the system pick a free port, read back below for the address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        // Every family's server, in the zone in use, points at the test server.
        String address = hex(("http://127.0.0.1:" + server.getAddress().getPort()).getBytes());
        // Each name is resolved by reflection to a class named with a HexUrl suffix that exposes a
        // static INSTANCE and setReal(String). A name with no such class makes start throw
        // ClassNotFoundException.
        for (String name : new String[] {"HiveChat", "HiveChatPlugin", "MatchMaking", "SocialApi", "ActiveUser",
                "Provision", "LoginCenter", "AuthV4"}) {
            Class<?> hexUrl = Class.forName("com.galvivo.protocol." + name + "HexUrl");
            // The null receiver reads INSTANCE as a static field. The address is passed as the hex
            // of the URL's bytes.
            hexUrl.getMethod("setReal", String.class).invoke(hexUrl.getField("INSTANCE").get(null), address);
        }
    }

    @After
    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void sentAndParsed() {
        // request() sends the request and returns the request object, which the row's function
        // then reads the response from.
        ProtocolRequest sent = new Protocol<>(request::get).request();
        assertEquals("ok", parsed.apply(sent));
    }
}
