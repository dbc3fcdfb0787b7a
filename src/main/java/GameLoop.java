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
        Liftboy.invokeClearImage(game, game.startMode);
        Liftboy.invokeApplyState(game, game.startMode);

        // -1 marks no pending selection.
        if (game.selectedItem != -1) {
            game.scrollX = game.selectedItem;
            game.selectedItem = -1;
        }

        if (game.previousItem != -1) {
            game.scrollY = game.previousItem;
            game.previousItem = -1;
        }

        synchronized (game) {
            Liftboy.currentLevel = game.startMode;
            game.busy = false;
        }
    }
}
