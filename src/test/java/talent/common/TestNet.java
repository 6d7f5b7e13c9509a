/*
 * Test helpers: start launches a stub HTTP server fed from stubs/weather.json and publishes its
 * two base URLs as system properties. until drives the Robolectric main looper until a condition
 * holds, for tests whose answers arrive asynchronously.
 */
package talent.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import stubserver.HealthyServer;

/** Starts the stub server for a test and waits for the app's answers. */
public class TestNet {

    public static HealthyServer start() {
        HealthyServer server = new HealthyServer("9.9", "http://127.0.0.1/app.apk", new File("stubs/weather.json"));
        try {
            server.start();
        } catch (IOException e) {
            // Wrapped unchecked so callers need no throws clause and a failed start fails the
            // test.
            throw new UncheckedIOException(e);
        }
        // Both properties are set only after the server is listening, so code reading them reaches
        // live endpoints.
        System.setProperty("healthy.server", server.restBase());
        System.setProperty("weather.server", server.weatherBase());
        return server;
    }

    /** Idles the main looper until done holds; fails after 10 s. */
    public static void until(BooleanSupplier done) {
        // Wall-clock loop: idle, check, then sleep 20 ms so background threads can post their
        // results before the next idle.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("not done within 10 s");
    }
}
