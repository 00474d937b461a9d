/*
 * Test HTTP server on a free loopback port that becomes the JVM's HTTP proxy, so plain-HTTP
 * requests to any host reach it. Every request gets the status and body last given to serve; with
 * hold set, half the body is sent and the rest waits on release.
 */
package com.elbelix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A server on this machine that the JVM's proxy setting points the code's own addresses at. */
public class LocalServer implements HttpHandler {

    /**
     * Written on the server's thread and read by the test, hence a thread-safe list.
     */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /** While held, the second half of the body waits for this. */
    public final CountDownLatch release = new CountDownLatch(1);
    private final HttpServer server;
    private volatile int status = 200;
    private volatile byte[] body = new byte[0];
    private volatile boolean hold;

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /**
     * release is single-use: once it is counted down, later held replies are not held.
     */
    public LocalServer serve(int status, byte[] body, boolean hold) {
        this.status = status;
        this.body = body;
        this.hold = hold;
        return this;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // Through a proxy the client sends the full URL, so the logged entry includes host and
        // query.
        requests.add(exchange.getRequestURI().toString());
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            // E.g. a held 1000-byte body sends 500 bytes, then the last 500 after release or after
            // 10 s.
            int half = hold ? body.length / 2 : body.length;
            out.write(body, 0, half);
            out.flush();
            if (hold) {
                release.await(10, TimeUnit.SECONDS);
            }
            out.write(body, half, body.length - half);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void close() {
        release.countDown();
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
