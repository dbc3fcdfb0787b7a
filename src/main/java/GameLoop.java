public class GameLoop extends Thread {

    private final Liftboy game;

    public GameLoop(Liftboy g) {
        game = g;
    }

    /**
     * currentLevel switches only after the next screen is loaded and initialised. busy is
     * cleared last.
     */
    public void run() {
        // A switch asked for in a frame tick waits for that tick to end, so that the pushValue
        // after startGame still packs the old menu row before applyState resets it.
        synchronized (game.canvas) {
        }
        Liftboy.invokeClearImage(game, game.startMode);
        Liftboy.invokeApplyState(game, game.startMode);

        // -1 marks no pending selection.
        if (game.popMask != -1) {
            game.elapsedTime = game.popMask;
            game.popMask = -1;
        }

        if (game.popShift != -1) {
            game.scrollTop = game.popShift;
            game.popShift = -1;
        }

        synchronized (game) {
            Liftboy.currentLevel = game.startMode;
            game.busy = false;
        }
    }
}
