import org.microemu.app.Headless;

/**
 * The game, started once per JVM in MicroEmulator headless, with in-memory record stores. All test
 * classes share this one MIDlet, so no test may count on another having run: each brings the game
 * to the state it needs (toMainMenu) and leaves no level running. Timings seen: start ~0.5 s, a
 * key is handled on the next 50 ms frame tick, a screen switch takes 10-150 ms, the splash moves on
 * by itself after 60 ticks (~3 s).
 */
final class Phone {
    static final int TIMEOUT = 5000;
    static Liftboy game;

    private Phone() {
    }

    /** Starts the MIDlet on first use and waits until it and its canvas exist. */
    static synchronized Liftboy start() {
        if (game == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Liftboy"});
            until(() -> Liftboy.instance != null && Liftboy.instance.canvas != null, "the MIDlet");
            game = Liftboy.instance;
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
        until(() -> Liftboy.currentLevel != -1 && !game.busy, "an idle screen");
        game.canvas.keyPressed(code);
        until(() -> game.keyCode == 0, "key " + code + " taken");
        until(() -> game.gameThread2.getState() == Thread.State.TIMED_WAITING && !game.busy,
                "key " + code + " handled");
    }

    /** Waits until screen n is shown and no switch runs. */
    static void waitScreen(int n) {
        start();
        until(() -> Liftboy.currentLevel == n && !game.busy, "screen " + n + " (on " + Liftboy.currentLevel + ")");
    }

    /**
     * Gets to the main menu (screen 2) with its first row highlighted, by keys: any key on a splash
     * (1), the right soft key (sound off) on the sound question (14), '0' to unpause a paused menu,
     * the back key (-7) on other menu screens. Not from a running level (screen 3).
     */
    static void toMainMenu() {
        start();
        long end = System.currentTimeMillis() + TIMEOUT;
        while (Liftboy.currentLevel != 2 || game.busy || game.finished) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no main menu; on screen " + Liftboy.currentLevel);
            }
            int s = Liftboy.currentLevel;
            if (!game.busy && s > 0 && s != 3) {
                key(s == 1 ? 53 : game.finished ? 48 : -7);
            }
            sleep(10);
        }
        while (game.scrollX > 0) {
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
