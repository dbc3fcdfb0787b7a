/**
 * Started by startGame beside GameLoop: when a screen switch is still running a short while
 * after stateTime, it shows the loading screen 0 until GameLoop clears busy.
 */
public class TimerThread extends Thread {

    private final Liftboy game;

    public TimerThread(Liftboy g) {
        game = g;
    }

    public void run() {
        while (game.busy) {
            synchronized (game) {
                if (game.busy && System.currentTimeMillis() - game.stateTime > 300) {
                    Liftboy.currentScreen = 0;
                    return;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }
}
