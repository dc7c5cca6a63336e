package launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubserver.StubServer;

/**
 * Starts the app as a user starts it, outside the test suite: the server stand-in, then {@link Launcher} in
 * Robolectric. Run with exec:exec (README) so the JVM gets the hosts file and trust store options.
 */
public final class LaunchMain {

    public static void main(String[] args) {
        StubServer.start();
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
