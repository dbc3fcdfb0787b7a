import static org.junit.Assert.*;

import java.util.Arrays;
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** The jobs of the menus, played with the phone's keys (see Phone). */
public class MenuJobsTest {

    static byte[] record(int slot) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("BS" + slot, false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    /** The text screen's wrapped lines, joined. */
    static String text() {
        String all = "";
        for (String line : Phone.game.lines) {
            all += line + " ";
        }
        return all;
    }

    /** From the main menu, moves down to row n and selects it. */
    static void open(int row) {
        Phone.toMainMenu();
        for (int i = 0; i < row; i++) {
            Phone.key(-2);
        }
        Phone.key(Canvas.KEY_NUM5);
    }

    @Test
    public void startShowsTheSplashesTheSoundQuestionAndTheMainMenu() throws Exception {
        Phone.start();
        assertEquals(Arrays.asList(1, 14, 1, 2), Phone.startScreens);
        assertEquals(2, Phone.game.splashIndex); // the second splash timed out to the menu, not to a third
        assertEquals(0, Phone.startOptions[0]); // the right soft key: no sound
        assertEquals(0, Phone.startOptions[1]);
    }

    @Test
    public void menusMoveSelectGoBackAndScrollText() {
        Liftboy g = Phone.start();
        Phone.toMainMenu();
        Phone.key(Canvas.KEY_NUM8);
        Phone.key(-2);
        assertEquals(2, g.selectedRow);
        Phone.key(Canvas.KEY_NUM2);
        Phone.key(-1);
        Phone.key(-1);
        assertEquals(0, g.selectedRow); // stops at the first row
        open(3); // Help
        Phone.waitScreen(6);
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-5); // Keys
        Phone.waitScreen(12);
        Phone.key(Canvas.KEY_NUM8);
        assertEquals(1, g.firstLine); // the text moved up a line
        Phone.key(-7);
        Phone.waitScreen(6);
        assertEquals(2, g.selectedRow);
        Phone.key(-7);
        Phone.waitScreen(2);
        assertEquals(3, g.selectedRow);
    }

    @Test
    public void optionsToggleSaveAndRevert() throws Exception {
        Liftboy g = Phone.start();
        Liftboy.options = new byte[] {0, 0, 1};
        open(2);
        Phone.waitScreen(5);
        Phone.key(Canvas.KEY_NUM5); // music on
        assertEquals(1, Liftboy.options[0]);
        Phone.key(-2);
        Phone.key(Canvas.KEY_NUM5); // sound effects on, music off
        assertArrayEquals(new byte[] {0, 1}, Arrays.copyOf(Liftboy.options, 2));
        Phone.key(-2);
        Phone.key(Canvas.KEY_NUM5); // silent
        assertArrayEquals(new byte[] {0, 0}, Arrays.copyOf(Liftboy.options, 2));
        Phone.key(-2);
        Phone.key(Canvas.KEY_NUM5);
        assertEquals(0, Liftboy.options[2]); // vibration off
        byte[] saved = Liftboy.options.clone();
        Phone.key(-6); // save
        Phone.waitScreen(2);
        assertArrayEquals(saved, record(1));
        Liftboy.options = new byte[3];
        g.loadOptions(); // as the MIDlet does at its start
        assertArrayEquals(saved, Liftboy.options);

        Phone.key(Canvas.KEY_NUM5);
        Phone.waitScreen(5);
        Phone.key(Canvas.KEY_NUM5); // music on, then the right soft key reverts it
        Phone.key(-7);
        Phone.waitScreen(2);
        assertArrayEquals(saved, Liftboy.options);
        assertArrayEquals(saved, record(1));
    }

    @Test
    public void scoreShowsTheBestScoreAndResetsIt() throws Exception {
        Liftboy g = Phone.start();
        g.bestScore = 120; // as a level end does
        g.saveHiScore();
        open(1);
        Phone.waitScreen(4);
        assertTrue(text(), text().contains("120"));
        Phone.key(-6);
        Phone.waitScreen(9);
        Phone.key(-6); // yes
        Phone.waitScreen(4);
        assertEquals(0, g.bestScore);
        assertFalse(text(), text().contains("120"));
        g.bestScore = 7;
        g.loadHiScore(); // store BS2 holds the reset score
        assertEquals(0, g.bestScore);
    }

    @Test
    public void helpKeysAndAboutShowTheirTexts() {
        Liftboy g = Phone.start();
        open(3);
        Phone.waitScreen(6);
        Phone.key(Canvas.KEY_NUM5);
        Phone.waitScreen(11);
        assertEquals(Liftboy.getString(17).replace(" ", ""), text().replace(" ", ""));
        Phone.key(-7);
        Phone.key(-2);
        Phone.key(Canvas.KEY_NUM5);
        Phone.waitScreen(15);
        assertEquals(Liftboy.getString(19).replace(" ", ""), text().replace(" ", ""));
        Phone.key(-7);
        Phone.key(-2);
        Phone.key(Canvas.KEY_NUM5);
        Phone.waitScreen(12);
        assertTrue(text(), text().contains(Liftboy.getString(46)));
        open(4);
        Phone.waitScreen(7);
        assertTrue(text(), text().contains(Liftboy.getString(97)));
        assertTrue(text(), text().contains("v.1.0.0"));
    }

    @Test
    public void soundAndVibrationFollowTheOptions() {
        Liftboy g = Phone.start();
        Phone.toMainMenu();
        Liftboy.options = new byte[] {0, 0, 0};
        Liftboy.soundStates[1] = -1;
        Phone.key(Canvas.KEY_NUM0);
        Phone.key(Canvas.KEY_NUM0); // pause and resume the menu: its music (row 1) only with sound on
        assertEquals(-1, Liftboy.soundStates[1]);
        Liftboy.options[0] = 1;
        Phone.key(Canvas.KEY_NUM0);
        Phone.key(Canvas.KEY_NUM0);
        assertEquals(4, Liftboy.soundStates[1]); // asked of the player
        Phone.vibrations.clear();
        g.canvas.hideNotify();
        assertEquals(Arrays.asList(), Phone.vibrations);
        Liftboy.options[2] = 1;
        g.canvas.hideNotify();
        assertEquals(Arrays.asList(0), Phone.vibrations); // the vibration is stopped
    }

    @Test
    public void hidingTheAppPausesTheMenu() {
        Liftboy g = Phone.start();
        Phone.toMainMenu();
        g.canvas.hideNotify();
        assertTrue(g.menuPaused);
        Phone.key(Canvas.KEY_NUM8); // keys wait while paused
        assertEquals(0, g.selectedRow);
        Phone.key(Canvas.KEY_NUM0);
        assertFalse(g.menuPaused);
    }
}
