package unnamed;

public class LiftboyUpdater extends Thread {

    private final Liftboy game;

    public LiftboyUpdater(Liftboy g) {
        game = g;
    }

    /**
     * currentState switches only after the next state is loaded and initialised. loading is
     * cleared last.
     */
    public void run() {
        Liftboy.loadState(game, game.nextState);
        Liftboy.initState(game, game.nextState);

        game.stateTimer = 0;

        // -1 marks no pending selection.
        if (game.pendingSelection != -1) {
            game.selection = game.pendingSelection;
            game.pendingSelection = -1;
        }

        if (game.pendingSubSelection != -1) {
            game.subSelection = game.pendingSubSelection;
            game.pendingSubSelection = -1;
        }

        Liftboy.currentState = game.nextState;
        game.scrollX = 0;
        game.scrollY = 0;
        game.loading = false;
    }
}
