package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Surefire listener (property "listener"): starts the server stand-in once, before the fork's first test. */
public class StubRunListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        StubServer.start();
    }
}
