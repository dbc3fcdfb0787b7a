import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet, so it runs in a JVM of its own (see Phone). */
public class ExitTest {

    @Test
    public void exitFromTheMainMenuEndsTheMidlet() {
        Liftboy g = Phone.start();
        assertSame(g, MIDletBridge.getCurrentMIDlet());
        MenuJobsTest.open(5);
        Phone.until(() -> MIDletBridge.getCurrentMIDlet() != g, "the MIDlet to end");
    }
}
