/*
 * Gives the Robolectric tests a shared harness. startMain builds the main activity and drains the
 * main looper. action hands it a Bundle the way a fragment would, and serve puts pages on one
 * loopback HttpServer held in the server field. Tests call startMain before action, and serve may
 * come before or after. waitFor sleeps and drains the looper in turns so that work finished on
 * other threads reaches the UI. stopServer runs after every test and stops the shared server.
 */
package com.dalmezo.webbrowser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.dalmezo.webbrowser.activity.MainAc_uctivity;
import app.util.HostBlocker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the app's main activity as the host does, and serves pages on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class BrowserTestBase {

    /**
     * Kept so that tests can drive the lifecycle themselves, for example pause, stop and destroy,
     * and then build a fresh activity.
     */
    protected ActivityController<MainAc_uctivity> controller;
    protected MainAc_uctivity activity;
    protected HttpServer server;

    protected MainAc_uctivity startMain() {
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist before idle() runs.
        controller = Robolectric.buildActivity(MainAc_uctivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected void idle() {
        // Runs the tasks queued on the main looper, so UI work posted by the previous step takes
        // effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while worker threads post their results. */
    protected void waitFor(BooleanSupplier condition) {
        // The condition is checked before each sleep, so a condition that already holds returns at
        // once. Otherwise 400 tries of 20 ms give about 8 seconds.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag. Any later sleep in this loop then returns at once,
                // so the remaining tries run without waiting.
                Thread.currentThread().interrupt();
            }
            idle();
        }
        // Fails the test with a message when time runs out, instead of returning quietly with the
        // condition still false.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Sends an action to the activity as a fragment does. */
    protected void action(String from, String action, String url) {
        // The keys from, action and url are what onFragmentAction is given. url may be null for
        // actions that need none.
        Bundle data = new Bundle();
        data.putString("from", from);
        data.putString("action", action);
        data.putString("url", url);
        activity.onFragmentAction(data);
        idle();
    }

    /** Starts a server on 127.0.0.1 that answers the path with the given page. */
    protected String serve(String path, String contentType, String body) throws IOException {
        return serve(path, contentType, exchange -> body);
    }

    /** Like serve, with the page made anew for each request. */
    protected String serve(String path, String contentType, Function<HttpExchange, String> page) throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port. The server is made once per test, and later
            // serve calls only add paths to it.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.start();
        }
        // HttpServer matches contexts by path prefix. Registering the same path twice on one
        // server throws IllegalArgumentException.
        server.createContext(path, exchange -> {
            byte[] bytes = page.apply(exchange).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", contentType);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // A HEAD request gets the same headers and declared length but no body bytes.
                if (!"HEAD".equals(exchange.getRequestMethod())) {
                    out.write(bytes);
                }
            }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** HostBlocker's loaded host set, so a test can block the local server. */
    @SuppressWarnings("unchecked")
    protected static Set<String> blockedHosts() throws Exception {
        // Reads the private static field by reflection. get(null) works because the field is
        // static, and it returns the very set HostBlocker consults.
        Field field = HostBlocker.class.getDeclaredField("blockedHosts");
        field.setAccessible(true);
        return (Set<String>) field.get(null);
    }

    @After
    public void stopServer() {
        // server stays null when the test never called serve or a handler helper.
        if (server != null) {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
