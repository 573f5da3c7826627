package host;

import android.app.Activity;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: starts the backend stand-in, then launches MobCheck from its launcher activity under
 * Robolectric, the Android host, and lets the app's own code run. Each screen it reaches is printed and saved as a PNG in
 * target/screens; it stops when the app waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    static final File SCREENS = new File("target/screens");

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host.setUp();
        Network.use(Backend.start());
        Activity activity = Host.launch();
        for (int screen = 1; activity != null; screen++) {
            String name = activity.getClass().getSimpleName();
            System.out.println("Screen " + screen + ": " + name);
            Host.screenshot(activity, new File(SCREENS, String.format("%02d-%s.png", screen, name)));
            Activity next = Host.next();
            if (next == null) {
                // Delayed moves (an ad screen's timer) are the app's own: let their time pass.
                Host.advance(5000);
                next = Host.next();
            }
            activity = next;
        }
    }
}
