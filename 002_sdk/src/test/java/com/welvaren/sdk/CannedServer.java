/*
 * Test HTTP server on a free loopback port whose handler reads the latest status and body set by
 * answer, so one server can give different replies within a test. waitFor runs Robolectric's main
 * looper in a loop, because HTTP answers are posted there and would otherwise never be handled in
 * a test.
 */
package com.welvaren.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * A loopback HTTP server that answers every request with the status and body the test sets.
 */
public class CannedServer {
    private final HttpServer server;
    /**
     * Volatile because answer runs on the test thread while the handler reads these fields on the
     * server's thread.
     */
    private volatile int status = 200;
    private volatile String body = "";

    public CannedServer() throws IOException {
        // Port 0 picks any free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Reads the request body fully before replying.
            exchange.getRequestBody().readAllBytes();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // HttpExchange takes -1 to mean no body, so an empty answer is sent without a body.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public void answer(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public String url() {
        // Ends in "/" so request paths can be appended directly.
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds; HTTP answers are delivered there. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after ten seconds by failing the test.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The short sleep gives server and client threads time to move between looper runs.
            Thread.sleep(20);
        }
    }
}
