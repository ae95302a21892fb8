/*
 * The app's run under Robolectric for the start command: the Application class from the manifest,
 * then the launcher activity, with the main looper running for a few seconds.
 */
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        Host host = Host.launch();
        host.run(Long.getLong("start.seconds", 8) * 1000);
        System.out.println("front: " + host.front().getClass().getSimpleName() + ", saved "
                + host.screenshot("start"));
        host.close();
    }
}
