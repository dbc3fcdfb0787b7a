import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * The game, started once per JVM in MicroEmulator headless, with in-memory record stores, and left
 * to go through its start by itself up to the main menu; only the sound question is answered (no
 * sound). Surefire gives each test class its own JVM; the tests of one class share the MIDlet, so
 * no test may count on another having run: each brings the game to the state it needs
 * (toMainMenu). Timings seen: start ~0.5 s, a
 * key is handled on the next 50 ms frame tick, a screen switch takes 10-150 ms, the splash moves on
 * by itself after 60 ticks (~3 s).
 */
final class Phone {
    static final int TIMEOUT = 5000;
    static Liftboy game;
    /** The screens shown during the start, in order, each once. */
    static final List<Integer> startScreens = new ArrayList<Integer>();
    /** The options as the start left them. */
    static byte[] startOptions;
    /** The durations asked of the phone's vibrator. */
    static final List<Integer> vibrations = new Vector<Integer>();

    private Phone() {
    }

    /** Starts the MIDlet on first use and lets it go through its start to the main menu. */
    static synchronized Liftboy start() {
        if (game == null) {
            // The JAR manifest gives the MIDlet its properties (the About screen shows MIDlet-Version).
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "Liftboy"});
            final Device device = DeviceFactory.getDevice();
            DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                    new Class[] {Device.class}, (proxy, method, args) -> {
                        if (method.getName().equals("vibrate")) {
                            vibrations.add((Integer) args[0]);
                        }
                        return method.invoke(device, args);
                    }));
            until(() -> Liftboy.instance != null && Liftboy.instance.canvas != null, "the MIDlet");
            game = Liftboy.instance;
            long end = System.currentTimeMillis() + 3 * TIMEOUT;
            while (Liftboy.currentScreen != 2 || !idle()) {
                int s = Liftboy.currentScreen;
                if (s > 0 && !game.busy && (startScreens.isEmpty() || startScreens.get(startScreens.size() - 1) != s)) {
                    startScreens.add(s);
                    if (s == 14) {
                        key(-7);
                    }
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("no main menu after " + startScreens);
                }
                sleep(5);
            }
            startScreens.add(2);
            startOptions = Liftboy.options.clone();
        }
        return game;
    }

    /**
     * Presses a key once no screen switch runs (keys are ignored while busy), then waits until the
     * frame tick has consumed it (keyCode back to 0), that tick has ended (the frame thread is
     * back in its sleep) and any switch it started is done.
     */
    static void key(int code) {
        start();
        until(() -> Liftboy.currentScreen != -1 && idle(), "an idle screen");
        game.canvas.keyPressed(code);
        until(() -> game.keyCode == 0, "key " + code + " taken");
        until(() -> game.frameThread.getState() == Thread.State.TIMED_WAITING && idle(),
                "key " + code + " handled");
    }

    /** No screen switch runs (the last GameLoop is done: a splash may start a second one). */
    static boolean idle() {
        return !game.busy && (game.gameThread == null || !game.gameThread.isAlive());
    }

    /** Waits until screen n is shown and no switch runs. */
    static void waitScreen(int n) {
        start();
        until(() -> Liftboy.currentScreen == n && idle(), "screen " + n + " (on " + Liftboy.currentScreen + ")");
    }

    /**
     * Gets to the main menu (screen 2) with its first row highlighted, by keys: any key on a splash
     * (1), the right soft key (sound off) on the sound question (14), '0' to unpause a paused menu,
     * the back key (-7) on other menu screens. Not from a running level (screen 3).
     */
    static void toMainMenu() {
        start();
        long end = System.currentTimeMillis() + TIMEOUT;
        while (Liftboy.currentScreen != 2 || !idle() || game.menuPaused) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no main menu; on screen " + Liftboy.currentScreen);
            }
            int s = Liftboy.currentScreen;
            if (idle() && s > 0 && s != 3) {
                key(s == 1 ? Canvas.KEY_NUM5 : game.menuPaused ? Canvas.KEY_NUM0 : -7);
            }
            sleep(10);
        }
        while (game.selectedRow > 0) {
            key(-1);
        }
    }

    interface Cond {
        boolean ok();
    }

    static void until(Cond c, String what) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(5);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
