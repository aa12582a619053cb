// Stand-in for the app's backend server (the real one cannot be had): surefire's run listener that
// starts the stand-in before the first test, on port -Dbackend.port (18080 by default).
package backend;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class BackendListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        Backend.start(Integer.getInteger("backend.port", 18080));
    }
}
