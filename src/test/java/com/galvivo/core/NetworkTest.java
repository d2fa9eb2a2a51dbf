/*
 * Runs Network.sync against a local HttpServer. /echo returns the request body with the method in
 * a header, and /slow waits 2.5 s before closing. The tests cover a POST round trip, a read
 * timeout and a refused connection, each read from the Response's result code and TLS note. The
 * server is created in @Before and stopped in @After, so each test gets its own port.
 */
package com.galvivo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.startup.InitializationProvider;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private HttpServer server;

    @Before
    public void start() throws Exception {
        Robolectric.setupContentProvider(InitializationProvider.class);
        // Port 0 lets the system choose a free port, which request() reads back through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            // Echoes the request method as a header so the test can see which method sync used.
            ex.getResponseHeaders().add("Method", ex.getRequestMethod());
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/slow", ex -> {
            try { Thread.sleep(2500); } catch (InterruptedException ignored) { }
            ex.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private Request request(String path) {
        Request request = new Request();
        request.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
        // The request has a body but no method set; the echo test expects it to go out as POST.
        request.setBody("hello".getBytes());
        return request;
    }

    @Test
    public void requestAndBack() {
        Response response = Network.INSTANCE.sync(request("/echo"));
        assertTrue(response.isSuccess());
        assertEquals(200, response.getHttpStatusCode());
        assertEquals("POST", response.getHeader().get("Method"));
        assertEquals("hello", new String(response.getContent()));
    }

    @Test
    public void timesOut() {
        Request request = request("/slow");
        // A 1 s read timeout against the 2.5 s sleep, so the read gives up first.
        request.setReadTimeoutSeconds(1);
        Response response = Network.INSTANCE.sync(request);
        assertEquals(Result.Code.Timeout, response.getResult().getCode());
        assertEquals("TIMEOUT", response.getTlsNote());
    }

    @Test
    public void refused() {
        Request request = request("/echo");
        // Stopping the server before sync leaves the port closed, so the connection is refused.
        server.stop(0);
        Response response = Network.INSTANCE.sync(request);
        assertEquals(Result.Code.Unknown, response.getResult().getCode());
        assertEquals("CONNECTION_REJECTED", response.getTlsNote());
    }
}
