/*
 * Full-screen canvas that sizes a Liftboy game to the screen, runs its endless update loop, and
 * passes paint, key and visibility events to the game. run and sizeChanged share the canvas lock.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {

    private Liftboy game;

    private long lastFrameTime;

    private long frameDelta;

    public GameCanvas(Liftboy g) {
        super.setFullScreenMode(true);

        game = g;
        game.screenWidth = getWidth();
        game.screenHeight = getHeight();
        game.loadFont();

        // Built only while loadingLines is null, so a later canvas reuses the stored lines. Text
        // wraps two pixels narrower than the screen.
        if (game.loadingLines == null) {
            game.loadingLines = Liftboy.wrapText(Liftboy.getString(59), game.font, game.screenWidth - 2, 0);
            game.pauseLines =
                    Liftboy.wrapText(Liftboy.getString(58) + "\n" +
                    Liftboy.getString(66) + ": " + Liftboy.getString(29),
                    game.font, game.screenWidth - 2, 0);
        }
    }

    public void run() {
        do {
            // Shares the lock with sizeChanged so a resize never lands mid-update; the sleep is
            // outside it, so a screen switch (GameLoop) can wait for the end of a tick.
            synchronized (this) {
                game.updateGame();
                repaint();
            }

            // lastFrameTime is stamped after the sleep, so a tick with 20 ms of work then sleeps
            // 30 ms. On the first pass lastFrameTime is 0, so no sleep happens.
            frameDelta = System.currentTimeMillis() - lastFrameTime;

            // hold each frame for at least 50 ms
            if (frameDelta < 50) {
                try {
                    Thread.sleep(50 - frameDelta);
                } catch (Exception e) {
                }
            }

            lastFrameTime = System.currentTimeMillis();
        } while (true);
    }

    public void hideNotify() {
        super.hideNotify();
        Liftboy.updateAllPlayers();

        // When option 2 is 1, vibrate(0) stops any vibration still running as the canvas is
        // hidden.
        if (Liftboy.options[2] == 1) {
            Display.getDisplay(game).vibrate(0);
        }

        // On screen 3 the game pauses unless results are showing; on any other screen menuPaused
        // is set instead.
        if (Liftboy.currentScreen == 3) {
            if (!game.showingResults) {
                game.paused = true;
            }
        } else {
            game.menuPaused = true;
        }
    }

    public void showNotify() {
        super.showNotify();
        super.repaint();
    }

    public void paint(Graphics g) {
        game.paint(g);
    }

    public void keyPressed(int k) {
        game.onKeyPressed(k);
    }

    public void keyRepeated(int k) {
        game.onKeyPressed(k);
    }

    public void keyReleased(int k) {
        game.onKeyReleased(k);
    }

    public void sizeChanged(int w, int h) {
        synchronized (this) {
            if (game.entities != null) {
                for (int i = 0; i < game.entities.length; i++) {
                    // getHeight already returns the new height while screenHeight still holds the
                    // old one. A change from 320 to 300 therefore subtracts 10 from column 4 of
                    // each entity, and the fields are updated only after that.
                    game.entities[i][4] -= (game.screenHeight - getHeight()) / 2;
                }
            }

            game.screenWidth = getWidth();
            game.screenHeight = getHeight();
        }
    }
}
