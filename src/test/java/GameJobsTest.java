import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

/** The jobs of a level, played with the phone's keys (see Phone). */
public class GameJobsTest {

    static Liftboy g;

    /** Leaves a running level by the pause menu: Save and quit, yes. */
    static void saveAndQuit() {
        Phone.key(-7);
        Phone.waitScreen(10);
        Phone.key(-2);
        Phone.key(-5);
        Phone.waitScreen(16);
        Phone.key(-6);
        Phone.waitScreen(2);
    }

    /** From anywhere, to the main menu; a level is saved and quit. */
    static void toMainMenu() {
        g = Phone.start();
        while (Liftboy.currentScreen == 3 || Liftboy.currentScreen == 10 || Liftboy.currentScreen == 16) {
            if (Liftboy.currentScreen == 3) {
                saveAndQuit();
            } else {
                Phone.key(-7);
            }
        }
        Phone.toMainMenu();
    }

    /** From anywhere, Play, New game if a game is saved, then row n of the level select. */
    static void play(int row) {
        toMainMenu();
        MenuJobsTest.open(0);
        if (Liftboy.currentScreen == 8) {
            Phone.key(-2);
            Phone.key(-5);
            Phone.waitScreen(13);
            Phone.key(-6); // yes: the saved game goes
        }
        Phone.waitScreen(17);
        for (int i = 0; i < row; i++) {
            Phone.key(-2);
        }
        Phone.key(-5);
        Phone.waitScreen(3);
    }

    /** Runs n frame ticks (beside the frame loop's own), or fewer once done is true. */
    static void ticks(int n, Phone.Cond done) {
        for (int i = 0; i < n && !done.ok(); i++) {
            synchronized (g.canvas) {
                g.updateGame();
            }
            Thread.yield();
        }
        assertTrue("not done in " + n + " ticks", done.ok());
    }

    /** Every passenger's frame 11 is one that the excludedFrames row of its sprite (77 + kind) allows. */
    static void assertFramesAllowed() {
        for (short[] e : g.entities) {
            assertEquals(0, g.excludedFrames[e[10] - 77][e[11]]);
        }
    }

    /** A key taken by the next tick. */
    static void press(int code) {
        g.canvas.keyPressed(code);
        ticks(5, () -> g.keyCode == 0);
    }

    /** Drives the car: to the first rider's floor, else to the first waiting passenger's. */
    static void drive() {
        if (g.phase != 3 || !g.idle || g.dialogShown) {
            return;
        }
        int target = -1;
        for (int state = 3; state > 0 && target < 0; state -= 2) {
            for (short[] e : g.entities) {
                if (e[0] == state) {
                    target = e[state == 3 ? 2 : 1];
                    break;
                }
            }
        }
        if (target > g.currentFloor) {
            press(Canvas.KEY_NUM2); // up, then stop at the next floor
            press(Canvas.KEY_NUM8);
        } else if (target >= 0 && target < g.currentFloor) {
            press(Canvas.KEY_NUM8);
            press(Canvas.KEY_NUM2);
        }
    }

    @Test
    public void newGameStartsTheTutorialOrALevelReached() throws Exception {
        toMainMenu();
        g.saveState(); // a saved game: Play asks first
        MenuJobsTest.open(0);
        Phone.waitScreen(8);
        Phone.key(-2);
        Phone.key(-5); // New game
        Phone.waitScreen(13);
        Phone.key(-6); // yes
        Phone.waitScreen(17);
        assertFalse(RulesTest.recordStoreExists(4));
        g.highestLevel = 1; // level 1 reached
        play(1);
        assertEquals(1, g.levelNumber);
        assertFramesAllowed();
        play(0);
        assertEquals(0, g.levelNumber);
        assertFramesAllowed(); // the tutor's passenger starts on frame 13, which its mask forbids
        ticks(2000, () -> g.dialogShown); // the tutor's first message
        assertEquals(0, g.messageIndex);
    }

    @Test
    public void aLevelIsPlayedToItsEndAndUnlocksTheNext() throws Exception {
        g = Phone.start();
        g.highestLevel = 1;
        play(1);
        int target = g.levelParams[1][1] + g.extraPassengers;
        int score = g.score;
        ticks(20000, () -> {
            drive();
            return g.showingResults; // the result board
        });
        assertTrue(g.deliveredCount >= target);
        int tally = g.tally[0] * 5 + g.tally[1] - g.tally[2] * 5;
        assertTrue(g.tally[0] + g.tally[1] + g.tally[2] > 0);
        Phone.until(() -> g.countdown == 0, "the board");
        if (tally < 0) {
            return; // a game over, tried in the cheat's test
        }
        Phone.key(-5);
        Phone.waitScreen(3);
        assertEquals(score + tally, g.score);
        assertEquals(2, g.levelNumber);
        assertEquals(2, g.highestLevel);
        g.highestLevel = 0;
        g.loadHighestLevel(); // store BS3
        assertEquals(2, g.highestLevel);
    }

    @Test
    public void aDeliveredPassengerIsTalliedByMood() {
        g = Phone.start();
        g.highestLevel = 1;
        play(1);
        byte[] tally;
        byte[] after;
        short[][] rows;
        short[][] was;
        boolean left;
        int ticks = 0;
        do { // one tick at a time under the canvas lock, with the rows as they were before it
            assertTrue("nobody left", ticks++ < 20000);
            drive();
            synchronized (g.canvas) {
                short[][] all = g.entities;
                rows = all.clone(); // the rows keep their identity when they are swapped
                was = new short[rows.length][];
                for (int i = 0; i < rows.length; i++) {
                    was[i] = rows[i].clone();
                }
                tally = g.tally.clone();
                g.updateGame();
                after = g.tally.clone();
                // Not a tick in which new rows were copied in.
                left = g.entities == all && after[0] + after[1] + after[2] > tally[0] + tally[1] + tally[2];
            }
        } while (!left);
        int[] column = {0, 1, 1, 2}; // happy 5 points, content 1, angry -5
        for (int i = 0; i < rows.length; i++) {
            if (was[i][0] == 3 && rows[i][0] == 4) { // got off: at its floor, or turned out angry
                tally[column[rows[i][13]]]++;
                assertTrue(was[i][2] == g.currentFloor || rows[i][13] == 3);
            } else if (was[i][0] == 1 && rows[i][0] == 6) { // gave up waiting: angry
                tally[2]++;
            }
        }
        assertArrayEquals(tally, after);
    }

    @Test
    public void theCarMovesStopsAndOpensItsDoors() {
        g = Phone.start();
        g.highestLevel = 1;
        play(1);
        ticks(500, () -> g.phase == 3 && g.idle);
        press(Canvas.KEY_NUM2);
        assertEquals(0, g.phase); // going up
        press(Canvas.KEY_NUM8);
        assertEquals(1, g.phase); // stopping at the next floor
        press(Canvas.KEY_NUM5); // the offer picker, while moving
        assertEquals(1, g.offerListOpen);
        int choice = g.riderCount > 0 ? g.offerChoice : g.serviceChoice;
        press(Canvas.KEY_NUM6);
        assertEquals(choice + 1, g.riderCount > 0 ? g.offerChoice : g.serviceChoice);
        press(Canvas.KEY_NUM5); // made
        assertEquals(0, g.offerListOpen);
        ticks(500, () -> g.phase == 3);
        assertEquals(1, g.currentFloor);
        assertEquals(96, g.carPosition);
        ticks(100, () -> g.doorOpening > 0); // the doors open
        ticks(2000, () -> g.phase == 3 && g.doorOpening == 0 && !g.actionStarted);
        press(Canvas.KEY_NUM8); // down to the ground
        ticks(500, () -> g.phase == 3 && g.carPosition == 0);
        synchronized (g.canvas) {
            g.phase = 1; // a one-floor plan given at the ground
            g.moveCar();
        }
        assertEquals(1, g.phase); // it leaves the ground
        assertTrue(g.carPosition > 0);
    }

    @Test
    public void pauseAndTheCheatEndTheLevel() throws Exception {
        g = Phone.start();
        play(0);
        press(Canvas.KEY_NUM0);
        assertTrue(g.paused);
        for (int k : new int[] {Canvas.KEY_NUM7, Canvas.KEY_NUM5, Canvas.KEY_NUM4, Canvas.KEY_NUM7}) {
            press(k);
        }
        assertTrue(g.deliveredCount >= g.levelParams[0][1]);
        press(Canvas.KEY_NUM0);
        assertFalse(g.paused);
        g.dialogShown = false;
        ticks(2000, () -> g.showingResults);
        g.tally[2] = 5; // a negative total ends the game
        Phone.until(() -> g.countdown == 0, "the board");
        Phone.key(-5);
        Phone.waitScreen(2);
        assertFalse(RulesTest.recordStoreExists(4));
    }

    @Test
    public void pauseMenuResumesOpensItsScreensAndSavesAndQuits() throws Exception {
        play(0);
        Phone.key(-7);
        Phone.waitScreen(10);
        Phone.key(-5); // Resume
        Phone.waitScreen(3);
        Phone.key(-7);
        Phone.waitScreen(10);
        Phone.key(-2);
        for (int row = 2; row <= 4; row++) { // Options, Help, About, and back
            Phone.key(-2);
            Phone.key(-5);
            Phone.waitScreen(3 + row);
            Phone.key(-7);
            Phone.waitScreen(10);
            assertEquals(row, g.selectedRow);
        }
        Phone.key(-7); // back to the game
        Phone.waitScreen(3);
        saveAndQuit();
        assertTrue(RulesTest.recordStoreExists(4));
    }

    @Test
    public void continueGoesOnWithTheSavedGame() {
        g = Phone.start();
        g.highestLevel = 1;
        play(1);
        ticks(500, () -> g.phase == 3 && g.idle);
        press(Canvas.KEY_NUM2);
        ticks(30, () -> g.carPosition > 20);
        press(Canvas.KEY_NUM0); // paused: nothing moves
        int liftY = g.carPosition;
        int delivered = g.deliveredCount;
        saveAndQuit();
        MenuJobsTest.open(0);
        Phone.waitScreen(8);
        Phone.key(-5); // Continue
        Phone.waitScreen(3);
        assertEquals(1, g.levelNumber);
        assertEquals(liftY, g.carPosition);
        assertEquals(delivered, g.deliveredCount);
    }

    @Test
    public void hidingTheAppPausesTheGame() {
        play(0);
        assertFalse(g.paused);
        g.canvas.hideNotify();
        assertTrue(g.paused);
    }
}
