package za.co.cysato.gt.ui;

import org.junit.rules.ExternalResource;

import standin.DirectionsServer;
import standin.TransitApiServer;
import za.co.cysato.gt.ui.data.DatabaseHelper;

/**
 * Test hook for the launcher and the tests: starts the transit and directions stand-in servers
 * (stubs/standin) on loopback and points the app's base-URL settings at them, then stops them.
 * Use it as a JUnit rule:
 * {@code @Rule public final StandInServer server = new StandInServer();}
 */
public class StandInServer extends ExternalResource {

    private TransitApiServer server;
    private DirectionsServer directions;

    @Override
    protected void before() throws Exception {
        // A JUnit rule wraps @Before, so these properties are already set when the test's setup
        // builds MainActivity.
        server = TransitApiServer.start();
        // The transit, remote and live-bus settings all point at one server. The remote setting
        // uses that server's own remote base URL.
        System.setProperty("gtbuddy.transitApi.baseUrl", server.baseUrl());
        System.setProperty("gtbuddy.remoteApi.baseUrl", server.remoteBaseUrl());
        System.setProperty("gtbuddy.liveBus.baseUrl", server.baseUrl());
        // Directions and static maps share one second server.
        directions = DirectionsServer.start();
        System.setProperty("gtbuddy.directions.baseUrl", directions.baseUrl());
        System.setProperty("gtbuddy.staticMap.baseUrl", directions.baseUrl());
        // The cache's helper is a static singleton; each Robolectric test has a new application
        // and a new database directory, so the previous test's helper is let go.
        DatabaseHelper.setInstance(null);
    }

    /** Stops the server before the test ends (to show what the app does without it). */
    public void stop() {
        // This stops only the transit server. The directions server keeps running until after().
        server.stop();
    }

    @Override
    protected void after() {
        server.stop();
        directions.stop();
    }
}
