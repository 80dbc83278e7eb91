package com.elvovia.ad.internal.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvovia.ad.internal.http.connection.ConnectionClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpFetcherTest {

    private HttpServer server;
    private String base;
    private final List<String> requests = new ArrayList<>();
    private final HttpFetcher fetcher = new HttpFetcher(new ConnectionClient());

    private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            switch (path) {
                case "/text":
                    reply(exchange, 200, "text/html; charset=utf-8", "héllo".getBytes(StandardCharsets.UTF_8));
                    break;
                case "/json":
                    reply(exchange, 201, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                    break;
                case "/bytes":
                    reply(exchange, 200, "image/png", new byte[] {1, 2, 3});
                    break;
                case "/gzip":
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                        gzip.write("zipped".getBytes(StandardCharsets.UTF_8));
                    }
                    exchange.getResponseHeaders().set("Content-Encoding", "gzip");
                    reply(exchange, 200, "text/plain", zipped.toByteArray());
                    break;
                case "/relative":
                    exchange.getResponseHeaders().set("Location", "/text");
                    reply(exchange, 302, null, null);
                    break;
                case "/absolute":
                    exchange.getResponseHeaders().set("Location", base + "/bytes");
                    reply(exchange, 301, null, null);
                    break;
                case "/loop":
                    exchange.getResponseHeaders().set("Location", "/loop");
                    reply(exchange, 302, null, null);
                    break;
                case "/nowhere":
                    reply(exchange, 302, null, null);
                    break;
                default:
                    reply(exchange, 404, "text/plain", "missing".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getReadsTextAsTextAndOtherBodiesAsBytes() {
        HttpResponse text = fetcher.get(base + "/text");
        assertTrue(text.succeeded);
        assertEquals(200, text.statusCode);
        assertEquals("héllo", text.bodyText);
        assertNull(text.bodyBytes);

        HttpResponse json = fetcher.get(base + "/json");
        assertEquals(201, json.statusCode);
        assertEquals("{}", json.bodyText);

        HttpResponse bytes = fetcher.get(base + "/bytes");
        assertArrayEquals(new byte[] {1, 2, 3}, bytes.bodyBytes);
        assertNull(bytes.bodyText);
        assertEquals("\u0001\u0002\u0003", bytes.getBodyText());

        assertEquals("zipped", fetcher.get(base + "/gzip").bodyText);
    }

    @Test
    public void redirectsAreFollowedWithGet() {
        HttpResponse relative = fetcher.request(base + "/relative", "POST", "form=1");
        assertEquals("héllo", relative.bodyText);
        assertEquals(List.of("POST /relative form=1", "GET /text "), requests);

        assertArrayEquals(new byte[] {1, 2, 3}, fetcher.get(base + "/absolute").bodyBytes);

        HttpResponse nowhere = fetcher.get(base + "/nowhere");
        assertTrue(nowhere.succeeded);
        assertEquals(302, nowhere.statusCode);
        assertNull(nowhere.getBodyText());

        HttpResponse loop = fetcher.get(base + "/loop");
        assertEquals(302, loop.statusCode);
        assertEquals(21, requests.stream().filter("GET /loop "::equals).count());
    }

    @Test
    public void otherStatusesHaveNoBody() {
        HttpResponse missing = fetcher.get(base + "/missing");
        assertTrue(missing.succeeded);
        assertEquals(404, missing.statusCode);
        assertNull(missing.getBodyText());
    }

    @Test
    public void anUnreachableServerIsAFailedResponse() throws IOException {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HttpResponse response = fetcher.get("http://127.0.0.1:" + closedPort + "/text");
        assertFalse(response.succeeded);
        assertEquals(0, response.statusCode);
        assertFalse(fetcher.get("not a url").succeeded);
    }
}
