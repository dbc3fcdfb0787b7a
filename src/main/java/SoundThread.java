/**
 * The music player: playSound hands the music rows of soundTable (flag bit 2) to play, which
 * this thread starts through startPlayer; stopOrRelease stops them through stop.
 */
public class SoundThread extends Thread {

    static boolean started = false;

    private static int nextId = -1;

    public void run() {
        started = true;
        while (started) {
            int id = nextId;
            if (id >= 0) {
                nextId = -1;
                Liftboy.startPlayer(id);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    static void play(int id) {
        nextId = id;
    }

    static void stop(int id) {
        if (nextId == id) {
            nextId = -1;
        }
        Liftboy.releasePlayer(id);
    }
}
