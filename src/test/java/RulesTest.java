import static org.junit.Assert.*;

import java.lang.reflect.Method;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** The rules the jobs rest on, through the game's own code in the running MIDlet (see Phone). */
public class RulesTest {

    /** Calls a private method of the game (the record store helpers, saveRecord). */
    static Object call(String name, Object... args) throws Exception {
        for (Method m : Liftboy.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(Phone.start(), args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static boolean recordStoreExists(int slot) throws Exception {
        return (Boolean) call("recordStoreExists", slot);
    }

    @Test
    public void stringTableGivesTheEnLngEntries() {
        Phone.start();
        assertEquals("Play", Liftboy.getString(75));
        assertEquals("Exit", Liftboy.getString(67));
        assertEquals("Vibration", Liftboy.getString(98)); // the last id
        assertEquals("", Liftboy.getString(-1));
        assertEquals("", Liftboy.getString(3)); // an empty entry
    }

    @Test
    public void wrapTextKeepsLinesWithinTheWidthAndLosesNoText() {
        Font f = Phone.start().font;
        int w = f.stringWidth("Play the") + 1;
        // Breaks after a space or a punctuation mark, at the last one that fits.
        assertArrayEquals(new String[] {"Play the", "game,", "now"}, Liftboy.wrapText("Play the game,now", f, w, 0));
        // '\n' forces a break; an empty line stays.
        assertArrayEquals(new String[] {"Play", "", "Exit"}, Liftboy.wrapText("Play\n\nExit", f, 500, 0));
        // A word wider than the line is cut into pieces that fit.
        String word = "Liftboyliftboyliftboyliftboy";
        String[] lines = Liftboy.wrapText("Go " + word, f, w, 0);
        assertTrue(lines.length > 2);
        String all = "";
        for (String line : lines) {
            assertTrue(line, f.stringWidth(line) <= w);
            all += line;
        }
        assertEquals("Go" + word, all.replace(" ", ""));
    }

    @Test
    public void recordStoreHelpersRoundTrip() throws Exception {
        Liftboy g = Phone.start();
        call("deleteSlot", 9);
        assertEquals(0, call("saveRecord", 9, new byte[] {1, 2}));
        assertEquals(0, call("saveRecord", 9, new byte[] {7, 8, 9}));
        assertEquals(true, call("recordStoreExists", 9));
        assertArrayEquals(new byte[] {7, 8, 9}, (byte[]) call("readRecord", 9));
        assertEquals(0, g.lastError);
        RecordStore rs = RecordStore.openRecordStore("BS9", false); // the phone's own store
        assertEquals(1, rs.getNumRecords());
        assertArrayEquals(new byte[] {7, 8, 9}, rs.getRecord(1));
        rs.closeRecordStore();

        call("deleteSlot", 9);
        assertEquals(false, call("recordStoreExists", 9));
        assertNull(call("readRecord", 9));
        assertEquals(-1, g.lastError);
    }

    @Test
    public void snapshotRestoresTheGameFields() throws Exception {
        Liftboy g = Phone.start();
        Phone.toMainMenu(); // no level runs, so no tick changes these fields
        byte[] stored = (byte[]) call("readRecord", 4);
        g.saveState();
        byte[] before = (byte[]) call("readRecord", 4);
        try {
            g.levelNumber = 5;
            g.score = 1234;
            g.carPosition = -77;
            g.doorsOpen = true;
            g.entities = new short[][] {{1, 2, 3}, {4, 5, 300}};
            g.doorData = new byte[][] {{6}, {-7}};
            g.saveState();
            g.levelNumber = 0;
            g.score = 0;
            g.carPosition = 0;
            g.doorsOpen = false;
            g.entities = null;
            g.doorData = null;
            g.loadState();
            assertEquals(5, g.levelNumber);
            assertEquals(1234, g.score);
            assertEquals(-77, g.carPosition);
            assertTrue(g.doorsOpen);
            assertArrayEquals(new short[][] {{1, 2, 3}, {4, 5, 300}}, g.entities);
            assertArrayEquals(new byte[][] {{6}, {-7}}, g.doorData);
        } finally { // back to the fields and the saved game (BS4) of before
            call("saveRecord", 4, before);
            g.loadState();
            if (stored == null) {
                call("deleteSlot", 4);
            } else {
                call("saveRecord", 4, stored);
            }
        }
    }

    @Test
    public void backStackReturnsToThePushedScreenAndRow() {
        Liftboy g = Phone.start();
        Phone.toMainMenu();
        g.selectedRow = 3;
        g.scrollTop = 1;
        g.pushScreen(2); // remember: main menu, row 3, top row 1
        g.startGame(6); // Help, not pushed
        Phone.waitScreen(6);
        assertEquals(0, g.selectedRow);
        g.handleCommand(-1, -1, true); // back
        Phone.waitScreen(2);
        assertEquals(3, g.selectedRow);
        assertEquals(1, g.scrollTop);
        Phone.toMainMenu();
    }
}
