public class GameLoop extends Thread {

    private final Liftboy game;

    public GameLoop(Liftboy g) {
        game = g;
    }

    /**
     * currentScreen switches only after the next screen is loaded and initialised. busy is
     * cleared last.
     */
    public void run() {
        // A switch asked for in a frame tick waits for that tick to end, so that the pushScreen
        // after startGame still packs the old menu row before applyState resets it.
        synchronized (game.canvas) {
        }
        Liftboy.invokeClearImage(game, game.nextScreen);
        Liftboy.invokeApplyState(game, game.nextScreen);

        // -1 marks no pending selection.
        if (game.poppedRow != -1) {
            game.selectedRow = game.poppedRow;
            game.poppedRow = -1;
        }

        if (game.poppedScrollTop != -1) {
            game.scrollTop = game.poppedScrollTop;
            game.poppedScrollTop = -1;
        }

        synchronized (game) {
            Liftboy.currentScreen = game.nextScreen;
            game.busy = false;
        }
    }
}
