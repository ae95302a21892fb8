/*
 * The start command: starts the backend stand-in, then launches the app as Android would, with
 * Robolectric as the host (see AppRun), prints each screen that comes to the front and saves a
 * PNG of the last one as target/screenshots/start.png.
 * Run: mvn -B test-compile exec:java (see README).
 */
package host;

import backend.BackendServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

public class Start {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        BackendServer server = startBackend();
        Result result = new JUnitCore().run(AppRun.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the backend stand-in on free ports and points the app at it (also for the tests). */
    public static BackendServer startBackend() throws Exception {
        BackendServer server = new BackendServer(0, 0);
        server.start();
        System.setProperty("live.server.url", server.wsUrl());
        System.setProperty("live.log.url", server.httpUrl() + "/log");
        return server;
    }
}
