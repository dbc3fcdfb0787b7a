/*
 * Holds the state and data tables of a MIDlet game, plus helpers that manage saved slots in MIDP
 * record stores. Each slot is a store named "BS" followed by the slot number, holding a single
 * record at ID 1. recordStoreExists probes a slot, deleteSlot empties and removes it, and
 * readRecord returns its bytes while setting lastError. Static tables such as spriteData,
 * gameImageIds and soundTable are shared by every instance, while counters, camera, lift, menu and
 * text fields belong to each instance. The image arrays are sized from palette and colorTable
 * while the object is built.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class Liftboy extends MIDlet implements PlayerListener {

    /**
     * Flat table with no row structure in its type. Its final run of values starting 83, 84, 85
     * and 86 appears three times in a row.
     */
    static short[] spriteData = {0, 1, 1, 0, 0, 0, 0, 1, 9, 1, 0, 0, 0, 0, 2, 1, 1, 0, 0, -16, -53, 3, 9, 1, 0, 0, 0, 0, 4, 5, 1,
            0, 0, 0, 0, 5, 2, 1, 0, 0, 3, 11, 6, 4, 1, 0, 0, 30, 6, 7, 1, 1, 0, 0, 0, 0, 8, 1, 1, 0, 0, 0, 0, 9, 1, 1,
            0, 0, 0, 0, 10, 10, 1, 0, 0, 0, 0, 11, 2, 1, 0, 0, 0, 0, 12, 4, 1, 0, 0, 0, 0, 13, 4, 1, 0, 0, 7, -17, 14,
            6, 1, 0, 0, 0, 3, 15, 6, 1, 0, 0, 0, 44, 16, 2, 1, 0, 0, 0, 28, 17, 4, 1, 0, 0, 4, 5, 18, 2, 1, 0, 0, 8, 13,
            19, 2, 1, 0, 0, 3, 3, 20, 1, 1, 0, 0, 0, 0, 21, 7, 1, 0, 0, 0, 0, 22, 4, 1, 0, 0, 0, 0, 23, 2, 1, 0, 0, 0,
            0, 24, 1, 1, 0, 0, 0, 0, 25, 1, 1, 0, 0, 0, 0, 26, 10, 1, 0, 0, 0, 0, 27, 1, 1, 0, 0, 0, 0, 28, 1, 1, 0, 0,
            0, 0, 29, 1, 1, 0, 0, 0, 0, 30, 1, 1, 0, 0, 0, 0, 31, 3, 1, 0, 0, 0, 0, 32, 1, 1, 0, 0, 13, -19, 33, 1, 1,
            0, 0, 0, 0, 34, 1, 2, 0, 0, 0, 0, 35, 10, 1, 0, 0, 0, 0, 36, 1, 1, 0, 0, 0, 0, 37, 1, 1, 0, 0, 0, 0, 38, 1,
            1, 0, 0, 0, 0, 39, 1, 1, 0, 0, 0, -1, 40, 10, 1, 0, 0, 0, -1, 41, 12, 1, 0, 0, 10, -62, 42, 10, 1, 0, 0, 14,
            -58, 43, 9, 1, 0, 0, 0, 0, 44, 5, 1, 0, 0, -2, -30, 45, 6, 1, 0, 0, -2, -4, 46, 2, 1, 0, 0, 0, -27, 47, 2,
            1, 0, 0, -7, -15, 48, 1, 1, 0, 0, 0, -1, 49, 3, 1, 0, 0, 0, -13, 50, 2, 1, 0, 0, -7, -5, 51, 6, 1, 0, 0, 13,
            -31, 52, 4, 1, 0, 0, 0, 3, 53, 4, 1, 0, 0, 23, 3, 54, 3, 1, 0, 0, -4, 3, 55, 1, 8, 0, 0, 0, 0, 56, 8, 1, 0,
            0, 3, -39, 57, 8, 1, 0, 0, 4, -41, 58, 8, 1, 0, 0, 2, -33, 59, 8, 1, 0, 0, 3, -40, 60, 8, 1, 0, 0, 3, -44,
            61, 8, 1, 0, 0, 3, -40, 62, 8, 1, 0, 0, 1, -38, 63, 8, 1, 0, 0, 3, -37, 64, 8, 1, 0, 0, 3, -37, 65, 1, 1, 0,
            0, 1, -48, 66, 1, 1, 0, 0, -3, -47, 67, 1, 1, 0, 0, -2, -43, 68, 1, 1, 0, 0, 0, -48, 69, 1, 1, 0, 0, 1, -48,
            70, 1, 1, 0, 0, 0, -45, 71, 1, 1, 0, 0, -2, -46, 72, 1, 1, 0, 0, -1, -39, 73, 1, 1, 0, 0, -1, -44, 74, 9, 3,
            0, 0, -8, -32, 75, 8, 1, 0, 0, 3, -36, 76, 8, 1, 0, 0, 4, -35, 77, 10, 2, 0, 0, -3, -49, 78, 10, 1, 0, 0, 1,
            -46, 79, 1, 1, 0, 0, 0, 0, 80, 3, 1, 0, 0, 0, 0, 81, 12, 1, 0, 0, 0, 0, 82, 1, 1, 0, 0, 0, 0, 83, 6, 1, 0,
            0, 0, -44, 84, 6, 1, 0, 0, 1, -40, 85, 10, 6, 0, 0, -7, -36, 86, 6, 5, 0, 0, 0, -27, 83, 6, 1, 0, 0, 0, -44,
            84, 6, 1, 0, 0, 1, -40, 85, 10, 6, 0, 0, -7, -36, 86, 6, 5, 0, 0, 0, -27, 83, 6, 1, 0, 0, 0, -44, 84, 6, 1,
            0, 0, 1, -40, 85, 10, 6, 0, 0, -7, -36, 86, 6, 5, 0, 0, 0, -27};
    /**
     * Values come from the same 0 to 94 range as gameImageIds. The tail repeats gameImageIds'
     * reordered run 83, 87, 91, 84, and so on.
     * Image ids that applyState loads for every state except -1, 0, 1 and 3.
     */
    static byte[] menuImageIds = {0, 1, 2, 4, 8, 12, 21, 23, 30, 43, 31, 55, 75, 76, 77, 78, 83, 87, 91, 84, 88, 92, 85, 89, 93,
            86, 90, 94};
    /**
     * Permutation of 0 to 94, which is 95 entries and matches the 95-slot image arrays. Entries 0
     * to 82 map to themselves. The last twelve are interleaved in steps of four: 83, 87, 91, then
     * 84, 88, 92, and so on.
     */
    static byte[] gameImageIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26,
            27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53,
            54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80,
            81, 82, 83, 87, 91, 84, 88, 92, 85, 89, 93, 86, 90, 94};
    /**
     * Eighteen rows whose lengths are all multiples of four, from 4 up to 32 entries. Unlike the
     * static tables, this is an instance field, so each Liftboy gets its own copy and can alter it
     * without affecting other instances.
     */
    short[][] sectionTable = {{-1, -1, 0, -1}, {-1, -1, 0, -1},
            {-1, 0, 0, -1, 75, 2, 2, -1, 20, 4, 1, -1, 56, 5, 1, -1, 16, 6, 1, -1, 0, 7, 1, -1, 67, 1, 2, -1, -1, 500,
            5, 1}, {-1, -1, 0, -1}, {20, 1, 0, -1, -1, -1, 4, -1, -1, 13, 5, 6, -1, -1, 6, 5},
            {56, 0, 0, -1, 48, 6, 3, -1, 22, 7, 3, -1, 74, 8, 3, -1, 98, 10, 3, -1, -1, 500, 5, 1, -1, 12, 6, 2},
            {16, 0, 0, -1, 2, 11, 1, -1, 18, 15, 1, -1, 9, 12, 1, -1, -1, 500, 5, 1, -1, -1, 6, 5},
            {0, 1, 0, -1, -1, -1, 4, -1, -1, -1, 6, 5},
            {75, 0, 0, -1, 8, 3, 2, -1, 50, 13, 1, -1, -1, 500, 5, 1, -1, -1, 6, 5},
            {20, 1, 0, -1, 21, -1, 4, -1, -1, 4, 5, 1, -1, -1, 6, 2},
            {14, 0, 0, -1, 8, 15, 2, -1, 6, 16, 1, -1, 56, 5, 1, -1, 16, 6, 1, -1, 0, 7, 1, -1, -1, 500, 5, 1, -1, 15,
            6, 5}, {2, 1, 0, -1, 17, -1, 4, -1, -1, -1, 6, 5}, {9, 1, 0, -1, -1, -1, 4, -1, -1, -1, 6, 5},
            {50, 1, 0, -1, 57, -1, 4, -1, -1, 14, 5, 1, -1, -1, 6, 2},
            {72, 1, 0, -1, 73, -1, 4, -1, -1, 16, 5, 1, -1, 17, 6, 2}, {18, 1, 0, -1, 19, -1, 4, -1, -1, -1, 6, 5},
            {6, 1, 0, -1, -1, -1, 4, -1, -1, 5, 5, 1, -1, -1, 6, 2},
            {75, 0, 0, -1, 76, 18, 2, -1, -1, 500, 5, 1, -1, -1, 6, 5}};
    /**
     * Holds the string table bytes from loadLanguage, with the two-byte length prefix removed;
     * byte 0 selects the text encoding for getString.
     */
    static byte[] stringTable;
    /**
     * Set from the second byte of "/ldf". Mode 0 means there is no table: getString returns a
     * placeholder and loadLanguage returns -1. Mode 1 always loads defaultLanguage, mode 2 loads the
     * requested name, and mode 3 looks the name up in langOverrides.
     */
    static byte langMode = 0;
    /**
     * Default language resource name read from "/ldf"; loadLanguage falls back to it when no other
     * name resolves or loads.
     */
    static String defaultLanguage = "";
    /**
     * Pairs of {requested name, resource name}, filled only when langMode is 3.
     */
    static String[][] langOverrides = null;
    /**
     * Value stack for pushScreen and popScreen; always grows and shrinks in step with backSelections,
     * one element each per push or pop.
     * Back stack read by handleCommand when its flag is true; an empty stack makes going back do
     * nothing.
     */
    private Vector backScreens;
    /**
     * Parallel stack to backScreens; each element packs selectedRow in the low four bits and
     * scrollTop in the next four.
     */
    private Vector backSelections;
    private boolean goingBack;
    /**
     * options[2] equal to 1 makes resetAction call vibrate(0), which stops any vibration in
     * progress.
     * Static, so the options bytes are shared across instances; loadOptions replaces the array
     * wholesale and saveOptions writes it back as one record.
     */
    public static byte[] options;
    /**
     * Command 12 copies these values over options, so both arrays must have at least
     * options.length entries.
     */
    public static byte[] savedOptions;
    /**
     * Status of the last saveRecord call: 0 on success, -2 when space is short or the store is not
     * found, -1 on any other exception.
     * Returned unchanged by loadOptions and saveOptions after their record call, so callers see whatever
     * status it holds at that moment.
     */
    int lastError = 0;

    // Save slots are kept in record stores named "BS" followed by the slot number.
    private boolean recordStoreExists(int slot) {
        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore("BS" + slot, false);
        } catch (Exception ex) {
            return false;
        }
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * Returns at once for a missing slot, so deleting an empty slot does nothing. All later
     * failures are swallowed, so callers get no signal that a delete failed.
     */
    private void deleteSlot(int slot) {
        if (!recordStoreExists(slot)) {
            return;
        }
        try {
            RecordStore rs = RecordStore.openRecordStore("BS" + slot, false);
            // Only a store holding exactly one record has it removed, and that record is expected
            // at ID 1, the first ID the record store assigns.
            if (rs.getNumRecords() == 1) {
                rs.deleteRecord(1);
            }
            // The store must be closed before deleteRecordStore, because MIDP refuses to delete a
            // store that this MIDlet still has open.
            rs.closeRecordStore();
            RecordStore.deleteRecordStore("BS" + slot);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the bytes of record 1, or null when the store cannot be opened or read. lastError is
     * -1 on failure and 0 on success. Per MIDP, getRecord can also return null for a record with
     * no data, so a null result with lastError 0 means an empty record.
     */
    private byte[] readRecord(int slot) {
        byte[] buffer;
        // Set to -1 up front so that any exit before the successful read leaves the failure value.
        lastError = -1;

        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("BS" + slot, false);
            buffer = rs.getRecord(1);
            lastError = 0;
        } catch (Exception e) {
            buffer = null;
            lastError = -1;
        }
        // Closing runs whether or not the read succeeded. Close errors are ignored and do not
        // change lastError or the returned buffer.
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
        }
        return buffer;
    }
    /**
     * Eleven characters: newline, space and nine punctuation marks.
     * Characters after which a line may be broken
     */
    private static char punctuationChars[] = {
        '\n', ' ', ',', '?', '-', ':', ';', '/', '.', '"', '!'
    };

    public GameCanvas canvas;
    public Thread gameThread;
    /**
     * Selects what paintState draws: -1 draws nothing, 0, 1 and 3 have their own screens, and any
     * other value falls to the default branch.
     * Level index that paintMenu passes to both the shaft and the menu; drawMenuPanel indexes
     * sectionTable with it, so it must be a valid row of that table.
     * Screen selector for both updateGame and onKeyPressed; 3 is the gameplay screen, and any
     * value other than 0, 1 and 3 takes the default branch.
     */
    public static int currentScreen;
    /**
     * Holds the screen that was active when key -7 was pressed on screen 3; command 15 returns to
     * it.
     */
    public int returnScreen;
    /**
     * While true, offsetX/offsetY are not recomputed, so the last shake offset stays frozen, and
     * the tutorial dialog is hidden.
     */
    public boolean paused;
    public boolean menuPaused;
    public int keyCode = 0;
    public Image bannerImage;
    /**
     * Tick countdown on screen 1; at one update per tick the screen advances after 60 updates
     * unless a key is pressed first.
     */
    public int splashTimer = 60;
    public int splashIndex = 0;
    public String[] splashImageNames = {
        "hg_logo",
        "i000",};
    /**
     * Three colors against the two names in splashImageNames. The first two colors are the same white.
     * Indexed by splashIndex when paintSplash fills the background.
     */
    public int[] backgroundColors = {
        0xffffff,
        0xffffff,
        0x7dc8f5,};

    public Thread frameThread;
    public Thread timerThread;
    public int nextScreen;
    public int previousScreen;
    /**
     * When this is -1, startGame skips the timer thread and resets currentScreen to 0; otherwise it
     * is overwritten with the start time in milliseconds.
     * Set to -1 around startGame and the sound calls in initLevel and on the game-over path, and
     * back to 0 afterwards.
     */
    public long stateTime;
    public boolean busy = false;

    public static Random random = new Random();

    /**
     * Thirty rows of twelve shorts each. Column 7 comes from a six-digit binary string via
     * Byte.parseByte with radix 2. For example, "001001" gives 9, "101111" gives 47 and "111111"
     * gives 63. Six digits keep every value between 0 and 63, well inside byte range, so parseByte
     * never throws here.
     */
    public short[][] levelParams = {{6, 20, 3, 75, 50, 0, 0, (short) Byte.parseByte("000000", 2), 1, 1, 0, 50},
            {7, 7, 3, 75, 50, 5, 5, (short) Byte.parseByte("000001", 2), 100, 400, 10, 50},
            {8, 8, 4, 75, 40, 15, 0, (short) Byte.parseByte("001001", 2), 100, 200, 15, 50},
            {9, 9, 4, 50, 30, 40, 10, (short) Byte.parseByte("100100", 2), 100, 400, 20, 50},
            {4, 50, 10, 50, 25, 20, 0, (short) Byte.parseByte("010011", 2), 50, 800, 10, 50},
            {12, 14, 5, 50, 50, 5, 0, (short) Byte.parseByte("001011", 2), 50, 400, 15, 50},
            {14, 18, 5, 50, 50, 10, 50, (short) Byte.parseByte("000100", 2), 50, 400, 100, 50},
            {16, 22, 5, 50, 50, 15, 5, (short) Byte.parseByte("010001", 2), 50, 400, 10, 50},
            {18, 25, 4, 50, 50, 25, 5, (short) Byte.parseByte("000101", 2), 50, 400, 10, 50},
            {14, 25, 6, 75, 75, 50, 10, (short) Byte.parseByte("100111", 2), 200, 600, 10, 20},
            {21, 30, 6, 75, 75, 5, 5, (short) Byte.parseByte("000111", 2), 200, 600, 50, 50},
            {10, 12, 3, 75, 50, 5, 15, (short) Byte.parseByte("001001", 2), 20, 50, 10, 50},
            {23, 30, 7, 75, 75, 10, 10, (short) Byte.parseByte("011111", 2), 200, 600, 30, 20},
            {8, 6, 5, 25, 10, 100, 0, (short) Byte.parseByte("000111", 2), 100, 800, 0, 50},
            {25, 35, 8, 75, 75, 5, 5, (short) Byte.parseByte("101111", 2), 200, 600, 20, 50},
            {26, 20, 9, 100, 75, 20, 20, (short) Byte.parseByte("001000", 2), 200, 600, 100, 20},
            {15, 30, 10, 50, 75, 20, 0, (short) Byte.parseByte("100000", 2), 50, 50, 20, 50},
            {24, 35, 10, 150, 100, 60, 5, (short) Byte.parseByte("011111", 2), 200, 800, 10, 50},
            {30, 10, 2, 50, 50, 5, 5, (short) Byte.parseByte("001111", 2), 200, 600, 100, 5},
            {30, 40, 12, 100, 100, 15, 30, (short) Byte.parseByte("101111", 2), 200, 600, 20, 50},
            {5, 30, 20, 200, 100, 20, 5, (short) Byte.parseByte("010000", 2), 50, 400, 0, 50},
            {32, 5, 5, 50, 50, 10, 5, (short) Byte.parseByte("000010", 2), 50, 100, 0, 50},
            {34, 40, 10, 300, 100, 30, 50, (short) Byte.parseByte("001111", 2), 50, 800, 10, 10},
            {14, 1, 1, 50, 50, 0, 100, (short) Byte.parseByte("000100", 2), 50, 150, 0, 50},
            {25, 45, 15, 100, 100, 30, 20, (short) Byte.parseByte("111111", 2), 400, 800, 80, 20},
            {3, 30, 3, 300, 50, 0, 10, (short) Byte.parseByte("000100", 2), 50, 150, 10, 50},
            {36, 50, 10, 200, 100, 15, 20, (short) Byte.parseByte("111111", 2), 200, 800, 20, 50},
            {40, 50, 20, 2000, 5, 5, 30, (short) Byte.parseByte("111111", 2), 200, 800, 0, 50},
            {20, 40, 20, 400, 25, 10, 40, (short) Byte.parseByte("111111", 2), 800, 1000, 10, 50},
            {4, 80, 20, 500, 25, 10, 100, (short) Byte.parseByte("011111", 2), 50, 800, 10, 50}};
    /**
     * Every entry is set to -1 in initLevel; the length is always twice columnX.length, one entry
     * per column on each of two rows.
     * One byte per place in the car, holding an entity row index or -1 when free. The first half
     * of the places is the front row and the second half the back row.
     * Each entry is -1 or an index into entities; starting a type 4 event sets field 2 of every
     * entity named here to the floor in use.
     * Entity indexes, with -1 marking an empty slot; read by the bubble loop and the mood average.
     * Compared against the slot argument of drawSprites; every index whose entry equals that slot
     * gets its debris row overwritten in the last jump phases.
     * A value of -1 marks an empty entry; every other value counts toward riderCount.
     */
    public byte[] activeSlots;
    public int[] columnX;
    /**
     * One row of four shorts per slot; updateWalker case 7 zeroes a row once its first value is
     * positive and the walkerTimer countdown has run out.
     * Rows: [0] x, where only values above 0 are drawn, [1] y, [2] slot, [3] frame.
     * Rows indexed like activeSlots; drawSprites writes x, y + 19, sprite id 44 and frame 0 into
     * the first four entries of each matching row.
     * Entries whose first value is positive count toward litterPercent.
     */
    public short[][] debris;
    /**
     * One row of 23 shorts per entity: 1 and 2 are floors, 3 and 4 a start position, 6 to 12
     * sprite codes and frame numbers, and 17 to 21 per-entity values set in buildPassengers.
     * One row per passenger. [0] state, [1] floor waited on, [2] destination floor or -1, [3] and
     * [4] screen x and y, [5] animation step, [13] mood class 0 to 3, [14] current behaviour, [15]
     * its remaining ticks, [16] ticks to the next behaviour, [17] and [18] the two preferred
     * behaviours or -1, [19] mood, [20] mood decay timer, [22] delay after value 21 runs out.
     * One row of shorts per entity; rows appended by updateActions fill fields 0 to 22 and take
     * their width from entities[0], so at least one row must exist before an event appends.
     * Rows as paintLevel reads them: [0] kind (2, 3 and 4 are drawn; 1 is counted by the floor
     * markers), [1] floor index, [3]/[4] x and y, [5] index into animFrames, [7] base frame, [14]
     * bubble frame or -1, [2] the number shown in bubble 8, [19] the value averaged for the mood
     * icon.
     */
    public short[][] entities;
    /**
     * Each of frames 0, 1 and 2 is listed twice, so stepping one entry per tick holds each frame
     * for two ticks.
     * Its length of 6 is the modulus for animStep during the walking steps (walkerScriptStep 2, 4 and 8);
     * animFrameTable's length of 4 is used while standing (step 7).
     * Indexed by entities[i][5], which tickActors wraps modulo this length of 6 while a passenger
     * walks.
     * Added to a base frame, indexed by animStep and by entities[i][5]; the six entries hold each
     * step for two ticks, so valid indexes are 0 to 5.
     */
    public byte[] animFrames = {0, 0, 1, 1, 2, 2};
    /**
     * Replaces animFrames for the effect when walkerScriptStep is 7; it has only four entries, so
     * animStep must stay below 4 in that case.
     */
    public byte[] animFrameTable = {0, 0, 1, 1};
    /**
     * colorTable lists the colors to find in a palette chunk; palette holds palette.length /
     * colorTable.length groups of replacements, so 8 / 4 gives two variants, with group k starting
     * at palette[4 * k].
     */
    public int[] colorTable = new int[]{
        0xFFEED7,
        0xFFBA7B,
        0xDCA069,
        0x802500
    };
    public int[] palette = {
        0xEEAA59,
        0xBF7C2E,
        0x975B14,
        0x5D1B00,
        0xC84914,
        0xA1390E,
        0x602107,
        0x10000
    };
    /**
     * Two rows of 0/1 flags, 20 and 10 entries long.
     * The row is picked by kind (0 or 1); a 0 entry marks a frame allowed for entities[i][11], and
     * buildPassengers redraws a frame marked 1 until it lands on a 0.
     * Row 0 is indexed by an appended entity's field 11, and a 1 entry there makes updateActions
     * re-roll that field.
     */
    byte[][] excludedFrames = {{0, 0, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 1, 0, 0, 0, 0, 0, 1}, {0, 0, 0, 0, 0, 1, 0, 0, 1, 1}};
    /**
     * Written as a single byte in the snapshot and shown in the pause screen's level label, where
     * 0 selects a different label string.
     */
    public byte levelNumber = 0;
    public int score = 0;
    /**
     * Per floor; a value above 0 draws slot 11 with frame value-1, and a value of 2 also shifts
     * that sprite right by spriteData[66] - spriteData[80].
     */
    public byte[] floorStates;
    /**
     * Per floor row: [0] outer door frame, [1] inner door frame, [2] light frame or -1 for none,
     * [3] an extra slot or 0 for none, [4] that extra slot's frame.
     */
    public byte[][] doorData;
    public byte deliveredCount = 0;
    public byte extraPassengers = 0;
    /**
     * Delivery tallies: [0] happy, [1] content or middling, [2] unhappy, including waiting
     * passengers who gave up.
     * Entry 0 counts five each and entry 1 counts one each toward the displayed money total, e.g.
     * {3, 2} shows 17.
     * Three counts that drawBoard weights by 5, 1 and -5 to build its tally; they are signed
     * bytes, so each lies in -128..127.
     */
    public byte[] tally;
    public boolean showingResults = false;
    /**
     * drawBoard reveals one more tally figure each time this drops to 70, 60, 50, 40, 30, 20, 10
     * and 0; above 70 no figures are drawn.
     */
    public int countdown = 0;
    public byte[] specialsUsed;
    /**
     * Above 2000 it selects counter icon frame 3, unless an action or the intro takes priority.
     */
    public int idleFrames = 0;
    /**
     * Any nonzero value draws the effect sprite; the value 10 with walkerScriptStep 7, 8 or 9 adds layer
     * slots 48 and 49 around it.
     */
    public int walkerAction = 0;
    public int walkerFirstSprite = 0;
    public int walkerFirstFrame = 0;
    public int walkerSecondSprite = 0;
    public int walkerSecondFrame = 0;
    public int walkerThirdSprite = 0;
    public int walkerThirdFrame = 0;
    public int walkerFourthSprite = 0;
    public int walkerFourthFrame = 0;
    public int walkerX = 0;
    public int walkerY = 0;
    public int animStep = 0;
    public int walkerOverlayFrame = 0;
    public int walkerScriptStep = 0;
    public int walkerSlot = 0;
    public int walkerTimer = 0;
    /**
     * Starts at 3; handleMenuKey moves between values 0 to 6, and updateWalker only runs its scripts
     * while this is 3.
     * Car phase: 0 up to the top, 1 up to the next floor, 2 up slowly then turn, 3 standing, 4
     * down to the ground, 5 down to the next floor, 6 down slowly then turn.
     * Types 1 to 5 are cancelled while phase is 1, 3 or 5; starting type 4 or 5 moves phase 0 or 2
     * to 1 and 4 or 6 to 5.
     * Maps to the counter keyframe: 0 and 6 give 1, 2 and 4 give 2, and every other value,
     * including the starting 3, gives 0.
     * Value 3 selects the second icon layout in drawStatus, unless dialogShown is set.
     * Starts at 3 rather than 0; loadState overwrites it only when the snapshot read gets that
     * far.
     */
    public int phase = 3;
    /**
     * Indexes doorData; the displayed floor is currentFloor + 1, plus one more once floorOffset reaches
     * half of spriteData[32].
     */
    public int currentFloor = 0;
    public int floorOffset = 0;
    /**
     * Position within a floor used as the turning point of phases 2 and 6, shifted by 10 units in
     * each direction.
     */
    public int turnPoint = 0;
    /**
     * Door opening, from 0 (shut) up to spriteData[136] (fully open), stepped by doorDirection.
     * Nonzero draws the floor's doors and carried vehicle; it is also the pixel distance each car
     * door panel slides away from the centre.
     */
    public int doorOpening = 0;
    public int doorDirection = 0;
    /**
     * Ticks the doors stay fully open. tickActors resets it to 20 while a passenger walks, so the
     * doors never close on someone moving.
     */
    public int holdTimer = 0;
    public boolean idle = false;
    public boolean doorsOpen = false;
    /**
     * Only floors whose flag equals 1 get a marker in the side gauge.
     */
    public byte[] floorFlags;
    /**
     * True while floorFlags, waitingCount and actorsInShaft are up to date. Callers clear it and
     * then call countFloorOccupancy to force a recount.
     */
    public boolean occupancyCounted = false;
    public int spawnTimer = 0;
    public int waitingCount = 0;
    public int actorsInShaft = 0;
    public boolean walkSideways = false;
    public int dirIndex = 0;
    public int animFrame = 0;
    /**
     * Eight direction entries, each an x and y pair. Entries 2 and 3 move one step right and up,
     * entries 6 and 7 one step left and up, and the other four do not move.
     * Eight offset pairs stepped through by dirIndex, which tickActors advances once per tick
     * while a rider shows behaviour 7.
     * Eight x/y jitter pairs indexed by animFrame; applied to slots 32 and 75 only while
     * offerCooldown > 0 and offerChoice is 7.
     * Eight {dx, dy} nudges chosen by dirIndex and added to the second, third and fourth parts in
     * drawSprites while action is 7, so dirIndex must stay within 0..7.
     * animFrame steps through these 8 rows and wraps to 0 after the last one.
     */
    public int[][] dirOffsets = {
        {0, 0},
        {0, 0},
        {1, -1},
        {1, -1},
        {0, 0},
        {0, 0},
        {-1, -1},
        {-1, -1},};
    public int animTick = 0;
    /**
     * Three pairs that shrink from plus or minus 3 to plus or minus 2, then to 0, so the motion
     * settles at the end.
     * X offsets for the rising money sprite, indexed by the same value as its frame, e.g. animTick
     * 11 gives (17-11)/3 = 2, so an offset of 2.
     */
    public int[] bounceOffsets = {
        3, -3,
        2, -2,
        0, 0
    };
    /**
     * Countdown between events, refilled by resetAction from levelParams fields 8 and 9 whenever it
     * is zero.
     */
    public int actionDelay = 0;
    /**
     * -1 means no event; 0 to 5 index actionDurations and the bits of levelParams field 7.
     * -1 is idle; 1 shakes the scene and draws slot 22 on both sides, 2 animates slot 13, and 3
     * turns on lights, lightning, bubbles and special counter frames.
     * When this is 3, the third part of the figure shows its caller-given frame, ahead of the
     * actionTicks and action rules but behind the jump phases.
     */
    public int actionType = -1;
    public int actionTicks = 0;
    /**
     * One duration per index 0 to 5. The last two are 0.
     * Types 4 and 5 have 0 ticks, so once carrying or alarmActive is cleared the next update goes
     * straight to resetAction.
     */
    public int[] actionDurations = {50, 20, 20, 30, 0, 0};
    public boolean actionStarted = false;
    public boolean carHeld = false;
    public boolean expressDown = false;
    /**
     * Together with carryFloor, decides whether the vehicle is drawn at the current floor's doors.
     */
    public boolean carrying = false;
    public boolean alarmActive = false;
    /**
     * Exit floor shared by the three rows a type 4 event appends.
     */
    public int carryFloor = 0;
    public int swayFrame = 0;
    /**
     * Climbs from 0 to 4 and falls back to 1 across eight entries. Wrapping the index modulo 8
     * gives a smooth back-and-forth cycle.
     * Eight sway steps indexed by swayFrame; swayFrame/2 also selects wheel frames 0 to 3.
     */
    public byte[] swayOffsets = {0, 1, 2, 3, 4, 3, 2, 1};
    public boolean vibrating = false;
    /**
     * The length is 87 + 4 * (8 / 4), which is 95, and the four arrays below share it. The
     * division is integer division, so a palette of 10 with colorTable still at 4 would also give
     * 2. These initializers run in source order and read palette and colorTable, which are
     * declared earlier. Moving either table below this line would make the length computation hit
     * null.
     * Sized 87 + 4 * (8 / 4) = 95: sheets 0 to 86 plus, for each palette group, four recolored
     * copies of sheets 83 to 86 at 87 to 90 and 91 to 94.
     */
    public Image[] images = new Image[87 + 4 * (palette.length / colorTable.length)];
    public boolean[] imageLoaded = new boolean[87 + 4 * (palette.length / colorTable.length)];
    /**
     * The three slot arrays share one length, sized so that slot 85 + riderKind + 4 * riderColor is in
     * range when riderKind is at most 1 and riderColor at most palette.length / colorTable.length, the
     * bounds given to randomRange below. Example: a quotient of 2 gives length 95, and the largest
     * slot is 85 + 1 + 8 = 94.
     * The fixed part covers slots 0 to 86, which includes every constant slot paintLevel draws
     * (the highest is 75); slots taken from doorData or debris must also fit.
     * Three parallel arrays indexed by sprite id, written just before each drawSprite call for
     * that id. The ids used here (3, 41, 43, 44 and 79 to 82) all lie below 87, the fixed part of
     * the length.
     * Sprite slots: 87 fixed ones plus four for every row of palette
     */
    public byte[] frameIndexes = new byte[87 + 4 * (palette.length / colorTable.length)];
    /**
     * spriteX and spriteY are indexed by the same slot number as frameIndexes, so all three arrays
     * must keep the same length.
     */
    public short[] spriteX = new short[87 + 4 * (palette.length / colorTable.length)];
    public short[] spriteY = new short[87 + 4 * (palette.length / colorTable.length)];

    public boolean imagesLoaded = false;
    /**
     * Scratch values overwritten by every drawSprite call.
     */
    int spriteWidth = 0, spriteHeight = 0, frameCols = 0, frameRows = 0;
    int drawX = 0, drawY = 0, frameCol = 0, frameRow = 0;
    /**
     * Applied to the clip x and width only when drawSprite gets allowOutOfBounds true.
     * Nonzero only between setting them and a draw whose clip flag is true; paintLevel zeroes
     * both after its clipped draws so later draws are unaffected.
     * Set by drawSprites only around a clipped drawSprite call and zeroed again right after it, so
     * both are zero for every other draw.
     */
    int clipShiftX = 0, clipExtraW = 0;

    /**
     * Starts null and stays null until code assigns it.
     */
    static int[] crcTable = null;

    public int screenWidth;
    public int screenHeight;
    public Font font;
    Image shaftImage = null;

    /**
     * Nine entries; indices 3 and 4 map to -1, and the rest map to 0 through 6 in order.
     * Frame for each shaft column, indexed by x / spriteData[150] in buildShaftImage. Its length
     * times spriteData[150] is the left edge of the menu panel, and one column less is the width of
     * the black strip in the shaft image.
     */
    byte[] shaftFrames = {0, 1, 2, -1, -1, 3, 4, 5, 6};

    public int menuLiftY = 0;
    public int menuLiftSpeed = 2;
    /**
     * Passenger look, chosen once at construction: riderKind picks between neighbouring slots, and
     * faceIndex is a multiple of 3 whose third also selects the slot-77 frame.
     */
    public int riderKind = randomRange(0, 1);
    /**
     * With 8 palette colors and 4 colorTable colors, the upper bound evaluates to 2 / 1 form: 8 /
     * 4 + 1 - 1, which is 2. It relies on the same initializer ordering as the image arrays.
     * The bound is 8 / 4 + 1 - 1 = 2, so riderColor starts between 0 and 2.
     */
    public int riderColor = randomRange(0, palette.length / colorTable.length + 1 - 1);
    /**
     * The drawn value is multiplied by 3, so faceIndex is always a multiple of three.
     * Multiplying by 3 always gives a multiple of 3, which matches the /3*3 rounding used when
     * faceIndex is picked again in updateGame.
     */
    public int faceIndex = randomRange(0, 9) * 3;
    public int hairIndex = randomRange(0, 5);
    public int shoeIndex = randomRange(0, 4);
    /**
     * handleMenuKey treats this as the index of the selected slot among the type 1–3 records of the
     * current section, and findSlotIndex and slotType match against it.
     * Row counter value that drawRow highlights and scrolls; drawNavArrows compares it with 0 and
     * with countSlots - 1.
     * selectedRow and scrollTop must each stay within 0..15, or pushScreen's packing overlaps and
     * popScreen will not recover them.
     */
    public int selectedRow = 0;
    /**
     * First visible slot in list sections, moved so that selectedRow stays on screen.
     * Rows numbered below scrollTop are counted but not drawn, so row scrollTop takes the top
     * position.
     */
    public int scrollTop = 0;
    /**
     * Stay at -1 until the first popScreen call; after that they always hold 0..15.
     */
    public int poppedRow = -1;
    public int poppedScrollTop = -1;
    /**
     * Menu row counter: drawMenuPanel sets it to 0 and each drawRow call adds one, even for rows it
     * skips.
     */
    public int rowCounter = 0;
    /**
     * Scroll state for the label and for the highlighted row: the offset runs between 0 and minus
     * the overflow, and the pause counter holds it for 15 frames at each end.
     */
    int textX = 0;
    int textDir = 0;
    int textPause = 0;
    int rowScroll = 0;
    int rowDir = 0;
    int rowPause = 0;
    public String[] lines = {""};
    /**
     * First visible wrapped line when a section shows text; it is clamped so the last page never
     * scrolls past the end of lines.
     * Index of the first entry of lines that drawTextLines shows.
     */
    public int firstLine = 0;
    /**
     * Widths used for backWall; the right border piece is moved by the difference between them.
     * (viewWidth - panelWidth) / 2 is the left edge of the shaft area that most scene positions
     * are measured from.
     * viewWidth, columns and panelWidth enter the clip boundary in drawSprites; viewWidth and
     * panelWidth also centre the picker in drawStatus. drawBoard uses its own local columns
     * instead of this field.
     */
    public int viewWidth = 0;
    public int columns = 0;
    public int panelWidth = 0;
    public int messageTimer = 0;
    public int bannerHold = 0;
    public Image backWall;
    public Image outerLeftWall;
    public Image innerLeftWall;
    public Image innerRightWall;
    public Image outerRightWall;
    /**
     * Scroll offset for the wall layers, applied at 1x, 2x and 3x so the layers move at different
     * speeds.
     */
    public int wallScroll = 0;
    /**
     * Car position in the shaft. The ground is 0 and the top floor is spriteData[32] * (floor count
     * - 1), so spriteData[32] is the span of one floor.
     * Vertical scroll added to every floor row; it also drives the position gauge and the
     * floor-dial needle.
     */
    public int carPosition = 0;
    /**
     * stripeScroll scrolls the stripes vertically and spinFrame is the frame of the two outer slot-12
     * sprites.
     */
    public int stripeScroll = 0;
    public int spinFrame = 0;
    public int animationPhase = 0;
    /**
     * At 0, slot 36 + eventType is drawn at (eventX, eventY).
     * Like the other event fields, this initial value survives only until a snapshot is loaded
     * over it.
     * Ticks to wait before a new side event starts; eventType, eventY and eventX are -1
     * whenever no event is running.
     */
    public int eventCountdown = 15;
    public int eventType = -1;
    public int eventY = -1;
    public int eventX = -1;
    /**
     * Added to every figure part and to the picker sprite, but not to the jump effect sprite 44 or
     * to anything drawBoard places.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * One array of lines per message; messageIndex picks the message and dialogTop is the first
     * visible line.
     */
    public String[][] dialogLines;
    /**
     * Nineteen consecutive values, 77 through 95.
     * tickActors uses the length of this array, 19, as the number of messages one passenger steps
     * through.
     * String-table indices; applyState wraps getString of each one into dialogLines.
     */
    public int[] messageIds = {77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95};
    public int dialogTop = 0;
    public int messageIndex = 0;
    public boolean dialogShown = false;
    public int dialogDelay = 0;
    public boolean finalPassenger = false;
    /**
     * Both are reset to 0 before each entity's drawSprites call.
     * Added only to the second, third and fourth parts of the figure, never to the first part.
     */
    public int partShiftX = 0;
    public int partShiftY = 0;
    // Offsets along a jump arc
    public int[][] needleOffsets = {{0, 0}, {0, -1}, {0, -2}, {0, -3}, {1, -4}, {1, -5}, {2, -6}, {3, -7}, {4, -7}, {5, -8},
            {6, -8}, {7, -8}, {8, -8}, {9, -8}, {10, -8}, {11, -8}, {12, -8}, {13, -8}, {14, -8}, {15, -7}, {16, -7},
            {17, -6}, {18, -5}, {18, -4}, {19, -3}, {19, -2}, {19, -1}, {19, 0}};
    /**
     * Picker frames in drawStatus: offerChoice is shown while riderCount is positive, and
     * serviceChoice (10 by default) otherwise.
     */
    public int offerChoice = 0;
    /**
     * Held between 10 and 11 by the left and right keys and passed to startAction, where 10 and 11
     * select the two scripts in updateWalker.
     */
    public int serviceChoice = 10;
    /**
     * In the default status layout, the bottom-left icon is drawn only while this is 0.
     */
    public int offerCooldown = 0;
    public int offerListOpen = 0;
    public int riderCount = 0;
    public int litterPercent = 0;
    /**
     * Number of dots appended to the last loading-screen line, e.g. 3 gives "...".
     */
    int loadingDots = 0;
    /**
     * Horizontal offset of the moving progress segment, measured from the left edge of the bar's
     * track.
     */
    int barOffset = 0;
    int barSpeed = 0;
    /**
     * Both arrays must be non-null when a screen is drawn; drawLoading also needs loadingLines to
     * have at least one line.
     */
    String[] loadingLines;
    String[] pauseLines;
    /**
     * Persisted as a four-byte int in the high-score record by saveHiScore and restored by
     * loadHiScore.
     */
    public int bestScore = 0;
    /**
     * Extra slots counted only for section 17.
     * Persisted in the highest-level record by saveHighestLevel and loadHighestLevel.
     */
    public int highestLevel = 0;
    /**
     * Nineteen rows of seven ints. The first column equals the row index, 0 through 18. The last
     * column is 1 for rows 0 to 7 and a larger value for rows 8 to 18.
     */
    public static final int[][] soundTable = {{0, 0, 0, 1, 3, -1, 1}, {1, 1, 0, 1, 11, -1, 1}, {2, 2, 0, 1, 11, 1, 1},
            {3, 3, 0, 1, 11, 1, 1}, {4, 4, 0, 1, 11, 1, 1}, {5, 5, 0, 1, 11, 1, 1}, {6, 10, 0, 1, 3, -1, 1},
            {7, 11, 0, 1, 3, -1, 1}, {8, 23, 1, 2, 3, -1, 4092}, {9, 24, 1, 2, 3, -1, 1885},
            {10, 25, 1, 2, 3, -1, 2290}, {11, 26, 1, 2, 3, -1, 1139}, {12, 27, 1, 2, 3, -1, 1378},
            {13, 28, 1, 2, 3, -1, 1494}, {14, 20, 1, 0, 3, -1, 1210}, {15, 21, 1, 0, 3, -1, 681},
            {16, 22, 1, 0, 3, -1, 359}, {17, 29, 1, 0, 3, -1, 968}, {18, 30, 1, 0, 3, -1, 787}};
    /**
     * These static arrays have no initializer and stay null until assigned. Because they are
     * static, every instance shares them.
     * Indexed by player slot, which for a freshly loaded row equals that row's index; rows that
     * share a sound file point to the same slot.
     * holds player
     */
    public static Object[] players;
    /**
     * Per soundTable row: [0] the row's mId, [1] the sound file number, [2] the slot in players; -1
     * in all three means nothing is cached for the row.
     * maps mId to Player ID
     */
    public static int[][] soundMap;
    /**
     * Values used in this code: -1 idle or discarded, 0 playing, 1 stopped, 2 reached end of
     * media, 4 requested but not yet started.
     * playback state per item
     */
    public static byte[] soundStates;
    public static int[] mapInts;
    public static long[] mapLongs;
    /**
     * Both volumes start at 100.
     * Both are scaled into the VolumeControl level in startPlayer, where 255 * 100 / 125 gives
     * 204.
     */
    public static short effectsVolume = 100;
    public static short musicVolume = 100;
    /**
     * Parallel to mimeTypes by index, seven entries each. For example, index 0 pairs ".mid"
     * with "audio/midi" and index 3 pairs ".mp3" with "audio/mpeg".
     * Indexed by soundTable column 2; mimeTypes uses the same index, so the two arrays must keep
     * the same length and order.
     */
    public static final String[] fileExtensions = {".mid", ".amr", ".wav", ".mp3", ".ott", ".mmf", ".spf"};
    public static final String[] mimeTypes = {"audio/midi", "audio/amr", "audio/x-wav", "audio/mpeg", "", "audio/mmf", ""};
    /**
     * Set to soundTable.length by initPlayers; every loop over the parallel arrays depends on it,
     * so it is 0 until initPlayers runs.
     */
    public static int trackCount = 0;
    public static SoundThread musicThread;
    /**
     * Decides ties in priority: when true an equal priority may replace or stop a playing sound,
     * when false only a strictly higher one may.
     */
    static boolean ascending = true;
    /**
     * Static counter incremented by loadPlayer on each reload attempt.
     */
    static int retryCount = 0;
    /**
     * Bounds the wait loop in startPlayer to three passes and is reset to 0 after it.
     */
    public static int loopRetry = 0;
    static boolean initialized = false;
    static int currentId = -1;
    /**
     * Static and null until assigned, so it refers to at most one Liftboy at a time.
     * Set in the constructor and registered as the PlayerListener of every loaded player, so it
     * must exist before loadPlayer runs.
     */
    public static Liftboy instance = null;
    /**
     * sound 1 not yet played
     */
    public boolean firstRun = true;
    /**
     * players not yet initialized
     */
    public boolean playersPending = true;
    /**
     * One sequence of four values; more rows can be added as further sequences.
     * Each row is a digit sequence compared with typedDigits; the row index chooses the effect in
     * handleCheatInput.
     */
    static byte[][] cheatCodes = {
        {7, 5, 4, 7}
    };
    /**
     * Digits typed while paused; it is null whenever nothing has been typed since the last match.
     */
    public byte[] typedDigits;

    /*
     * Holds the shared game state for a MIDlet and the helpers that load text resources, lay text out
     * and turn key presses into section navigation. loadHeader reads "/ldf" to set langMode, the
     * default resource name and optional overrides; loadLanguage then uses them to load a ".lng" table
     * into stringTable, which getString indexes by id. This order matters because getString reads
     * langMode and stringTable. Each sectionTable entry is a short array of four-short records, and
     * handleMenuKey, countSlots, findSlotIndex, slotType and getScreenText all walk those records. wrapText
     * turns strings into the lines array that handleMenuKey scrolls through with firstLine.
     */
    /**
     * Writes record as record 1 of store "BS"+slot and returns lastError. An empty store first
     * gets a one-byte placeholder so that setRecord(1) has a target. The placeholder flag marks that
     * placeholder: if the full write does not happen (low space or an exception), the store is
     * deleted after closing instead of being left with one byte.
     */
    private int saveRecord(final int slot, final byte[] record) {
        this.lastError = 0;
        RecordStore rs = null;
        boolean placeholder = false;
        try {
            rs = RecordStore.openRecordStore("BS" + slot, true);
            if (rs.getNumRecords() < 1) {
                rs.addRecord(record, 0, 1);
                placeholder = true;
            }
            // Requires twice the data size to be free; for example, a 100-byte array needs 200
            // bytes available or the write is skipped with -2.
            if (rs.getSizeAvailable() < record.length * 2) {
                this.lastError = -2;
            }
            else {
                rs.setRecord(1, record, 0, record.length);
                placeholder = false;
            }
        }
        catch (RecordStoreNotFoundException ex3) {
            this.lastError = -2;
        }
        catch (Exception ex) {
            this.lastError = -1;
        }
        // Closing comes before the delete because a record store cannot be deleted while it is
        // open.
        if (rs != null) {
            try {
                rs.closeRecordStore();
                if (placeholder) {
                    this.deleteSlot(slot);
                }
            }
            catch (Exception ex2) {}
        }
        return this.lastError;
    }
    // Splits the text into lines that fit the given width, optionally indented by indent spaces
    public static String[] wrapText(final String text, final Font font, int width, final int indent) {
        int lineWidth = 0;
        int breakCount = 0;
        String line = "";
        String result = "";
        // The indent is taken out of the usable width; for example, a width of 100 with indent 2 and a
        // 4-pixel space leaves 92.
        if (indent > 0) {
            width -= indent * font.charWidth(' ');
        }
        String rest = text;
        // Each pass cuts one token that ends at, and includes, the earliest break character from
        // punctuationChars.
        while (rest.length() > 0) {
            int breakAt = rest.length();
            for (int j = 0; j < Liftboy.punctuationChars.length; ++j) {
                final int pos = rest.indexOf(Liftboy.punctuationChars[j]);
                if (pos < breakAt && pos != -1) {
                    breakAt = pos;
                }
            }
            String token;
            // If no break character remains, the whole remainder becomes the last token and the
            // loop ends after this pass.
            if (breakAt == rest.length()) {
                token = rest.substring(0, breakAt);
                rest = "";
            }
            else {
                token = rest.substring(0, breakAt + 1);
                rest = rest.substring(breakAt + 1, rest.length());
            }
            int tokenWidth;
            // Longer tokens are measured trimmed so that surrounding spaces do not count toward
            // fitting. A single-character token is measured as is, because trimming a lone space
            // would give zero width.
            if (token.length() <= 1) {
                tokenWidth = font.charsWidth(token.toCharArray(), 0, token.length());
            }
            else {
                tokenWidth = font.charsWidth(token.trim().toCharArray(), 0, token.trim().length());
            }
            int spaceWidth = 0;
            // A token with surrounding whitespace adds one space width to the running line width
            // after it is placed.
            if (token.trim().length() != token.length()) {
                spaceWidth = font.charWidth(' ');
            }
            // The token joins the current line only if it fits and the line holds no newline yet
            // ('\n'); a newline forces the next token onto a new line.
            if (lineWidth + tokenWidth < width && line.indexOf('\n') == -1) {
                line = line + token;
                lineWidth += tokenWidth + spaceWidth;
            }
            else {
                int k = 0;
                // A token wider than the whole line is split character by character. Characters
                // are added while the running width stays under width.
                if (tokenWidth > width) {
                    while (k < token.length()) {
                        if (lineWidth + font.charWidth(token.charAt(k)) < width) {
                            lineWidth += font.charWidth(token.charAt(k));
                            ++k;
                            continue;
                        }
                        // The token is cut one character before the overflow point, and the
                        // remainder is measured again.
                        if (k > 1) {
                            line += token.substring(0, k - 1);
                            token = token.substring(k - 1, token.length());
                            tokenWidth = font.charsWidth(token.trim().toCharArray(), 0, token.trim().length());
                        }
                        // If the remainder now fits, the current line is flushed and the remainder
                        // starts the next line. breakCount counts emitted line breaks so the lines array
                        // can be sized, and a line that starts with a newline counts one more.
                        if (tokenWidth < width) {
                            if (line.indexOf('\n') == 0) {
                                ++breakCount;
                            }
                            result += line;
                            if (line.indexOf('\n') == -1 || line.indexOf('\n') == 0) {
                                result += '\n';
                            }
                            line = token;
                            lineWidth = tokenWidth + spaceWidth;
                            ++breakCount;
                            break;
                        }
                        // If the remainder still does not fit, the line is flushed, k resets to 0,
                        // and splitting goes on with an empty line.
                        if (line.indexOf('\n') == 0) {
                            ++breakCount;
                        }
                        result += line;
                        if (line.indexOf("\n") == -1 || line.indexOf('\n') == 0) {
                            result += '\n';
                        }
                        line = "";
                        ++breakCount;
                        lineWidth = (k = 0);
                    }
                }
                else {
                    // The normal overflow case flushes the pending line. A newline is added only
                    // if the line has none and the next token does not start with one, so no break
                    // is written twice.
                    if (line.length() > 0) {
                        result += line;
                        if (line.indexOf('\n') == -1 && token.indexOf('\n') != 0) {
                            result += '\n';
                            line += '\n';
                        }
                        // These conditions keep breakCount matched to the newlines actually written into
                        // result.
                        if (token.indexOf('\n') != 0 || rest.indexOf('\n') == 0 && token.indexOf('\n') == 0 || line.indexOf('\n') != -1) {
                            if (token.indexOf('\n') != -1 && line.indexOf('\n') == -1) {
                                --breakCount;
                            }
                            ++breakCount;
                        }
                    }
                    line = token;
                    lineWidth = tokenWidth + spaceWidth;
                }
            }
            // The last token leaves its pending line in line, so it is appended here.
            if (rest.length() == 0 && token.length() > 0) {
                result += line;
            }
        }
        // One slot per counted break plus the final line.
        final String[] lines = new String[breakCount + 1];
        String indentText = "";
        if (indent > 0) {
            for (int l = 0; l < indent; ++l) {
                indentText += ' ';
            }
        }
        int newline = 0;
        int lineIndex;
        // Cuts result at each newline, trims each piece and adds the indent prefix. The loop stops
        // at the last piece or when the lines array is full.
        for (lineIndex = 0; newline != -1 && breakCount + 1 != lineIndex; ++lineIndex) {
            newline = result.indexOf("\n");
            String piece;
            if (newline == -1) {
                piece = result.substring(0, result.length());
            }
            else {
                piece = result.substring(0, newline);
            }
            lines[lineIndex] = piece.trim();
            if (indent > 0) {
                lines[lineIndex] = indentText + lines[lineIndex];
            }
            if (newline >= result.length() || newline == -1) {
                result = "";
                break;
            }
            result = result.substring(newline + 1, result.length());
        }
        if (breakCount > 0 && result.length() > 0) {
            if (indent > 0) {
                lines[lineIndex] = indentText + result;
            }
            else {
                lines[lineIndex] = result;
            }
        }
        return lines;
    }
    /**
     * Sums each character's width; a null or empty string gives 0.
     */
    public static int measureText(final String text, final Font font) {
        int width = 0;
        if (text == null) {
            return 0;
        }
        for (int i = 0; i < text.length(); ++i) {
            width += font.charWidth(text.charAt(i));
        }
        return width;
    }
    /**
     * Layout of "/ldf": one ignored byte, the mode byte, then a length-prefixed default name. In
     * mode 3 a count follows, then that many pairs of length-prefixed strings. Lengths are read as
     * signed bytes, so a length above 127 or end-of-stream (-1) becomes negative. The array
     * allocation then throws, and the method returns -1.
     */
    public int loadHeader() {
        InputStream in;
        try {
            in = this.getClass().getResourceAsStream("/ldf");
        }
        catch (Exception ex) {
            return -1;
        }
        if (in == null) {
            return -1;
        }
        try {
            in.read();
            Liftboy.langMode = (byte)in.read();
            final byte[] name = new byte[(byte)in.read()];
            in.read(name);
            Liftboy.defaultLanguage = new String(name);
            if (Liftboy.langMode == 3) {
                final byte count = (byte)in.read();
                Liftboy.langOverrides = new String[count][2];
                for (int i = 0; i < count; ++i) {
                    final byte[] requested = new byte[(byte)in.read()];
                    in.read(requested);
                    Liftboy.langOverrides[i][0] = new String(requested);
                    final byte[] resource = new byte[(byte)in.read()];
                    in.read(resource);
                    Liftboy.langOverrides[i][1] = new String(resource);
                }
            }
        }
        catch (Exception ex2) {
            return -1;
        }
        try {
            in.close();
        }
        catch (Exception ex3) {
            return -1;
        }
        System.gc();
        return 0;
    }
    /**
     * Resolves a resource name from langMode and loads "/<name>.lng" into stringTable. In mode 3 an
     * unmatched name, like a null name, falls back to defaultLanguage. It returns -1 in mode 0, when
     * neither file exists, or when the length is invalid. An exception after the mode check
     * returns n, which is 0 for modes 1–3.
     */
    private int loadLanguage(final String name) {
        int status = 0;
        try {
            String resource = null;
            switch (Liftboy.langMode) {
                case 0: {
                    status = -1;
                    break;
                }
                case 1: {
                    resource = Liftboy.defaultLanguage;
                    break;
                }
                case 2: {
                    resource = name;
                    break;
                }
                case 3: {
                    boolean searching = true;
                    for (int i = 0; i < Liftboy.langOverrides.length && searching; ++i) {
                        if (Liftboy.langOverrides[i][0].compareTo(name) == 0) {
                            resource = Liftboy.langOverrides[i][1];
                            searching = false;
                        }
                    }
                    break;
                }
            }
            if (status == -1) {
                return status;
            }
            if (resource == null) {
                resource = Liftboy.defaultLanguage;
            }
            InputStream inputStream = this.getClass().getResourceAsStream("/" + resource + "." + "lng");
            // The retry with the default name happens only when the first name differs from it.
            if (inputStream == null && resource.compareTo(Liftboy.defaultLanguage) != 0) {
                inputStream = this.getClass().getResourceAsStream("/" + Liftboy.defaultLanguage + "." + "lng");
            }
            if (inputStream == null) {
                return -1;
            }
            final byte[] lengthBytes = new byte[2];
            inputStream.read(lengthBytes, 0, 2);
            // The first two bytes are the little-endian total file length, including those two
            // bytes, and (b+256)%256 turns each signed byte into 0–255. For example, bytes 0x10
            // 0x01 give 272, so 270 bytes are read.
            final int length = ((lengthBytes[1] + 256) % 256 << 8 | (lengthBytes[0] + 256) % 256) - 2;
            if (length < 0) {
                return -1;
            }
            final byte[] table = new byte[length];
            new DataInputStream(inputStream).readFully(table);
            Liftboy.stringTable = table;
            try {
                inputStream.close();
                return status;
            }
            catch (Exception ex) {
                return -1;
            }
        }
        catch (Exception ex2) {
            return status;
        }
    }
    /**
     * Any negative status from a loader ends the application.
     */
    public void exitOnError(final int status) {
        if (status < 0) {
            this.destroyApp(true);
        }
    }
    // Looks up a string by id in the loaded language table; byte 0 of the table selects the encoding
    public static String getString(int id) {
        String text = null;
        if (Liftboy.langMode == 0) {
            text = "BAADFOOD";
        }
        else {
            ++id;
            final int pos = id * 2;
            // Ids whose offset position falls outside the table give an empty string.
            if (pos < 0 || pos >= Liftboy.stringTable.length) {
                text = "";
            }
            else {
                final int end = (Liftboy.stringTable[pos + 4] + 256) % 256 << 8 | (Liftboy.stringTable[pos + 3] + 256) % 256;
                final int start = (Liftboy.stringTable[pos + 2] + 256) % 256 << 8 | (Liftboy.stringTable[pos + 1] + 256) % 256;
                final byte[] bytes = new byte[end - start];
                System.arraycopy(Liftboy.stringTable, start, bytes, 0, bytes.length);
                switch (Liftboy.stringTable[0]) {
                    case 0: {
                        // Encoding 0 decodes the bytes with the platform's default charset.
                        text = new String(bytes, 0, bytes.length).replace('\r', '\n');
                        break;
                    }
                    case 1: {
                        // Encoding 1 is UTF-16 little-endian with two bytes per character; an odd
                        // trailing byte is dropped.
                        final StringBuffer sb = new StringBuffer(bytes.length / 2);
                        for (int i = 0; i < bytes.length - 1; i += 2) {
                            sb.append((char)((bytes[i + 1] + 256) % 256 << 8 | (bytes[i] + 256) % 256));
                        }
                        text = sb.toString().replace('\r', '\n');
                        break;
                    }
                    case 2: {
                        // Encoding 2 adds a big-endian two-byte length in front of the bytes so
                        // that DataInputStream.readUTF can decode them as modified UTF-8. A decode
                        // failure leaves s null.
                        final byte[] utf = new byte[bytes.length + 2];
                        utf[0] = (byte)(bytes.length >>> 8);
                        utf[1] = (byte)bytes.length;
                        System.arraycopy(bytes, 0, utf, 2, bytes.length);
                        try {
                            text = new DataInputStream(new ByteArrayInputStream(utf)).readUTF().replace('\r', '\n');
                            break;
                        }
                        catch (Exception ex) {
                            break;
                        }
                    }
                }
            }
        }
        return text;
    }
    protected void startApp() {
        // The game starts (mode 1) only when currentScreen is -1.
        if (Liftboy.currentScreen == -1) {
            this.startGame(1);
        }
    }
    protected void pauseApp() {
    }
    protected void destroyApp(final boolean unconditional) {
        updateAllPlayers();
        // When options[2] is 1, vibrate(0) stops any running vibration before the display is
        // cleared and the MIDlet reports that it is destroyed.
        if (Liftboy.options[2] == 1) {
            Display.getDisplay(Liftboy.instance).vibrate(0);
        }
        Display.getDisplay(this).setCurrent(null);
        this.notifyDestroyed();
    }
    /**
     * Copies currentScreen into previousScreen, clears the pending key, resets both scroll offsets and sets
     * their pause counters to 15. The game loop thread always starts; the timer thread starts only
     * when stateTime is not -1.
     */
    public void startGame(final int screen) {
        this.busy = true;
        this.nextScreen = screen;
        this.previousScreen = Liftboy.currentScreen;
        this.keyCode = 0;
        this.textX = 0;
        this.textPause = 15;
        this.rowScroll = 0;
        this.rowPause = 15;
        if (this.stateTime != -1L) {
            this.stateTime = System.currentTimeMillis();
            this.timerThread = new TimerThread(this);
            this.timerThread.start();
        }
        else {
            Liftboy.currentScreen = 0;
        }
        (this.gameThread = new GameLoop(this)).start();
    }
    public void handleMenuKey() {
        // The pending key is read and cleared first, so each press is handled exactly once.
        final int key = this.keyCode;
        this.keyCode = 0;
        // Key '0' toggles pause. Pausing calls updateAllPlayers; resuming calls playSound(1)
        // except in section 14. Every other key is ignored while paused.
        if (key == Canvas.KEY_NUM0) {
            this.menuPaused = !this.menuPaused;
            if (this.menuPaused) {
                updateAllPlayers();
            }
            else if (Liftboy.currentScreen != 14) {
                playSound(1);
            }
            return;
        }
        if (this.menuPaused) {
            return;
        }
        switch (key) {
            // For each record of type 6 (field 2) in the current section, field 1 is issued as a
            // command when it is not -1, then handleCommand(-1, -1, true) follows. Section 0 is
            // skipped.
            case -7: {
                final int screen = Liftboy.currentScreen;
                if (screen != 0) {
                    final int rows = this.sectionTable[screen].length / 4;
                    for (int j = 0; j < rows; ++j) {
                        switch (this.sectionTable[screen][j * 4 + 2]) {
                            case 6: {
                                if (this.sectionTable[screen][j * 4 + 1] != -1) {
                                    this.handleCommand(-1, this.sectionTable[screen][j * 4 + 1], false);
                                }
                                this.handleCommand(-1, -1, true);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case -6:
            case -5:
            case Canvas.KEY_NUM5: {
                final int screen = Liftboy.currentScreen;
                // In sections whose header field 1 is 1, keys '5' and -5 do nothing and only -6
                // acts.
                if (screen != 0 && (this.sectionTable[screen][1] != 1 || key != Canvas.KEY_NUM5 && key != -5)) {
                    final int rows = this.sectionTable[screen].length / 4;
                    for (int k = 0; k < rows; ++k) {
                        switch (this.sectionTable[screen][k * 4 + 2]) {
                            case 5: {
                                // A type 5 record with value 500 acts on the selected slot
                                // according to its type: type 1 passes the slot's field 1 as the
                                // first argument, type 2 as the second, and type 3 uses it only
                                // for '5' and -5, issuing command 11 followed by handleCommand(-1,
                                // -1, true) for -6. Any other type 5 record passes its own field
                                // 1.
                                if (this.sectionTable[screen][k * 4 + 1] == 500) {
                                    final int slotType = this.slotType(screen);
                                    final int slotIndex = this.findSlotIndex(screen);
                                    switch (slotType) {
                                        case 1: {
                                            this.handleCommand(this.sectionTable[screen][slotIndex * 4 + 1], -1, false);
                                            break;
                                        }
                                        case 2: {
                                            this.handleCommand(-1, this.sectionTable[screen][slotIndex * 4 + 1], false);
                                            break;
                                        }
                                        case 3: {
                                            if (key == Canvas.KEY_NUM5 || key == -5) {
                                                this.handleCommand(-1, this.sectionTable[screen][slotIndex * 4 + 1], false);
                                            }
                                            else {
                                                this.handleCommand(-1, 11, false);
                                                this.handleCommand(-1, -1, true);
                                            }
                                            break;
                                        }
                                    }
                                    // Section 17 also stores the selection index in levelNumber
                                    // and issues command 19.
                                    if (screen == 17) {
                                        this.levelNumber = (byte)this.selectedRow;
                                        this.handleCommand(-1, 19, false);
                                    }
                                    break;
                                }
                                this.handleCommand(-1, this.sectionTable[screen][k * 4 + 1], false);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case -2:
            case Canvas.KEY_NUM8: {
                // Header field 1 of the section picks the scroll mode: 0 moves the slot selection
                // and 1 scrolls wrapped text.
                switch (this.sectionTable[Liftboy.currentScreen][1]) {
                    case 0: {
                        this.rowScroll = 0;
                        this.rowPause = 15;
                        ++this.selectedRow;
                        if (this.selectedRow > this.countSlots(Liftboy.currentScreen) - 1) {
                            this.selectedRow = this.countSlots(Liftboy.currentScreen) - 1;
                        }
                        // Visible rows are the screen height minus the header and footer bands,
                        // divided by spriteData[11]+5. For example, a height of 208 with
                        // spriteData[4]=20, font height 15, spriteData[305]=10 and spriteData[11]=15
                        // gives (208-25-15-12)/20 = 7 rows, so selecting slot 7 scrolls scrollTop
                        // down by one.
                        if (this.scrollTop + (this.screenHeight - (Liftboy.spriteData[4] + 5) - this.font.getHeight() - (2 + Liftboy.spriteData[305])) / (Liftboy.spriteData[11] + 5) - 1 < this.selectedRow) {
                            ++this.scrollTop;
                        }
                        break;
                    }
                    case 1: {
                        // Text scrolls only when there are more lines than fit. With a text area
                        // of 151 pixels and a 17-pixel line pitch, 8 lines are visible, so 20
                        // lines allow firstLine up to 12.
                        if (this.lines.length > (this.screenHeight - (Liftboy.spriteData[4] + 5) - this.font.getHeight() - (2 + Liftboy.spriteData[305]) - 5) / (this.font.getHeight() + 2)) {
                            ++this.firstLine;
                            if (this.firstLine > this.lines.length - (this.screenHeight - (Liftboy.spriteData[4] + 5) - this.font.getHeight() - (2 + Liftboy.spriteData[305]) - 5) / (this.font.getHeight() + 2)) {
                                this.firstLine = this.lines.length - (this.screenHeight - (Liftboy.spriteData[4] + 5) - this.font.getHeight() - (2 + Liftboy.spriteData[305]) - 5) / (this.font.getHeight() + 2);
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case -1:
            case Canvas.KEY_NUM2: {
                switch (this.sectionTable[Liftboy.currentScreen][1]) {
                    case 0: {
                        this.rowScroll = 0;
                        this.rowPause = 15;
                        // Moving up stops at 0, and scrollTop follows the selection up when it
                        // would leave the top.
                        --this.selectedRow;
                        if (this.selectedRow < 0) {
                            this.selectedRow = 0;
                        }
                        if (this.scrollTop > this.selectedRow) {
                            this.scrollTop = this.selectedRow;
                        }
                        break;
                    }
                    case 1: {
                        --this.firstLine;
                        if (this.firstLine < 0) {
                            this.firstLine = 0;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
    /**
     * Index 2 is computed rather than stored: it is 1 only when neither options[0] nor options[1]
     * is 1. Indices above 2 shift down by one, so getOption(3) reads options[2].
     */
    public int getOption(final int index) {
        if (index == 2) {
            return (Liftboy.options[0] != 1 && Liftboy.options[1] != 1) ? 1 : 0;
        }
        int optionIndex;
        if (index > 2) {
            optionIndex = index - 1;
        }
        else {
            optionIndex = index;
        }
        return Liftboy.options[optionIndex];
    }
    /**
     * Counts records of type 1–3 in the section; section 17 adds highestLevel on top.
     */
    public int countSlots(final int screen) {
        int count = 0;
        for (int length = this.sectionTable[screen].length, i = 0; i < length / 4; ++i) {
            switch (this.sectionTable[screen][i * 4 + 2]) {
                default: {
                    continue;
                }
                case 1:
                case 2:
                case 3: {
                    ++count;
                    continue;
                }
            }
        }
        if (screen == 17) {
            count += this.highestLevel;
        }
        return count;
    }
    /**
     * Returns the record index of the selectedRow-th slot (type 1–3), or -1 if there are fewer
     * slots. For example, types [4,1,5,2] with selectedRow 1 give record 3.
     */
    public int findSlotIndex(final int screen) {
        int slot = 0;
        for (int length = this.sectionTable[screen].length, i = 0; i < length / 4; ++i) {
            switch (this.sectionTable[screen][i * 4 + 2]) {
                default: {
                    continue;
                }
                case 1:
                case 2:
                case 3: {
                    if (slot == this.selectedRow) {
                        return i;
                    }
                    ++slot;
                    continue;
                }
            }
        }
        return -1;
    }
    /**
     * Walks the records the same way as findSlotIndex but returns the slot's type, or -1.
     */
    public int slotType(final int screen) {
        int slot = 0;
        for (int length = this.sectionTable[screen].length, i = 0; i < length / 4; ++i) {
            final short type = this.sectionTable[screen][i * 4 + 2];
            switch (type) {
                default: {
                    continue;
                }
                case 1:
                case 2:
                case 3: {
                    if (slot == this.selectedRow) {
                        return type;
                    }
                    ++slot;
                    continue;
                }
            }
        }
        return -1;
    }
    /**
     * Joins the strings named by field 0 of each type 4 record, skipping negative ids, with a
     * blank line between them.
     */
    public String getScreenText(final int screen) {
        String text = "";
        for (int length = this.sectionTable[screen].length, i = 0; i < length / 4; ++i) {
            switch (this.sectionTable[screen][i * 4 + 2]) {
                case 4: {
                    if (this.sectionTable[screen][i * 4 + 0] > -1) {
                        if (!text.equals("")) {
                            text += "\n\n";
                        }
                        text += getString(this.sectionTable[screen][i * 4 + 0]);
                    }
                    break;
                }
            }
        }
        return text.trim();
    }
    public void setText(final String text) {
        // Leaves a 2-pixel margin on each side of the screen.
        this.lines = wrapText(text, this.font, this.screenWidth - 2 - 2, 0);
    }
    /**
     * Returns a value in the inclusive range between the two bounds, swapping them if they are
     * reversed; for example, (5, 2) gives 2 to 5 from a modulus of 4.
     */
    public static int randomRange(int min, int max) {
        if (max < min) {
            final int swap = min;
            min = max;
            max = swap;
        }
        final int range = Math.abs(max - min + 1);
        if (range == 0) {
            return 0;
        }
        return min + Math.abs(Liftboy.random.nextInt()) % range;
    }
    /**
     * Reads face, style and size bytes from "/f". All three equal to 255 selects the default font,
     * and a missing or short resource also falls back to the default font.
     */
    public void loadFont() {
        InputStream in = null;
        try {
            try {
                in = this.getClass().getResourceAsStream("/f");
                final int face = (in.read() + 256) % 256;
                final int style = (in.read() + 256) % 256;
                final int size = (in.read() + 256) % 256;
                if (face == 255 && style == 255 && size == 255) {
                    this.font = Font.getDefaultFont();
                }
                else {
                    this.font = Font.getFont(face, style, size);
                }
            }
            catch (Exception ex) {
                this.font = Font.getDefaultFont();
            }
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception ex2) {}
            }
        }
    }

    /*
     * Sets up and runs each lift level: initLevel either builds fresh per-level state from the
     * levelParams row for levelNumber and the sprite records in spriteData, or restores it with
     * loadState, then calls startGame(3) with stateTime held at -1. buildPassengers fills the entities
     * table, reading and marking the specialsUsed slots that initLevel has already prepared. Each call
     * to handleGameKey consumes the single stored keyCode and drives pause, dialog scrolling, the
     * selection cursor, the phase transitions and the result screen. startAction seeds a scripted walk
     * whose step number lives in walkerScriptStep, and updateWalker then advances that script by one step per
     * call through the shared fields walkerX, walkerY, animStep, walkerTimer and walkerSlot.
     */
    // Main MIDlet: level setup, building of the level objects, key handling
    // and the per-frame updates of the lift animation.
	/**
	 * With reset true, builds a new level and stores it with saveState; with false, restores the
	 * stored one. In both cases startGame(3) runs last.
	 */
	public void initLevel(boolean reset) {
		this.paused = false;
		showingResults = false;

		// The message area is three font lines high.
		messageTimer = font.getHeight() * 3;

		if (reset) {
			resetSession();
			wallScroll = 0;
			carPosition = 0;
			stripeScroll = 0;
			spinFrame = 0;
			animationPhase = 0;
			eventCountdown = 15;
			eventType = -1;
			eventY = -1;
			eventX = -1;
			phase = 3;
			currentFloor = 0;
			floorOffset = 0;
			turnPoint = 0;
			doorOpening = 0;
			doorDirection = 0;
			holdTimer = 0;
			idle = false;
			doorsOpen = false;
			spawnTimer = 0;
			// levelParams[levelNumber][0] is the floor count; the same value bounds the floors
			// drawn in buildPassengers.
			floorStates = new byte[levelParams[levelNumber][0]];
			for (int i = 0; i < floorStates.length; i++)
				floorStates[i] = (byte) randomRange(0, 2);
			doorData = new byte[levelParams[levelNumber][0]][5];
			for (int i = 0; i < doorData.length; i++) {
				// spriteData holds seven values per sprite, and entries 7n+1 times 7n+2 give
				// sprite n's frame count, so these lines draw frames of sprites 14, 15 and 16;
				// column 2 may also be -1.
				doorData[i][0] = (byte) randomRange(0, spriteData[99] * spriteData[100] - 1);
				doorData[i][1] = (byte) randomRange(0, spriteData[106] * spriteData[107] - 1);
				doorData[i][2] = (byte) randomRange(-1, spriteData[113] * spriteData[114] - 1);
				doorData[i][3] = (byte) randomRange(0, 2);
				// Column 3 ends up as 0, or as the sprite number 17 or 18 whose frame range the
				// random frame in column 4 was drawn from.
				if (doorData[i][3] == 1) {
					doorData[i][3] = 17;
					doorData[i][4] = (byte) randomRange(0, spriteData[120] * spriteData[121] - 1);
				} else if (doorData[i][3] == 2) {
					doorData[i][3] = 18;
					doorData[i][4] = (byte) randomRange(0, spriteData[127] * spriteData[128] - 1);
				}
			}
			// Columns are 20 pixels wide, taken from the panel after its margins; for example
			// panelWidth 176 and spriteData[220] 8 give 160 / 20 = 8 columns and 16 slots.
			activeSlots = new byte[(panelWidth - 8 - spriteData[220]) / 20 * 2];
			columnX = new int[activeSlots.length / 2];
			for (int i = 0; i < columnX.length; i++)
				columnX[i] = (viewWidth - panelWidth) / 2 + 4 + spriteData[220] + 3 + 20 * i;
			debris = new short[(panelWidth - 8 - spriteData[220]) / 20 * 2][4];
			for (int i = 0; i < activeSlots.length; i++)
				activeSlots[i] = -1;
			deliveredCount = 0;
			extraPassengers = 0;
			tally = new byte[3];
			specialsUsed = new byte[9];
			// When bit 5 of levelParams[levelNumber][7] is set, slots 3 to 5 are pre-taken, so
			// the special picks in buildPassengers skip them; buildPassengers starts specialCount at 3
			// for the same bit.
			if (((levelParams[levelNumber][7] >> 5) & 1) == 1) {
				specialsUsed[3] = 1;
				specialsUsed[4] = 1;
				specialsUsed[5] = 1;
			}
			// Must follow the specialsUsed setup above, because buildPassengers reads and marks those
			// slots; countFloorOccupancy then runs on the new entities.
			buildPassengers();
			occupancyCounted = false;
			countFloorOccupancy();
			offerListOpen = 0;
			offerChoice = 0;
			offerCooldown = 0;
			animFrame = 0;
			actionDelay = randomRange(levelParams[levelNumber][8], levelParams[levelNumber][9]);
			actionType = -1;
			actionStarted = false;
			carHeld = false;
			expressDown = false;
			carrying = false;
			alarmActive = false;
			dialogTop = 0;
			messageIndex = 0;
			dialogShown = false;
			dialogDelay = 0;
			finalPassenger = false;
			walkerAction = 0;
			// Stores the finished level so a later initLevel(false) can restore it.
			saveState();
		} else {
			loadState();
		}
		stateTime = -1L;
		// Sound and player updates run only when soundStates[2] is nonzero.
		if (soundStates[2] != 0) {
			updateAllPlayers();
			playSound(randomRange(2, 5));
		}
		startGame(3);
		stateTime = 0L;
	}
	/**
	 * The entity count comes from levelParams[levelNumber][1]; on level 0 the first entity gets
	 * a fixed set of values, and every other entity gets random floors, sprite codes and values.
	 */
	public void buildPassengers() {
		entities = new short[levelParams[levelNumber][1]][23];
		int last = levelParams[levelNumber][0] - 1;
		int specialCount = 0;
		if (((levelParams[levelNumber][7] >> 5) & 1) == 1)
			specialCount = 3;
		for (int i = 0; i < entities.length; i++) {
			if (levelNumber == 0 && i == 0) {
				entities[i][0] = 1;
				entities[i][1] = 0;
				entities[i][2] = -1;
				entities[i][3] = (short) ((viewWidth - panelWidth) / 2 + spriteData[31] + spriteData[31] * columns / 2 - 1 - 40);
				entities[i][4] = (short) ((screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 10);
				entities[i][5] = 0;
				// palette.length / colorTable.length is 8 / 4 = 2, so sub is drawn between 0 and 2
				// and the sprite code is 85, 89 or 93.
				int sub = randomRange(0, palette.length / colorTable.length + 1 - 1);
				entities[i][6] = (short) (85 + 4 * sub);
				entities[i][7] = 39;
				entities[i][8] = (short) (83 + 4 * sub);
				entities[i][9] = 4;
				entities[i][10] = 77;
				entities[i][11] = (short) (entities[i][7] / 3);
				// With column 7 at 39, column 11 starts at 13, and excludedFrames[0][13] is 1, so
				// this redraw loop always runs for this entity.
				if (excludedFrames[0][entities[i][11]] == 1) {
					boolean done = false;
					do {
						entities[i][11] = (short) randomRange(0, spriteData[entities[i][10] * 7 + 1] * spriteData[entities[i][10] * 7 + 2] - 1);
						if (excludedFrames[0][entities[i][11]] == 0)
							done = true;
					} while (done == false);
				}
				entities[i][12] = 75;
				entities[i][13] = 0;
				entities[i][14] = -1;
				entities[i][15] = 0;
				entities[i][16] = (short) randomRange(75, 225);
				entities[i][17] = (short) randomRange(0, 3);
				entities[i][18] = (short) randomRange(0, 3);
				entities[i][19] = 30000;
				entities[i][20] = 30000;
				entities[i][21] = 30000;
				entities[i][22] = 0;
			} else {
				entities[i][0] = 0;
				entities[i][1] = (short) randomRange(0, last);
				entities[i][2] = (short) randomRange(0, last);
				// start and target floor must differ
				if (entities[i][1] == entities[i][2]) {
					// Equal floors are split by moving the target toward the middle; with last 4,
					// start and target 1 become 1 and 2, and 3 and 3 become 3 and 2.
					if (entities[i][1] < last / 2)
						entities[i][2]++;
					else
						entities[i][2]--;
				}
				entities[i][3] = (short) ((viewWidth - panelWidth) / 2 + spriteData[31] + spriteData[31] * columns / 2 - 1 - 40);
				entities[i][4] = (short) ((screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 10);
				entities[i][5] = 0;
				// kind offsets every sprite code by 0 or 1 (75/76, 77/78, 83/84, 85/86), picks the
				// excludedFrames row, and picks the range for columns 17 and 18.
				int kind = randomRange(0, 1);
				int sub = randomRange(0, palette.length / colorTable.length + 1 - 1);
				int baseCode = 85;
				int slot = randomRange(0, 8);
				// levelParams[levelNumber][6] is a percent chance of a special entity. The loop
				// keeps drawing one of the nine specialsUsed slots until it finds a free one, and
				// gives up once specialCount reaches 9.
				if (randomRange(0, 99) < levelParams[levelNumber][6]) {
					boolean done = false;
					do {
						slot = randomRange(0, 8);
						if (specialsUsed[slot] == 0) {
							kind = 0;
							sub = 0;
							baseCode = 74;
							specialsUsed[slot] = 1;
							specialCount++;
							done = true;
						} else if (specialCount >= 9)
							done = true;
					} while (done == false);
				}
				// For example, kind 1 and sub 2 give 85 + 1 + 8 = 94; a special entity always gets
				// 74, because kind and sub were both forced to 0.
				entities[i][6] = (short) (baseCode + kind + 4 * sub);
				if (baseCode == 74) {
					// Special entities derive their frames from the slot: column 7 is slot * 3,
					// column 8 is 65 + slot and column 12 is 56 + slot.
					entities[i][7] = (short) (slot * 3);
					entities[i][8] = (short) (65 + entities[i][7] / 3);
					entities[i][9] = 0;
					entities[i][10] = 77;
					entities[i][11] = 1;
					entities[i][12] = (short) (56 + entities[i][7] / 3);
				} else {
					// The random frame is divided by 3 to get a type, and type 10 is bumped to 11,
					// so column 7 is never 30.
					int type = randomRange(0, spriteData[entities[i][6] * 7 + 1] * spriteData[entities[i][6] * 7 + 2] - 1) / 3;
					if (type == 10)
						type++;
					entities[i][7] = (short) (type * 3);
					entities[i][8] = (short) (83 + kind + 4 * sub);
					entities[i][9] = (short) randomRange(0, spriteData[entities[i][8] * 7 + 1] * spriteData[entities[i][8] * 7 + 2] - 1);
					entities[i][10] = (short) (77 + kind);
					entities[i][11] = (short) (entities[i][7] / 3);
					if (excludedFrames[kind][entities[i][11]] == 1) {
						boolean done = false;
						do {
							entities[i][11] = (short) randomRange(0, spriteData[entities[i][10] * 7 + 1] * spriteData[entities[i][10] * 7 + 2] - 1);
							if (excludedFrames[kind][entities[i][11]] == 0)
								done = true;
						} while (done == false);
					}
					entities[i][12] = (short) (75 + kind);
				}
				entities[i][13] = 0;
				entities[i][14] = -1;
				entities[i][15] = 0;
				entities[i][16] = (short) randomRange(150, 450);
				// levelParams[levelNumber][5] is the percent chance that both columns 17 and 18
				// are -1.
				if (randomRange(0, 99) < levelParams[levelNumber][5]) {
					entities[i][17] = -1;
					entities[i][18] = -1;
				} else {
					if (kind == 0) {
						entities[i][17] = (short) randomRange(0, 3);
						entities[i][18] = (short) randomRange(0, 3);
					} else {
						entities[i][17] = (short) randomRange(4, 7);
						entities[i][18] = (short) randomRange(4, 7);
					}
				}
				entities[i][19] = 100;
				entities[i][20] = levelParams[levelNumber][3];
				entities[i][21] = 100;
				entities[i][22] = 0;
			}
		}
	}
	public void resetSession() {

	}
	/**
	 * keyCode is read and then cleared, so each press is handled once; idleFrames counts
	 * consecutive calls without a key.
	 */
	public void handleGameKey() {
		int key = this.keyCode;
		if (this.keyCode == 0)
			idleFrames++;
		else
			idleFrames = 0;
		this.keyCode = 0;
		// Pause cannot be toggled while the result screen (showingResults) is up. Pausing clears
		// typedDigits and calls vibrate(0) when options[2] is 1, and resuming plays a random sound
		// from 2 to 5.
		if (key == Canvas.KEY_NUM0 && !showingResults) {
			// '0' toggles pause
			paused = !paused;
			if (paused) {
				typedDigits = null;
				updateAllPlayers();
				if (options[2] == 1) {
					Display.getDisplay(instance).vibrate(0);
				}
			} else {
				playSound(randomRange(2, 5));
			}
		} else if (!paused && !dialogShown) {
			switch (key) {
			// The negative code closes the selection cursor.
			case -7:
				if (offerListOpen == 1)
					offerListOpen = 0;
				break;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				// On the result screen, a confirm press during countdown only cuts the delay
				// short.
				if (showingResults) {
					if (countdown > 0) {
						countdown = 0;
						break;
					}
					// The weight is 5 per tally[0], 1 per [1] and -5 per [2]; for example
					// {2,1,1} adds 10 + 1 - 5 = 6 and moves on to the next level, while {0,1,1}
					// gives -4 and ends the game through deleteSlot(SAVED_GAME_RS).
					score += tally[0] * 5 + tally[1] * 1 + tally[2] * -5;
					if (score > bestScore) {
						bestScore = score;
						saveHiScore();
					}
					if (tally[0] * 5 + tally[1] * 1 + tally[2] * -5 >= 0) {
						// Beating the last level in levelParams also ends the game through
						// deleteSlot(SAVED_GAME_RS) and startGame(2).
						if (levelNumber < levelParams.length - 1) {
							levelNumber++;
							if (highestLevel < levelNumber) {
								highestLevel = levelNumber;
								saveHighestLevel();
							}
							initLevel(true);
							break;
						}
						deleteSlot(SAVED_GAME_RS);
						stateTime = -1L;
						startGame(2);
						stateTime = 0L;
						resetSession();
						break;
					}
					deleteSlot(SAVED_GAME_RS);
					stateTime = -1L;
					startGame(2);
					stateTime = 0L;
					resetSession();
					break;
				}
				// In phase 3, confirm sets doorDirection and plays sound 14 unless doorOpening is still
				// running.
				if (phase == 3) {
					idle = false;
					doorDirection = 1;
					if (doorOpening == 0)
						playSound(14);
					break;
				}
				// The first confirm opens the cursor, but only once offerCooldown is 0.
				if (offerListOpen == 0 && offerCooldown == 0) {
					offerListOpen = 1;
					break;
				}
				// The second confirm applies the selection: with items it passes offerChoice to
				// updateActorStates and sets offerCooldown to 100 to 150, which blocks reopening;
				// with no items it starts the script in serviceChoice.
				if (offerListOpen == 1) {
					if (riderCount > 0) {
						updateActorStates(offerChoice);
						if (offerChoice == 7)
							dirIndex = 0;
						offerCooldown = randomRange(100, 150);
						animFrame = 0;
					} else {
						startAction(serviceChoice);
					}
					offerListOpen = 0;
				}
				break;
			case -4:
			case Canvas.KEY_NUM6:
				// Right moves the selection: offerChoice is clamped to 0 to 7 when items exist,
				// otherwise serviceChoice is clamped to 10 to 11.
				if (offerListOpen == 1) {
					if (riderCount > 0) {
						offerChoice++;
						if (offerChoice > 7)
							offerChoice = 7;
						break;
					}
					serviceChoice++;
					if (serviceChoice > 11)
						serviceChoice = 11;
				}
				break;
			case -3:
			case Canvas.KEY_NUM4:
				if (offerListOpen == 1) {
					if (riderCount > 0) {
						offerChoice--;
						if (offerChoice < 0)
							offerChoice = 0;
						break;
					}
					serviceChoice--;
					if (serviceChoice < 10)
						serviceChoice = 10;
				}
				break;
			case -2:
			case Canvas.KEY_NUM8:
				// Down steps phase 0 to 1, 1 to 2 (copying floorOffset into turnPoint) and 3 to 4. It
				// is ignored on the result screen, during doorOpening and once an action has
				// started.
				if (!showingResults && doorOpening == 0 && !actionStarted) {
					switch (phase) {
					case 0:
						phase = 1;
						break;
					case 1:
						phase = 2;
						turnPoint = floorOffset;
						break;
					case 3:
						phase = 4;
						break;
					default:
						break;
					}
				}
				break;
			case -1:
			case Canvas.KEY_NUM2:
				// Up steps phase 3 to 0, 4 to 5 and 5 to 6, again copying floorOffset into turnPoint.
				if (!showingResults && doorOpening == 0 && !actionStarted) {
					switch (phase) {
					case 3:
						phase = 0;
						break;
					case 4:
						phase = 5;
						break;
					case 5:
						phase = 6;
						turnPoint = floorOffset;
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
		} else if (!paused && dialogShown) {
			// Each call decrements dialogDelay, and the key is dropped until it reaches 0.
			if (dialogDelay > 0) {
				dialogDelay--;
			} else {
				switch (key) {
				case -6:
				case -5:
				case Canvas.KEY_NUM5:
					dialogShown = false;
					break;
				case -2:
				case Canvas.KEY_NUM8:
					// scroll down only while text lines are hidden below the view
					if (dialogLines[messageIndex].length > ((screenHeight - spriteData[32] / 2) / 2 - spriteData[389] * 2) / font.getHeight()) {
						dialogTop++;
						if (dialogTop > dialogLines[messageIndex].length - ((screenHeight - spriteData[32] / 2) / 2 - spriteData[389] * 2) / font.getHeight())
							dialogTop = dialogLines[messageIndex].length - ((screenHeight - spriteData[32] / 2) / 2 - spriteData[389] * 2) / font.getHeight();
					}
					break;
				case -1:
				case Canvas.KEY_NUM2:
					dialogTop--;
					if (dialogTop < 0)
						dialogTop = 0;
					break;
				default:
					break;
				}
			}
		}
	}
	/**
	 * Resets the script fields to the values used by action 11, then overrides the sprite codes
	 * for action 10. The walker starts at the same point as entities[i][3] and [4], at step
	 * walkerScriptStep 2.
	 */
	public void startAction(int action) {
		actionStarted = true;
		walkSideways = true;
		this.walkerAction = action;
		walkerFirstSprite = 86;
		walkerFirstFrame = 0;
		walkerSecondSprite = 84;
		walkerSecondFrame = 0;
		walkerThirdSprite = 76;
		walkerThirdFrame = 0;
		walkerFourthSprite = 78;
		walkerFourthFrame = 0;
		walkerX = (viewWidth - panelWidth) / 2 + spriteData[31] + spriteData[31] * columns / 2 - 1 - 40;
		walkerY = (screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 10;
		animStep = 0;
		walkerOverlayFrame = 0;
		walkerScriptStep = 2;
		walkerSlot = 0;
		walkerTimer = 13;
		if (this.walkerAction == 10) {
			walkerFirstSprite = 85;
			walkerFirstFrame = 15;
			walkerSecondSprite = 83;
			walkerSecondFrame = 0;
			walkerThirdSprite = 75;
			walkerThirdFrame = 0;
			walkerFourthSprite = 77;
			// For action 10 this is 15 / 3 = 5.
			walkerFourthFrame = walkerFirstFrame / 3;
		}
		// Phases 0 and 2 fall back to 1, and 4 and 6 to 5.
		switch (phase) {
		case 0:
		case 2:
			phase = 1;
			break;
		case 4:
		case 6:
			phase = 5;
			break;
		default:
			break;
		}
	}
	/**
	 * Runs only while an action is set, phase is 3 and doorsOpen is true. Each call moves walkerX or
	 * walkerY by at most one pixel and then breaks, so every leg of the path takes one call per
	 * pixel.
	 */
	public void updateWalker() {
		if (walkerAction != 0 && phase == 3 && doorsOpen) {
			holdTimer = 20;
			if (walkerAction == 11) {
				switch (walkerScriptStep) {
				case 2:
					animStep++;
					animStep %= animFrames.length;
					// Action 11 walks right to 20 pixels left of centre, then down, then left to
					// columnX[0], then down to the floor, and then stands at step 7.
					if (walkSideways && walkerX < (viewWidth - panelWidth) / 2 + spriteData[31] + spriteData[31] * columns / 2 - 1 - 20) {
						walkerX++;
						break;
					}
					if (walkerY < (screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 2) {
						walkerY++;
						// Clearing walkSideways stops the first rightward leg from resuming
						// after the descent has begun.
						walkSideways = false;
						break;
					}
					if (walkerX > columnX[0]) {
						walkerX--;
						break;
					}
					if (walkerY < (screenHeight - spriteData[32]) / 2 + spriteData[32] - 4) {
						walkerY++;
						break;
					}
					animStep = 0;
					walkerScriptStep = 7;
					walkerFirstSprite = 46;
					break;
				case 4:
					animStep++;
					animStep %= animFrames.length;
					// Walks back left and up to the starting height, then right to the exit x;
					// clearing walkerAction ends the script.
					if (walkerX > (viewWidth - panelWidth) / 2 + spriteData[31] + spriteData[31] * columns / 2 - 1
							&& walkerY > (screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 10) {
						walkerX--;
						break;
					}
					if (walkerY > (screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 10) {
						walkerY--;
						break;
					}
					if (walkerX < (viewWidth - panelWidth) / 2 + spriteData[31] + spriteData[31] * columns / 2 - spriteData[143] / 2 + 3 + spriteData[136] * 2) {
						walkerX++;
						break;
					}
					walkerAction = 0;
					break;
				case 7:
					// While the slot's debris row is positive, walkerTimer counts down by 1 and
					// then clears the row. With an empty row it counts down by 2 (13, 11, … 1, -1,
					// which is 7 calls) before walkerSlot moves on.
					if (debris[walkerSlot][0] > 0) {
						animStep++;
						animStep %= animFrameTable.length;
						if (walkerTimer > 0) {
							walkerTimer--;
							break;
						}
						debris[walkerSlot][0] = 0;
						debris[walkerSlot][1] = 0;
						debris[walkerSlot][2] = 0;
						debris[walkerSlot][3] = 0;
						break;
					}
					animStep++;
					animStep %= animFrameTable.length;
					if (walkerTimer > 0) {
						walkerTimer -= 2;
						break;
					}
					walkerSlot++;
					walkerTimer = 13;
					walkerFirstSprite = 86;
					// Further slots send the walker to step 8; after the last slot it returns at
					// step 4.
					if (walkerSlot < activeSlots.length) {
						walkerScriptStep = 8;
						break;
					}
					walkerScriptStep = 4;
					break;
				case 8:
					animStep++;
					animStep %= animFrames.length;
					// first half of the slots lies on the lower row, the rest on the upper row
					if (walkerSlot < activeSlots.length / 2) {
						if (walkerX < columnX[walkerSlot]) {
							walkerX++;
							break;
						}
						animStep = 0;
						walkerScriptStep = 7;
						walkerFirstSprite = 46;
						break;
					}
					if (walkerY > (screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 2) {
						walkerY--;
						break;
					}
					if (walkerX < columnX[walkerSlot - activeSlots.length / 2] - 10) {
						walkerX++;
						break;
					}
					if (walkerX > columnX[walkerSlot - activeSlots.length / 2] - 10) {
						walkerX--;
						break;
					}
					if (walkerY > (screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 5) {
						walkerY--;
						break;
					}
					animStep = 0;
					walkerScriptStep = 7;
					walkerFirstSprite = 46;
					break;
				default:
					break;
				}
			} else if (walkerAction == 10) {
				// Action 10 runs through the steps in the order 2, 8, 7, 9, 4.
				switch (walkerScriptStep) {
				case 2:
					animStep++;
					animStep %= animFrames.length;
					if (walkerX < (viewWidth - panelWidth) / 2 + spriteData[31] + spriteData[31] * columns / 2 - 1 - 10) {
						walkerX++;
						break;
					}
					if (walkerY < (screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 5) {
						walkerY++;
						break;
					}
					walkerTimer = 8;
					walkerScriptStep = 8;
					break;
				case 4:
					animStep++;
					animStep %= animFrames.length;
					if (walkerY > (screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 10) {
						walkerY--;
						break;
					}
					if (walkerX < (viewWidth - panelWidth) / 2 + spriteData[31] + spriteData[31] * columns / 2 - spriteData[143] / 2 + 3 + spriteData[136] * 2) {
						walkerX++;
						break;
					}
					walkerAction = 0;
					break;
				case 7:
					animStep++;
					animStep %= animFrameTable.length;
					if (walkerTimer > 0) {
						walkerTimer--;
						break;
					}
					// After 26 calls of standing, actionDelay grows by levelParams[levelNumber][9],
					// and the vibration stops when options[2] is 1.
					actionDelay += levelParams[levelNumber][9];
					walkerFirstSprite = 85;
					walkerFirstFrame = 15;
					walkerTimer = 8;
					partShiftX = 0;
					partShiftY = 0;
					walkerScriptStep = 9;
					vibrating = false;
					if (options[2] == 1) {
						Display.getDisplay(instance).vibrate(0);
					}
					break;
				case 8:
					if (walkerTimer > 0) {
						walkerTimer--;
						// walkerOverlayFrame rises from 0 to 2 as walkerTimer falls from 7 to 0: (8 - 7) /
						// 3 = 0 and (8 - 2) / 3 = 2.
						walkerOverlayFrame = (8 - walkerTimer) / 3;
						break;
					}
					walkerTimer = 26;
					walkerFirstSprite = 47;
					walkerFirstFrame = 0;
					partShiftX = 1;
					partShiftY = 13;
					walkerScriptStep = 7;
					vibrating = true;
					break;
				case 9:
					if (walkerTimer > 0) {
						walkerTimer--;
						// walkerOverlayFrame falls back from 2 to 0 over the 8 calls, and then the walker
						// leaves at step 4.
						walkerOverlayFrame = walkerTimer / 3;
						break;
					}
					walkerScriptStep = 4;
					break;
				default:
					break;
				}
			}
		}
	}

    /*
     * Runs the per-tick logic of a lift game: a car moving up and down a shaft of floors, its doors,
     * and passengers who wait, board, ride, get off and leave. All methods share the public fields,
     * above all the rows of entities (state in index 0) and activeSlots, which maps car places to
     * entity rows. moveCar changes the car position carPosition and sets phase 3 on arrival at a floor.
     * updateDoors then opens the doors, holds them and closes them, and sets doorsOpen while they are
     * open. tickActors reads doorsOpen, phase and currentFloor to move one passenger in or out at a
     * time, ages moods, and spawns new waiting passengers. countFloorOccupancy caches the counts the
     * spawner needs.
     */
    /**
     * The game state lives in the fields below. Entity state codes as used here: 0 free row, 1 waiting
     * on a floor, 2 getting on, 3 riding, 4 getting off, 5 out of the car, 6 gone.
     */
    /**
     * Lets every rider react to newState, a behaviour another rider has just started. A rider who
     * prefers it gains 5 to 20 mood and takes it up for 50 to 75 ticks. A rider with no
     * preferences loses mood and switches to behaviour 9. Anyone else takes it up one time in
     * four.
     */
    public void updateActorStates(int newState) {

        // Loop counters and the floor offset for the passengers sent on.
        int i, j;
        int offset;

        // Iterate through the passengers in the car, changing states as necessary.
        for (i = 0; i < activeSlots.length; i++) {

            // Occupied slot?
            if (activeSlots[i] != -1) {

                // The state is one of the passenger's two choices: the mood goes up.
                if (entities[activeSlots[i]][17] == newState || entities[activeSlots[i]][18] == newState) {

                    // Behaviour, its duration and the mood gain all go together, so tickActors
                    // counts the new behaviour down from [15].
                    entities[activeSlots[i]][19] += randomRange(5, 20);
                    entities[activeSlots[i]][14] = (short) newState;
                    entities[activeSlots[i]][15] = (short) randomRange(50, 75);

                } else {
                    // A single -1 in either choice is enough to count as having no preferences.
                    if (entities[activeSlots[i]][17] == -1 || entities[activeSlots[i]][18] == -1) {
                        // No choices at all: the mood goes down.
                        entities[activeSlots[i]][19] -= randomRange(5, 20);
                        entities[activeSlots[i]][14] = 9;
                        entities[activeSlots[i]][15] = (short) randomRange(50, 75);
                    } else {
                        // The mood rises here only on the 25% roll. Otherwise the rider is left
                        // unchanged.
                        if (randomRange(0, 99) < 25) {

                            // Sometimes the passenger takes to it anyway.
                            entities[activeSlots[i]][19] += randomRange(5, 20);
                            entities[activeSlots[i]][14] = (short) newState;
                            entities[activeSlots[i]][15] = (short) randomRange(50, 75);
                        }
                    }
                }

                // While the alarm is active, state 5 on one of these sprites stops the car at the nearest floor.
                if (alarmActive)
                    if (entities[activeSlots[i]][14] == 5)
                        if (entities[activeSlots[i]][6] == 86 || entities[activeSlots[i]][6] == 90 || entities[activeSlots[i]][6] == 94) {

                            // Marks the car as acting so the alarm stop is not repeated. Only the
                            // phase 3 case clears it again, because the doors reopen at once.
                            actionStarted = true;
                            offset = 0;

                            // Example with a floor span of 40 and carPosition 95: currentFloor is
                            // 2. Going up, offset 1 makes the stop floor 3 and phase 1 halts at
                            // 120. Going down, offset 0 keeps floor 2 and phase 5 halts at 80.
                            // Phases 1 and 5 are left as they are.
                            switch (phase) {

                                // Moving up: stop at the next floor above.
                                case 0:
                                case 2:
                                    phase = 1;
                                    offset = 1;
                                    break;

                                // Standing: open the doors again.
                                case 3:
                                    idle = false;
                                    doorDirection = 1;
                                    actionStarted = false;
                                    break;

                                // Moving down: stop at the next floor below.
                                case 4:
                                case 6:
                                    phase = 5;
                                    break;
                                default:
                                    break;
                            }

                            // This passenger gets off at that floor.
                            entities[activeSlots[i]][2] = (short) (currentFloor + offset);

                            // Passengers without a destination get off there too.
                            for (j = 0; j < activeSlots.length; j++)
                                if (activeSlots[j] != -1)
                                    if (entities[activeSlots[j]][2] == -1 && entities[activeSlots[j]][6] < 85) {
                                        // Only riders with a sprite below 85 are given the alarm
                                        // floor. The others keep a destination of -1.
                                        entities[activeSlots[j]][2] = entities[activeSlots[i]][2];
                                    }
                        }

                // Bound the mood.
                if (entities[activeSlots[i]][19] > 100)
                    entities[activeSlots[i]][19] = 100;

                // Map the mood onto its class.
                if (entities[activeSlots[i]][19] >= 80) {
                    // The cap of 100 applies only upward. Below 20 the class is left as it was,
                    // and tickActors sets class 3 when it next lowers the mood.
                    entities[activeSlots[i]][13] = 0;
                } else if (entities[activeSlots[i]][19] >= 50) {
                    entities[activeSlots[i]][13] = 1;
                } else if (entities[activeSlots[i]][19] >= 20) {
                    entities[activeSlots[i]][13] = 2;

                }
            }
        }
    }
    /**
     * Moves the car one tick along its current phase and derives currentFloor from the new
     * position. It moves only inside the shaft, or when leaving the ground in phases 0 to 2 or the
     * top in phases 4 to 6. In any other case, such as phase 1 at the top, it cancels the pending
     * action and forces phase 3. The scroll and spin counters move with the car so the view
     * scrolls in step.
     */
    public void moveCar() {

        // Move rate and the phase to run.
        int move = 2;
        // Local copy so that an express ride can run the downward case without changing the stored
        // phase before arrival.
        int phase = this.phase;

        // Only move while the car is inside the shaft or leaving one of its ends.
        if ((carPosition > 0 && carPosition < spriteData[32] * (levelParams[levelNumber][0] - 1)) || (carPosition == 0 && this.phase < 3) || (carPosition == spriteData[32] * (levelParams[levelNumber][0] - 1) && this.phase > 3)) {

            // Car held in place?
            if (carHeld)
                move = 0;

                // Fast ride down?
            else if (expressDown) {
                // The express speed of 8 still halves to 4 within 10 units of the ground in case
                // 4.
                move = 8;
                phase = 4;
            }

            switch (phase) {

                // Moving up to the top floor, slowing down near it.
                case 0:
                    // Slowdown example with a floor span of 40 and 4 floors: the top is at 120, so
                    // from carPosition 110 on the car moves 1 per tick instead of 2.
                    if ((spriteData[32] * (levelParams[levelNumber][0] - 1)) - carPosition <= 10)
                        move /= 2;

                    wallScroll += move;
                    carPosition += move;
                    stripeScroll += move;
                    spinFrame += move;
                    animationPhase -= move;

                    // Arrival goes back to standing with the doors not yet idle, which starts
                    // updateDoors on its open and close cycle.
                    if (carPosition >= spriteData[32] * (levelParams[levelNumber][0] - 1)) {
                        resetAction();
                        this.phase = 3;
                        idle = false;
                    }
                    break;

                // Moving up to the next floor, slowing down near it.
                case 1:
                    // Remaining distance to the next floor. With span 40 and carPosition 75 that is
                    // 40 - 35 = 5, so the step is halved.
                    if (spriteData[32] - (carPosition % spriteData[32]) <= 10)
                        move /= 2;

                    wallScroll += move;
                    carPosition += move;
                    stripeScroll += move;
                    spinFrame += move;
                    animationPhase -= move;

                    // Arrival is detected only when the position lands exactly on a floor
                    // multiple.
                    if (carPosition % spriteData[32] == 0) {
                        resetAction();
                        this.phase = 3;
                        idle = false;
                    }
                    break;

                // Moving up slowly, then turning down.
                case 2:
                    // Half speed for the whole of this phase, 1 unit per tick when not held.
                    move /= 2;

                    wallScroll += move;
                    carPosition += move;
                    stripeScroll += move;
                    spinFrame += move;
                    animationPhase -= move;

                    // Turns 10 units past turnPoint within the floor and switches to the downward
                    // run to the ground, at a cost of 5 to value 21 of each rider.
                    if (carPosition % spriteData[32] == (turnPoint + 10) % spriteData[32]) {
                        this.phase = 4;

                        // Lower value 21 of everyone in the car.
                        for (int i = 0; i < activeSlots.length; i++)
                            if (activeSlots[i] != -1)
                                entities[activeSlots[i]][21] -= 5;
                    }
                    break;


                // Moving down to the ground floor, slowing down near it.
                case 4:
                    // Near the ground the step halves, so the express 8 becomes 4.
                    if (carPosition <= 10)
                        move /= 2;
                    wallScroll -= move;
                    carPosition -= move;
                    stripeScroll -= move;
                    spinFrame -= move;
                    animationPhase += move;

                    // Clamped, because a step of 2 or 8 can overshoot below zero.
                    if (carPosition <= 0) {
                        carPosition = 0;
                        resetAction();
                        this.phase = 3;
                        idle = false;
                    }
                    break;

                // Moving down to the next floor, slowing down near it.
                case 5:
                    // Within 10 units above a floor line the step halves, for example at
                    // carPosition 85 with span 40 (85 % 40 = 5).
                    if (carPosition % spriteData[32] <= 10)
                        move /= 2;

                    wallScroll -= move;
                    carPosition -= move;
                    stripeScroll -= move;
                    spinFrame -= move;
                    animationPhase += move;

                    if (carPosition % spriteData[32] == 0) {
                        resetAction();
                        this.phase = 3;
                        idle = false;
                    }
                    break;

                // Moving down slowly, then turning up.
                case 6:
                    move /= 2;

                    wallScroll -= move;
                    carPosition -= move;
                    stripeScroll -= move;
                    spinFrame -= move;
                    animationPhase += move;

                    // Example with span 40 and turnPoint 5: the target is -5, wrapped to 35, so
                    // the car turns 10 units below the turnPoint point.
                    int target = turnPoint - 10;
                    if (target < 0) target = spriteData[32] + target;
                    if (carPosition % spriteData[32] == target % spriteData[32]) {
                        this.phase = 0;

                        // Lower value 21 of everyone in the car.
                        for (int i = 0; i < activeSlots.length; i++)
                            if (activeSlots[i] != -1)
                                entities[activeSlots[i]][21] -= 5;
                    }
                    break;
            }

            // Both frame counters are kept in 0 to 3. Any negative value restarts at 3.
            if (spinFrame < 0) spinFrame = 3;
            spinFrame %= 4;

            if (animationPhase < 0) animationPhase = 3;
            animationPhase %= 4;

            // Wrap the fast scroll counter.
            if (wallScroll <= -spriteData[151] || wallScroll >= spriteData[151])
                wallScroll = 0;

            // Wrap the slow scroll counter.
            if (stripeScroll <= -spriteData[165] || stripeScroll >= spriteData[165])
                stripeScroll = 0;

            // Update current lift state.
            currentFloor = carPosition / spriteData[32];
            // Offset within the current floor, 0 when level with it. With span 40 and carPosition
            // 95, currentFloor is 2 and floorOffset is 15.
            floorOffset = carPosition % spriteData[32];
        } else {
            // Cancel any pending actions.
            if (actionType != -1)
                resetAction();

            // Outside the allowed range the car just stands. This is also how a move request at a
            // shaft end is refused.
            this.phase = 3;
        }
    }
    /**
     * Runs the door cycle while the car stands (phase 3) and is not idle. The doors open by one
     * step per tick up to spriteData[136], stay open for holdTimer ticks, then close to 0. Closing
     * sets idle and removes the passengers who have got off. doorsOpen is true from full opening
     * until the hold ends, which is the window in which tickActors moves passengers.
     */
    public void updateDoors() {
        if (phase == 3 && !idle) {
            // Wait while the doors are held open.
            if (holdTimer > 0) {
                // During the hold the rest of the method is skipped, so doorsOpen stays true.
                holdTimer--;

            } else {
                // Doors fully open and about to close.
                if (doorOpening == spriteData[136] && (doorDirection == -1)) {
                    // Sound 14 plays once at the start of closing and once at the start of
                    // opening.
                    playSound(14);
                }

                // Set again once the doors are fully open.
                doorsOpen = false;

                // Doors start opening.
                if (doorDirection == 0) {
                    offerListOpen = 0;
                    doorDirection = 1;
                    playSound(14);
                }

                // Move the doors one step.
                doorOpening += doorDirection;

                // Clip the doors at maximum position.
                if (doorOpening >= spriteData[136]) {
                    // Reaching full opening reverses the direction at once, so closing starts as
                    // soon as the 20-tick hold, or any longer one set by tickActors, runs out.
                    doorOpening = spriteData[136];
                    doorDirection = -1;
                    holdTimer = 20;
                    doorsOpen = true;

                    // Clip the doors at minimum position.
                } else if (doorOpening <= 0) {

                    // Fully shut: the car becomes idle until something outside this method clears
                    // idle again.
                    doorOpening = 0;
                    doorDirection = 0;
                    idle = true;

                    // Passengers who got off are gone.
                    for (int i = 0; i < entities.length; i++) {
                        // Every passenger who walked out (state 5) is retired as gone (state 6)
                        // and normally counted as delivered.
                        if (entities[i][0] == 5) {
                            if (entities[i][6] == 85 || entities[i][6] == 89 || entities[i][6] == 93)
                                if (entities[i][7] == 30)
                                    carrying = false;
                            entities[i][0] = 6;
                            // With bit 5 of level parameter 7 set, passengers with sprite 74 and
                            // [7] of 9, 12 or 15 are retired without counting.
                            if ((levelParams[levelNumber][7] >> 5 & 1) == 1 && entities[i][6] == 74 && (entities[i][7] == 9 || entities[i][7] == 12 || entities[i][7] == 15)) {

                            } else
                                deliveredCount++;
                        }
                    }
                }
            }
        }
    }
    /**
     * Recounts, only when occupancyCounted is false, the waiting passengers per floor and the passengers
     * bound somewhere who are boarding, riding or leaving.
     */
    public void countFloorOccupancy() {
        if (!occupancyCounted) {
            // A fresh array per recount, sized to the level's floor count, so flags from floors
            // emptied earlier do not linger.
            floorFlags = new byte[levelParams[levelNumber][0]];
            waitingCount = 0;
            actorsInShaft = 0;
            for (int i = 0; i < entities.length; i++) {
                if (entities[i][0] == 1) {
                    floorFlags[entities[i][1]] = 1;
                    waitingCount++;
                } else if (entities[i][0] == 3 || entities[i][0] == 2 || entities[i][0] == 4) {
                    // Passengers in the car without a destination are not counted toward
                    // actorsInShaft.
                    if (entities[i][2] != -1)
                        actorsInShaft++;
                }
            }
            // Marked current, so later calls do nothing until a caller clears occupancyCounted.
            occupancyCounted = true;
        }
    }
    /**
     * Advances every passenger one tick. Riders run and switch behaviours, value 21 runs down, and
     * moods decay. While the doors are open with walkerAction 0, exactly one passenger at a time
     * walks in or out. The walker is then moved within entities to keep the rows ordered by y, and
     * activeSlots is renumbered to match. Finally, with the doors shut, a new waiting passenger
     * may be spawned.
     */
    public void tickActors() {
        int i, j, k;
        int neighbourSlot;
        boolean done;

        // Flag so that dirIndex advances only once per tick, however many riders are in behaviour
        // 7.
        k = 0;

        for (i = 0; i < entities.length; i++) {
            if (entities[i][0] == 3) {

                // Count down the current behaviour.
                if (entities[i][15] > 0) {
                    entities[i][15]--;

                    // Step the shared direction once per tick.
                    if (k == 0 && entities[i][14] == 7) {
                        // Wraps over the 8 pairs of dirOffsets.
                        dirIndex++;
                        dirIndex %= dirOffsets.length;
                        k = 1;
                    }
                } else {
                    // When the behaviour runs out it is cleared to -1.
                    entities[i][14] = -1;
                    entities[i][15] = 0;
                }

                // Count down to the next behaviour.
                if (entities[i][16] > 0)
                    entities[i][16]--;
                else {
                    // A preferred behaviour is tried only when both preferences exist, on a 25%
                    // roll, and never on level 0.
                    if (entities[i][17] != -1 && entities[i][18] != -1 && randomRange(0, 99) < 25 && levelNumber > 0) {
                        // Pick one of the passenger's two choices.
                        entities[i][14] = entities[i][17 + randomRange(0, 1)];
                        if (entities[i][14] == 7)
                            dirIndex = 0;
                        // Duration of the behaviour.
                        entities[i][15] = (short) randomRange(50, 75);
                        // Delay before the next one.
                        entities[i][16] = (short) randomRange(150, 450);
                        // Starting a behaviour also lets every other rider react to it.
                        updateActorStates(entities[i][14]);
                    } else {
                        // General behaviour is to try to get to the destination floor.
                        if (entities[i][2] >= 0) {
                            // Behaviour 8 for 20 ticks is the default when the passenger has a
                            // destination.
                            entities[i][14] = 8;
                            entities[i][15] = 20;
                            entities[i][16] = (short) randomRange(150, 450);
                        }

                        // No destination: show the next message.
                        else {
                            // A passenger with [7] of 39 and no destination steps messageIndex
                            // forward each time its delay runs out. It raises the banner fields
                            // and rearms the delay at 75 to 225 ticks.
                            if (entities[i][7] == 39) {
                                messageIndex++;
                                if (messageIndex < messageIds.length) {
                                    dialogShown = true;
                                    dialogDelay = 10;
                                    dialogTop = 0;
                                    entities[i][16] = (short) randomRange(75, 225);
                                } else {
                                    // After the last message the passenger is given the ground
                                    // floor as its destination, so it later gets off there.
                                    entities[i][2] = 0;
                                }
                            }
                        }
                    }
                }
            }

            if (entities[i][0] == 3) {

                // Skip while the delay is running.
                if (entities[i][22] > 0) {
                    entities[i][22]--;

                } else {
                    // When value 21 is used up, every rider whose delay [22] is zero loses 20 from
                    // value 21. That includes this passenger, whose own value is reset just after.
                    // The drop can push others to zero on their next turn.
                    if (entities[i][21] <= 0) {
                        // Lower value 21 of everyone else in the car.
                        for (j = 0; j < activeSlots.length; j++)
                            if (activeSlots[j] != -1)
                                if (entities[activeSlots[j]][22] == 0)
                                    entities[activeSlots[j]][21] -= 20;

                        // Mood drops to 0, and the 30-tick delay keeps this passenger from firing
                        // again straight away.
                        entities[i][21] = 20;
                        entities[i][19] = 0;
                        entities[i][22] = 30;
                    }
                }
            }

            // Waiting and riding passengers slowly lose their mood.
            if (entities[i][0] == 1 || entities[i][0] == 3) {
                // Waiting passengers count their decay timer down by 1 and riders by 2, so riders
                // lose mood twice as fast. Example with a reset value of 30: a waiting passenger
                // loses 1 mood every 31 ticks, a rider every 16.
                if (entities[i][20] > 0) {
                    if (entities[i][0] == 1)
                        entities[i][20]--;
                    else
                        entities[i][20] -= 2;

                } else {
                    entities[i][19]--;

                    if (entities[i][19] < 0)
                        entities[i][19] = 0;

                    if (entities[i][19] >= 80) {
                        entities[i][13] = 0;
                    } else if (entities[i][19] >= 50) {
                        entities[i][13] = 1;
                    } else if (entities[i][19] >= 20) {
                        entities[i][13] = 2;

                    } else {
                        entities[i][13] = 3;

                        // A waiting passenger gives up and leaves while the doors are shut.
                        if (entities[i][0] == 1 && doorOpening == 0) {
                            // A waiting passenger whose mood falls below 20 leaves, but only while
                            // the doors are fully shut. It counts as an unhappy delivery, and the
                            // occupancy is recounted at once.
                            entities[i][0] = 6;
                            tally[2]++;
                            deliveredCount++;
                            occupancyCounted = false;
                            countFloorOccupancy();
                        }
                    }

                    // The timer restarts from the level's decay period after each mood drop.
                    entities[i][20] = levelParams[levelNumber][3];
                }
            }
        }

        // Doors open at a floor: let passengers out and in.
        if (phase == 3 && doorsOpen && walkerAction == 0) {

            // Find a passenger already getting off.
            int leaving = -1;
            // Searching from the last place, any rider already in state 4 keeps its turn until it
            // is out.
            for (i = activeSlots.length - 1; i >= 0; i--)
                if (activeSlots[i] != -1) {
                    if (entities[activeSlots[i]][0] == 4) {
                        leaving = activeSlots[i];
                        break;
                    }
                }

            // Find a passenger already getting on.
            int boarding = -1;
            // Any passenger mid-boarding also blocks starting someone new. Only one passenger
            // walks at a time.
            for (i = 0; i < entities.length; i++) {
                if (entities[i][0] == 2) {
                    boarding = i;
                    break;
                }
            }

            // Let the next passenger off.
            if (leaving == -1 && boarding == -1) {
                for (i = activeSlots.length - 1; i >= 0; i--)
                    if (activeSlots[i] != -1)

                        // Getting off here, or too unhappy to stay.
                        if (entities[activeSlots[i]][2] == currentFloor || entities[activeSlots[i]][13] == 3) {

                            // A class 3 rider is turned out on this floor whatever its
                            // destination, and its destination is rewritten to match.
                            entities[activeSlots[i]][2] = (short) currentFloor;
                            entities[activeSlots[i]][0] = 4;
                            leaving = activeSlots[i];

                            // Randomly leave debris behind, depending on the level.
                            if (randomRange(0, 99) < levelParams[levelNumber][10] && debris[i][0] == 0) {
                                // Debris is dropped only where the debris row is empty, and it
                                // takes the passenger's current screen position.
                                debris[i][0] = entities[activeSlots[i]][3];
                                debris[i][1] = entities[activeSlots[i]][4];
                                debris[i][2] = 45;
                                debris[i][3] = (short) randomRange(0, 5);
                            }

                            // The carried passenger (sprite 85, 89 or 93 with [7] of 30) gets off
                            // without being scored.
                            if (entities[activeSlots[i]][6] == 85 || entities[activeSlots[i]][6] == 89 || entities[activeSlots[i]][6] == 93)
                                if (entities[activeSlots[i]][7] == 30)
                                    break;

                            // Count the delivery by the passenger's mood.
                            switch (entities[activeSlots[i]][13]) {

                                // Happy passenger.
                                case 0:
                                    // Happy deliveries and class 1 or 2 deliveries both set
                                    // animTick to 17 and play sound 15. Only the tally differs.
                                    tally[0]++;
                                    animTick = 17;
                                    playSound(15);
                                    break;

                                // Content passenger.
                                case 1:
                                case 2:
                                    tally[1]++;
                                    animTick = 17;
                                    playSound(15);
                                    break;

                                // Unhappy passenger.
                                case 3:
                                    tally[2]++;

                                    // The unhappy sound depends on whether [12] is 76.
                                    if (entities[activeSlots[i]][12] == 76)

                                        playSound(17);
                                    else
                                        playSound(18);
                                    break;
                            }
                            // Only one rider starts getting off per tick.
                            break;
                        }
            }

            // Nobody left to get off: take on a passenger waiting on this floor.
            if (leaving == -1 && boarding == -1) {
                // Boarding runs only when nobody is getting off. It takes the first waiting
                // passenger on this floor, placed in the lowest free car place.
                for (i = 0; i < entities.length; i++) {
                    byte freeSlot;

                    // Find a free slot in the car.
                    freeSlot = -1;
                    // The free place is searched again for each candidate. When the car is full,
                    // no passenger boards.
                    for (k = 0; k < activeSlots.length; k++)
                        if (activeSlots[k] == -1) {
                            freeSlot = (byte) k;
                            break;
                        }

                    // Waiting passenger?
                    if (entities[i][0] == 1)
                        // Is this the floor at which we're parked?
                        if (entities[i][1] == currentFloor)
                            // Is there a free slot?
                            if (freeSlot != -1)
                                if (!carrying || (carrying && (entities[i][6] == 85 || entities[i][6] == 89 || entities[i][6] == 93) && entities[i][7] == 30)) {
                                    // While carrying, only the carried passenger type may board.
                                    // Everyone else waits.
                                    activeSlots[freeSlot] = (byte) i;
                                    entities[i][0] = 2;
                                    // The first walking steps go sideways toward the car. The
                                    // first vertical step clears walkSideways, so the walk does not
                                    // drift sideways again.
                                    walkSideways = true;
                                    break;
                                }
                }
            }

            // Index of the passenger who moved this tick.
            int walker = -1;

            // Walk the passengers getting on and off.
            for (i = 0; i < entities.length; i++) {
                // k is the walker's car place, or -1 when it has none.
                k = -1;

                // Find the passenger's slot in the car.
                for (j = 0; j < activeSlots.length; j++)
                    if (activeSlots[j] == i) {
                        k = j;
                        break;
                    }

                switch (entities[i][0]) {
                    // Getting on.
                    case 2:
                        // Boarders move only when no rider is getting off.
                        if (leaving == -1) {
                            walker = i;
                            // Each step rearms the hold, which keeps updateDoors from closing on a
                            // walker.
                            holdTimer = 20;

                            // Step the walking animation.
                            entities[i][5]++;
                            entities[i][5] %= animFrames.length;

                            // Walk into the car, then to the slot's place.
                            if (walkSideways && entities[i][3] < ((viewWidth - panelWidth) / 2 + spriteData[31] + (spriteData[31] * columns) / 2 - 1 - 20))
                                entities[i][3]++;
                            else if (entities[i][4] < ((screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 7)) {
                                // Dropping to the boarding line clears walkSideways, so from here on
                                // the x steps only align with the place.
                                entities[i][4]++;
                                walkSideways = false;
                            } else {
                                // Front row or back row.
                                if (k < activeSlots.length / 2) {
                                    // Front row example with 8 places: places 0 to 3 walk down,
                                    // align x with columnX[k], then step down to the front line.
                                    if (entities[i][4] < ((screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 2))
                                        entities[i][4]++;
                                    else {
                                        if (entities[i][3] < columnX[k])
                                            entities[i][3]++;
                                        else {
                                            if (entities[i][3] > columnX[k])
                                                entities[i][3]--;
                                            else {
                                                if (entities[i][4] < ((screenHeight - spriteData[32]) / 2 + spriteData[32] - 4))
                                                    entities[i][4]++;
                                                else {
                                                    // In place: now riding.
                                                    entities[i][0] = 3;
                                                    entities[i][5] = 0;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (entities[i][3] < (columnX[k - activeSlots.length / 2] - 10))
                                        entities[i][3]++;
                                    else if (entities[i][3] > (columnX[k - activeSlots.length / 2] - 10))
                                        entities[i][3]--;
                                    else if (entities[i][4] < ((screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 5))
                                        entities[i][4]++;
                                    else {
                                        // In place: now riding.
                                        entities[i][0] = 3;
                                        entities[i][5] = 0;
                                    }
                                }
                            }

                            // Just started riding.
                            if (entities[i][0] == 3) {

                                // A new rider with a destination starts behaviour 8 for 80 ticks.
                                // It loses 10 mood when litterPercent has reached the level limit
                                // in parameter 11.
                                if (entities[i][2] >= 0) {
                                    entities[i][14] = 8;
                                    entities[i][15] = 80;
                                    if (litterPercent >= levelParams[levelNumber][11])
                                        entities[i][19] -= 10;

                                    // finalPassenger is set only by the special last passenger, so
                                    // its boarding raises the banner and restarts the messages at
                                    // 0.
                                    if (finalPassenger) {
                                        dialogShown = true;
                                        dialogDelay = 10;
                                        messageIndex = 0;
                                        dialogTop = 0;
                                    }

                                } else {
                                    // A passenger with [7] of 39 and no destination starts its
                                    // messages on boarding, and tickActors steps them on later.
                                    if (entities[i][7] == 39) {
                                        dialogShown = true;
                                        dialogDelay = 10;
                                        messageIndex = 0;
                                        dialogTop = 0;
                                    }
                                }
                            }
                        }
                        break;

                    // Getting off.
                    case 4:
                        // Only the rider chosen this tick walks out.
                        if (leaving == i) {
                            walker = i;
                            holdTimer = 20;
                            entities[i][14] = -1;
                            entities[i][15] = 0;

                            // Step the walking animation.
                            entities[i][5]++;
                            entities[i][5] %= animFrames.length;

                            // Walk out of the car.
                            if (entities[i][4] > ((screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 2))
                                entities[i][4]--;
                            else {
                                // The walk out goes up to the aisle line, right to the door
                                // column, back left if past it, then up 10 units.
                                if (entities[i][3] < (((viewWidth - panelWidth) / 2 + spriteData[31] + (spriteData[31] * columns) / 2 - 1)))
                                    entities[i][3]++;
                                else {
                                    if (entities[i][3] > (((viewWidth - panelWidth) / 2 + spriteData[31] + (spriteData[31] * columns) / 2 - 1)) && entities[i][4] > ((screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 10)) {
                                        entities[i][3]--;
                                    } else {
                                        if (entities[i][4] > ((screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 10))
                                            entities[i][4]--;
                                        else {
                                            // The final step is to the right, past a point set by
                                            // spriteData[143] and twice the full door opening,
                                            // before the passenger counts as out.
                                            if (entities[i][3] < ((viewWidth - panelWidth) / 2 + spriteData[31] + (spriteData[31] * columns) / 2 - (spriteData[143] / 2) + 3 + spriteData[136] * 2)) {
                                                entities[i][3]++;
                                            } else {
                                                // Out of the car.
                                                entities[i][0] = 5;
                                                entities[i][5] = 0;

                                                // Free the slot.
                                                activeSlots[k] = -1;
                                            }
                                        }
                                    }
                                }
                            }

                            // The alarm ends once no sprite-74 passenger is riding or waiting.
                            if (alarmActive) {
                                // This is checked after each step out, so the alarm clears as soon
                                // as the last matching passenger has left the car.
                                done = false;
                                for (j = 0; j < activeSlots.length; j++)
                                    if (activeSlots[j] != -1)
                                        if (entities[activeSlots[j]][6] == 74)
                                            done = true;
                                for (j = 0; j < entities.length; j++)
                                    if (entities[j][0] == 1)
                                        if (entities[j][6] == 74 && (entities[j][7] == 9 || entities[j][7] == 12 || entities[j][7] == 15)) {
                                            done = true;
                                            break;
                                        }

                                if (done == false) {
                                    alarmActive = false;
                                }
                            }
                        }
                        break;
                }
            }

            // Keep the entities sorted by their y position after one has moved.
            if (walker != -1) {
                // Bubbles the walker one row per swap until its y is ordered against its
                // neighbours, so rows stay in y order. An equal y moves it toward the front.
                done = false;
                while (done == false) {
                    // Swap with the entity before it.
                    if (walker > 0 && entities[walker][4] <= entities[walker - 1][4]) {
                        short[] backup;

                        // The row arrays are swapped by reference, so each passenger keeps all its
                        // data.
                        backup = entities[walker];

                        entities[walker] = entities[walker - 1];

                        // Keep the car slots pointing at the same entities.
                        neighbourSlot = -1;
                        // The place of the neighbour must be found before the walker's place is
                        // renumbered. Otherwise the search would find the walker's new index and
                        // undo the swap. Example: walker 4 and neighbour 3 swap, the place holding
                        // 4 becomes 3 and the place holding 3 becomes 4.
                        for (k = 0; k < activeSlots.length; k++)
                            if (activeSlots[k] == walker - 1)
                                neighbourSlot = k;
                        for (k = 0; k < activeSlots.length; k++)
                            if (activeSlots[k] == walker) {
                                activeSlots[k]--;
                                break;
                            }
                        if (neighbourSlot != -1)
                            activeSlots[neighbourSlot]++;

                        entities[walker - 1] = backup;

                        // The walker's index follows it, so the loop tests its new neighbours
                        // next.
                        walker--;

                        // Swap with the entity after it.
                    } else {
                        // Moving toward the back renumbers the places the other way: the walker's
                        // place rises by 1 and the neighbour's falls by 1.
                        if (walker < entities.length - 1 && entities[walker][4] > entities[walker + 1][4]) {
                            short[] backup;

                            backup = entities[walker];

                            entities[walker] = entities[walker + 1];

                            // Keep the car slots pointing at the same entities.
                            neighbourSlot = -1;
                            for (k = 0; k < activeSlots.length; k++)
                                if (activeSlots[k] == walker + 1)
                                    neighbourSlot = k;
                            for (k = 0; k < activeSlots.length; k++)
                                if (activeSlots[k] == walker) {
                                    activeSlots[k]++;
                                    break;
                                }
                            if (neighbourSlot != -1)
                                activeSlots[neighbourSlot]--;

                            entities[walker + 1] = backup;

                            walker++;
                        } else {
                            // Stops once the walker sits between neighbours with y no greater
                            // before and no less after.
                            done = true;
                        }
                    }
                }
            }
            // States changed this tick, so the counts are forced stale and rebuilt.
            occupancyCounted = false;
            countFloorOccupancy();
        }

        // Spawn new waiting passengers while there is room.
        if (waitingCount + actorsInShaft < levelParams[levelNumber][2] && !doorsOpen && doorOpening == 0) {
            // Count down to the next spawn.
            if (spawnTimer > 0)
                spawnTimer--;

                // Otherwise try to spawn an entity.
            else {
                // A normal spawn happens unless this is the last level and one more passenger
                // would make the delivered and present passengers add up to the level total plus
                // extraPassengers. That final place is kept for the special passenger.
                if (levelNumber != levelParams.length - 1 || deliveredCount + 1 + waitingCount + actorsInShaft != levelParams[levelNumber][1] + extraPassengers) {
                    for (i = 0; i < entities.length; i++)
                        // Select a free slot.
                        if (entities[i][0] == 0) {
                            // Only the state is set here, on the first free row. If no row is
                            // free, nothing spawns but the delay below is rearmed anyway.
                            entities[i][0] = 1;
                            occupancyCounted = false;
                            countFloorOccupancy();
                            playSound(16);
                            break;
                        }
                } else {
                    // Last passenger of the last level, once everybody else is gone.
                    if (waitingCount + actorsInShaft == 0) {
                        // The final passenger appears only once nobody waits or rides.
                        for (i = 0; i < entities.length; i++)
                            // Select a free slot.
                            if (entities[i][0] == 0) {
                                // Waiting on the highest floor, going to the ground floor.
                                entities[i][0] = 1;
                                // It waits on the top floor and is bound for the ground floor.
                                entities[i][1] = (short) (levelParams[levelNumber][0] - 1);
                                entities[i][2] = 0;

                                entities[i][6] = 74;
                                entities[i][7] = 18;
                                entities[i][8] = 71;
                                entities[i][9] = 0;
                                entities[i][10] = 77;
                                entities[i][11] = 13;
                                entities[i][12] = 62;
                                entities[i][17] = (short) randomRange(0, 3);
                                entities[i][18] = (short) randomRange(0, 3);

                                // Values of 30000 keep its mood, decay timer and value 21 far from
                                // any limit tested above.
                                entities[i][19] = 30000;
                                entities[i][20] = 30000;
                                entities[i][21] = 30000;

                                // This flag makes the banner show when this passenger boards, and
                                // actionDelay is set to 30000.
                                finalPassenger = true;
                                actionDelay = 30000;

                                occupancyCounted = false;
                                countFloorOccupancy();
                                playSound(16);
                                break;
                            }
                    }
                }
                // The spawn delay restarts from level parameter 4 after every attempt.
                spawnTimer = levelParams[levelNumber][4];
            }
        }
    }

    /*
     * Runs timed in-game events, loads and recolors sprite sheets, and dispatches screen painting for
     * a MIDP midlet. updateActions is called repeatedly: between events it counts actionDelay down, then
     * picks a random event type allowed by a level bitmask, may append three rows to entities, plays a
     * sound, and counts actionTicks down until resetAction clears the event flags. Sprites share a
     * layout of seven shorts per sprite in spriteData, which loadImages fills with frame sizes and
     * drawSprite reads to clip one frame out of a sheet. Recolored sheets are built by rewriting
     * matching palette entries in the PNG bytes and refreshing that chunk's CRC before decoding.
     */
  public void updateActions()
  {
    // Event logic runs only while no delay, jump, carry or alarm is active; during a carry only
    // the animation counter advances.
    if ((this.doorOpening == 0) && (!this.showingResults) && (!this.carrying) && (!this.alarmActive))
    {
      if (this.actionDelay > 0)
      {
        // The actionDelay countdown pauses when the level enables no event types.
        if (this.levelParams[this.levelNumber][7] > 0)
        {
          this.actionDelay -= 1;
        }
      }
      else if (this.actionType == -1)
      {
        int minNextActionType = -1;
        int maxNextActionType = -1;
        short activeActions = this.levelParams[this.levelNumber][7];
        // Scanning down from bit 5 leaves the lowest set bit; the next loop, scanning up, leaves
        // the highest. With mask 20 (bits 2 and 4) the bounds are 2 and 4.
        for (int i = 5; i >= 0; i--)
        {
          if ((activeActions >> i & 0x1) == 1)
          {
            minNextActionType = i;
          }
        }
        for (int i = 0; i < 6; i++)
        {
          if ((activeActions >> i & 0x1) == 1)
          {
            maxNextActionType = i;
          }
        }
        boolean done = false;
        // Re-rolls inside the bounds until the chosen type's bit is set, so with mask 20 a roll of
        // 3 is rejected.
        do
        {
          this.actionType = randomRange(minNextActionType, maxNextActionType);
          if ((activeActions >> this.actionType & 0x1) == 1)
          {
            done = true;
          }
        }
        while (!done);
        this.actionTicks = this.actionDurations[this.actionType];
        // Type 0 skips this block and only plays its sound below.
        switch (this.actionType)
        {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
          // Entities are matched on currentFloor + 1 in phases 0 and 2 and on currentFloor
          // otherwise.
          int floorShift = 0;
          switch (this.phase)
          {
          case 0:
          case 2:
            floorShift = 1;
          }

          short countAtCurrent = 0;
          for (int i = 0; i < this.entities.length; i++)
          {
            if ((this.entities[i][0] == 1) && (this.entities[i][1] == this.currentFloor + floorShift))
            {
              countAtCurrent = (short)(countAtCurrent + 1);
            }
          }

          // Cancelling also leaves actionType -1, so the sound switch below plays nothing. Type 5
          // needs three free slots after used and waiting entities: 6 slots, 2 used and 2 waiting
          // leave 2, so it is cancelled.
          if ((this.phase == 3) || (this.phase == 1) || (this.phase == 5) || ((this.actionType == 5) && (this.activeSlots.length - this.riderCount - countAtCurrent < 3)))
          {
            this.actionTicks = 0;
            this.actionType = -1;

            break;
          }

          if (this.actionType == 4)
          {
            this.actionStarted = true;
            switch (this.phase)
            {
            case 0:
            case 2:
              this.phase = 1;
              break;
            case 4:
            case 6:
              this.phase = 5;
            }

            // Active entities get the current floor in field 2 before the rows are copied, so the
            // copies keep it.
            for (int i = 0; i < this.activeSlots.length; i++)
            {
              if (this.activeSlots[i] != -1)
              {
                this.entities[this.activeSlots[i]][2] = (short)(this.currentFloor + floorShift);
              }
            }

            // Three rows are appended by copying every old row into a larger array; extraPassengers grows
            // by the same three.
            short[][] newEntities = new short[this.entities.length + 3][this.entities[0].length];
            this.extraPassengers = (byte)(this.extraPassengers + 3);

            // One random exit floor is shared by all three new rows.
            int randomExitIndex = randomRange(0, this.levelParams[this.levelNumber][0] - 1);

            for (int i = 0; i < newEntities.length; i++)
            {
              if (i < this.entities.length)
              {
                for (int j = 0; j < newEntities[i].length; j++)
                {
                  newEntities[i][j] = this.entities[i][j];
                }

              }
              else
              {
                newEntities[i][0] = 1;
                newEntities[i][1] = (short)(this.currentFloor + floorShift);
                newEntities[i][2] = (short)randomExitIndex;
                // An exit equal to the start floor moves one floor toward the middle: with five
                // floors the threshold is (5 - 1) / 2 = 2, so start and exit 1 become exit 2. The
                // shared index moves too, so later rows already differ and are not adjusted again.
                if (newEntities[i][1] == newEntities[i][2])
                {
                  if (newEntities[i][1] < (this.levelParams[this.levelNumber][0] - 1) / 2)
                  {
                    newEntities[i][2] = (short)(newEntities[i][2] + 1);
                    randomExitIndex++;
                  }
                  else
                  {
                    newEntities[i][2] = (short)(newEntities[i][2] - 1);
                    randomExitIndex--;
                  }

                }

                // Fields 3 and 4 place every new row at one fixed point derived from the view
                // size, the panel width and spriteData 31 and 32.
                newEntities[i][3] = (short)((this.viewWidth - this.panelWidth) / 2 + this.spriteData[31] + this.spriteData[31] * this.columns / 2 - 1 - 40);
                newEntities[i][4] = (short)((this.screenHeight - this.spriteData[32]) / 2 + this.spriteData[32] - 4 - 10);
                newEntities[i][5] = 0;
                // Picks one of palette.length / colorTable.length + 1 character sheets, so field 6
                // is 85, 89 or 93 and field 8 is 83, 87 or 91, the base and recolored sheets.
                int randomCharacterIndex = randomRange(0, this.palette.length / this.colorTable.length + 1 - 1);

                newEntities[i][6] = (short)(85 + 4 * randomCharacterIndex);
                newEntities[i][7] = 30;
                newEntities[i][8] = (short)(83 + 4 * randomCharacterIndex);
                // Random start frame within sheet field 8, whose frame count is columns times rows
                // from spriteData.
                newEntities[i][9] = (short)randomRange(0, this.spriteData[(newEntities[i][8] * 7 + 1)] * this.spriteData[(newEntities[i][8] * 7 + 2)] - 1);
                newEntities[i][10] = 77;
                newEntities[i][11] = (short)(newEntities[i][7] / 3);

                if (this.excludedFrames[0][newEntities[i][11]] == 1)
                {
                  done = false;
                  do
                  {
                    newEntities[i][11] = (short)randomRange(0, this.spriteData[(newEntities[i][10] * 7 + 1)] * this.spriteData[(newEntities[i][10] * 7 + 2)] - 1);

                    if (this.excludedFrames[0][newEntities[i][11]] == 0)
                    {
                      done = true;
                    }
                  }
                  while (!done);
                }

                newEntities[i][12] = 75;
                newEntities[i][13] = 0;
                newEntities[i][14] = -1;
                newEntities[i][15] = 0;
                newEntities[i][16] = (short)randomRange(150, 450);
                // Compares a roll of 0 to 99 against levelParams field 5; below it both fields are
                // -1, otherwise each is drawn separately from 0 to 3.
                if (randomRange(0, 99) < this.levelParams[this.levelNumber][5])
                {
                  newEntities[i][17] = -1;
                  newEntities[i][18] = -1;
                }
                else
                {
                  newEntities[i][17] = (short)randomRange(0, 3);
                  newEntities[i][18] = (short)randomRange(0, 3);
                }

                newEntities[i][19] = 100;
                newEntities[i][20] = this.levelParams[this.levelNumber][3];
                newEntities[i][21] = 100;
                newEntities[i][22] = 0;
              }
            }

            this.entities = newEntities;

            // Setting carrying blocks further event logic until it is cleared, and carryFloor
            // keeps the exit chosen above.
            this.carrying = true;
            this.carryFloor = randomExitIndex;
          }
          else
          {
            // Only type 5 appends rows here; types 1 to 3 go straight to their sounds.
            if (this.actionType != 5)
              break;
            this.alarmActive = true;
            this.actionStarted = true;
            switch (this.phase)
            {
            case 0:
            case 2:
              this.phase = 1;
              break;
            case 4:
            case 6:
              this.phase = 5;
              break;
            }

            // Like type 4, three rows are appended, but each has exit -1 and fixed sheets chosen
            // by its position k among the new rows.
            short[][] newEntities = new short[this.entities.length + 3][this.entities[0].length];
            for (int i = 0; i < newEntities.length; i++)
            {
              if (i < this.entities.length)
              {
                for (int j = 0; j < newEntities[i].length; j++)
                {
                  newEntities[i][j] = this.entities[i][j];
                }

              }
              else
              {
                newEntities[i][0] = 1;
                newEntities[i][1] = (short)(this.currentFloor + floorShift);
                newEntities[i][2] = -1;
                newEntities[i][3] = (short)((this.viewWidth - this.panelWidth) / 2 + this.spriteData[31] + this.spriteData[31] * this.columns / 2 - 1 - 40);
                newEntities[i][4] = (short)((this.screenHeight - this.spriteData[32]) / 2 + this.spriteData[32] - 4 - 10);
                newEntities[i][5] = 0;
                newEntities[i][6] = 74;
                // k = i - entities.length is 0, 1 or 2, giving field 7 values 9, 12 and 15 and
                // field 17 values 0, 4 and 2.
                newEntities[i][7] = (short)((3 + i - this.entities.length) * 3);
                newEntities[i][8] = (short)(68 + i - this.entities.length);
                newEntities[i][9] = 0;
                newEntities[i][10] = 77;
                newEntities[i][11] = 1;
                newEntities[i][12] = (short)(59 + i - this.entities.length);
                newEntities[i][13] = 0;
                newEntities[i][14] = -1;
                newEntities[i][15] = 0;
                newEntities[i][16] = (short)randomRange(150, 450);

                switch (i - this.entities.length)
                {
                case 0:
                  newEntities[i][17] = 0;
                  break;
                case 1:
                  newEntities[i][17] = 4;
                  break;
                case 2:
                  newEntities[i][17] = 2;
                }
                newEntities[i][18] = 5;
                newEntities[i][19] = 100;
                newEntities[i][20] = this.levelParams[this.levelNumber][3];
                newEntities[i][21] = 100;
                newEntities[i][22] = 0;
              }

            }

            this.entities = newEntities;

          }

          break;
        }

        // Types 0 to 3 also set vibrating, which resetAction clears.
        switch (this.actionType)
        {
        case 0:
          playSound(10);
          this.vibrating = true;
          break;
        case 1:
          playSound(11);
          this.vibrating = true;
          break;
        case 2:
          playSound(9);
          this.vibrating = true;
          break;
        case 3:
          playSound(12);
          this.vibrating = true;
          break;
        case 4:
          playSound(8);
          break;
        case 5:
          playSound(13);
        }

      }
      else if (this.actionTicks > 0)
      {
        // Each tick re-asserts the flags of the running type; when the count reaches zero, the
        // next call resets.
        this.actionTicks -= 1;
        switch (this.actionType)
        {
        case 0:
          this.carHeld = true;
          this.actionStarted = true;
          break;
        case 1:
          this.actionStarted = true;
          break;
        case 2:
          this.expressDown = true;
          this.actionStarted = true;
          break;
        case 3:
          this.actionStarted = true;
        }

      }
      else
      {
        resetAction();
      }
    }
    else if (this.carrying)
    {
      // Cycles the carry animation frame through 0 to 7.
      this.swayFrame += 1;
      this.swayFrame %= 8;
    }
  }
  /**
   * Clears every per-event flag so the next updateActions call can roll a new type.
   */
  public void resetAction()
  {
    this.vibrating = false;
    if (options[2] == 1)
    {
      Display.getDisplay(instance).vibrate(0);
    }

    this.actionTicks = 0;
    this.carHeld = false;
    this.expressDown = false;
    this.actionStarted = false;
    this.actionType = -1;
    // An actionDelay still running is kept; only an exhausted one is refilled with a random value between
    // levelParams fields 8 and 9.
    if (this.actionDelay == 0)
    {
      this.actionDelay = randomRange(this.levelParams[this.levelNumber][8], this.levelParams[this.levelNumber][9]);
    }
  }
  /**
   * Runs once: after the first pass, imagesLoaded makes later calls return at once, so flags
   * marked later load nothing.
   */
  public void loadImages()
  {
    if (this.imagesLoaded)
    {
      return;
    }
    int last = -1;
    for (int i = 0; i < 87 + 4 * (this.palette.length / this.colorTable.length); i++)
    {
      // Unmarked slots are released, and last records the highest slot marked but not yet loaded,
      // which bounds the loading loop.
      if (!this.imageLoaded[i])
      {
        this.images[i] = null;
      }
      else if (this.images[i] == null)
      {
        last = i;
      }

    }

    int j;
    if (last >= 0)
    {
      for (j = 0; j <= last; j++)
      {
        if ((!this.imageLoaded[j]) || (this.images[j] != null)) {
          continue;
        }
        try
        {
          // resource names are zero-padded to three digits: /i000.png, /i010.png, /i100.png
          String imageDir = "/";
          if (j < 10)
          {
            imageDir = "/i00";
          }
          else if (j < 100)
          {
            imageDir = "/i0";
          }
          String name = imageDir + j + ".png";
          this.images[j] = Image.createImage(name);
          // Fields 3 and 4 become one frame's width and height: a sheet 128 wide with 4 columns
          // gives frames 32 wide.
          this.spriteData[(j * 7 + 3)] = (short)(this.images[j].getWidth() / this.spriteData[(j * 7 + 1)]);
          this.spriteData[(j * 7 + 4)] = (short)(this.images[j].getHeight() / this.spriteData[(j * 7 + 2)]);
          // Only sheets 83 to 86 get recolored copies, stored four slots apart per palette group,
          // so sheet 84 yields 88 and 92.
          if ((j < 83) || (j > 86))
            continue;
          for (int k = 0; k < this.palette.length / this.colorTable.length; k++)
          {
            this.images[(j + 4 * (k + 1))] = loadRecoloredImage(name, k, this.colorTable, this.palette);
            // Frame sizes for a copy come from the base sheet's pixel size, since recoloring keeps
            // the dimensions.
            this.spriteData[((j + 4 * (k + 1)) * 7 + 3)] = (short)(this.images[j].getWidth() / this.spriteData[((j + 4 * (k + 1)) * 7 + 1)]);
            this.spriteData[((j + 4 * (k + 1)) * 7 + 4)] = (short)(this.images[j].getHeight() / this.spriteData[((j + 4 * (k + 1)) * 7 + 2)]);
          }
        }
        catch (Exception localException)
        {
        }
      }
    }

    this.imagesLoaded = true;
  }
  /**
   * Marks every sheet before loading, so a first call loads all 95 slots.
   */
  public void markAllImages(byte[] onOff)
  {
    for (int i = 0; i < 87 + 4 * (this.palette.length / this.colorTable.length); i++)
    {
      this.imageLoaded[i] = true;
    }

    loadImages();
  }
  /**
   * Draws one frame of a sheet by clipping to a frame-sized box and offsetting the whole sheet
   * behind it.
   */
  public void drawSprite(Graphics g, int source, boolean allowOutOfBounds)
  {
    if (this.images[this.spriteData[(source * 7 + 0)]] == null)
    {
      return;
    }

    this.spriteWidth = this.spriteData[(source * 7 + 3)];
    this.spriteHeight = this.spriteData[(source * 7 + 4)];
    this.frameCols = this.spriteData[(source * 7 + 1)];
    this.frameRows = this.spriteData[(source * 7 + 2)];
    this.drawX = (this.spriteX[source] + this.spriteData[(source * 7 + 5)]);
    this.drawY = (this.spriteY[source] + this.spriteData[(source * 7 + 6)]);
    // Frame index 6 on a sheet with 4 columns and 2 rows gives column 6 % 4 = 2 and row 6 / 4 % 2
    // = 1.
    this.frameCol = (this.frameIndexes[source] % this.frameCols);
    this.frameRow = (this.frameIndexes[source] / this.frameCols % this.frameRows);
    if (!allowOutOfBounds)
    {
      // Without allowOutOfBounds, the clip is first clamped to the left and top screen edges, then
      // trimmed at the right and bottom.
      g.setClip(this.drawX > toScreenX(0) ? this.drawX : toScreenX(0), this.drawY > toScreenY(0) ? this.drawY : toScreenY(0), this.drawX > toScreenX(0) ? this.spriteWidth : this.spriteWidth - (toScreenX(0) - this.drawX), this.drawY > toScreenY(0) ? this.spriteHeight : this.spriteHeight - (toScreenY(0) - this.drawY));

      g.setClip(g.getClipX(), g.getClipY(), g.getClipX() + g.getClipWidth() > toScreenX(this.screenWidth) ? toScreenX(this.screenWidth) - g.getClipX() : g.getClipWidth(), g.getClipY() + g.getClipHeight() > toScreenY(this.screenHeight) ? toScreenY(this.screenHeight) - g.getClipY() : g.getClipHeight());
    }
    else
    {
      g.setClip(this.drawX + this.clipShiftX, this.drawY, this.spriteWidth + this.clipExtraW, this.spriteHeight);
    }

    // The sheet is anchored at its top left corner, so shifting it by 2 frame widths and 1 frame
    // height puts frame (2, 1) inside the clip.
    g.drawImage(this.images[source], this.drawX - this.frameCol * this.spriteWidth, this.drawY - this.frameRow * this.spriteHeight, Graphics.TOP | Graphics.LEFT);

    // Restoring the full-screen clip keeps later drawing unaffected.
    g.setClip(0, 0, this.screenWidth, this.screenHeight);
  }
  /**
   * Returns false at the first byte that differs from the eight-byte PNG signature; the array must
   * hold at least eight bytes.
   */
  private static boolean isPngSignature(byte[] png)
  {
    byte[] kPNGSignature = {
      -119, 80, 78, 71, 13, 10, 26, 10 };
    for (int i = 0; i < kPNGSignature.length; i++)
    {
      if (kPNGSignature[i] != png[i])
      {
        return false;
      }
    }
    return true;
  }
  private static int readBigEndianInt(byte[] chunk, int offset)
  {
    // Adding 256 and taking modulo 256 turns each signed byte into 0 to 255 before shifting.
    int value = ((chunk[(offset + 0)] + 256) % 256 << 24 | (chunk[(offset + 1)] + 256) % 256 << 16 | (chunk[(offset + 2)] + 256) % 256 << 8 | (chunk[(offset + 3)] + 256) % 256);

    // Lengths with the top bit set become 0, so createRecoloredImage skips that chunk and steps 12
    // bytes on.
    if (value < 0)
    {
      value = 0;
    }
    return value;
  }
  // case-insensitive check of the chunk type for "PLTE"
  private static boolean isPlteChunk(byte[] chunk, int offset)
  {
    // Masking clears bit 5, the ASCII case bit, so both letter cases of each type byte compare
    // equal.
    if ((chunk[(offset + 4 + 0)] & 0xFFFFFFDF) != 80)
    {
      return false;
    }
    if ((chunk[(offset + 4 + 1)] & 0xFFFFFFDF) != 76)
    {
      return false;
    }
    if ((chunk[(offset + 4 + 2)] & 0xFFFFFFDF) != 84)
    {
      return false;
    }
    if ((chunk[(offset + 4 + 3)] & 0xFFFFFFDF) != 69)
    {
      return false;
    }
    return true;
  }
  // CRC-32 as used for PNG chunks
  private static int crc32(byte[] chunk, int offset, int size)
  {
    // Builds the 256-entry lookup table lazily on the first call and reuses it afterwards.
    if (crcTable == null)
    {
      crcTable = new int[256];
      for (int n = 0; n < 256; n++)
      {
        int c = n;
        for (int k = 0; k < 8; k++)
        {
          if ((c & 0x1) == 1)
          {
            c = -306674912 ^ c >>> 1;
          }
          else
          {
            c >>>= 1;
          }
        }
        crcTable[n] = c;
      }
    }
    // Starts from all ones, folds in one byte per step through the table, and inverts the result.
    int crc = -1;
    for (int pos = offset; pos < offset + size; )
    {
      crc = crcTable[(crc ^ chunk[(pos++)]) & 0xFF] ^ crc >>> 8;
    }

    return ~crc;
  }
  private static boolean verifyChunkCrc(byte[] chunk, int offset)
  {
    int chunkSize = readBigEndianInt(chunk, offset);
    int actualCrc = (chunk[(8 + offset + chunkSize + 0)] + 256) % 256 << 24 | (chunk[(8 + offset + chunkSize + 1)] + 256) % 256 << 16 | (chunk[(8 + offset + chunkSize + 2)] + 256) % 256 << 8 | (chunk[(8 + offset + chunkSize + 3)] + 256) % 256;

    // The CRC covers the 4 type bytes plus the data and is stored right after the data, at offset
    // + 8 + length.
    int requiredCrc = crc32(chunk, offset + 4, chunkSize + 4);
    return actualCrc == requiredCrc;
  }
  private static void writeChunkCrc(byte[] chunk, int offset)
  {
    // Reads the length without the negative clamp of readBigEndianInt.
    int chunkSize = (chunk[(offset + 0)] + 256) % 256 << 24 | (chunk[(offset + 1)] + 256) % 256 << 16 | (chunk[(offset + 2)] + 256) % 256 << 8 | (chunk[(offset + 3)] + 256) % 256;

    int requiredCrc = crc32(chunk, offset + 4, chunkSize + 4);

    // Writes the new CRC big-endian into the four bytes that follow the data.
    chunk[(8 + offset + chunkSize + 0)] = ((byte)(requiredCrc >>> 24 & 0xFF));
    chunk[(8 + offset + chunkSize + 1)] = ((byte)(requiredCrc >>> 16 & 0xFF));
    chunk[(8 + offset + chunkSize + 2)] = ((byte)(requiredCrc >>> 8 & 0xFF));
    chunk[(8 + offset + chunkSize + 3)] = ((byte)(requiredCrc >>> 0 & 0xFF));
  }
  public Image loadRecoloredImage(String pngFileName, int index, int[] oldColors, int[] newColors)
  {
    try
    {
      InputStream is = null;
      int size = 0;
      byte[] data = null;
      try
      {
        is = getClass().getResourceAsStream(pngFileName);
        // When available() reports nothing, the stream is read once just to count bytes, then
        // reopened to read for real.
        size = is.available();
        if (size <= 0)
        {
          size = 0;
          try
          {
            while (is.read() >= 0)
              size++;
          }
          catch (Exception ex)
          {
            return null;
          }
          is.close();
          is = getClass().getResourceAsStream(pngFileName);
        }
        data = new byte[size];

        new DataInputStream(is).readFully(data);
        is.close();
      }
      catch (Exception ex)
      {
        return null;
      }

      // Any failure before this point returns null rather than an image.
      return createRecoloredImage(data, size, index, oldColors, newColors);
    }
    catch (Exception ex) {
    }
    return null;
  }
  public Image createRecoloredImage(byte[] data, int png_size, int index, int[] oldColors, int[] newColors)
  {
    try
    {
      if (!isPngSignature(data))
      {
        return null;
      }
      // Walks the chunks after the 8-byte signature; each chunk spans 4 length, 4 type, data and 4
      // CRC bytes, hence length + 12.
      for (int i = 8; i < png_size; )
      {
        int chunkSize = readBigEndianInt(data, i);
        if (chunkSize > 0)
        {
          // Only chunks whose stored CRC matches and whose type is PLTE are recolored, and their
          // CRC is rewritten so the decoder still accepts the bytes.
          if (verifyChunkCrc(data, i))
          {
            if (isPlteChunk(data, i))
            {
              recolorPixels(data, i + 8, chunkSize, index, oldColors, newColors);

              writeChunkCrc(data, i);
            }
          }
        }

        i += chunkSize + 12;
      }

      // Decodes the modified bytes in place; data is changed, so the same buffer cannot be reused
      // for another variant.
      return Image.createImage(data, 0, png_size); }
    catch (Exception ex) {
    }
    return null;
  }
  // replaces matching RGB palette entries with the colors of the given palette index
  private static void recolorPixels(byte[] PLTE_PixelData, int start_pos, int data_size, int index, int[] oldColors, int[] newColors)
  {
    try
    {
      int nrOfPixels = 0;
      int colorCount = 0;

      // Palette entries are RGB triples, so i advances by three per entry with the extra 2 added
      // at the end of the loop.
      for (int i = start_pos; i < start_pos + data_size; i++)
      {
        boolean newColorFound = false;
        for (int oldColor = 0; oldColor < oldColors.length; oldColor++)
        {
          if (!newColorFound)
          {
            if ((PLTE_PixelData[(i + 0)] & 0xFF) != (oldColors[oldColor] >> 16 & 0xFF) || (PLTE_PixelData[(i + 1)] & 0xFF) != (oldColors[oldColor] >> 8 & 0xFF) || (PLTE_PixelData[(i + 2)] & 0xFF) != (oldColors[oldColor] >> 0 & 0xFF)) {
              continue;
            }
            // Replacement index is group start plus position: index 1 and colorTable entry 2 give
            // 4 * 1 + 2 = palette[6].
            int newColor = oldColors.length * index + oldColor;

            newColorFound = true;
            colorCount++;

            PLTE_PixelData[(i + 0)] = ((byte)(newColors[newColor] >> 16 & 0xFF));
            PLTE_PixelData[(i + 1)] = ((byte)(newColors[newColor] >> 8 & 0xFF));
            PLTE_PixelData[(i + 2)] = ((byte)(newColors[newColor] >> 0 & 0xFF));
          }

        }

        nrOfPixels++; i += 2;
      }
    }
    catch (Exception e)
    {
    }
  }
  public void paint(Graphics g)
  {
    g.setFont(this.font);
    // Resets the clip to the whole screen before any state is painted.
    g.setClip(0, 0, this.screenWidth, this.screenHeight);
    paintState(g);
  }
  public int toScreenX(int x)
  {
    // Screen coordinates equal game coordinates.
    return x;
  }
  public int toScreenY(int y)
  {
    return y;
  }
  private void paintState(Graphics g)
  {
    // In state 3, drawGamePause is drawn over the frame while paused is set; in the default
    // state, menuPaused chooses drawMenuPause over paintMenu.
    switch (currentScreen)
    {
    case -1:
      break;
    case 1:
      paintSplash(g, backgroundColors[splashIndex]);
      break;
    case 3:
      paintGame(g);
      if (paused)
      {
        drawGamePause(g);
      }
      break;
    case 0:
      drawLoading(g);
      break;
    default:
      if (menuPaused)
        drawMenuPause(g);
      else
        paintMenu(g);
      break;
    }
  }
  public void paintSplash(Graphics g, int backgroundColor)
  {
    g.setColor(backgroundColor);
    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    if (this.bannerImage != null)
    {
      // Centres the banner on the screen.
      g.drawImage(this.bannerImage, toScreenX(this.screenWidth / 2), toScreenY(this.screenHeight / 2), Graphics.HCENTER | Graphics.VCENTER);
    }
  }
  public void drawText(Graphics g, String str, int x, int y, int c, int rimC, int rimC2, int highlightC, int flags)
  {
    // Outlined text is used only when c equals both rimC and rimC2; otherwise the clipped variant
    // receives rimC and rimC2.
    if ((c == rimC) && (c == rimC2))
    {
      drawOutlinedText(g, str, x, y, c, highlightC, flags);
    }
    else
      drawClippedText(g, str, x, y, c, rimC, rimC2, highlightC, flags);
  }

    /*
     * Draws the lift game's screens with MIDP Graphics: a cached lift-shaft picture with a cable, a
     * cabin and a randomly dressed passenger; a menu panel whose rows come from sectionTable; and the
     * in-game frame, built from cached wall strips. Every sprite is drawn through shared slot arrays.
     * A caller writes frameIndexes, spriteX and spriteY for a slot number and then calls drawSprite
     * with that number, so slots are freely reused between draws. Cached images are built once while
     * null and then kept. drawMenuPanel resets rowCounter and each drawRow call advances it, which gives
     * rows their positions, while the scroll and pause counters persist across frames.
     */
	// Draws outlined text whose upper third and lower third are recoloured through clipping.
	public void drawClippedText(Graphics g, String str, int x, int y, int c, int rimC, int rimC2, int highlightC, int flags) {
		// The current clip is saved because the band clips set below replace it rather than
		// intersect it; each band is clamped to the saved clip by hand, and the clip is restored
		// at the end. clipWidth is kept one smaller, and the one is added back on restore.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth() - 1;
		int clipHeight = g.getClipHeight();
		int adjX = x;
		int adjY = y;
		// The band width is the text width, capped at the clip width.
		int width = this.font.stringWidth(str) > clipWidth ? clipWidth : this.font.stringWidth(str);
		int height = this.font.getHeight() / 3;
		// Text that starts left of the clip moves the band to the clip edge and widens it to the
		// whole clip.
		if (adjX < clipX) {
			adjX = clipX;
			width = clipWidth;
		} else if (adjX > clipX + clipWidth) {
			adjX = clipX + clipWidth;
			width = clipWidth - (clipX - adjX);
		}

		// The top band is one third of the font height. Rows above the clip are cut off, and a
		// band that starts within one band of the clip bottom is cut to end one row above it.
		if (adjY < clipY) {
			height -= clipY - adjY;
			adjY = clipY;
		} else if (adjY >= clipY + clipHeight - height && adjY <= clipY + clipHeight) {
			height = clipY + clipHeight - adjY - 1;
		} else if (adjY > clipY + clipHeight) {
			adjY = clipY + clipHeight;
			height = 0;
		}

		// The full text is drawn first in c with a highlightC rim, then redrawn in rimC and rimC2
		// inside the two bands, so only those thirds change colour. Example: a font height of 15
		// gives bands y..y+5 (height plus one row) and y+10..y+14.
		this.drawOutlinedText(g, str, x, y, c, highlightC, flags);
		g.setColor(rimC);
		g.setClip(adjX, adjY, width, height + 1);
		g.drawString(str, x, y, flags);
		// The bottom band starts two thirds down the font and is clamped to the saved clip in the
		// same way.
		int y2 = y + (this.font.getHeight() / 3) * 2;
		int height2 = this.font.getHeight() / 3;
		if (y2 < clipY) {
			height2 -= clipY - y2;
			y2 = clipY;
		} else if (y2 >= clipY + clipHeight - height2 && y2 <= clipY + clipHeight) {
			height2 = clipY + clipHeight - y2;
		} else if (y2 > clipY + clipHeight) {
			y2 = clipY + clipHeight;
			height2 = 0;
		}

		g.setColor(rimC2);
		g.setClip(adjX, y2, width, height2);
		g.drawString(str, x, y, flags);
		g.setClip(clipX, clipY, clipWidth + 1, clipHeight);
	}
	/**
	 * Draws the string in rimC at all eight one-pixel neighbours, then in c at the centre; the
	 * centre pass must come last so it covers the inner edge of the rim.
	 */
	public void drawOutlinedText(Graphics g, String str, int x, int y, int c, int rimC, int flags) {
		g.setColor(rimC);
		g.drawString(str, x - 1, y - 1, flags);
		g.drawString(str, x, y - 1, flags);
		g.drawString(str, x + 1, y - 1, flags);
		g.drawString(str, x + 1, y, flags);
		g.drawString(str, x + 1, y + 1, flags);
		g.drawString(str, x, y + 1, flags);
		g.drawString(str, x - 1, y + 1, flags);
		g.drawString(str, x - 1, y, flags);
		g.setColor(c);
		g.drawString(str, x, y, flags);
	}
	/**
	 * The entry is drawn after the cabin so the menu panel lies over the shaft.
	 */
	public void paintMenu(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		this.drawLiftCabin(g, currentScreen);
		this.drawMenuPanel(g, currentScreen);
	}
	public void buildShaftImage() {
		// Built only once. The height leaves spriteData[305] + 2 rows at the bottom, which
		// drawLiftCabin fills with black.
		if (this.shaftImage == null) {
			this.shaftImage = Image.createImage(this.screenWidth, this.screenHeight - spriteData[305] - 2);
			Graphics g = this.shaftImage.getGraphics();

			// Any exception ends the tiling quietly, and because shaftImage is already set, the
			// partly drawn picture is kept for good.
			try {
				g.setColor(0);
				g.fillRect(0, 0, spriteData[150] * (this.shaftFrames.length - 1), this.shaftImage.getHeight());
				// The left part, shaftFrames.length - 1 columns wide, is black; the rest is one
				// solid colour.
				g.setColor(8243445);
				g.fillRect(spriteData[150] * (this.shaftFrames.length - 1), 0, this.screenWidth - spriteData[150] * (this.shaftFrames.length - 1), this.shaftImage.getHeight());

				// Tiles rows spriteData[151] tall and columns spriteData[150] wide, up to
				// spriteData[17] plus three columns; each column's frame comes from shaftFrames.
				for (int y = 0; y < this.shaftImage.getHeight(); y += spriteData[151]) {
					for (int x = 0; x < spriteData[17] + spriteData[150] * 3; x += spriteData[150]) {
						this.frameIndexes[21] = this.shaftFrames[x / spriteData[150]];
						this.spriteX[21] = (short) x;
						this.spriteY[21] = (short) y;
						this.drawSprite(g, 21, true);
						// Columns mapped to 0 get two sprite-23 pieces stacked spriteData[165]
						// apart; columns mapped to 6 get the same pair shifted left by
						// spriteData[164].
						if (this.shaftFrames[x / spriteData[150]] == 0) {
							this.frameIndexes[23] = 1;
							this.spriteX[23] = (short) x;
							this.spriteY[23] = (short) y;
							this.drawSprite(g, 23, false);
							this.frameIndexes[23] = 1;
							this.spriteX[23] = (short) x;
							this.spriteY[23] = (short) (y + spriteData[165]);
							this.drawSprite(g, 23, false);
						} else if (this.shaftFrames[x / spriteData[150]] == 6) {
							this.frameIndexes[23] = 1;
							this.spriteX[23] = (short) (x - spriteData[164]);
							this.spriteY[23] = (short) y;
							this.drawSprite(g, 23, false);
							this.frameIndexes[23] = 1;
							this.spriteX[23] = (short) (x - spriteData[164]);
							this.spriteY[23] = (short) (y + spriteData[165]);
							this.drawSprite(g, 23, false);
						}
					}
				}
			} catch (Exception e) {
			}

		}
	}
	public void drawLiftCabin(Graphics g, int screen) {
		// buildShaftImage must have run first, since shaftImage is drawn here and its height is
		// read.
		g.drawImage(this.shaftImage, this.toScreenX(0), this.toScreenY(0), Graphics.TOP | Graphics.LEFT);
		// The cable x centres a piece spriteData[164] wide within the spriteData[17] span that
		// begins after the first column.
		int cableX = this.toScreenX(spriteData[150] + spriteData[17] / 2 - spriteData[164] / 2);
		int cabinY = this.toScreenY(this.menuLiftY);

		// Cable pieces repeat from the top of the screen down to the cabin in steps of
		// spriteData[165].
		for (int y = 0; y < cabinY; y += spriteData[165]) {
			this.frameIndexes[23] = 0;
			this.spriteX[23] = (short) cableX;
			this.spriteY[23] = (short) y;
			this.drawSprite(g, 23, false);
		}

		// The side pieces take opposite frames from menuLiftY % 4, so they step through frames in
		// opposite order as the lift moves; menuLiftY 5 gives the left frame 2 and the right
		// frame 1.
		this.frameIndexes[12] = (byte) (3 - this.menuLiftY % 4);
		this.spriteX[12] = (short) (cableX - spriteData[87]);
		this.spriteY[12] = (short) (cabinY - spriteData[150] * 2);
		this.drawSprite(g, 12, false);
		this.frameIndexes[12] = (byte) (this.menuLiftY % 4);
		this.spriteX[12] = (short) (cableX + spriteData[164]);
		this.spriteY[12] = (short) (cabinY - spriteData[150] * 2);
		this.drawSprite(g, 12, false);
		// Passenger layers are drawn back to front: slot 8 offset by -10 and +4, body slot 2, then
		// the slots picked by riderKind and riderColor. For example, riderKind 1 and riderColor 2 use slots
		// 94 and 92.
		int riderX = this.toScreenX(spriteData[150] + 16);
		int riderY = this.toScreenY(53 + this.menuLiftY);
		this.frameIndexes[8] = 0;
		this.spriteX[8] = (short) (riderX - 10);
		this.spriteY[8] = (short) (riderY + 4);
		this.drawSprite(g, 8, false);
		this.frameIndexes[2] = 0;
		this.spriteX[2] = (short) riderX;
		this.spriteY[2] = (short) riderY;
		this.drawSprite(g, 2, false);
		this.frameIndexes[85 + this.riderKind + 4 * this.riderColor] = (byte) this.faceIndex;
		this.spriteX[85 + this.riderKind + 4 * this.riderColor] = (short) riderX;
		this.spriteY[85 + this.riderKind + 4 * this.riderColor] = (short) riderY;
		if (85 + this.riderKind + 4 * this.riderColor != -1) {
			this.drawSprite(g, 85 + this.riderKind + 4 * this.riderColor, false);
		}

		this.frameIndexes[83 + this.riderKind + 4 * this.riderColor] = (byte) this.hairIndex;
		this.spriteX[83 + this.riderKind + 4 * this.riderColor] = (short) riderX;
		this.spriteY[83 + this.riderKind + 4 * this.riderColor] = (short) riderY;
		if (83 + this.riderKind + 4 * this.riderColor != -1) {
			this.drawSprite(g, 83 + this.riderKind + 4 * this.riderColor, false);
		}

		this.frameIndexes[75 + this.riderKind] = (byte) this.shoeIndex;
		this.spriteX[75 + this.riderKind] = (short) riderX;
		this.spriteY[75 + this.riderKind] = (short) riderY;
		if (75 + this.riderKind != -1) {
			this.drawSprite(g, 75 + this.riderKind, false);
		}

		this.frameIndexes[77 + this.riderKind] = (byte) (this.faceIndex / 3);
		this.spriteX[77 + this.riderKind] = (short) riderX;
		this.spriteY[77 + this.riderKind] = (short) riderY;
		if (77 + this.riderKind != -1) {
			this.drawSprite(g, 77 + this.riderKind, false);
		}

		// Slot 0 is centred on the screen at the shaft top.
		this.frameIndexes[0] = 0;
		this.spriteX[0] = (short) (this.toScreenX(this.screenWidth / 2) - spriteData[3] / 2);
		this.spriteY[0] = (short) this.toScreenY(0);
		this.drawSprite(g, 0, false);
		// The black fill below the shaft image is drawn last so it covers anything drawn past the
		// shaft bottom.
		g.setColor(0);
		g.fillRect(0, this.shaftImage.getHeight(), this.screenWidth, this.screenHeight - this.shaftImage.getHeight());
	}
	public void drawMenuPanel(Graphics g, int entry) {
		// Each row is four ints: the string id at 0, the type at 2 and the frame at 3. Element 1
		// of the first row also selects list or text-line mode in drawNavArrows.
		int rows = sectionTable[entry].length / 4;
		// Restarted so that drawRow numbers this entry's rows from 0.
		this.rowCounter = 0;
		boolean menuTitleDrawn = false;

		for (int i = 0; i < rows; ++i) {
			switch (sectionTable[entry][i * 4 + 2]) {
				case 0:
					this.drawScrollingLabel(g, entry);
					break;
				case 1:
				case 2:
				case 3:
					this.drawRow(g, entry, i, 0);
					// Entry 17 repeats the row highestLevel more times, each copy labelled with
					// getString(44) and its number.
					if (entry == 17) {
						for (int j = 1; j < this.highestLevel + 1; ++j) {
							this.drawRow(g, entry, i, j);
						}
					}
					break;
				case 4:
					// Several type-4 rows still draw the text list only once.
					if (!menuTitleDrawn) {
						this.drawTextBox(g);
						menuTitleDrawn = true;
					}
					break;
				case 5:
				case 6:
					this.drawSoftKeyIcon(g, entry, i);
			}
		}

		this.drawNavArrows(g, entry);
	}
	public void drawScrollingLabel(Graphics g, int entry) {
		// A label id of -1 or less hides the label.
		if (sectionTable[entry][0] > -1) {
			int textY = this.toScreenY(spriteData[4] + 5);
			String str = getString(sectionTable[entry][0]);
			// Centres the label in the panel to the right of the shaftFrames columns.
			int textX = this.toScreenX(spriteData[150] * this.shaftFrames.length + (this.screenWidth - spriteData[150] * this.shaftFrames.length) / 2 - measureText(str, this.font) / 2);
			g.setClip(this.toScreenX(spriteData[150] * this.shaftFrames.length) - 1, textY - 1, this.screenWidth - spriteData[150] * this.shaftFrames.length + 2, this.font.getHeight() + 2);
			// Text wider than the clip scrolls back and forth, pausing at either end.
			if (measureText(str, this.font) + 2 > g.getClipWidth()) {
				textX = g.getClipX() + 1;
				// Trace with text width 100 and clip width 80: the overflow is 22, so textX
				// falls by one per frame to -22, pauses 15 frames, climbs back to 0, pauses again
				// and repeats.
				if (this.textPause > 0) {
					--this.textPause;
					this.textDir = 0;
				} else if (textX + this.textX <= textX - (measureText(str, this.font) + 2 - g.getClipWidth())) {
					if (this.textDir < 0) {
						this.textPause = 15;
						this.textDir = 0;
					} else {
						this.textDir = 1;
					}
				} else if (textX + this.textX >= textX) {
					if (this.textDir > 0) {
						this.textPause = 15;
						this.textDir = 0;
					} else {
						this.textDir = -1;
					}
				}

				this.textX += this.textDir;
			}

			this.drawText(g, str, textX + this.textX, textY, 16243998, 16243998, 16243998, 0, Graphics.TOP | Graphics.LEFT);
			// Resets the clip to the full screen, not to the clip that was in force before.
			g.setClip(0, 0, this.screenWidth, this.screenHeight);
		}

	}
	public void drawRow(Graphics g, int entry, int row, int level) {
		// The row pitch is spriteData[11] + 5; rows before scrollTop get negative offsets and are
		// skipped below.
		int rowY = this.toScreenY(spriteData[4] + 5) + this.font.getHeight() + (spriteData[11] + 5) * (this.rowCounter - this.scrollTop);
		String text = getString(sectionTable[entry][row * 4 + 0]);
		if (entry == 17 && level > 0) {
			text = getString(44) + " " + level;
		}

		int rowX = this.toScreenX(spriteData[150] * this.shaftFrames.length);
		// Rows whose bottom would pass the top of the bottom bar are not drawn.
		if (rowY + (spriteData[11] + 5) <= this.toScreenY(this.screenHeight - (2 + spriteData[305]))) {
			if (this.rowCounter >= this.scrollTop) {
				int textY = rowY + this.font.getHeight() / 2;
				int checkboxWidth = 0;
				// Option rows carry a checkbox sprite in front of the text.
				if (sectionTable[entry][row * 4 + 2] == 3) {
					int checkboxFrame = 2;
					// The checkbox frame is 1 when getOption(row - 1) returns 1 and 2 otherwise;
					// the text then moves right by spriteData[10] + 5.
					if (this.getOption(row - 1) == 1) {
						checkboxFrame = 1;
					}

					this.frameIndexes[1] = (byte) checkboxFrame;
					this.spriteX[1] = (short) rowX;
					this.spriteY[1] = (short) (textY + (this.font.getHeight() - spriteData[11]) / 2);
					this.drawSprite(g, 1, false);
					rowX += spriteData[10] + 5;
					checkboxWidth = spriteData[10] + 5;
				}

				// The highlight bar spans the panel width less the checkbox space.
				if (this.selectedRow == this.rowCounter) {
					g.setColor(16243998);
					g.fillRect(rowX - 2, textY - 1, this.screenWidth - spriteData[150] * this.shaftFrames.length - checkboxWidth + 1, this.font.getHeight() + 2);
				}

				// On option rows the text clip is narrower by the checkbox space.
				if (sectionTable[entry][row * 4 + 2] == 3) {
					g.setClip(rowX - 1, textY - 1, this.screenWidth - 1 - spriteData[150] * this.shaftFrames.length - (spriteData[10] + 5), this.font.getHeight() + 2);
				} else {
					g.setClip(rowX - 1, textY - 1, this.screenWidth - 1 - spriteData[150] * this.shaftFrames.length + 2, this.font.getHeight() + 2);
				}

				if (measureText(text, this.font) + 2 > g.getClipWidth()) {
					rowX = g.getClipX() + 1;
				}

				// Only the highlighted row scrolls, using the same back-and-forth rule as
				// drawScrollingLabel with rowScroll, rowDir and rowPause. Other rows are drawn in
				// a fixed colour from the left edge and cut by the clip.
				if (this.selectedRow == this.rowCounter) {
					if (measureText(text, this.font) + 2 > g.getClipWidth()) {
						if (this.rowPause > 0) {
							--this.rowPause;
							this.rowDir = 0;
						} else if (rowX + this.rowScroll <= rowX - (measureText(text, this.font) + 2 - g.getClipWidth())) {
							if (this.rowDir < 0) {
								this.rowPause = 15;
								this.rowDir = 0;
							} else {
								this.rowDir = 1;
							}
						} else if (rowX + this.rowScroll >= rowX) {
							if (this.rowDir > 0) {
								this.rowPause = 15;
								this.rowDir = 0;
							} else {
								this.rowDir = -1;
							}
						}

						this.rowScroll += this.rowDir;
					}

					g.setColor(0);
					g.drawString(text, rowX + this.rowScroll, textY, Graphics.TOP | Graphics.LEFT);
				} else {
					g.setColor(8421504);
					g.drawString(text, rowX, textY, Graphics.TOP | Graphics.LEFT);
				}

				g.setClip(0, 0, this.screenWidth, this.screenHeight);
			}
		}

		// Advances the counter even for skipped rows so that row numbers stay in step with the
		// table.
		++this.rowCounter;
	}
	public void drawTextBox(Graphics g) {
		// Number of lines, each font height + 2 tall, that fit between the label and the bottom
		// bar; for example, 150 free pixels with a 13-pixel font give 10. drawNavArrows repeats
		// this formula, so the two must change together.
		int maxLines = (this.screenHeight - (spriteData[4] + 5) - this.font.getHeight() - (2 + spriteData[305]) - 5) / (this.font.getHeight() + 2);
		this.drawTextLines(g, this.lines, maxLines, this.toScreenX(2), this.toScreenY(spriteData[4] + 5) + this.font.getHeight() + 5, this.font.getHeight() + 2, 16777150, 16777215, 16363372, 0, Graphics.TOP | Graphics.LEFT);
	}
	public void drawTextLines(Graphics g, String[] lines, int maxLines, int x, int y, int lineHeight, int rimColor, int textColor, int bgColor, int fgColor, int align) {
		// Draws at most maxLines lines starting at lines[firstLine], so firstLine + rowCount must
		// not pass lines.length. The box is always maxLines tall.
		int rowCount = lines.length < maxLines ? lines.length : maxLines;
		g.setColor(16243998);
		g.fillRect(x - 2, y - 1, this.screenWidth - 2 - 2 + 4, maxLines * lineHeight + 2);
		g.setColor(0);
		g.drawRect(x - 3, y - 1, this.screenWidth - 2 - 2 + 5, maxLines * lineHeight + 2);

		for (int i = 0; i < rowCount; ++i) {
			int hx = i * lineHeight;
			g.setColor(fgColor);
			g.drawString(lines[i + this.firstLine], x, y + hx, align);
		}

	}
	public void drawSoftKeyIcon(Graphics g, int entry, int row) {
		int x = 0;
		// Type 5 icons sit at the left edge and type 6 at the right edge less spriteData[304]; both
		// use the row's frame and the bottom bar's y.
		switch (sectionTable[entry][row * 4 + 2]) {
			case 5:
				x = this.toScreenX(1);
				break;
			case 6:
				x = this.toScreenX(this.screenWidth) - spriteData[304] - 1;
		}

		this.frameIndexes[43] = (byte) sectionTable[entry][row * 4 + 3];
		this.spriteX[43] = (short) x;
		this.spriteY[43] = (short) (this.toScreenY(this.screenHeight) - spriteData[305] - 1);
		this.drawSprite(g, 43, false);
	}
	public void drawNavArrows(Graphics g, int entry) {
		int y = this.toScreenY(this.screenHeight) - spriteData[305] - 1;
		// The up arrow, frame 7, shows in list mode when the counter is past 0 and the entry has
		// slots, or in text mode when firstLine is not 0.
		if (this.selectedRow != 0 && this.countSlots(entry) > 0 && sectionTable[entry][1] == 0 || this.firstLine != 0 && sectionTable[entry][1] == 1) {
			this.frameIndexes[43] = 7;
			this.spriteX[43] = (short) (this.toScreenX(this.screenWidth / 2) - spriteData[304]);
			this.spriteY[43] = (short) y;
			this.drawSprite(g, 43, false);
		}

		// The down arrow, frame 8, shows in list mode until the last slot, or in text mode while
		// the lines overflow the box and firstLine has not reached lines.length minus the visible
		// count. It sits at the centre, right of the up arrow.
		if (this.selectedRow != this.countSlots(entry) - 1 && this.countSlots(entry) > 0 && sectionTable[entry][1] == 0 || this.firstLine != this.lines.length - (this.screenHeight - (spriteData[4] + 5) - this.font.getHeight() - (2 + spriteData[305]) - 5) / (this.font.getHeight() + 2) && this.lines.length > (this.screenHeight - (spriteData[4] + 5) - this.font.getHeight() - (2 + spriteData[305]) - 5) / (this.font.getHeight() + 2) && sectionTable[entry][1] == 1) {
			this.frameIndexes[43] = 8;
			this.spriteX[43] = (short) this.toScreenX(this.screenWidth / 2);
			this.spriteY[43] = (short) y;
			this.drawSprite(g, 43, false);
		}

	}
	public void paintGame(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		int x;
		// The results screen draws only the board; otherwise the cached strips are built first, then the
		// scene and status are drawn.
		if (this.showingResults) {
			this.drawBoard(g);
		} else {
			this.buildCachedImages();
			this.paintLevel(g);
			this.drawStatus(g);
		}

		// The banner appears while either timer runs, except when paused or while the dialog is shown.
		if ((this.messageTimer > 0 || this.bannerHold > 0) && !this.paused && !this.dialogShown) {
			String text = getString(44) + " " + this.levelNumber;
			if (this.levelNumber == 0) {
				text = getString(76);
			}

			// Once deliveredCount reaches levelParams[levelNumber][1] + extraPassengers outside the
			// results screen, the text changes, with a separate string for the last level.
			if (!this.showingResults && this.deliveredCount >= levelParams[this.levelNumber][1] + this.extraPassengers) {
				if (this.levelNumber < levelParams.length - 1) {
					text = getString(11);
				} else {
					text = getString(12);
				}
			}

			if (this.showingResults) {
				text = "";
				// On the results screen the text depends on tally weighted 5, 1 and -5: a negative
				// sum gives string 15, and a sum plus score above bestScore gives 51. Example:
				// {2, 3, 1} sums to 8; with score 40 and bestScore 45, 48 > 45 picks 51.
				if (this.tally[0] * 5 + this.tally[1] * 1 + this.tally[2] * -5 < 0) {
					text = getString(15);
				} else if (this.score + this.tally[0] * 5 + this.tally[1] * 1 + this.tally[2] * -5 > this.bestScore) {
					text = getString(51);
				}
			}

			// Centred horizontally; a larger messageTimer draws the banner higher.
			x = this.toScreenX(this.screenWidth / 2 - this.font.stringWidth(text) / 2);
			this.drawText(g, text, x, this.toScreenY(this.font.getHeight() * 2 - this.messageTimer), 16777150, 16777215, 16363372, 0, Graphics.TOP | Graphics.LEFT);
		}

	}
	public void buildCachedImages() {
		if (this.backWall == null) {
			// Example: viewWidth 176 and panelWidth 160 give 8, so the right border piece moves 16
			// pixels right.
			int rightBorderX = (this.viewWidth - this.panelWidth) / 2;
			// Image heights are screenHeight rounded down to a multiple of spriteData[151]. The
			// loops use <=, so one extra tile row starts at the bottom edge and is cut off.
			this.backWall = Image.createImage(this.viewWidth, this.screenHeight / spriteData[151] * spriteData[151]);
			Graphics g = this.backWall.getGraphics();

			// As in buildShaftImage, an exception stops the drawing and the partial image stays
			// cached.
			try {
				g.setColor(0);
				g.fillRect(0, 0, this.viewWidth, this.backWall.getHeight());

				for (int y = 0; y <= this.backWall.getHeight(); y += spriteData[151]) {
					for (int x = 0; x <= this.viewWidth; x += spriteData[150]) {
						int frame = -1;
						// Frame 2 goes at the third column and frame 3 at panelWidth less three
						// columns, which only matches a loop x when panelWidth is a multiple of
						// spriteData[150].
						if (x == spriteData[150] * 2) {
							frame = 2;
						} else if (x == this.panelWidth - spriteData[150] * 3) {
							frame = 3;
						}

						if (frame != -1) {
							int offset = 0;
							if (frame > 2) {
								offset = rightBorderX * 2;
							}

							this.frameIndexes[21] = (byte) frame;
							this.spriteX[21] = (short) (x + offset);
							this.spriteY[21] = (short) y;
							this.drawSprite(g, 21, false);
						}
					}
				}
			} catch (Exception e) {
			}
		}

		if (this.outerLeftWall == null) {
			// One-column strips: outerLeftWall holds frame 0 plus two sprite-23 pieces per row,
			// innerLeftWall frame 1, innerRightWall frame 4, and outerRightWall frame 5 with the pieces at its
			// right edge.
			this.outerLeftWall = Image.createImage(spriteData[150], this.screenHeight / spriteData[151] * spriteData[151]);
			Graphics g = this.outerLeftWall.getGraphics();

			try {
				for (int y = 0; y <= this.outerLeftWall.getHeight(); y += spriteData[151]) {
					this.frameIndexes[21] = 0;
					this.spriteX[21] = 0;
					this.spriteY[21] = (short) y;
					this.drawSprite(g, 21, false);
					this.frameIndexes[23] = 1;
					this.spriteX[23] = 0;
					this.spriteY[23] = (short) y;
					this.drawSprite(g, 23, false);
					this.frameIndexes[23] = 1;
					this.spriteX[23] = 0;
					this.spriteY[23] = (short) (y + spriteData[165]);
					this.drawSprite(g, 23, false);
				}
			} catch (Exception e) {
			}
		}

		if (this.innerLeftWall == null) {
			this.innerLeftWall = Image.createImage(spriteData[150], this.screenHeight / spriteData[151] * spriteData[151]);
			Graphics g = this.innerLeftWall.getGraphics();

			try {
				for (int y = 0; y <= this.innerLeftWall.getHeight(); y += spriteData[151]) {
					this.frameIndexes[21] = 1;
					this.spriteX[21] = 0;
					this.spriteY[21] = (short) y;
					this.drawSprite(g, 21, false);
				}
			} catch (Exception e) {
			}
		}

		if (this.innerRightWall == null) {
			this.innerRightWall = Image.createImage(spriteData[150], this.screenHeight / spriteData[151] * spriteData[151]);
			Graphics g = this.innerRightWall.getGraphics();

			try {
				for (int y = 0; y <= this.innerRightWall.getHeight(); y += spriteData[151]) {
					this.frameIndexes[21] = 4;
					this.spriteX[21] = 0;
					this.spriteY[21] = (short) y;
					this.drawSprite(g, 21, false);
				}
			} catch (Exception e) {
			}
		}

		if (this.outerRightWall == null) {
			this.outerRightWall = Image.createImage(spriteData[150], this.screenHeight / spriteData[151] * spriteData[151]);
			Graphics g = this.outerRightWall.getGraphics();

			try {
				for (int y = 0; y <= this.outerRightWall.getHeight(); y += spriteData[151]) {
					this.frameIndexes[21] = 5;
					this.spriteX[21] = 0;
					this.spriteY[21] = (short) y;
					this.drawSprite(g, 21, false);
					this.frameIndexes[23] = 1;
					// The pieces sit spriteData[164] - 1 pixels in from the strip's right edge.
					this.spriteX[23] = (short) (this.outerRightWall.getWidth() - spriteData[164] + 1);
					this.spriteY[23] = (short) y;
					this.drawSprite(g, 23, false);
					this.frameIndexes[23] = 1;
					this.spriteX[23] = (short) (this.outerRightWall.getWidth() - spriteData[164] + 1);
					this.spriteY[23] = (short) (y + spriteData[165]);
					this.drawSprite(g, 23, false);
				}
			} catch (Exception e) {
			}
		}

	}

    /*
     * Holds the game's mutable state as public fields of a MIDlet, and paintLevel paints one whole
     * frame from it, back to front, so later draws cover earlier ones. Every sprite draw follows one
     * pattern: the slot's entries in frameIndexes, spriteX and spriteY are written, then the slot
     * number is passed to drawSprite. Because of that, one slot can be drawn several times in a frame
     * with different frames and positions. Draws whose last argument is true are preceded by setting
     * clipShiftX and clipExtraW, which are put back to 0 afterwards. Most positions come from
     * spriteData plus the shared offsetX/offsetY shake.
     */
	/**
	 * Paints in layer order: background, parallax walls, floor numbers, car body and walls, doors
	 * and vehicle, car doors and dial, particles, effect, entities, bubbles, counter, gauge,
	 * dialog and money counter. Each later draw covers the earlier ones.
	 */
	public void paintLevel(Graphics g)
	{
		// first painting frames that layers behind other sprites
		g.setColor(0x27AFFF);
		// Fills the area to the right of viewWidth with one solid colour before anything else is
		// drawn.
		g.fillRect (viewWidth, 0, screenWidth -viewWidth, screenHeight);
		if(eventCountdown == 0)
		{
			frameIndexes[36 + eventType] = 0;
			spriteX[36 + eventType] = (short)(eventX);
			spriteY[36 + eventType] = (short)(eventY);

			if(36 + eventType != -1)drawSprite(g, 36 + eventType, false);
		}
		
		// background painting, stacked upwards from the bottom
		int backgroundY = screenHeight - spriteData[214];

		frameIndexes[30] = 0;
		spriteX[30] = (short)(screenWidth - spriteData[213]);
		spriteY[30] = (short)backgroundY;
		drawSprite(g, 30, false);

		backgroundY -= spriteData[207];

		frameIndexes[29] = 0;
		spriteX[29] = (short)(screenWidth - spriteData[206]);
		spriteY[29] = (short)backgroundY;
		drawSprite(g, 29, false);

		backgroundY -= spriteData[200];

		frameIndexes[28] = 0;
		spriteX[28] = (short)(screenWidth - spriteData[199]);
		spriteY[28] = (short)backgroundY;
		drawSprite(g, 28, false);

		backgroundY -= spriteData[193];

		frameIndexes[27] = 0;
		spriteX[27] = (short)(screenWidth - spriteData[192]);
		spriteY[27] = (short)backgroundY;
		drawSprite(g, 27, false);
		
		
		// draw walls
		for(int i = -spriteData[151]; i <= screenHeight+spriteData[151]; i += backWall.getHeight())
			g.drawImage(backWall, toScreenX(0), toScreenY(i+wallScroll), Graphics.LEFT|Graphics.TOP);
		
		// Second layer at twice the scroll speed; the margin doubles with the speed so coverage
		// still holds; innerLeftWall and innerRightWall sit mirrored at the two edges.
		for(int i = -spriteData[151]*2; i <= screenHeight+(spriteData[151]*2); i += innerLeftWall.getHeight())
		{
			g.drawImage(innerLeftWall, toScreenX(spriteData[150]), toScreenY(i+(wallScroll*2)), Graphics.LEFT|Graphics.TOP);
			g.drawImage(innerRightWall, toScreenX(viewWidth - spriteData[150]*2), toScreenY(i+(wallScroll*2)), Graphics.LEFT|Graphics.TOP);
		}
		
		// Third and fastest layer, scrolled at three times wallScroll with a margin of three steps.
		for(int i = -spriteData[151]*3; i <= screenHeight+(spriteData[151]*3); i += outerLeftWall.getHeight())
		{
			g.drawImage(outerLeftWall, toScreenX(0), toScreenY(i+(wallScroll*3)), Graphics.LEFT|Graphics.TOP);
			g.drawImage(outerRightWall, toScreenX(viewWidth - spriteData[150]), toScreenY(i+(wallScroll*3)), Graphics.LEFT|Graphics.TOP);
		}
		
		// The step is spriteData[151], which must be positive or the loop never ends; unlike the
		// image loops, y is not passed through toScreenY.
		for(int i = -spriteData[151]*3; i <= screenHeight + (spriteData[151] * 3); i += spriteData[151])
		{
			frameIndexes[21] = 6;
			spriteX[21] = (short)(toScreenX(viewWidth));
			spriteY[21] = (short)(i+(wallScroll*3));
			drawSprite(g, 21, false);
		}
		
		// numbers
		final int floorSignX = (viewWidth - panelWidth) / 2 + panelWidth / 2 - spriteData[66] / 2,
		carTop = (screenHeight - spriteData[32]) / 2;

		// Each floor sits spriteData[32] above the previous one, shifted down by carPosition. For
		// example, carTop 100, carPosition 0 and spriteData[32] 60 put floors 0, 1 and 2 at y 113, 53
		// and -7.
		for (int col = 0; col < levelParams[levelNumber][0]; col++)
		{
			int numberY = carTop + carPosition - (spriteData[32] * col) + 13;
			
			// Rows outside the screen, allowing a margin of spriteData[67], are skipped.
			if(numberY > -spriteData[67] && numberY < screenHeight+spriteData[67])
			{
				frameIndexes[9] = 0;
				spriteX[9] = (short)(floorSignX);
				spriteY[9] = (short)numberY;
				drawSprite(g, 9, false);
			}
			
			int digitsY = numberY + spriteData[81] + 5;
			if(digitsY > -spriteData[74] && digitsY < screenHeight+spriteData[74])
			{
				// number of floor
				frameIndexes[10] = (byte)(((((col + 1) / 10) + 9) % 10) % 10);
				spriteX[10] = (short)(floorSignX + 3 + 18);
				spriteY[10] = (short)digitsY;
				drawSprite(g, 10, false);
				
				frameIndexes[10] = (byte)(((((col + 1) % 10) + 9) % 10) % 10);
				spriteX[10] = (short)(floorSignX + 3 + 18 + spriteData[73] + 10);
				spriteY[10] = (short)digitsY;
				drawSprite(g, 10, false);
			}
			// Floor 0 never shows a state sprite.
			if(col > 0)
			{
				int stateY = carTop + carPosition - (spriteData[32] * col) + 13 + spriteData[67];
				
				// floor state
				if(stateY > -spriteData[81] && stateY < screenHeight+spriteData[81] && floorStates[col] > 0)
				{
					frameIndexes[11] = (byte)(floorStates[col] - 1);
					spriteX[11] = (short)(floorSignX + (floorStates[col] == 2?(spriteData[66] - spriteData[80]):0));
					spriteY[11] = (short)stateY;
					drawSprite(g, 11, false);
				}
			}
		}
		
		// shake while action type 1 runs
		if(!paused)
		{
			offsetX = 0;
			offsetY = 0;
			if(actionType == 1) {
				offsetX = randomRange(-3, 3);
				offsetY = randomRange(-3, 3);
			}
		}
		
		// carCenterX is the centre of the wall strip drawn below, which spans columns + 2 pieces of width
		// spriteData[31]. For example, left edge 40, spriteData[31] 20 and columns 4 give 40 + 20 +
		// 40 = 100.
		final int carCenterX = (viewWidth - panelWidth) / 2  + spriteData[31] + (spriteData[31] * columns / 2);
		
		frameIndexes[7] = 0;
		spriteX[7] = (short)(carCenterX - (spriteData[52] - (spriteData[171] / 2)));
		spriteY[7] = (short)(carTop - spriteData[53]);
		spriteX[7] += offsetX;
		spriteY[7] += offsetY;
		drawSprite(g, 7, false);
		
		if(actionType == 1)
		{
			// left side
			frameIndexes[22] = (byte)(actionTicks % 4);
			spriteX[22] = (short)((viewWidth - panelWidth) / 2);
			spriteY[22] = (short)(carTop - spriteData[158]);
			spriteX[22] += 0;
			spriteY[22] += offsetY;
			drawSprite(g, 22, false);
			
			// right side
			frameIndexes[22] = (byte)(actionTicks % 4);
			spriteX[22] = (short)(((viewWidth - panelWidth)  / 2) + panelWidth - spriteData[157]);
			spriteY[22] = (short)(carTop - spriteData[158]);
			spriteX[22] += 0;
			spriteY[22] += offsetY;
			drawSprite(g, 22, false);
		}
		
		// center cable
		frameIndexes[8] = 0;
		spriteX[8] = (short)(carCenterX - spriteData[59] / 2);
		spriteY[8] = (short)(carTop + spriteData[32]);
		spriteX[8] += offsetX;
		spriteY[8] += offsetY;
		drawSprite(g, 8, false);
		if(carHeld || actionType == 3)
		{
			// lights
			frameIndexes[6] = (byte)(actionTicks % 4);
			spriteX[6] = (short)(carCenterX -  spriteData[59] / 2);
			spriteY[6] = (short)(carTop + spriteData[32]);
			drawSprite(g, 6, false);
		}
		
		// Slot 12 is drawn four times: the outer pair uses spinFrame and the inner pair
		// animationPhase, placed at fixed multiples of spriteData[164] and spriteData[87] from carCenterX.
		frameIndexes[12] = (byte)spinFrame;
		spriteX[12] = (short)(carCenterX + spriteData[164]);
		spriteY[12] = (short)(carTop - ((spriteData[88] * 3) / 4));
		spriteX[12] += offsetX;
		spriteY[12] += offsetY;
		drawSprite(g, 12, false);

		frameIndexes[12] = (byte)animationPhase;
		spriteX[12] = (short)(carCenterX + ((spriteData[164] * 2) + spriteData[87]));
		spriteY[12] = (short)(carTop - ((spriteData[88] * 3) / 4));
		spriteX[12] += offsetX;
		spriteY[12] += offsetY;
		drawSprite(g, 12, false);

		frameIndexes[12] = (byte)animationPhase;
		spriteX[12] = (short)(carCenterX - ((spriteData[164] + spriteData[87])));
		spriteY[12] = (short)(carTop - ((spriteData[88] * 3) / 4));
		spriteX[12] += offsetX;
		spriteY[12] += offsetY;
		drawSprite(g, 12, false);

		frameIndexes[12] = (byte)spinFrame;
		spriteX[12] = (short)(carCenterX - ((spriteData[164] * 2) + (spriteData[87] * 2)));
		spriteY[12] = (short)(carTop - ((spriteData[88] * 3) / 4));
		spriteX[12] += offsetX;
		spriteY[12] += offsetY;
		drawSprite(g, 12, false);

		// Stripes repeat every spriteData[165] from above the top down to the car box, scrolled by
		// stripeScroll; the step must be positive or the loop never ends.
		for(int i = -spriteData[165]; i <= carTop + spriteData[165]; i += spriteData[165])
		{
			// stripes
			frameIndexes[23] = 0;
			spriteX[23] = (short)(carCenterX + (spriteData[164] + spriteData[87]));
			spriteY[23] = (short)(i + stripeScroll);
			spriteX[23] += offsetX;
			spriteY[23] += offsetY;
			drawSprite(g, 23, false);

			frameIndexes[23] = 0;
			spriteX[23] = (short)(carCenterX - ((spriteData[164] * 2) + spriteData[87]));
			spriteY[23] = (short)(i + stripeScroll);
			spriteX[23] += offsetX;
			spriteY[23] += offsetY;
			drawSprite(g, 23, false);
		}
		
		if(actionType == 2)
		{
			// (actionTicks % 8) / 2 gives frames 0 to 3, changing every two ticks; the second
			// sprite runs two ticks ahead, e.g. tick 5 gives frames 2 and 3.
			frameIndexes[13] = (byte)((actionTicks % 8) / 2);
			spriteX[13] = (short)(carCenterX + spriteData[164]);
			spriteY[13] = (short)(carTop - ((spriteData[88] * 3) / 4));
			drawSprite(g, 13, false);

			frameIndexes[13] = (byte)((actionTicks + 2) % 8 / 2);
			spriteX[13] = (short)(carCenterX - ((spriteData[164] * 2) + (spriteData[87] * 2)));
			spriteY[13] = (short)(carTop - ((spriteData[88] * 3) / 4));
			drawSprite(g, 13, false);
		}

		// left wall
		int wallX = (viewWidth - panelWidth) / 2;
		frameIndexes[4] = 0;
		spriteX[4] = (short)wallX;
		spriteY[4] = (short)carTop;
		spriteX[4] += offsetX;
		spriteY[4] += offsetY;
		drawSprite(g, 4, false);

		// lights
		if(carHeld)
		{
			// True on the first two of every four ticks, so the light blinks.
			if(actionTicks % 4 / 2 == 0)
			{
				frameIndexes[5] = 0;
				spriteX[5] = (short)wallX;
				spriteY[5] = (short)carTop;
				drawSprite(g, 5, false);
			}
		}
		
		// center walls
		wallX += spriteData[31];
		frameIndexes[4] = 1;
		spriteX[4] = (short)wallX;
		spriteY[4] = (short)carTop;
		spriteX[4] += offsetX;
		spriteY[4] += offsetY;
		drawSprite(g, 4, false);
		wallX += spriteData[31];
		for(int i = 0; i < columns - 2; i++)
		{
			frameIndexes[4] = 2;
			spriteX[4] = (short)wallX;
			spriteY[4] = (short)carTop;
			spriteX[4] += offsetX;
			spriteY[4] += offsetY;
			drawSprite(g, 4, false);
			wallX += spriteData[31];
		}
		
		// right wall
		frameIndexes[4] = 3;
		spriteX[4] = (short)wallX;
		spriteY[4] = (short)carTop;
		spriteX[4] += offsetX;
		spriteY[4] += offsetY;
		drawSprite(g, 4, false);
		wallX += spriteData[31];
		
		frameIndexes[4] = 4;
		spriteX[4] = (short)wallX;
		spriteY[4] = (short)carTop;
		spriteX[4] += offsetX;
		spriteY[4] += offsetY;
		drawSprite(g, 4, false);
		
		// lights
		if(carHeld)
		{
			if(actionTicks % 4 / 2 == 0)
			{
				frameIndexes[5] = 1;
				spriteX[5] = (short)(wallX + 1);
				spriteY[5] = (short)carTop;
				drawSprite(g, 5, false);
			}
		}

		// Doors
		final int doorsCenterX = (viewWidth - panelWidth) / 2  + spriteData[31] + (spriteData[31] * columns / 2);

		final int doorsY = carTop + (spriteData[137]) - 25;
	
		if(doorOpening != 0)
		{
			// out doors
			frameIndexes[14] = doorData[currentFloor][0];
			spriteX[14] = (short)(doorsCenterX - (spriteData[101] / 2));
			spriteY[14] = (short)doorsY;
			drawSprite(g, 14, false);
			
			// in doors
			frameIndexes[15] = doorData[currentFloor][1];
			spriteX[15] = (short)(doorsCenterX - (spriteData[101] / 2));
			spriteY[15] = (short)doorsY;
			drawSprite(g, 15, false);
			
			// light
			if(doorData[currentFloor][2] != -1)
			{
				frameIndexes[16] = doorData[currentFloor][2];
				spriteX[16] = (short)(doorsCenterX - (spriteData[101] / 2));
				spriteY[16] = (short)doorsY;
				drawSprite(g, 16, false);
			}
			
			// extra
			if(doorData[currentFloor][3] != 0)
			{
				// The extra slot number comes from the floor data, and 0 means no extra sprite.
				frameIndexes[doorData[currentFloor][3]] = doorData[currentFloor][4];
				spriteX[doorData[currentFloor][3]] = (short)(doorsCenterX - (spriteData[101] / 2));
				spriteY[doorData[currentFloor][3]] = (short)doorsY;
				if(doorData[currentFloor][3] != -1)
					drawSprite(g, doorData[currentFloor][3], false);
			}

			// Body and back layer move by +sway and the wheel layer by -sway. clipShiftX always
			// cancels it, so spriteX + clipShiftX stays at the base x + 4 in all three draws.
			if(carrying && carryFloor == currentFloor)
			{
				// back car
				frameIndexes[54] = 2;
				spriteX[54] = (short)(doorsCenterX - (spriteData[101] / 2) + swayOffsets[swayFrame]);
				spriteY[54] = (short)(doorsY + 6);
				clipShiftX = 4 - swayOffsets[swayFrame];
				clipExtraW = -(spriteData[381] - spriteData[101]);
				drawSprite(g, 54, true);
				
				// 2 wheel
				frameIndexes[54] = 1;
				spriteX[54] = (short)(doorsCenterX - (spriteData[101] / 2) - swayOffsets[swayFrame]);
				spriteY[54] = (short)(doorsY + 3);
				clipShiftX = 4 + swayOffsets[swayFrame];
				clipExtraW = -(spriteData[381] - spriteData[101]);
				drawSprite(g, 54, true);

				// car body
				frameIndexes[54] = 0;
				spriteX[54] = (short)(doorsCenterX - (spriteData[101] / 2) + swayOffsets[swayFrame]);
				spriteY[54] = (short)doorsY;
				clipShiftX = 4 - swayOffsets[swayFrame];
				clipExtraW = -(spriteData[381] - spriteData[101]);
				drawSprite(g, 54, true);

				// Reset before the unclipped wheel draws so they are not cut.
				clipShiftX = 0;
				clipExtraW = 0;

				// 1 wheel
				frameIndexes[52] = (byte)(swayFrame / 2);
				spriteX[52] = (short)(doorsCenterX - (spriteData[101] / 2));
				spriteY[52] = (short)doorsY;
				drawSprite(g, 52, false);

				// 3 wheel
				frameIndexes[53] = (byte)(3 - (swayFrame / 2));
				spriteX[53] = (short)(doorsCenterX - (spriteData[101] / 2));
				spriteY[53] = (short)doorsY;
				drawSprite(g, 53, false);
			}
		}
		
		// elevator post
		int postCenterX = (viewWidth - panelWidth) / 2 + spriteData[31] + (spriteData[31] * columns / 2);
		int postY = doorsY;
		
		frameIndexes[20] = 0;
		spriteX[20] = (short)(postCenterX - (spriteData[143] / 2));
		spriteY[20] = (short)postY;
		spriteX[20] += offsetX;
		spriteY[20] += offsetY;
		drawSprite(g, 20, false);
		
		// Doors
		frameIndexes[19] = 0;
		// The left panel moves left by doorOpening while clipShiftX moves by the same amount, so x
		// + clipShiftX stays fixed. Both panels lose doorOpening of width, e.g. doorOpening 5 opens
		// a gap 10 pixels wide.
		spriteX[19] = (short)(postCenterX - doorOpening - (spriteData[143] / 2));
		spriteY[19] = (short)postY;
		spriteX[19] += offsetX;
		spriteY[19] += offsetY;
		clipShiftX = doorOpening;
		clipExtraW = -doorOpening;
		drawSprite(g, 19, true);
		
		frameIndexes[19] = 1;
		spriteX[19] = (short)(postCenterX + doorOpening - ((spriteData[143] / 2) - spriteData[136]));
		spriteY[19] = (short)postY;
		spriteX[19] += offsetX;
		spriteY[19] += offsetY;
		clipShiftX = 0;
		clipExtraW = -doorOpening;
		drawSprite(g, 19, true);
		// clipShiftX is already 0 from the right panel, so only clipExtraW needs resetting.
		clipExtraW = 0;
		
		// floor number
		int dialX = postCenterX - (spriteData[171] / 2);
		int dialY = postY - spriteData[172];
		int number = currentFloor + 1;
		// The shown floor rounds up once choice passes the midpoint, e.g. currentFloor 2 with
		// spriteData[32] 60 and choice 30 shows 4.
		if(floorOffset >= spriteData[32] / 2)number ++;
		
		frameIndexes[24] = 0;
		spriteX[24] = (short)dialX;
		spriteY[24] = (short)dialY;
		spriteX[24] += offsetX;
		spriteY[24] += offsetY;
		drawSprite(g, 24, false);
		
		g.setColor(0);
		
		int needleIndex = 0;
		
		if(carPosition > 0)
		{
			// Picks a needleOffsets entry in proportion to number out of the floor count, e.g. 8
			// entries, number 3 and 6 floors give 24/6 - 1 = 3; it stays 0 while carPosition is 0.
			needleIndex = (needleOffsets.length * number) / levelParams[levelNumber][0] - 1;
			if(needleIndex < 0)needleIndex = 0;
		}
		
		
		// Drawn in black (set just above) from the chosen offset point to the horizontal centre of
		// the dial sprite, as a needle.
		g.drawLine(dialX + 1 + needleOffsets[needleIndex][0] + offsetX, dialY + 9 + needleOffsets[needleIndex][1] + offsetY,
		dialX + 1 + spriteData[171] / 2 - 1 + offsetX, dialY + 9 + offsetY);
		
		// main floor numbers
		int panelX = toScreenX(viewWidth);
		int panelY = toScreenY(0);
		
		frameIndexes[25] = 0;
		spriteX[25] = (short)panelX;
		spriteY[25] = (short)panelY;
		drawSprite(g, 25, false);
		
		// Panel floor display in two digits, using the same digit-frame mapping as the floor
		// numbers.
		frameIndexes[26] =(byte)(((((number) / 10) + 9) % 10) % 10);
		spriteX[26] = (short)(panelX + spriteData[185]);
		spriteY[26] = (short)(panelY + (spriteData[185] / 2));
		drawSprite(g, 26, false);
		
		frameIndexes[26] = (byte)(((((number) % 10) + 9) % 10) % 10);
		spriteX[26] = (short)(panelX + spriteData[185] + ((spriteData[185] / 3 ) * 2) + spriteData[185]);
		spriteY[26] = (short)(panelY + (spriteData[185] / 2));
		drawSprite(g, 26, false);
		
		// Draw particles
		for(int i = 0; i < debris.length; i ++)
			if(debris[i][0] > 0)
			{
				frameIndexes[debris[i][2]] = (byte)debris[i][3];
				spriteX[debris[i][2]] = debris[i][0];
				spriteY[debris[i][2]] = debris[i][1];
				spriteX[debris[i][2]] += offsetX;
				spriteY[debris[i][2]] += offsetY;
				if(debris[i][2] != -1)
					drawSprite(g, debris[i][2], false);
			}
			// effect sprite, with extra layers for kinds 7 to 9
			if(walkerAction != 0)
			{
				// The effect frame is walkerFirstFrame plus a step from animFrames, or from
				// animFrameTable for kind 7.
				byte frameStep= animFrames[animStep];
  if(walkerScriptStep==7)frameStep= animFrameTable[animStep];
				// For kinds 7 to 9 in state 10, layer 48 goes under the drawSprites output and
				// layer 49 over it.
				if((walkerScriptStep == 7 || walkerScriptStep == 8 || walkerScriptStep == 9) && walkerAction == 10)
				{
					frameIndexes[48] = 0;
					spriteX[48] = (short)(walkerX);
					spriteY[48] = (short)(walkerY);
					drawSprite(g, 48, false);
				}
				
				drawSprites(g, -2, walkerX, walkerY, postY,
						walkerFirstSprite, walkerFirstFrame + frameStep, walkerSecondSprite,
						walkerSecondFrame, walkerThirdSprite, walkerThirdFrame, walkerFourthSprite, walkerFourthFrame, walkerScriptStep, 0, -1,0);

				if((walkerScriptStep == 7 || walkerScriptStep == 8 || walkerScriptStep == 9) && walkerAction == 10)
				{
					frameIndexes[49] = (byte)walkerOverlayFrame;
					spriteX[49] = (short)(walkerX);
					spriteY[49] = (short)(walkerY);
					drawSprite(g, 49, false);
				}
				if(walkerScriptStep == 7)
				{
					// walkerTimer % 4 / 2 toggles between frames 0 and 1 every two steps.
					frameIndexes[50] = (byte)(walkerTimer % 4 / 2);
					spriteX[50] = (short)(walkerX);
					spriteY[50] = (short)(walkerY);
					drawSprite(g, 50, false);
				}
			}
			
			
			// draw npc's
			for(int i = 0; i < entities.length; i++)
			{
				// Only entity kinds 2, 3 and 4 are drawn here.
				if(entities[i][0] != 3 && entities[i][0] != 2 && entities[i][0] != 4)continue;
				partShiftX = 0;
				partShiftY = 0;
				drawSprites(g, i, entities[i][3], entities[i][4], postY, entities[i][6],
								entities[i][7] + animFrames[entities[i][5]], entities[i][8], entities[i][9], entities[i][12], entities[i][13],
								entities[i][10], entities[i][11], entities[i][0], entities[i][22], entities[i][14], entities[i][15]);
			}
			
			// bubble text
			if(actionTicks == 0 || (actionTicks > 0 && actionType == 3))
			for(int i = activeSlots.length - 1; i >= 0; i--)
			{
				if(activeSlots[i] == -1 || entities[activeSlots[i]][0] != 3 || entities[activeSlots[i]][14] == -1)continue;
				short bubbleX = entities[activeSlots[i]][3],
				bubbleY =  entities[activeSlots[i]][4];

				frameIndexes[41] = (byte)entities[activeSlots[i]][14];
				spriteX[41] = bubbleX;
				spriteY[41] = bubbleY;
				spriteX[41] += offsetX;
				spriteY[41] += offsetY;
				drawSprite(g, 41, false);
				
				// Bubble frame 8 shows entities[][2] + 1 in two digits, e.g. 14 shows 15 as frames
				// 0 and 4.
				if(entities[activeSlots[i]][14] == 8)
				{
					// draw money text
					frameIndexes[42] =(byte)(((((entities[activeSlots[i]][2] + 1) / 10) + 9) % 10) % 10);
					spriteX[42] = (short)bubbleX;
					spriteY[42] = (short)bubbleY;
					spriteX[42] += offsetX;
					spriteY[42] += offsetY;
					drawSprite(g, 42, false);
					
					frameIndexes[42] =(byte)(((((entities[activeSlots[i]][2] + 1) % 10) + 9) % 10) % 10);
					spriteX[42] = (short)(bubbleX + spriteData[297] + 2);
					spriteY[42] = (short)bubbleY;
					spriteX[42] += offsetX;
					spriteY[42] += offsetY;
					drawSprite(g, 42, false);
				}
			}

		// game counter
		final int counterX = (viewWidth - panelWidth)  / 2 + 4,
		counterY = (screenHeight - spriteData[32]) / 2 + (spriteData[32]) - spriteData[221] - 6;
		
		int keyframe = 0;
		switch(phase)
		{
			case 0:
			case 6:
				keyframe = 1;
				break;
			case 2:
			case 4:
				keyframe = 2;
				break;
		}

		// During action 3 the counter frame cycles 0, 1, 2, changing every two ticks; otherwise it
		// uses the phase keyframe.
		if(actionType == 3)
			frameIndexes[31] = (byte)((actionTicks % 6) / 2);
		else frameIndexes[31] = (byte)keyframe;
		spriteX[31] = (short)counterX;
		spriteY[31] = (short)counterY;
		spriteX[31] += offsetX;
		spriteY[31] += offsetY;
		drawSprite(g, 31, false);

		frameIndexes[32] = 0;
		spriteX[32] = (short)counterX;
		spriteY[32] = (short)counterY;
		spriteX[32] += offsetX;
		spriteY[32] += offsetY;

		if(offerCooldown > 0 && offerChoice == 7)
		{
			spriteX[32] += dirOffsets[animFrame][0];
			spriteY[32] += dirOffsets[animFrame][1];
		}
		drawSprite(g, 32, false);

		// Icon priority: action 3, any other running action, alert, intro blink (frames 1 and 5
		// every two ticks), more than 2000 fuel, then mood.
		if(actionType == 3)
			frameIndexes[75] = 6;
		else
		if(actionTicks > 0)
			frameIndexes[75] = 4;
		else
		if(offerCooldown > 0 && offerChoice == 7)
			frameIndexes[75] = 6;
		else
		if(offerCooldown > 0)
			frameIndexes[75] = (byte)((offerCooldown % 4) / 2 == 0?1:5);
		else
		if(idleFrames > 2000)
			frameIndexes[75] = 3;
		else
		{
			// init counter icon
			int sum = 0;
			int riders = 0;
			for(int i = 0; i < activeSlots.length; i ++)
			{
				if(activeSlots[i] != -1)
				{
					sum += entities[activeSlots[i]][19];
					riders++;
				}
			}
			int mood = 1;
			if(riders > 0)
			{
				if(sum / riders >= 80)
					mood = 0;
			}
			frameIndexes[75] = (byte)mood;
		}
		spriteX[75] = (short)(counterX + 8 + 5);
		spriteY[75] = (short)(counterY + 28);
		spriteX[75] += offsetX;
		spriteY[75] += offsetY;

		if(offerCooldown > 0 && offerChoice == 7)
		{
			spriteX[75] += dirOffsets[animFrame][0];
			spriteY[75] += dirOffsets[animFrame][1];
		}
		drawSprite(g, 75, false);

		if(actionType == 3)
		{
			// lightning
			frameIndexes[6] = (byte)((actionTicks + 2) % 4);
			spriteX[6] = (short)(counterX - 29);
			spriteY[6] = (short)(counterY - 3);
			drawSprite(g, 6, false);
		}

	   // The plus-money sprite is drawn animTick pixels above the counter, so it sinks as animTick
	   // falls; frame and x offset share ((17 - animTick) / 3) % 6, e.g. animTick 8 gives frame 3
	   // and offset -2.
	   if(animTick > 0)
	   {
			// plus money
			frameIndexes[51] = (byte)(((17 - animTick) / 3) % 6);
			spriteX[51] = (short)(counterX + bounceOffsets[(((17 - animTick) / 3) % 6)]);
			spriteY[51] = (short)(counterY - animTick);
			drawSprite(g, 51, false);
	   }

		// Counters
		for(int i = 0; i < floorFlags.length; i++)
		{
			if(floorFlags[i] != 1)continue;
			
			// marker height for this floor
			int markerRise = 0;
			
			// Roughly 164 * i / (floors - 1), so the top floor sits 164 pixels up. For example,
			// spriteData[32] 60, 6 floors and i 2 give 30000 / 120 = 250, then 16400 / 250 = 65.
			if(i > 0)markerRise = 16400 / (spriteData[32] * (levelParams[levelNumber][0] - 1) * 100 / (spriteData[32] * i));
			
			final int markerX =  screenWidth - spriteData[241] - 2,
			markerY = screenHeight - spriteData[235] - 21 - markerRise - 1;
			
			// type 1 entity on this floor below 50
			int impatient = 0;
			for(int riders = 0; riders < entities.length; riders ++)
			{
				if(entities[riders][1] == i && entities[riders][0] == 1 && entities[riders][19] < 50)
				{
					impatient = 1;
				}
			}
			
			// draw frame
			frameIndexes[34] = (byte)impatient;
			spriteX[34] = (short)markerX;
			spriteY[34] = (short)markerY;
			drawSprite(g, 34, false);
			
			// draw number
			frameIndexes[35] = (byte)(((((i + 1) / 10) + 9) % 10) % 10);
			spriteX[35] = (short)(markerX + 2);
			spriteY[35] = (short)(markerY + 2);
			drawSprite(g, 35, false);
			
			frameIndexes[35] = (byte)(((((i + 1) % 10) + 9) % 10) % 10);
			spriteX[35] = (short)(markerX + 4 + spriteData[248]);
			spriteY[35] = (short)(markerY + 2);
			drawSprite(g, 35, false);
		}
		
		int barRise = 0;
		// Same scale as the floor markers, so carPosition equal to i * spriteData[32] puts the bar
		// level with marker i (the marker sits one pixel higher).
		if(carPosition > 0)barRise = 16400 / (spriteData[32] * (levelParams[levelNumber][0] - 1) * 100 / carPosition);
		
		final int barX =  screenWidth - spriteData[234] - 2,
		barY = screenHeight - spriteData[235] - 21 - barRise;
		
		// draw bar
		frameIndexes[33] = 0;
		spriteX[33] = (short)barX;
		spriteY[33] = (short)barY;
		drawSprite(g, 33, false);
		
		// dialogHeight is half the space above the car's middle, minus the vertical borders, rounded down
		// to whole lines. For example, 320 high, spriteData[32] 60, spriteData[389] 5 and font 14
		// give 135 / 14 = 9 lines, so 126.
		if(dialogShown && !paused)
	   {
		   // draw dialog
		   final int dialogWidth = screenWidth  - (spriteData[388] * 2) - 2,
			dialogHeight = (((screenHeight - (spriteData[32] / 2)) / 2) - (spriteData[389] * 2)) / font.getHeight() * font.getHeight();
		   
		   final int dialogX = 1 + spriteData[388],
		   dialogY = screenHeight / 2 + (spriteData[32] / 2) - 4 - 49 - (spriteData[389] * 3) - dialogHeight;
		   
		   // bg
		   g.setColor(0xFFFFFF);
		   // Two overlapping rectangles, one inset vertically and one horizontally, leave the
		   // corners open for the slot 55 corner frames.
		   g.fillRect(dialogX - spriteData[388], dialogY, dialogWidth + (spriteData[388] * 2), dialogHeight);
		   g.fillRect(dialogX, dialogY - spriteData[389], dialogWidth, dialogHeight + (spriteData[389] * 2));
		   
		   // border
		   g.setColor(0);
		   g.drawLine(dialogX, dialogY - spriteData[389], dialogX + dialogWidth, dialogY - spriteData[389]);
		   g.drawLine(dialogX, dialogY + dialogHeight + spriteData[389] - 1, dialogX + dialogWidth, dialogY + dialogHeight + spriteData[389] - 1);
		   g.drawLine(dialogX - spriteData[388], dialogY, dialogX - spriteData[388], dialogY + dialogHeight);
		   g.drawLine(dialogX + dialogWidth + spriteData[388] - 1, dialogY, dialogX + dialogWidth + spriteData[388] - 1, dialogY + dialogHeight);
		   
		   // corner
		   frameIndexes[55] = 0;
		   spriteX[55] = (short)(dialogX - spriteData[388]);
		   spriteY[55] = (short)(dialogY - spriteData[389]);
		   drawSprite(g, 55, false);
		   
		   frameIndexes[55] = 1;
		   spriteX[55] = (short)(dialogX + dialogWidth);
		   spriteY[55] = (short)(dialogY - spriteData[389]);
		   drawSprite(g, 55, false);
		   
		   frameIndexes[55] = 3;
		   spriteX[55] = (short)(dialogX - spriteData[388]);
		   spriteY[55] = (short)(dialogY + dialogHeight);
		   drawSprite(g, 55, false);
		   
		   frameIndexes[55] = 2;
		   spriteX[55] = (short)(dialogX + dialogWidth);
		   spriteY[55] = (short)(dialogY + dialogHeight);
		   drawSprite(g, 55, false);
		   
		   // The tail marker sits under the counter: centred mode uses half of spriteData[220] and
		   // the other mode all of it.
		   if(finalPassenger)
		   {
			   // marker below the box
				frameIndexes[55] = 4;
				spriteX[55] = (short)((viewWidth - panelWidth) / 2 + 4 + (spriteData[220] / 2) + (spriteData[584] / 2) - (spriteData[388] / 2));
				spriteY[55] = (short)(dialogY + dialogHeight + spriteData[389] - 1);
				drawSprite(g, 55, false);

				frameIndexes[55] = 5;
				spriteX[55] = (short)((viewWidth - panelWidth) / 2 + 4 + (spriteData[220] / 2) + (spriteData[584] / 2) - (spriteData[388] / 2));
				spriteY[55] = (short)(dialogY + dialogHeight + (spriteData[389] * 2) - 1);
				drawSprite(g, 55, false);
		   }
			else
			{
				// marker below the box
				frameIndexes[55] = 4;
				spriteX[55] = (short)((viewWidth - panelWidth) / 2 + 4 + spriteData[220] + (spriteData[584] / 2) - (spriteData[388] / 2));
				spriteY[55] = (short)(dialogY + dialogHeight + spriteData[389] - 1);
				drawSprite(g, 55, false);

				frameIndexes[55] = 5;
				spriteX[55] = (short)((viewWidth - panelWidth) / 2 + 4 + spriteData[220] + (spriteData[584] / 2) - (spriteData[388] / 2));
				spriteY[55] = (short)(dialogY + dialogHeight + (spriteData[389] * 2) - 1);
				drawSprite(g, 55, false);
			}
		   
		   // The up arrow shows when scrolled past the first line; the down arrow shows while
		   // lines remain beyond the visible count, which is computed as in dialogHeight.
		   if(dialogTop > 0)
		   {
			   // up arrow
				frameIndexes[55] = 6;
				spriteX[55] = (short)(dialogX + dialogWidth);
				spriteY[55] = (short)(dialogY - spriteData[389]);
				drawSprite(g, 55, false);
		   }
		   if(dialogTop < dialogLines[messageIndex].length - (((screenHeight - (spriteData[32] / 2)) / 2) - (spriteData[389] * 2)) / font.getHeight())
		   {
				// down arrow
				frameIndexes[55] = 7;
				spriteX[55] = (short)(dialogX + dialogWidth);
				spriteY[55] = (short)(dialogY + dialogHeight);
				drawSprite(g, 55, false);
			}
		   
		   // text
		   for(int i = 0; i < dialogHeight / font.getHeight(); i++)
		   if(dialogLines[messageIndex].length > i)g.drawString(dialogLines[messageIndex][i + dialogTop], dialogX, dialogY + font.getHeight() * i, Graphics.LEFT | Graphics.TOP);
	   }
	 
		// draw money get counter
		int moneyX = toScreenX(screenWidth / 2 - spriteData[276] / 2),
		moneyY = toScreenY(screenHeight - spriteData[277]);
		
		frameIndexes[39] = 0;
		spriteX[39] = (short)moneyX;
		spriteY[39] = (short)moneyY;
		drawSprite(g, 39, false);
		
		// moneyX moves to the units digit; further digits go leftward in steps of spriteData[283] + 1,
		// and only as many are drawn as the value needs, up to five. For example, 37 draws frame
		// 6, then frame 2 one step left.
		moneyX += spriteData[276] - spriteData[283] - ((spriteData[283] * 2) + 4);
		moneyY += (spriteData[277] - spriteData[284]) / 2;
		
		final int money = (tally[0] * 5) + (tally[1] * 1);
		
		frameIndexes[40] =(byte)(((((money) % 10) + 9) % 10) % 10);
		spriteX[40] = (short)moneyX;
		spriteY[40] = (short)moneyY;
		drawSprite(g, 40, false);
		
		if(money >= 10)
		{
			frameIndexes[40] =(byte)(((((money / 10) % 10) + 9) % 10) % 10);
			spriteX[40] = (short)(moneyX - (spriteData[283] + 1));
			spriteY[40] = (short)moneyY;
			drawSprite(g, 40, false);
		}
			
		if(money >= 100)
		{
			frameIndexes[40] =(byte)(((((money / 100) % 10) + 9) % 10) % 10);
			spriteX[40] = (short)(moneyX - ((spriteData[283] + 1) * 2));
			spriteY[40] = (short)moneyY;
			drawSprite(g, 40, false);
		}
			
		if(money >= 1000)
		{
			frameIndexes[40] =(byte)(((((money / 1000) % 10) + 9) % 10) % 10);
			spriteX[40] = (short)(moneyX - ((spriteData[283] + 1) * 3));
			spriteY[40] = (short)moneyY;
			drawSprite(g, 40, false);
		}

		if(money >= 10000)
		{
			frameIndexes[40] =(byte)(((((money / 10000) % 10) + 9) % 10) % 10);
			spriteX[40] = (short)(moneyX - ((spriteData[283] + 1) * 4));
			spriteY[40] = (short)moneyY;
			drawSprite(g, 40, false);
		}
	}

    /*
     * Renders a MIDlet's sprite screens by writing a frame and position for a sprite id into three
     * parallel arrays and then calling drawSprite for that id, so one id such as 43 or 81 is reused
     * for many draws in a single pass with fresh values before each call. drawSprites builds a
     * four-part figure and its jump effect, drawStatus places the bottom corner icons for the current
     * screen state, and drawBoard lays out a tiled panel with a five-row tally that appears step by
     * step as countdown falls. drawBoard uses drawNumber and drawSignedNumber to draw the tally
     * figures. Sizes and per-sprite metrics are read from spriteData, and screen placement goes through
     * toScreenX and toScreenY. Shared fields such as offsetX, offsetY, the shake ranges and the two
     * clip fields must hold their values before these methods run.
     */
    /**
     * Draws the four sprite ids in a fixed order at (x, y), each with its own frame. The first
     * part gets only offsetX/offsetY. The others also get the shake range plus either a 2-pixel y
     * drop during jump phases 1..24 or the dirOffsets nudge when action is 7, never both. Any part
     * whose y is above clipY + spriteData[144] is cropped against a vertical boundary. Jump phases
     * 1..24 also draw effect sprite 44.
     */
    public void drawSprites(Graphics g, int slot,
                            int x, int y, int clipY, int firstSprite,
                            int firstFrame, int secondSprite, int secondFrame, int thirdSprite,
                            int thirdFrame, int fourthSprite, int fourthFrame, int facing,
                            int jumpPhase, int action, int animTick) {

        frameIndexes[firstSprite] = (byte) firstFrame;
        spriteX[firstSprite] = (short) x;
        spriteY[firstSprite] = (short) y;
        spriteX[firstSprite] += offsetX;
        spriteY[firstSprite] += offsetY;
        // Above the clip line the sprite is cropped horizontally before drawing
        if (y < clipY + spriteData[144]) {
            if (facing == 2) {
                // The boundary minus (x plus the sprite's entry 5 in spriteData, seven entries per
                // sprite) is clamped to 0..entry 3. Example: a boundary of 50, x 30, entry 5 = 10
                // and entry 3 = 16 give 10, so both the shift and the width reduction are 10.
                clipShiftX = (viewWidth - panelWidth) / 2 + spriteData[31] + spriteData[31] * columns / 2 - spriteData[143] / 2 + 3 - (x + spriteData[firstSprite * 7 + 5]);
                if (clipShiftX < 0) {
                    clipShiftX = 0;
                } else if (clipShiftX > spriteData[firstSprite * 7 + 3]) {
                    clipShiftX = spriteData[firstSprite * 7 + 3];
                }
                clipExtraW = -clipShiftX;
            } else {
                // The other facing moves the boundary by twice spriteData[136] and then keeps the
                // shift at 0, shrinking the width by the part beyond the clamped overlap. With the
                // same numbers, clipExtraW is -(16 - 10) = -6, leaving a net span of 10.
                clipShiftX = (viewWidth - panelWidth) / 2 + spriteData[31] + spriteData[31] * columns / 2 - spriteData[143] / 2 + 3 + spriteData[136] * 2 - (x + spriteData[firstSprite * 7 + 5]);
                if (clipShiftX < 0) {
                    clipShiftX = 0;
                } else if (clipShiftX > spriteData[firstSprite * 7 + 3]) {
                    clipShiftX = spriteData[firstSprite * 7 + 3];
                }
                clipExtraW = -(spriteData[firstSprite * 7 + 3] - clipShiftX);
                clipShiftX = 0;
            }
            if (firstSprite != -1) {
                drawSprite(g, firstSprite, true);
            }
            // Zeroing here keeps this crop from reaching the next part, which may not be clipped
            // at all.
            clipShiftX = 0;
            clipExtraW = 0;
        } else if (firstSprite != -1) {
            drawSprite(g, firstSprite, false);
        }

        frameIndexes[secondSprite] = (byte) secondFrame;
        spriteX[secondSprite] = (short) x;
        spriteY[secondSprite] = (short) y;
        spriteX[secondSprite] += offsetX;
        spriteY[secondSprite] += offsetY;
        spriteX[secondSprite] += partShiftX;
        spriteY[secondSprite] += partShiftY;
        // Jump phases 1..24 take priority over the action-7 nudge, so a jumping figure ignores
        // dirIndex.
        if (jumpPhase > 0 && jumpPhase <= 24) {
            spriteX[secondSprite] += 0;
            spriteY[secondSprite] += 2;
        } else if (action == 7) {
            spriteX[secondSprite] += dirOffsets[dirIndex][0];
            spriteY[secondSprite] += dirOffsets[dirIndex][1];
        }
        // Same crop as the first part, but measured with the second sprite's own entries 3 and 5.
        if (y < clipY + spriteData[144]) {
            if (facing == 2) {
                clipShiftX = (viewWidth - panelWidth) / 2 + spriteData[31] + spriteData[31] * columns / 2 - spriteData[143] / 2 + 3 - (x + spriteData[secondSprite * 7 + 5]);
                if (clipShiftX < 0) {
                    clipShiftX = 0;
                } else if (clipShiftX > spriteData[secondSprite * 7 + 3]) {
                    clipShiftX = spriteData[secondSprite * 7 + 3];
                }
                clipExtraW = -clipShiftX;
            } else {
                clipShiftX = (viewWidth - panelWidth) / 2 + spriteData[31] + spriteData[31] * columns / 2 - spriteData[143] / 2 + 3 + spriteData[136] * 2 - (x + spriteData[secondSprite * 7 + 5]);
                if (clipShiftX < 0) {
                    clipShiftX = 0;
                } else if (clipShiftX > spriteData[secondSprite * 7 + 3]) {
                    clipShiftX = spriteData[secondSprite * 7 + 3];
                }
                clipExtraW = -(spriteData[secondSprite * 7 + 3] - clipShiftX);
                clipShiftX = 0;
            }
            if (secondSprite != -1) {
                drawSprite(g, secondSprite, true);
            }
            clipShiftX = 0;
            clipExtraW = 0;
        } else if (secondSprite != -1) {
            drawSprite(g, secondSprite, false);
        }

        // The first matching rule picks the frame: phase above 24 gives 4, phases 1..24 give 7,
        // actionType 3 keeps thirdFrame, positive actionTicks gives 4, and facing 3 gives 6 for
        // action 7 or alternates for any other action. Everything else keeps thirdFrame.
        if (jumpPhase > 24) {
            frameIndexes[thirdSprite] = 4;
        } else if (jumpPhase > 0) {
            frameIndexes[thirdSprite] = 7;
        } else if (actionType == 3) {
            frameIndexes[thirdSprite] = (byte) thirdFrame;
        } else if (actionTicks > 0) {
            frameIndexes[thirdSprite] = 4;
        } else if (action == 7 && facing == 3) {
            frameIndexes[thirdSprite] = 6;
        } else if (action != -1 && facing == 3) {
            int frame = 5;
            // animTick % 4 / 2 is 0 for ticks 0 and 1 and 1 for ticks 2 and 3, so the frame shows
            // 1, 1, 5, 5 and then repeats.
            if (animTick % 4 / 2 == 0) {
                frame = 1;
            }
            frameIndexes[thirdSprite] = (byte) frame;
        } else {
            frameIndexes[thirdSprite] = (byte) thirdFrame;
        }
        spriteX[thirdSprite] = (short) x;
        spriteY[thirdSprite] = (short) y;
        spriteX[thirdSprite] += offsetX;
        spriteY[thirdSprite] += offsetY;
        spriteX[thirdSprite] += partShiftX;
        spriteY[thirdSprite] += partShiftY;
        if (jumpPhase > 0 && jumpPhase <= 24) {
            spriteX[thirdSprite] += 0;
            spriteY[thirdSprite] += 2;
        } else if (action == 7) {
            spriteX[thirdSprite] += dirOffsets[dirIndex][0];
            spriteY[thirdSprite] += dirOffsets[dirIndex][1];
        }
        // Same crop as the first part, using the third sprite's own entries.
        if (y < clipY + spriteData[144]) {
            if (facing == 2) {
                clipShiftX = (viewWidth - panelWidth) / 2 + spriteData[31] + spriteData[31] * columns / 2 - spriteData[143] / 2 + 3 - (x + spriteData[thirdSprite * 7 + 5]);
                if (clipShiftX < 0) {
                    clipShiftX = 0;
                } else if (clipShiftX > spriteData[thirdSprite * 7 + 3]) {
                    clipShiftX = spriteData[thirdSprite * 7 + 3];
                }
                clipExtraW = -clipShiftX;
            } else {
                clipShiftX = (viewWidth - panelWidth) / 2 + spriteData[31] + spriteData[31] * columns / 2 - spriteData[143] / 2 + 3 + spriteData[136] * 2 - (x + spriteData[thirdSprite * 7 + 5]);
                if (clipShiftX < 0) {
                    clipShiftX = 0;
                } else if (clipShiftX > spriteData[thirdSprite * 7 + 3]) {
                    clipShiftX = spriteData[thirdSprite * 7 + 3];
                }
                clipExtraW = -(spriteData[thirdSprite * 7 + 3] - clipShiftX);
                clipShiftX = 0;
            }
            if (thirdSprite != -1) {
                drawSprite(g, thirdSprite, true);
            }
            clipShiftX = 0;
            clipExtraW = 0;
        } else if (thirdSprite != -1) {
            drawSprite(g, thirdSprite, false);
        }

        frameIndexes[fourthSprite] = (byte) fourthFrame;
        spriteX[fourthSprite] = (short) x;
        spriteY[fourthSprite] = (short) y;
        spriteX[fourthSprite] += offsetX;
        spriteY[fourthSprite] += offsetY;
        // When the first part is sprite 74, the fourth part moves by (-1, +1) before the shake and
        // the jump/direction offsets are added.
        if (firstSprite == 74) {
            spriteX[fourthSprite]--;
            spriteY[fourthSprite]++;
        }
        spriteX[fourthSprite] += partShiftX;
        spriteY[fourthSprite] += partShiftY;
        if (jumpPhase > 0 && jumpPhase <= 24) {
            spriteX[fourthSprite] += 0;
            spriteY[fourthSprite] += 2;
        } else if (action == 7) {
            spriteX[fourthSprite] += dirOffsets[dirIndex][0];
            spriteY[fourthSprite] += dirOffsets[dirIndex][1];
        }
        // Same crop as the first part, using the fourth sprite's own entries.
        if (y < clipY + spriteData[144]) {
            if (facing == 2) {
                clipShiftX = (viewWidth - panelWidth) / 2 + spriteData[31] + spriteData[31] * columns / 2 - spriteData[143] / 2 + 3 - (x + spriteData[fourthSprite * 7 + 5]);
                if (clipShiftX < 0) {
                    clipShiftX = 0;
                } else if (clipShiftX > spriteData[fourthSprite * 7 + 3]) {
                    clipShiftX = spriteData[fourthSprite * 7 + 3];
                }
                clipExtraW = -clipShiftX;
            } else {
                clipShiftX = (viewWidth - panelWidth) / 2 + spriteData[31] + spriteData[31] * columns / 2 - spriteData[143] / 2 + 3 + spriteData[136] * 2 - (x + spriteData[fourthSprite * 7 + 5]);
                if (clipShiftX < 0) {
                    clipShiftX = 0;
                } else if (clipShiftX > spriteData[fourthSprite * 7 + 3]) {
                    clipShiftX = spriteData[fourthSprite * 7 + 3];
                }
                clipExtraW = -(spriteData[fourthSprite * 7 + 3] - clipShiftX);
                clipShiftX = 0;
            }
            if (fourthSprite != -1) {
                drawSprite(g, fourthSprite, true);
            }
            clipShiftX = 0;
            clipExtraW = 0;
        } else if (fourthSprite != -1) {
            drawSprite(g, fourthSprite, false);
        }

        // The effect sprite uses raw x and y, without offsetX/offsetY, the shake range or the
        // dirOffsets nudge.
        if (jumpPhase > 0 && jumpPhase <= 24) {
            if (jumpPhase > 10) {
                // jumpPhase / 5 gives frame 2 for phases 11..14, 3 for 15..19 and 4 for 20..24; y
                // gets 14, 7 or 0 added for those frames.
                frameIndexes[44] = (byte) (jumpPhase / 5);
                spriteX[44] = (short) x;
                spriteY[44] = (short) y;
                if (jumpPhase / 5 == 3) {
                    spriteX[44] += 0;
                    spriteY[44] += 7;
                } else if (jumpPhase / 5 == 2) {
                    spriteX[44] += 0;
                    spriteY[44] += 14;
                }
                drawSprite(g, 44, false);
            } else if (jumpPhase > 5) {
                frameIndexes[44] = 1;
                spriteX[44] = (short) x;
                spriteY[44] = (short) (y + 19);
                drawSprite(g, 44, false);
            } else {
                frameIndexes[44] = 0;
                spriteX[44] = (short) x;
                spriteY[44] = (short) (y + 19);
                drawSprite(g, 44, false);

                // Leave the last frame behind as debris in every slot owned by this entity
                for (int j = 0; j < activeSlots.length; j++) {
                    if (activeSlots[j] == slot) {
                        // The stored row matches this final draw of sprite 44: the same x, y + 19
                        // and frame 0.
                        debris[j][0] = (short) x;
                        debris[j][1] = (short) (y + 19);
                        debris[j][2] = 44;
                        debris[j][3] = 0;
                    }
                }
            }
        }
    }
    /**
     * Places sprite 43 at the bottom-left (x from toScreenX(1)) and the bottom-right (right edge
     * minus spriteData[304] minus 1), both spriteData[305] + 1 up from the bottom. The first
     * matching state picks the frames: dialogShown gives 1 and 3, phase 3 gives 4 and 3,
     * offerListOpen 1 gives 1 and 2 plus the picker, and otherwise frame 0 is drawn only if
     * offerCooldown is 0, followed by 3.
     */
    public void drawStatus(Graphics g) {
        if (dialogShown) {
            frameIndexes[43] = 1;
            spriteX[43] = (short) toScreenX(1);
            spriteY[43] = (short) (toScreenY(screenHeight) - spriteData[305] - 1);
            drawSprite(g, 43, false);
            frameIndexes[43] = 3;
            spriteX[43] = (short) (toScreenX(screenWidth) - spriteData[304] - 1);
            spriteY[43] = (short) (toScreenY(screenHeight) - spriteData[305] - 1);
            drawSprite(g, 43, false);
        } else if (phase == 3) {
            frameIndexes[43] = 4;
            spriteX[43] = (short) toScreenX(1);
            spriteY[43] = (short) (toScreenY(screenHeight) - spriteData[305] - 1);
            drawSprite(g, 43, false);
            frameIndexes[43] = 3;
            spriteX[43] = (short) (toScreenX(screenWidth) - spriteData[304] - 1);
            spriteY[43] = (short) (toScreenY(screenHeight) - spriteData[305] - 1);
            drawSprite(g, 43, false);
        } else if (offerListOpen == 1) {
            // The picker sits 4 pixels inside the horizontally centred panel. Vertically it sits
            // spriteData[221] + 6 above the bottom of a spriteData[32]-tall band centred on the
            // screen. The sprite then adds 15, 30 and offsetX/offsetY, and it is not passed
            // through toScreenX or toScreenY.
            int pickerX = (viewWidth - panelWidth) / 2 + 4;
            int pickerY = (screenHeight - spriteData[32]) / 2 + spriteData[32] - spriteData[221] - 6;
            if (riderCount > 0) {
                frameIndexes[41] = (byte) offerChoice;
            } else {
                frameIndexes[41] = (byte) serviceChoice;
            }
            spriteX[41] = (short) (pickerX + 15);
            spriteY[41] = (short) (pickerY + 30);
            spriteX[41] += offsetX;
            spriteY[41] += offsetY;
            drawSprite(g, 41, false);
            frameIndexes[43] = 1;
            spriteX[43] = (short) toScreenX(1);
            spriteY[43] = (short) (toScreenY(screenHeight) - spriteData[305] - 1);
            drawSprite(g, 43, false);
            frameIndexes[43] = 2;
            spriteX[43] = (short) (toScreenX(screenWidth) - spriteData[304] - 1);
            spriteY[43] = (short) (toScreenY(screenHeight) - spriteData[305] - 1);
            drawSprite(g, 43, false);
        } else {
            if (offerCooldown == 0) {
                frameIndexes[43] = 0;
                spriteX[43] = (short) toScreenX(1);
                spriteY[43] = (short) (toScreenY(screenHeight) - spriteData[305] - 1);
                drawSprite(g, 43, false);
            }
            frameIndexes[43] = 3;
            spriteX[43] = (short) (toScreenX(screenWidth) - spriteData[304] - 1);
            spriteY[43] = (short) (toScreenY(screenHeight) - spriteData[305] - 1);
            drawSprite(g, 43, false);
        }
    }
    /**
     * Tiles the screen with spriteData[24] by spriteData[25] cells, draws sprite 79 and the five
     * tally rows, then reveals the figures against countdown and finishes with the same corner
     * icons as the confirm state.
     */
    public void drawBoard(Graphics g) {
        // This local shadows the columns field. The leftover width is split evenly on both sides.
        // Example: a width of 170 with 16-pixel tiles gives 10 columns and an offset of (170 -
        // 160) / 2 = 5.
        int columns = screenWidth / spriteData[24];
        int horizontalOffset = (screenWidth - columns * spriteData[24]) / 2;

        // The height excludes a bottom strip of spriteData[305] + 2, the band where the corner
        // icons are drawn, before whole rows are counted.
        int rows = (screenHeight - spriteData[305] - 2) / spriteData[25];
        int verticalOffset = (screenHeight - spriteData[305] - 2 - rows * spriteData[25]) / 2;

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                // The frames form a 3x3 border set: 0, 1 and 2 along the top row, 3 and 5 down the
                // sides, 6, 7 and 8 along the bottom row, and 4 for interior cells. With a single
                // row or column the earlier branches win.
                int frameIndex = 4;

                if ((i == 0) && (j == 0)) {
                    frameIndex = 0;
                } else if ((i == 0) && (j > 0) && (j < columns - 1)) {
                    frameIndex = 1;
                } else if ((i == 0) && (j == columns - 1)) {
                    frameIndex = 2;
                } else if ((j == 0) && (i > 0) && (i < rows - 1)) {
                    frameIndex = 3;
                } else if ((j == columns - 1) && (i > 0) && (i < rows - 1)) {
                    frameIndex = 5;
                } else if ((j == 0) && (i == rows - 1)) {
                    frameIndex = 6;
                } else if ((i == rows - 1) && (j > 0) && (j < columns - 1)) {
                    frameIndex = 7;
                } else if ((j == columns - 1) && (i == rows - 1)) {
                    frameIndex = 8;
                }

                frameIndexes[3] = (byte) frameIndex;
                spriteX[3] = (short) (horizontalOffset + j * spriteData[24]);
                spriteY[3] = (short) (verticalOffset + i * spriteData[25]);
                drawSprite(g, 3, false);
            }
        }

        frameIndexes[79] = 0;
        spriteX[79] = (short) toScreenX(horizontalOffset + spriteData[24]);
        // Placed one tile in from the left and spriteData[557] above the top of the last row.
        spriteY[79] = (short) toScreenY(verticalOffset + spriteData[25] * (rows - 1) - spriteData[557]);
        drawSprite(g, 79, false);

        int labelX = horizontalOffset + spriteData[24];
        int scoreX = screenWidth - horizontalOffset - spriteData[24] * 2;
        // The five rows sit at odd multiples (1, 3, 5, 7, 9) of a half step, with the inner height
        // split into fifths. Example: 10 rows of 16 give (160 - 32) / 5 / 2 = 12, so the rows fall
        // 8 + 12, 8 + 36, 8 + 60, 8 + 84 and 8 + 108 below verticalOffset. Each division
        // truncates.
        int happyY = verticalOffset + spriteData[25] / 2 + (rows * spriteData[25] - spriteData[25] * 2) / 5 / 2;
        int contentY = verticalOffset + spriteData[25] / 2 + (rows * spriteData[25] - spriteData[25] * 2) / 5 / 2 * 3;
        int unhappyY = verticalOffset + spriteData[25] / 2 + (rows * spriteData[25] - spriteData[25] * 2) / 5 / 2 * 5;
        int totalY = verticalOffset + spriteData[25] / 2 + (rows * spriteData[25] - spriteData[25] * 2) / 5 / 2 * 7;
        int scoreY = verticalOffset + spriteData[25] / 2 + (rows * spriteData[25] - spriteData[25] * 2) / 5 / 2 * 9;

        // The three labelled rows use sprite 80 frames 0, 2 and 1 in that order; all five rows get
        // sprite 81 frame 11 at scoreX.
        frameIndexes[80] = 0;
        spriteX[80] = (short) toScreenX(labelX);
        spriteY[80] = (short) toScreenY(happyY);
        drawSprite(g, 80, false);
        frameIndexes[81] = 11;
        spriteX[81] = (short) toScreenX(scoreX);
        spriteY[81] = (short) toScreenY(happyY);
        drawSprite(g, 81, false);

        frameIndexes[80] = 2;
        spriteX[80] = (short) toScreenX(labelX);
        spriteY[80] = (short) toScreenY(contentY);
        drawSprite(g, 80, false);
        frameIndexes[81] = 11;
        spriteX[81] = (short) toScreenX(scoreX);
        spriteY[81] = (short) toScreenY(contentY);
        drawSprite(g, 81, false);

        frameIndexes[80] = 1;
        spriteX[80] = (short) toScreenX(labelX);
        spriteY[80] = (short) toScreenY(unhappyY);
        drawSprite(g, 80, false);
        frameIndexes[81] = 11;
        spriteX[81] = (short) toScreenX(scoreX);
        spriteY[81] = (short) toScreenY(unhappyY);
        drawSprite(g, 81, false);

        frameIndexes[81] = 11;
        spriteX[81] = (short) toScreenX(scoreX);
        spriteY[81] = (short) toScreenY(totalY);
        drawSprite(g, 81, false);

        frameIndexes[81] = 11;
        spriteX[81] = (short) toScreenX(scoreX);
        spriteY[81] = (short) toScreenY(scoreY);
        drawSprite(g, 81, false);

        // Repeats sprite 82 every spriteData[577] pixels across the inner width: once below unhappyY,
        // and twice below totalY, the second copy spriteData[578] lower.
        for (int i = horizontalOffset + spriteData[24]; i < screenWidth - horizontalOffset - spriteData[24]; i += spriteData[577]) {
            frameIndexes[82] = 0;
            spriteX[82] = (short) toScreenX(i);
            spriteY[82] = (short) toScreenY(unhappyY + spriteData[564]);
            drawSprite(g, 82, false);
            frameIndexes[82] = 0;
            spriteX[82] = (short) toScreenX(i);
            spriteY[82] = (short) toScreenY(totalY + spriteData[564]);
            drawSprite(g, 82, false);
            frameIndexes[82] = 0;
            spriteX[82] = (short) toScreenX(i);
            spriteY[82] = (short) toScreenY(totalY + spriteData[564] + spriteData[578]);
            drawSprite(g, 82, false);
        }

        // Moves the start of the left-aligned counts spriteData[563] to the right of the labels.
        labelX += spriteData[563];
        // Rows are revealed one after another as the countdown runs down
        if (countdown <= 70) {
            drawNumber(g, tally[0], labelX, happyY);
        }
        if (countdown <= 60) {
            // Signed figures are right-aligned: their ones digit is drawn at scoreX -
            // spriteData[570], and further digits extend leftward.
            drawSignedNumber(g, tally[0] * 5, scoreX - spriteData[570], happyY);
        }
        if (countdown <= 50) {
            drawNumber(g, tally[1], labelX, contentY);
        }
        if (countdown <= 40) {
            drawSignedNumber(g, tally[1] * 1, scoreX - spriteData[570], contentY);
        }
        if (countdown <= 30) {
            drawNumber(g, tally[2], labelX, unhappyY);
        }
        if (countdown <= 20) {
            drawSignedNumber(g, tally[2] * -5, scoreX - spriteData[570], unhappyY);
        }
        // Example: counts {3, 4, 2} give 15 + 4 - 10 = 9; with score 20, the last row shows
        // 29.
        int total = tally[0] * 5 + tally[1] * 1 + tally[2] * -5;
        if (countdown <= 10) {
            drawSignedNumber(g, total, scoreX - spriteData[570], totalY);
        }
        if (countdown <= 0) {
            drawSignedNumber(g, score + total, scoreX - spriteData[570], scoreY);
        }

        // The same two corner icons and positions as the dialogShown state in drawStatus.
        frameIndexes[43] = 1;
        spriteX[43] = (short) toScreenX(1);
        spriteY[43] = (short) (toScreenY(screenHeight) - spriteData[305] - 1);
        drawSprite(g, 43, false);
        frameIndexes[43] = 3;
        spriteX[43] = (short) (toScreenX(screenWidth) - spriteData[304] - 1);
        spriteY[43] = (short) (toScreenY(screenHeight) - spriteData[305] - 1);
        drawSprite(g, 43, false);
    }
    // Draws digits left to right; digit glyphs start at 1, with 0 as the last frame
    public void drawNumber(Graphics g, int number, int sx, int sy) {
        // toDraw counts the glyphs already placed; each glyph advances spriteData[570] + 1 pixels
        // and is offset down by half of spriteData[564] - spriteData[571].
        int toDraw = 0;
        if (number >= 10000) {
            // Adding 9 before taking mod 10 maps digit d to frame (d + 9) % 10, and the mod also
            // drops the higher digits. Example: 305 draws 305/100 = 3 as frame 2, then 30 as (30 +
            // 9) % 10 = 9 for the zero, then 5 as frame 4. Leading digits are skipped, so 0 gives
            // one glyph, frame 9.
            frameIndexes[81] = (byte) ((number / 10000 + 9) % 10);
            spriteX[81] = (short) (sx + (spriteData[570] + 1) * toDraw);
            spriteY[81] = (short) (sy + (spriteData[564] - spriteData[571]) / 2);

            drawSprite(g, 81, false);
            toDraw++;
        }
        if (number >= 1000) {
            frameIndexes[81] = (byte) ((number / 1000 + 9) % 10);
            spriteX[81] = (short) (sx + (spriteData[570] + 1) * toDraw);
            spriteY[81] = (short) (sy + (spriteData[564] - spriteData[571]) / 2);

            drawSprite(g, 81, false);
            toDraw++;
        }
        if (number >= 100) {
            frameIndexes[81] = (byte) ((number / 100 + 9) % 10);
            spriteX[81] = (short) (sx + (spriteData[570] + 1) * toDraw);
            spriteY[81] = (short) (sy + (spriteData[564] - spriteData[571]) / 2);

            drawSprite(g, 81, false);
            toDraw++;
        }
        if (number >= 10) {
            frameIndexes[81] = (byte) ((number / 10 + 9) % 10);
            spriteX[81] = (short) (sx + (spriteData[570] + 1) * toDraw);
            spriteY[81] = (short) (sy + (spriteData[564] - spriteData[571]) / 2);

            drawSprite(g, 81, false);
            toDraw++;
        }
        frameIndexes[81] = (byte) ((number % 10 + 9) % 10);
        spriteX[81] = (short) (sx + (spriteData[570] + 1) * toDraw);
        spriteY[81] = (short) (sy + (spriteData[564] - spriteData[571]) / 2);

        drawSprite(g, 81, false);
    }
    // Draws digits right to left from sx, followed by a minus sign (frame 10) when negative
    public void drawSignedNumber(Graphics g, int number, int sx, int sy) {
        boolean isNegative = false;

        // Works on the magnitude and remembers the sign, so the digit mapping only sees
        // non-negative values.
        if (number < 0) {
            number *= -1;
            isNegative = true;
        }

        int toDraw = 0;

        // The ones digit is always drawn at sx, even for 0; each higher digit steps spriteData[570]
        // + 1 pixels to the left.
        frameIndexes[81] = (byte) ((number % 10 + 9) % 10);
        spriteX[81] = (short) (sx - (spriteData[570] + 1) * toDraw);
        spriteY[81] = (short) (sy + (spriteData[564] - spriteData[571]) / 2);

        drawSprite(g, 81, false);
        toDraw++;

        if (number >= 10) {
            frameIndexes[81] = (byte) ((number / 10 + 9) % 10);
            spriteX[81] = (short) (sx - (spriteData[570] + 1) * toDraw);
            spriteY[81] = (short) (sy + (spriteData[564] - spriteData[571]) / 2);

            drawSprite(g, 81, false);
            toDraw++;
        }
        if (number >= 100) {
            frameIndexes[81] = (byte) ((number / 100 + 9) % 10);
            spriteX[81] = (short) (sx - (spriteData[570] + 1) * toDraw);
            spriteY[81] = (short) (sy + (spriteData[564] - spriteData[571]) / 2);

            drawSprite(g, 81, false);
            toDraw++;
        }
        if (number >= 1000) {
            frameIndexes[81] = (byte) ((number / 1000 + 9) % 10);
            spriteX[81] = (short) (sx - (spriteData[570] + 1) * toDraw);
            spriteY[81] = (short) (sy + (spriteData[564] - spriteData[571]) / 2);

            drawSprite(g, 81, false);
            toDraw++;
        }
        if (number >= 10000) {
            frameIndexes[81] = (byte) ((number / 10000 + 9) % 10);
            spriteX[81] = (short) (sx - (spriteData[570] + 1) * toDraw);
            spriteY[81] = (short) (sy + (spriteData[564] - spriteData[571]) / 2);

            drawSprite(g, 81, false);
            toDraw++;
        }

        // The minus sign goes one step beyond the highest digit. Example: -42 draws 2 at sx, 4 at
        // sx - (w + 1) and frame 10 at sx - 2(w + 1), where w is spriteData[570].
        if (isNegative) {
            frameIndexes[81] = 10;
            spriteX[81] = (short) (sx - (spriteData[570] + 1) * toDraw);
            spriteY[81] = (short) (sy + (spriteData[564] - spriteData[571]) / 2);

            drawSprite(g, 81, false);
        }
    }

    /*
     * Holds the whole game's state as public fields of the MIDlet and provides three screens drawn
     * with Graphics: a loading screen and framed pause screens for the game and the menus. Scores,
     * options and a full game snapshot are kept as separate record-store records. Each record is built
     * with DataOutputStream and read back with DataInputStream. The snapshot writer and reader walk
     * the same long list of fields in one fixed order, so the two must always be changed together. A
     * pair of Vectors acts as a stack that stores an int together with a packed mask and shift.
     */
    /**
     * Acts as a PlayerListener as well as the MIDlet, so the same object owns the game state and
     * receives player events.
     */
    // Record store indices
    private static final int OPTIONS_RS = 1;
    private static final int HISCORE_RS = 2;
    private static final int LEVEL_RS = 3;
    private static final int SAVED_GAME_RS = 4;
    /**
     * Loading screen: text lines with animated dots and a moving progress bar.
     */
    public void drawLoading(Graphics g) {
        // Clears the whole screen first, since nothing else in this method covers the background.
        g.setColor(0x7DC8F5);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Builds the dots by repeated concatenation; this is cheap because loadingDots is small.
        String buf = "";
        for (int i = 0; i < loadingDots; i++)
            buf += ".";

        if (loadingLines.length > 1)
            for (int i = 0; i < loadingLines.length - 1; i++) {
                drawText(g, loadingLines[i], toScreenX(screenWidth / 2 - measureText(loadingLines[i], font) / 2), toScreenY(screenHeight / 2 - font.getHeight() / 2 - font.getHeight() * (loadingLines.length - 1 - i)), 0xF7DD1E, 0xF7DD1E, 0xF7DD1E, 0, Graphics.TOP | Graphics.LEFT);
            }
        // The last line is centred by its width without the dots, so adding dots extends it to the
        // right instead of shifting it.
        drawText(g, loadingLines[loadingLines.length - 1] + buf, toScreenX(screenWidth / 2 - measureText(loadingLines[loadingLines.length - 1], font) / 2), toScreenY(screenHeight / 2 - font.getHeight() / 2), 0xF7DD1E, 0xF7DD1E, 0xF7DD1E, 0, Graphics.TOP | Graphics.LEFT);

        // progressbar shadow
        g.setColor(0);
        // The track is two thirds of the screen width and centred; with a width of 240 it is 160
        // wide at x 40, and the shadow adds one pixel on each side (x 39, width 162).
        g.fillRect(toScreenX((screenWidth - screenWidth * 2 / 3) / 2 - 1), toScreenY(screenHeight / 2 + 2 * font.getHeight() / 2 - 1), screenWidth * 2 / 3 + 2, font.getHeight() / 2 + 2);
        g.setColor(0);
        g.drawRect(toScreenX((screenWidth - screenWidth * 2 / 3) / 2 - 2), toScreenY(screenHeight / 2 + 2 * font.getHeight() / 2 - 2), screenWidth * 2 / 3 + 3, font.getHeight() / 2 + 3);

        g.setColor(0xF7DD1E);
        // The moving segment is a quarter of the screen width (60 at 240) and starts at the
        // track's left edge plus barOffset, so the offset alone controls how far it has
        // travelled.
        g.fillRect(toScreenX((screenWidth - screenWidth * 2 / 3) / 2 + barOffset), toScreenY(screenHeight / 2 + 2 * font.getHeight() / 2), screenWidth / 4, font.getHeight() / 2);

    }
    /**
     * Framed screen with a corner sprite, centred text lines and the level label.
     */
    public void drawGamePause(Graphics g) {
        // Draws a 6-pixel dark border on all four sides, then a 2-pixel light line straddling its
        // inner edge at offsets 5 to 7.
        g.setColor(0x644500);
        g.fillRect(0, 0, screenWidth, 6);//top
        g.fillRect(0, screenHeight - 6, screenWidth, 6);//bottom
        g.fillRect(0, 0, 6, screenHeight);//left
        g.fillRect(screenWidth - 6, 0, 6, screenHeight);//right

        g.setColor(0xE8D075);
        g.fillRect(6, 5, screenWidth - 12, 2);//top
        g.fillRect(6, screenHeight - 6 - 1, screenWidth - 12, 2);//bottom
        g.fillRect(5, 6, 2, screenHeight - 12);//left
        g.fillRect(screenWidth - 6 - 1, 6, 2, screenHeight - 12);//right

        // sprite in the bottom right corner
        frameIndexes[43] = 3;
        // Sets sprite slot 43 to frame 3 beforehand, then places it so that spriteData[304] and
        // spriteData[305] plus one pixel set its distance from the bottom-right corner.
        spriteX[43] = (short) (toScreenX(screenWidth) - spriteData[304] - 1);
        spriteY[43] = (short) (toScreenY(screenHeight) - spriteData[305] - 1);
        drawSprite(g, 43, false);

        // The text block is centred on a quarter of (screenHeight - spriteData[32]); it is raised
        // by half its own height, e.g. 4 lines at font height 12 raise it by 13*4/2 = 26.
        int y = toScreenY((screenHeight - spriteData[32]) / 4) - (font.getHeight() + 1) * pauseLines.length / 2;
        for (int i = 0; i < pauseLines.length; i++) {
            drawText(g, pauseLines[i], toScreenX(viewWidth / 2) - font.stringWidth(pauseLines[i]) / 2, y, 0xFFFFBE, 0xFFFFFF, 0xF9AF6C, 0, Graphics.TOP | Graphics.LEFT);
            y += (font.getHeight() + 1);
        }

        // Placed at the y left after the loop, so the level label always falls on the line just
        // below the last credit line.
        String s = getString(44) + " " + levelNumber;
        if (levelNumber == 0) {
            s = getString(76);
        }

        drawText(g, s, toScreenX(viewWidth / 2) - font.stringWidth(s) / 2, y, 0xFFFFBE, 0xFFFFFF, 0xF9AF6C, 0, Graphics.TOP | Graphics.LEFT);
    }
    /**
     * Clears the screen to black and draws the same two-tone frame as drawGamePause, then
     * centres pauseLines vertically on the middle of the screen instead of a quarter-height
     * point.
     */
    public void drawMenuPause(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0x644500);
        g.fillRect(0, 0, screenWidth, 6);//top
        g.fillRect(0, screenHeight - 6, screenWidth, 6);//bottom
        g.fillRect(0, 0, 6, screenHeight);//left
        g.fillRect(screenWidth - 6, 0, 6, screenHeight);//right

        g.setColor(0xE8D075);
        g.fillRect(6, 5, screenWidth - 12, 2);//top
        g.fillRect(6, screenHeight - 6 - 1, screenWidth - 12, 2);//bottom
        g.fillRect(5, 6, 2, screenHeight - 12);//left
        g.fillRect(screenWidth - 6 - 1, 6, 2, screenHeight - 12);//right

        // Each line takes the font height plus 1 px, and half the block's height is subtracted, so
        // the block's middle lands on the screen centre.
        int y = toScreenY(screenHeight / 2) - (font.getHeight() + 1) * pauseLines.length / 2;
        for (int i = 0; i < (pauseLines.length); i++) {
            drawText(g, (pauseLines[i]), (toScreenX(screenWidth / 2) - font.stringWidth(pauseLines[i]) / 2), (y), 0xFFFFBE, 0xFFFFFF, 0xF9AF6C, 0, Graphics.TOP | Graphics.LEFT);
            y += (1 + font.getHeight());
        }
    }
    /**
     * Load the highscore from a record store
     *
     */
    public void loadHiScore() {
        // Any exception while opening or reading is swallowed, so on failure bestScore keeps its
        // previous value.
        byte[] in = readRecord(HISCORE_RS);
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            bais = new ByteArrayInputStream(in);
            dis = new DataInputStream(bais);
            // Reads the four-byte big-endian int written by saveHiScore; the record carries
            // nothing else.
            bestScore = dis.readInt();
        } catch (Exception ex) {
        } finally {
            try {
                dis.close();
                bais.close();
            } catch (Exception ex) {
            }
        }
    }
    /**
     * Save the highscore inside a record store
     *
     */
    public void saveHiScore() {
        // The record is exactly one writeInt, so its layout must match loadHiScore's single
        // readInt.
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeInt(bestScore);
            saveRecord(HISCORE_RS, baos.toByteArray());
        } catch (Exception ex) {
        } finally {
            try {
                dos.close();
                baos.close();
            } catch (Exception ex) {
            }
        }
    }
    /**
     * Load the highest level reached from a record store
     *
     */
    public void loadHighestLevel() {
        // Mirrors loadHiScore, but for the highest-level record and the highestLevel field; failures
        // leave highestLevel unchanged.
        byte[] in = readRecord(LEVEL_RS);
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            bais = new ByteArrayInputStream(in);
            dis = new DataInputStream(bais);
            highestLevel = dis.readInt();
        } catch (Exception ex) {
        } finally {
            try {
                dis.close();
                bais.close();
            } catch (Exception ex) {
            }
        }
    }
    /**
     * Save the highest level reached inside a record store
     *
     */
    public void saveHighestLevel() {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // Four bytes, read back by loadHighestLevel's single readInt.
            dos.writeInt(highestLevel);
            saveRecord(LEVEL_RS, baos.toByteArray());
        } catch (Exception ex) {
        } finally {
            try {
                dos.close();
                baos.close();
            } catch (Exception ex) {
            }
        }
    }
    /**
     * Load the saved game state from a record store.
     */
    public void loadState() {
        // Fields are read strictly in the order saveState writes them; if a read fails partway,
        // fields already read keep the new values and the rest keep their current ones.
        byte[] in = readRecord(SAVED_GAME_RS);

        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            bais = new ByteArrayInputStream(in);
            dis = new DataInputStream(bais);

            // Read as a byte because saveState writes it with writeByte; every type here must
            // match its counterpart in saveState.
            levelNumber = dis.readByte();
            score = dis.readInt();
            deliveredCount = dis.readByte();
            extraPassengers = dis.readByte();
            wallScroll = dis.readInt();
            carPosition = dis.readInt();
            stripeScroll = dis.readInt();
            spinFrame = dis.readInt();
            animationPhase = dis.readInt();
            eventCountdown = dis.readInt();
            eventType = dis.readInt();
            eventY = dis.readInt();
            eventX = dis.readInt();
            dialogTop = dis.readInt();
            messageIndex = dis.readInt();
            dialogShown = dis.readBoolean();
            dialogDelay = dis.readInt();
            finalPassenger = dis.readBoolean();
            partShiftX = dis.readInt();
            partShiftY = dis.readInt();
            offerChoice = dis.readInt();
            serviceChoice = dis.readInt();
            offerCooldown = dis.readInt();
            offerListOpen = dis.readInt();
            riderCount = dis.readInt();
            litterPercent = dis.readInt();
            // Array fields use the length-prefixed helpers, so an empty array saved here comes
            // back as null.
            activeSlots = readByteArray(dis);
            columnX = readIntArray(dis);

            // Grids carry a row count and a width before their cells; see writeShortGrid and
            // writeByteGrid.
            debris = readShortGrid(dis);
            entities = readShortGrid(dis);
            floorStates = readByteArray(dis);
            doorData = readByteGrid(dis);
            tally = readByteArray(dis);
            specialsUsed = readByteArray(dis);

            showingResults = dis.readBoolean();
            countdown = dis.readInt();
            walkerAction = dis.readInt();
            walkerFirstSprite = dis.readInt();
            walkerFirstFrame = dis.readInt();
            walkerSecondSprite = dis.readInt();
            walkerSecondFrame = dis.readInt();
            walkerThirdSprite = dis.readInt();
            walkerThirdFrame = dis.readInt();
            walkerFourthSprite = dis.readInt();
            walkerFourthFrame = dis.readInt();
            walkerX = dis.readInt();
            walkerY = dis.readInt();
            animStep = dis.readInt();
            walkerOverlayFrame = dis.readInt();
            walkerScriptStep = dis.readInt();
            walkerSlot = dis.readInt();
            walkerTimer = dis.readInt();
            phase = dis.readInt();
            currentFloor = dis.readInt();
            floorOffset = dis.readInt();
            turnPoint = dis.readInt();
            doorOpening = dis.readInt();
            doorDirection = dis.readInt();
            holdTimer = dis.readInt();
            idle = dis.readBoolean();
            doorsOpen = dis.readBoolean();
            floorFlags = readByteArray(dis);
            occupancyCounted = dis.readBoolean();
            spawnTimer = dis.readInt();
            waitingCount = dis.readInt();
            actorsInShaft = dis.readInt();
            walkSideways = dis.readBoolean();
            dirIndex = dis.readInt();
            animFrame = dis.readInt();
            animTick = dis.readInt();
            actionDelay = dis.readInt();
            actionType = dis.readInt();
            actionTicks = dis.readInt();
            actionStarted = dis.readBoolean();
            carHeld = dis.readBoolean();
            expressDown = dis.readBoolean();
            carrying = dis.readBoolean();
            alarmActive = dis.readBoolean();
            carryFloor = dis.readInt();
            // Last field of the snapshot; any field added later must be appended at the same point
            // in saveState as well.
            swayFrame = dis.readInt();
        } catch (Exception ex) {
        } finally {
            try {
                dis.close();
                bais.close();
            } catch (Exception ex) {
            }
        }
    }
    /**
     * Save the game state inside a record store.
     */
    public void saveState() {
        // Builds the whole snapshot in memory first and writes one record at the end, so an
        // exception before saveRecord leaves the stored snapshot untouched.
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            // The byte fields are written with writeByte, which keeps only their low eight bits.
            dos.writeByte(levelNumber);
            dos.writeInt(score);
            dos.writeByte(deliveredCount);
            dos.writeByte(extraPassengers);
            dos.writeInt(wallScroll);
            dos.writeInt(carPosition);
            dos.writeInt(stripeScroll);
            dos.writeInt(spinFrame);
            dos.writeInt(animationPhase);
            dos.writeInt(eventCountdown);
            dos.writeInt(eventType);
            dos.writeInt(eventY);
            dos.writeInt(eventX);
            dos.writeInt(dialogTop);
            dos.writeInt(messageIndex);
            dos.writeBoolean(dialogShown);
            dos.writeInt(dialogDelay);
            dos.writeBoolean(finalPassenger);
            dos.writeInt(partShiftX);
            dos.writeInt(partShiftY);
            dos.writeInt(offerChoice);
            dos.writeInt(serviceChoice);
            dos.writeInt(offerCooldown);
            dos.writeInt(offerListOpen);
            dos.writeInt(riderCount);
            dos.writeInt(litterPercent);
            writeByteArray(activeSlots, dos);
            writeIntArray(columnX, dos);
            writeShortGrid(debris, dos);
            writeShortGrid(entities, dos);
            writeByteArray(floorStates, dos);
            writeByteGrid(doorData, dos);
            writeByteArray(tally, dos);
            writeByteArray(specialsUsed, dos);

            dos.writeBoolean(showingResults);
            dos.writeInt(countdown);
            dos.writeInt(walkerAction);
            dos.writeInt(walkerFirstSprite);
            dos.writeInt(walkerFirstFrame);
            dos.writeInt(walkerSecondSprite);
            dos.writeInt(walkerSecondFrame);
            dos.writeInt(walkerThirdSprite);
            dos.writeInt(walkerThirdFrame);
            dos.writeInt(walkerFourthSprite);
            dos.writeInt(walkerFourthFrame);
            dos.writeInt(walkerX);
            dos.writeInt(walkerY);
            dos.writeInt(animStep);
            dos.writeInt(walkerOverlayFrame);
            dos.writeInt(walkerScriptStep);
            dos.writeInt(walkerSlot);
            dos.writeInt(walkerTimer);
            dos.writeInt(phase);
            dos.writeInt(currentFloor);
            dos.writeInt(floorOffset);
            dos.writeInt(turnPoint);
            dos.writeInt(doorOpening);
            dos.writeInt(doorDirection);
            dos.writeInt(holdTimer);
            dos.writeBoolean(idle);
            dos.writeBoolean(doorsOpen);
            writeByteArray(floorFlags, dos);
            dos.writeBoolean(occupancyCounted);
            dos.writeInt(spawnTimer);
            dos.writeInt(waitingCount);
            dos.writeInt(actorsInShaft);
            dos.writeBoolean(walkSideways);
            dos.writeInt(dirIndex);
            dos.writeInt(animFrame);
            dos.writeInt(animTick);
            dos.writeInt(actionDelay);
            dos.writeInt(actionType);
            dos.writeInt(actionTicks);
            dos.writeBoolean(actionStarted);
            dos.writeBoolean(carHeld);
            dos.writeBoolean(expressDown);
            dos.writeBoolean(carrying);
            dos.writeBoolean(alarmActive);
            dos.writeInt(carryFloor);
            dos.writeInt(swayFrame);

            // Only reached when every write succeeded; the full buffer then replaces the snapshot
            // record.
            saveRecord(SAVED_GAME_RS, baos.toByteArray());
        } catch (Exception ex) {
        } finally {
            try {
                dos.close();
                baos.close();
            } catch (Exception ex) {
            }
        }
    }
    /**
     * Writes a one-byte length and then the elements; null and an empty array both become a single
     * 0 byte, which readByteArray turns into null.
     */
    public void writeByteArray(byte[] v, DataOutputStream dos) throws Exception {
        if (v != null) {
            dos.writeByte(v.length);
            for (int i = 0; i < v.length; i++) {
                dos.writeByte(v[i]);
            }
        } else
            dos.writeByte(0);
    }
    /**
     * The length byte is signed, and any length of zero or less yields null with no further bytes
     * read.
     */
    public byte[] readByteArray(DataInputStream dis) throws Exception {
        byte size = dis.readByte();
        if (size > 0) {
            byte[] v = new byte[size];

            for (int i = 0; i < v.length; i++) {
                v[i] = dis.readByte();
            }

            return v;
        }

        return (null);
    }
    /**
     * Same scheme as writeByteArray but with a four-byte length and four bytes per element; null
     * is written as length 0.
     */
    public void writeIntArray(int[] v, DataOutputStream dos) throws Exception {
        if (v != null) {
            dos.writeInt(v.length);
            for (int i = 0; i < v.length; i++) {
                dos.writeInt(v[i]);
            }
        } else
            dos.writeInt(0);
    }
    /**
     * A length of zero or less yields null, so an empty int array does not round-trip as empty.
     */
    public int[] readIntArray(DataInputStream dis) throws Exception {
        int size = dis.readInt();
        if (size > 0) {
            int[] v = new int[size];

            for (int i = 0; i < v.length; i++) {
                v[i] = dis.readInt();
            }

            return v;
        }

        return (null);
    }
    /**
     * Expects a rectangular grid with at least one row: only the first row's width is stored, but
     * every row's own length is written, so the reader rebuilds every row at that first width.
     */
    public void writeByteGrid(byte[][] grid, DataOutputStream dos) throws Exception {
        if (grid != null) {
            dos.writeByte(grid.length);
            dos.writeByte(grid[0].length);
            for (int i = 0; i < grid.length; i++) {
                for (int j = 0; j < grid[i].length; j++) {

                    dos.writeByte(grid[i][j]);
                }
            }
        } else {
            dos.writeByte(0);
            dos.writeByte(0);
        }
    }
    /**
     * Both dimensions must be positive to build a grid; a zero in either one means null and no
     * cell bytes follow.
     */
    public byte[][] readByteGrid(DataInputStream dis) throws Exception {
        int height = dis.readByte();
        int width = dis.readByte();

        if ((height > 0) && (width > 0)) {
            byte[][] grid = new byte[height][width];

            for (int i = 0; i < grid.length; i++) {
                for (int j = 0; j < grid[i].length; j++) {
                    grid[i][j] = dis.readByte();
                }
            }

            return (grid);
        }

        return null;
    }
    /**
     * Same layout as writeByteGrid with two-byte dimensions and two-byte cells; it has the same
     * rectangular, non-empty precondition.
     */
    public void writeShortGrid(short[][] grid, DataOutputStream dos) throws Exception {
        if (grid != null) {
            dos.writeShort(grid.length);
            dos.writeShort(grid[0].length);
            for (int i = 0; i < grid.length; i++) {
                for (int j = 0; j < grid[i].length; j++) {

                    dos.writeShort(grid[i][j]);
                }
            }
        } else {
            dos.writeShort(0);
            dos.writeShort(0);
        }
    }
    /**
     * Rows are filled in row-major order, matching the write loop; a non-positive dimension
     * returns null.
     */
    public short[][] readShortGrid(DataInputStream dis) throws Exception {
        int height = dis.readShort();
        int width = dis.readShort();

        if ((height > 0) && (width > 0)) {
            short[][] grid = new short[height][width];

            for (int i = 0; i < grid.length; i++) {
                for (int j = 0; j < grid[i].length; j++) {
                    grid[i][j] = dis.readShort();
                }
            }

            return (grid);
        }

        return null;
    }
    /**
     * Pushes a value together with the current push mask and shift packed into one int.
     */
    public void pushScreen(int e) {
        // Both stacks receive one element each, keeping them the same depth; e.g. selectedRow 3 and
        // scrollTop 2 pack to 3 | (2 << 4) = 35.
        backScreens.addElement(new Integer(e));
        backSelections.addElement(new Integer(selectedRow | (scrollTop << 4)));
    }
    /**
     * Must only be called after a matching pushScreen, because lastElement throws on an empty
     * Vector; it returns the value and sets poppedRow and poppedScrollTop from the packed partner.
     */
    private int popScreen() {
        int e = ((Integer) backScreens.lastElement()).intValue();
        backScreens.removeElementAt(backScreens.size() - 1);
        // Unpacks the companion int: for 35, 35 & 0xF gives 3 and (35 >> 4) & 0xF gives 2.
        poppedRow = ((Integer) backSelections.lastElement()).intValue() & 0xF;
        poppedScrollTop = (((Integer) backSelections.lastElement()).intValue() >> 4) & 0xF;
        backSelections.removeElementAt(backSelections.size() - 1);
        return e;
    }
    /**
     * Has an empty body, so resuming through this method changes no state.
     */
    public void onResume() {

    }
    /**
     * Load options array from a record store.
     */
    public int loadOptions() {
        // Replaces options with whatever readRecord returns for the options record, which may
        // differ in length from the previous array.
        options = readRecord(OPTIONS_RS);
        return lastError;
    }
    /**
     * Writes the current static options array as the options record.
     */
    public int saveOptions() {
        saveRecord(OPTIONS_RS, options);
        return lastError;
    }

    /*
     * Plays game sounds for a MIDlet and sets up its screens. Each soundTable row describes one sound,
     * and the parallel static arrays players, soundMap and soundStates hold that row's cached Player, its
     * mapping and its playback state. playSound applies the option switches and group choice, then
     * hands music rows to SoundThread and other rows to startPlayer. startPlayer weighs priorities,
     * stops lesser sounds and loads players on demand. Player events return through playerUpdate,
     * which releases players and lets advanceLoop replay looping rows; applyState prepares each screen
     * and calls initPlayers once.
     */
	/**
	 * Caches a Player for the soundTable row at index mId; the argument is used as a row index. It
	 * first reuses another row's slot if that row already maps the same file number. Otherwise it
	 * opens "/s" plus a two-digit file number plus the extension, so file 7 with format 0 gives
	 * "/s07.mid", then realizes, prefetches and registers the listener. Each step has its own
	 * catch, so a failure leaves players[mId] null instead of throwing.
	 */
	public static void loadPlayer(int mId) {
		try {
			if (mId >= 0) {
				int itemIndex = Liftboy.soundTable[mId][0];
				
				int fileNumber = Liftboy.soundTable[mId][1]; //sound file number
				int format = Liftboy.soundTable[mId][2];
				
				boolean isLoaded = false;
				
				// A row whose file number is already set is mapped, so neither sharing nor loading
				// is needed.
				if (soundMap[mId][1] != -1) isLoaded = true;

				if (!isLoaded) { //new, cache
					// Sharing: the row takes the other row's slot j, so one Player serves several
					// ids.
					for (int j = 0; j < trackCount; j++) {
						if (soundMap[j][1] == fileNumber) { //loaded				
							soundMap[mId][0] = itemIndex; //mId
							soundMap[mId][1] = soundMap[j][1]; //fileNumber
							soundMap[mId][2] = soundMap[j][2]; //player slot
							isLoaded = true;
							break;
						}
					}
				}

				if (!isLoaded) { //this is a new one, add player;
					String extension = fileExtensions[format];
					String mimeType = mimeTypes[format];

					String fileName = "s";
					if (fileNumber < 10) fileName += "0";
					fileName += fileNumber;

					InputStream inputStream = null;
					String fileString = "";

					try { fileString = "/" + fileName + extension;
						inputStream = fileString.getClass().getResourceAsStream(fileString);
					} catch (Exception ex) { };
					try {
						// available() throws on a null stream, so a missing resource skips
						// createPlayer and leaves the slot null.
						inputStream.available();
						players[mId] = Manager.createPlayer(inputStream,mimeType);
					} catch (Exception x) {}

					Player p = (Player)players[mId]; 

					try { p.realize();
					} catch (Exception ex) { };
					try { p.prefetch();
					} catch (Exception ex) { };
					try { p.addPlayerListener(instance);
					} catch (Exception ex) { };

					// Written back even when p is null, so the null check below can detect the
					// failed load.
					players[mId] = p; //put player

					soundMap[mId][0] = itemIndex; //mId
					soundMap[mId][2] = mId; //player slot
					soundMap[mId][1] = fileNumber; //sound file used as source 

					try { inputStream.close();
					} catch (Exception ex) { };
				}
				
				// While the slot is still empty, every row mapped to the same file is cleared so
				// the next attempt starts fresh. The load is retried only while retryCount stays
				// at most 2.
				if (players[soundMap[mId][2]] == null) {
					for (int j = 0; j < trackCount; j++) {					
						if (soundMap[j][1] == soundMap[mId][1]) { //reset corresponding mIds
							soundMap[j][2] = -1;
							soundMap[j][1] = -1;	
							soundMap[j][0] = -1;
						}
					}
					
					if (++Liftboy.retryCount <= 2) Liftboy.loadPlayer(mId); //try twice
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * Starts a non-music sound only if its priority (soundTable column 3) is not below the highest
	 * priority among playing rows. Example: with a priority-5 sound playing and ascending true, a
	 * priority-5 request plays and a priority-4 request is dropped. With nothing playing,
	 * lastPoints stays Integer.MIN_VALUE, so any request plays.
	 */
	public static void startPlayer(int mId) { //actual play

		Player p = null;

		try {
			int mIdx = findTrackIndex(mId);
			
			int lastPoints = Integer.MIN_VALUE;
			int currentPoints = 0;
			
			if (mIdx >= 0) {
				for (int i = 0; i < trackCount; i++) {
					if (soundStates[i] == 0) { //only check active, loaded (not stopped) sounds
						currentPoints = Liftboy.soundTable[i][3];
						if (lastPoints < currentPoints) lastPoints = currentPoints;
					}
				}

				currentPoints = 0;
				
				if (mIdx>= 0) currentPoints = Liftboy.soundTable[mIdx][3];

				boolean playThis = false;

				if (ascending) {
					if (currentPoints >= lastPoints) 
						playThis = true; //play since priority is equal or higher
				} else {
					if (currentPoints > lastPoints) 
						playThis = true; //play since priority is higher
				}

				if (playThis) { //is it OK to play
					
					// Lower or equal priority sounds are stopped before this one takes over.
					stopGroup(mId); //stop corresponding playings
					int playerIndex = Liftboy.soundMap[mIdx][2];

					boolean ready = false;

					// Up to three passes. A row with no slot is reloaded; if its player is not
					// PREFETCHED, updateAllPlayers stops or releases every row to free resources
					// before the next check.
					while (!ready && Liftboy.loopRetry < 3) {
						if (playerIndex < 0) {
							loadPlayer(mIdx); //recache
							playerIndex = Liftboy.soundMap[mIdx][2];
						}

						if (playerIndex >= 0 && players[playerIndex] != null) {
							p = (Player) players[playerIndex];
							ready = p.getState() == Player.PREFETCHED;
							if (!ready) { updateAllPlayers(); playerIndex = Liftboy.soundMap[mIdx][2]; }
						} 

						Liftboy.loopRetry++;
					}

					Liftboy.loopRetry = 0;

					if (ready) {

						try {
							int playerState = p.getState();
								if (playerState != Player.PREFETCHED 
										&& playerState != Player.CLOSED) 
									p.prefetch();
						} catch (Exception ex) {
							return;
						}

						try {
							// Plays once; looping comes from END_OF_MEDIA and advanceLoop, not
							// from the player's loop count.
							p.setLoopCount(1);
							p.start();
							// Marks the row playing, which playerUpdate requires to map an event
							// back to this row.
							soundStates[mIdx] = 0;
						} catch (Exception ex) {}

						try {
							VolumeControl vc = (VolumeControl) 
								p.getControl("VolumeControl");

							// Flag bit 5 chooses musicVolume over effectsVolume; with either at 100 the
							// level is 255 * 100 / 125 = 204.
							boolean isMusic = 
								(((Liftboy.soundTable[mIdx][4] >> 5) & 1) == 1);

							if (isMusic)
								vc.setLevel(255*Liftboy.musicVolume /125);
							else 
								vc.setLevel(255 *Liftboy.effectsVolume /125);
						} catch (Exception ex) {}
					}
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * Stops the row's player and marks the row stopped (1). Unless flag bit 1 is set, the player
	 * is also deallocated and closed and the mapping of each row on its slot is set to -1, so the
	 * next play loads the file again. With bit 1 set, the player stays cached.
	 */
	public static void releasePlayer(int mId) {
		try { 
			if (mId >= 0) {
				int mIdx = findTrackIndex(mId);
				int idx = Liftboy.soundMap[mIdx][2];

				if (idx >= 0) {
					Player p = (Player)players[idx];  
					try {
						int pState = p.getState();
						if (pState != Player.CLOSED) p.stop();		
					} catch (Exception ex) { }

					soundStates[mIdx] = 1; //release flag

					boolean discard = (((Liftboy.soundTable[mIdx][4] >> 1) & 1) != 1);

					if (discard) {
						try {
							if (p.getState() == Player.PREFETCHED) p.deallocate();						
							int pState = p.getState();
							if (pState == Player.REALIZED || pState == Player.UNREALIZED) p.close();
						} catch (Exception ex) { }
						players[idx] = null;
						for (int j = 0; j < trackCount; j++) //rows on the closed slot load it again
							if (Liftboy.soundMap[j][2] == idx) Liftboy.soundMap[j][1] = Liftboy.soundMap[j][2] = -1;

						Liftboy.soundMap[mIdx][0] = -1; //mId clear

						Liftboy.soundMap[mIdx][1] = -1; //JTMidx clear

						Liftboy.soundMap[mIdx][2] = -1; //id in Player class index clear

						Liftboy.soundStates[mIdx] = -1; //release state flag off
					} 
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
    /**
     * Maps a Player event back to the row that owns it. The slot is first found by identity in
     * players, then the first row using that slot whose state is 0 (playing). Events with no
     * playing row are ignored. On END_OF_MEDIA the row is marked 2 after stopping, so advanceLoop
     * sees it as finished and can start the next loop.
     */
    public void playerUpdate(Player player, String event, Object eventData) {
        try {
        	int pIdx = -1;
        	
        	for (int i = 0; i < trackCount; i++) { //fast indexOf
        		Player p = (Player) players[i];
        		if (player == p) {
        			pIdx = i;
        			break;
        		}
        	}        	
        	int mId = -1;
        	int mIdx = -1;
        	
        	for (int j = 0; j < trackCount; j++) {
				if ((pIdx == soundMap[j][2]) && soundStates[j] == 0) {
					mId = soundMap[j][0];
					mIdx = findTrackIndex(mId);
					break;
				}
        	}

        	if (mIdx >= 0 ) {
                if (event == PlayerListener.STOPPED) {
            		stopOrRelease (mId);
                } else if (event == PlayerListener.END_OF_MEDIA) {
            		stopOrRelease(mId);
            		soundStates[mIdx] = 2;
            		advanceLoop(mIdx);
                }
            }
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
    }
	/**
	 * Allocates the parallel arrays only on the first call, then resets every row to -1 or null on
	 * each call. Rows with flag bit 0 are loaded at once. If any row has bit 2, SoundThread is
	 * created if needed and started.
	 */
	public static void initPlayers() {
		try {
			trackCount = Liftboy.soundTable.length;

			if (players == null) {
				players = new Object[trackCount];
				soundMap = new int[trackCount][4];
				soundStates = new byte[trackCount];
				mapInts = new int[trackCount];
				mapLongs = new long[trackCount];
			}

			for (int i = 0; i < trackCount; i++) {
				soundMap[i][0] = -1;
				soundMap[i][1] = -1;
				soundMap[i][2] = -1;
				soundStates[i] = -1;
				mapInts[i] = -1;
				mapLongs[i] = -1;
				players[i] = null;
			}

			System.gc();

			boolean havePlayer = false;

			for (int i = 0; i < trackCount; i++) {
				int flags = Liftboy.soundTable[i][4];
				boolean isMusic = ((flags >> 2) & 1) == 1;
				boolean loadOnInit = ((flags >> 0) & 1) == 1;

				if (loadOnInit && players[i] == null) loadPlayer(i);

				if (isMusic) havePlayer = true;
			}

			if (havePlayer) {
				if (musicThread == null) musicThread = new SoundThread();
				musicThread.start();
			} 

			initialized = true;

		} catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * Entry point for a sound request by item id. Row 0 plays if either option switch is on; other
	 * looping rows need options[0], and non-looping rows need options[1]. A non-looping row with a
	 * group in column 5 may be swapped for a random member of that group. Example: three rows
	 * sharing group 3 give a pick from randomRange(0, 2).
	 */
	public static void playSound(int mId) {
		try {
			if (mId < 0) return;

			int mIdx = findTrackIndex(mId);

			if (mIdx < 0) return;

			//			determine if this is a music track and if it loops
			int flags = Liftboy.soundTable[mIdx][4];
			boolean isMusic = ((flags >> 2) & 1) == 1;
			boolean isLoop = ((flags >> 3) & 1) == 1;

			if (mIdx == 0 && (options[0] != 1 && options[1] != 1)) return;								

			if (mIdx > 0) {
				if (isLoop && options[0] !=1
						|| (!isLoop && options[1] != 1)) return;
			}

			//			determine if we need to play another mId in the list
			int playMId = mId;

			if (Liftboy.soundTable[mIdx][5] >= 0) {
				Vector mIds = new Vector(1,1);
				int group = (Liftboy.soundTable[mIdx][5]);

				for (int i = 0; i< trackCount; i++) { 
					if ((Liftboy.soundTable[mIdx][5]) >= 0
							&& (Liftboy.soundTable[i][5]) == group)
						mIds.addElement(new Integer(Liftboy.soundTable[i][0]));
				}

				int size = mIds.size();

				if (size > 1 && !isLoop) 
					playMId = ((Integer) mIds.elementAt(randomRange(0,size -1))).intValue();				
			}

			// all conditions met, now use appropriate player

			if (isMusic) {
				// Music rows go to SoundThread, which is started again if it is not running.
				if (!SoundThread.started) {
					musicThread = new SoundThread();
					musicThread.start();
				}

				SoundThread.play(playMId); 		
			} else playAndUpdate(playMId); //for others
			
			// A row not already playing is marked requested (4), which lets stopGroup stop it
			// later.
			if (soundStates[mIdx] != 0) soundStates[mIdx] = 4;
			
		} catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * Goes through every row whose priority is not above the requester's (strictly below when
	 * ascending is false) and stops it if it is playing (0) or requested (4). Finished rows (2)
	 * are always stopped. A row with flag bit 4 set is stopped only when its loop flag (bit 3)
	 * matches the requester's, so a looping sound and a one-shot sound can coexist.
	 */
	public static void stopGroup(int mId) { //stop all with less than or equal priority
		try {
			int mIdx = findTrackIndex(mId);
			int currentPoints = 0;
			
			if (mIdx >= 0) {
				currentPoints = Liftboy.soundTable[mIdx][3];


				boolean isBackground = ((Liftboy.soundTable[mIdx][4] >> 3) & 1) == 1;

				for (int i = 0; i < trackCount; i++) {
					int priority = Liftboy.soundTable[i][3];		
					boolean stop = false;

					if (ascending) {
						if (priority <= currentPoints) 
							stop = true;
					} else if (priority < currentPoints) 
						stop = true;

					if (soundStates[i] != 0 && soundStates[i] != 4)
						stop = false;

					if (soundStates[i] == 2) stop = true;

					if (stop) {
						int rowId = soundMap[i][0];
						int rowFlags = Liftboy.soundTable[i][4];
						boolean rowIsBackground = ((rowFlags >> 3) & 1) == 1;
						boolean  matchBackground = ((rowFlags >> 4) & 1) == 1;

						boolean stopRow = false;

						if (!matchBackground) stopRow = true; 
						else if (rowIsBackground && isBackground
								|| !rowIsBackground && !isBackground) 
							stopRow = true;

						// Passes the row's cached mId; markStopped looks the row up again from it.
						if (stopRow) markStopped(rowId, mId);

					}				}
			}

		} catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * Marks the row stopped and stops or releases it; row index 0 is never handled here because of
	 * the mIdx > 0 test.
	 */
	public static void markStopped(int mId, int exceptFor) { //mark as stopped and stop it

		try {
			int mIdx = findTrackIndex(mId);

			if (mIdx > 0) {
				soundStates[mIdx] = 1;
				stopOrRelease(mId);	
			}

		} catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * Rows with flag bit 2 belong to SoundThread and are stopped there; all others go through
	 * releasePlayer. Negative ids do nothing, which lets updateAllPlayers pass unmapped rows.
	 */
	public static void stopOrRelease(int mId) {
		try { if (mId >= 0) {
			int mIdx = findTrackIndex(mId);
			boolean isMusic = ((Liftboy.soundTable[mIdx][4] >> 2) & 1) == 1;

			if (!isMusic)	releasePlayer(mId);
			else SoundThread.stop(mId);

		} 
		} catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * Replays a looping row (flag bit 3) after END_OF_MEDIA, that is, when soundStates is 2. Within a
	 * group it prefers another member: the candidate list leaves out the current id, and with any
	 * candidate it draws one of them. Returns true when a replay was requested through playSound.
	 */
	public static boolean advanceLoop(int mIdx) { //check for looping when finished
		boolean shouldLoop = false;

		try {

			int mId = soundMap[mIdx][0];

			if (mIdx >= 0) {
				boolean isLoop = ((Liftboy.soundTable[mIdx][4] >> 3) & 1) == 1;
				boolean finished = soundStates[mIdx] == 2;

				if (isLoop && finished) {
					int playMId = mId;

					if (Liftboy.soundTable[mIdx][5] >= 0) {
						int group = (Liftboy.soundTable[mIdx][5]);
						Vector mIds = new Vector(1,1);

						for (int i = 0; i< trackCount; i++) {
							if ((Liftboy.soundTable[mIdx][5]) >= 0
									&& (Liftboy.soundTable[i][5]) == group) {
								if (mId != Liftboy.soundTable[i][0]) 
									mIds.addElement(new Integer(Liftboy.soundTable[i][0]));
							}
						}

						int size = mIds.size();
						if (size > 0) {
							while (playMId == mId) 
									playMId = ((Integer) mIds.elementAt
											(randomRange(0,size -1))).intValue();					
						}
					}

					// The mapping may already have been reset to -1 by releasePlayer; the row's
					// own id from soundTable is used then.
					if (playMId < 0) //fall back 
						playMId = (Liftboy.soundTable[mIdx][0]);				

					soundStates[mIdx] = 2;
					Liftboy.playSound(playMId); //send to players
					shouldLoop = true;
				}
			}

		} catch (Exception e) { e.printStackTrace(); }

		return shouldLoop;
	}
	/**
	 * Stops or releases every row in turn; startPlayer calls this to free players when one is not
	 * ready.
	 */
	public static void updateAllPlayers() {
		try {
			for (int i = 0; i < trackCount; i++) 
				stopOrRelease(soundMap[i][0]);	

		} catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * Plays a non-music sound through startPlayer's priority check.
	 */
	public static void playAndUpdate(int mId) {
		try {
			startPlayer(mId);
			findTrackIndex(currentId);
		} catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * Returns the row index for an item id, preferring rows whose mapping is cached and falling
	 * back to the soundTable id column; -1 when neither matches. Example: id 12 stored in soundTable
	 * row 5 returns 5 whether or not it is loaded.
	 */
	public static int findTrackIndex(int mId) {
		
		int mIdx = -1;
		
		try {
			for (int i = 0; i < trackCount; i++) {
				if (soundMap[i][0] == mId) {
					mIdx = i;
					break;
				}
			}

			if (mIdx == -1) {
				for (int i = 0; i < trackCount; i++) {
					if (Liftboy.soundTable[i][0] == mId) {
						mIdx = i; 
						break;
					}
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
		
		return mIdx;
	}
	public Liftboy() {
		// Must come first, since loadPlayer registers this object as the listener.
		instance = this;

        System.out.println ("Compiled on 06-11-2006");

		initLocale();

        currentScreen = -1;
        backScreens = new Vector();
        backSelections = new Vector();
        goingBack = false;
        onResume();

		// A non-zero result from loadOptions leads to default options {1, 0, 1}, which are saved at
		// once.
		if (loadOptions() != 0) {
			options = new byte[3];
			for (int i = 0; i < options.length; i++) 
				options[i] = 1; //all on
			options[1] = 0; //non-looping sounds off
			saveOptions();
		}
				
		canvas = new GameCanvas(this);
		Display.getDisplay(this).setCurrent(canvas);
		
        // If the game thread cannot be started, the MIDlet shuts itself down.
        try {
            frameThread = new Thread(canvas);
            frameThread.start();
        } catch (Error err) {
            destroyApp(false);
            notifyDestroyed();
        }

	}
    /**
     * Loads the header and then the language for the device locale, upper-cased (so "en-US"
     * becomes "EN-US"), passing each result to exitOnError.
     */
    public void initLocale()
    {
        exitOnError(loadHeader());
        String locale = System.getProperty("microedition.locale");
        if (locale != null)
        {
            locale = locale.toUpperCase();
        }
        exitOnError(loadLanguage(locale));
    }
  /**
 * Sets up a game state when switching to it.
 *
 * @param newState Switched to newState.
 */
	private void applyState(int newState) {
		// Text is built only for states whose sectionTable column 1 is 1, and it is applied through
		// setText at the end.
		String currentText = "";
		if (sectionTable[newState][1] == 1) {
			currentText = getScreenText(newState);
		}

		// States -1, 0 and 1 load nothing and state 3 loads gameImageIds. All other states load
		// menuImageIds, prepare the screen and call initPlayers once, guarded by playersPending.
		switch (newState) {
			case -1: case 0: case 1: break;
			case 3: markAllImages(gameImageIds); break;
			default:
				markAllImages(menuImageIds);
				buildShaftImage();
				if (playersPending) {
					initPlayers();
					playersPending = false;
				}
				break;
		}

		switch (newState) {
			// State 1 is entered once per splash image. The first entry loads splashImageNames[0]. The
			// second loads splashImageNames[1], plays sound 0 and loads the stored high score and highest level.
			case 1:
				try {
					bannerImage = Image.createImage("/" + splashImageNames[splashIndex] + ".png");
				} catch (Exception ex) { }
				if (splashIndex == 1) {
					firstRun = false;
					Liftboy.playSound(0);
					loadHiScore();
					loadHighestLevel();
				}
				splashTimer = 60;
				splashIndex++;
				break;
			case 2:
				if (bannerImage != null) bannerImage = null;
				// Layout is computed only on the first entry. Example with spriteData[31] = 8
				// and viewWidth = 150: columns = (150 - 16) / 8 = 16 and panelWidth = 16 + 16 * 8
				// = 144. viewWidth is never below four units.
				if (dialogLines == null) {
					viewWidth = screenWidth - spriteData[213];
					if (viewWidth < spriteData[31] * 4) viewWidth = spriteData[31] * 4;
					columns = (viewWidth - spriteData[31] * 2) / spriteData[31];
					panelWidth = spriteData[31] * 2 + spriteData[31] * columns;
					pauseLines = wrapText(getString(58) + "\n" + getString(66) + ": " + getString(29),
							font, viewWidth, 0);
					dialogLines = new String[messageIds.length][1];
					for (int i = 0; i < messageIds.length; i++) {
						dialogLines[i] = wrapText(getString(messageIds[i]), font,
								screenWidth - spriteData[388] * 2 - 2, 0);
					}
				}
				if (backScreens != null) {
					backScreens.removeAllElements();
					backSelections.removeAllElements();
				}
				// Sound 1 plays only on the first entry into state 2 or 10, whichever comes first.
				if (firstRun) {
					Liftboy.playSound(1);
					firstRun = false;
				}
				break;
			case 4:
				currentText += getString(68) + ":\n- " + bestScore;
				break;
			case 5:
				if (savedOptions == null) {
					savedOptions = new byte[3];
				}
				// Keeps a copy of options as they were on entering state 5.
				System.arraycopy(options, 0, savedOptions, 0, options.length);
				break;
			case 7:
				currentText += "\u00a9 2006,\n" + getString(97) + "\n" + getString(2) + "\nv."
						+ getAppProperty("MIDlet-Version");
				break;
			case 10:
				if (firstRun) {
					Liftboy.playSound(1);
					firstRun = false;
				}
				break;
			case 12:
				currentText += getString(13) + "\n\n" + getString(28) + ", " + getString(31)
						+ ": " + getString(46) + "\n\n" +
						getString(25) + ", " + getString(37) + ": " + getString(45) +
						"\n\n" + getString(24) + ", " + getString(42) + ", " +
						getString(34) + ": " + getString(1) + "\n\n" + getString(43) +
						": " + getString(14) + "\n\n" + getString(29) +
						": " + getString(58) + "/ " + getString(8) + "\n\n\n" + getString(49) + "\n\n" +
						getString(28) + ", " + getString(31) + ": " + getString(71) +
						"\n\n" + getString(25) + ", " + getString(37) + ": " +
						getString(70) +
						"\n\n" + getString(24) + ", " + getString(42) + ", " +
						getString(34) + ": " + getString(69) + "\n\n" + getString(43) +
						": " + getString(4);
				break;
			case 16:
				currentText += getString(7);
				break;
			default:
				break;
		}

		if (sectionTable[newState][1] == 1) {
			setText(currentText);
			if (newState == 4) {
				for (int i = 0; i < lines.length; i++) {
					// Strips a leading '-' from each wrapped line, so "- 120" becomes " 120".
					if (lines[i].charAt(0) == '-') {
						lines[i] = lines[i].substring(1, lines[i].length());
					}
				}
			}
		}
		firstLine = 0;
		// goingBack keeps the selected row and scroll position across exactly one state switch, since
		// it is cleared right after.
		if (!goingBack) {
			selectedRow = 0;
			scrollTop = 0;
		}
		goingBack = false;
	}
  /**
 * Unloads an image when switching out a game state.
 *
 * @param screen The screen switched to.
 */
private void clearImage(int screen) {
    // Only index 1, the splash banner, has an image to drop; other indices do nothing.
    switch (screen) {
        case 1:
            bannerImage = null;
            break;
    }
}

    /*
     * Runs a MIDlet's per-tick logic, key input and menu commands, all steered by the static
     * currentScreen screen number. Key presses go to onKeyPressed, which stores keyCode for the next
     * updateGame tick or switches screens at once. Menu choices go to handleCommand, which either
     * opens a screen and pushes a value with pushScreen, or pops backScreens to go back. Screen 3 runs
     * the gameplay tick: actor and lift updates, a random side event, vibration driven by vibrating, and
     * the end-of-level sequence. The options bytes are shared by all three paths: options[2] gates
     * every vibrate call, and options[0] and options[1] gate sound.
     */
    /**
     * Acts as both the MIDlet and a PlayerListener; the static instance is what Display.getDisplay
     * receives whenever the code vibrates.
     */
    static void invokeClearImage(Liftboy liftboy, int screen) {
        liftboy.clearImage(screen);
    }
    static void invokeApplyState(Liftboy liftboy, int screen) {
        liftboy.applyState(screen);
    }
    /**
     * Advances one tick for the current screen, then checks whether music should restart. Screen 0
     * moves a bouncing offset, screen 1 counts down to the next screen, screen 3 plays the game,
     * and every other screen scrolls menuLiftY.
     */
    public void updateGame() {

        switch (currentScreen) {
            case 0:
                barOffset += barSpeed;
                // The offset bounces between 0 and screenWidth*2/3 - screenWidth/4 at a speed of
                // screenWidth/16. For width 240 the limit is 160 - 60 = 100 and the step is plus
                // or minus 15.
                if (barOffset + screenWidth / 4 >= screenWidth * 2 / 3) {
                    barOffset = screenWidth * 2 / 3 - screenWidth / 4;
                    barSpeed = -(screenWidth / 16);
                } else if (barOffset <= 0) {
                    barOffset = 0;
                    barSpeed = screenWidth / 16;
                }
                loadingDots++;
                if (loadingDots > 3) loadingDots = 0;
                // Clearing keyCode here means each press is seen for one tick only.
                keyCode = 0;
                break;
            case 1:
                // With no banner image the screen is skipped at once; stateTime is -1 while
                // startGame runs and 0 afterwards.
                if (bannerImage == null) {
                    stateTime = -1L;
                    startGame(2);
                    stateTime = 0L;
                }else{
                    splashTimer--;
                    if(splashTimer <= 0){
                        // When the timer runs out, splashIndex 1 leads to screen 14; any other
                        // value leads to screen 2, as a key does.
                        if(splashIndex == 1){
                            stateTime = -1L;
                            startGame(14);
                            stateTime = 0L;
                        }else if (splashTimer <= 0) startGame(2);
                    }
                }
                break;
            case 3:
                    // Both input handlers run before the paused check, so a cheat sequence can be
                    // typed while paused.
                    handleCheatInput();
                    handleGameKey();
                    if (!paused && !dialogShown) {
                        // Once showingResults is set the world stops updating; only the bannerHold,
                        // countdown and message timers below keep running.
                        if (!showingResults) {
                            if(offerCooldown > 0){
                                offerCooldown--;
                                animFrame++;
                                animFrame %= dirOffsets.length;
                            }
                            if (animTick > 0) animTick--;
                            // The order is fixed: game state, actors and state first, then floor
                            // counts, doors and finally the car, so each step sees the results of
                            // the one before.
                            updateActions();
                            tickActors();
                            updateWalker();
                            countFloorOccupancy();
                            updateDoors();
                            moveCar();
                            riderCount = 0;
                            for (int i = 0; i < activeSlots.length; i++) {
                                if (activeSlots[i] != -1) riderCount++;
                            }
                            // percentage of entries whose first value is positive
                            litterPercent = 0;
                            for (int i = 0; i < debris.length; i++) {
                                if (debris[i][0] > 0) litterPercent++;
                            }
                            // Turns the count into a whole-number percentage. For example, 3 of 12
                            // gives 300 / 12 = 25. debris must not be empty here.
                            litterPercent = litterPercent * 100 / debris.length;
                            if (eventCountdown > 0) eventCountdown--;
                            else {
                                // When the countdown ends, an event is chosen: a type from 0 to 2
                                // and a vertical target kept inside screenHeight minus two
                                // spriteData margins. It then advances one step per tick from
                                // viewWidth - spriteData[262] until it passes screenWidth, and a
                                // new wait of 0 to 15 ticks is drawn.
                                if (eventY == -1) {
                                    eventType = randomRange(0, 2);
                                    eventY = randomRange(0, screenHeight - spriteData[214] - spriteData[263]);
                                    eventX = viewWidth - spriteData[262];
                                }
                                eventX++;
                                if (eventX > screenWidth) {
                                    eventCountdown = randomRange(0, 15);
                                    eventType = -1;
                                    eventY = -1;
                                    eventX = -1;
                                }
                            }
                            // actionType chooses the vibration pattern: 0 and 3 vibrate steadily,
                            // 1 switches on for ticks 5 to 9 of every 10 and off (vibrate(0)) for
                            // ticks 0 to 4, and 2 vibrates while actionTicks is under 10 or
                            // carPosition is under 80.
                            if (vibrating) {
                                switch (actionType) {
                                    case 0:
                                        if (options[2] == 1) Display.getDisplay(instance).vibrate(1000);
                                        break;
                                    case 1:
                                        if (actionTicks % 10 >= 5) {
                                            if (options[2] == 1) Display.getDisplay(instance).vibrate(1000);
                                        } else {
                                            if (options[2] == 1) Display.getDisplay(instance).vibrate(0);
                                        }
                                        break;
                                    case 2:
                                        if (actionTicks < 10 || carPosition < 80) {
                                            if (options[2] == 1) Display.getDisplay(instance).vibrate(1000);
                                        }
                                        break;
                                    case 3:
                                        if (options[2] == 1) Display.getDisplay(instance).vibrate(1000);
                                        break;
                                }
                                // Effect kind 7 under action state 10 also vibrates, in addition
                                // to any actionType pattern.
                                switch (walkerAction) {
                                    case 10:
                                        switch (walkerScriptStep) {
                                            case 7:
                                                if (options[2] == 1) Display.getDisplay(instance).vibrate(1000);
                                                break;
                                        }
                                        break;
                                }
                            }
                        }
                        if (bannerHold > 0) {
                            bannerHold--;
                            // The level ends when this timer reaches zero and the target
                            // levelParams[levelNumber][1] + extraPassengers has been met. This sets
                            // showingResults, starts an 80-tick countdown and shows a message for three
                            // font heights of ticks.
                            if (bannerHold <= 0 && !showingResults && deliveredCount >= levelParams[levelNumber][1] + extraPassengers) {
                                showingResults = true;
                                countdown = 80;
                                messageTimer = font.getHeight() * 3;
                                // The sound depends on a weighted sum. For buffer {1, 0, 2} it is
                                // 5 + 0 - 10 = -5, which is below 0, so sound 7 plays. Otherwise
                                // the last level plays sound 0 and every other level plays sound
                                // 6.
                                if (tally[0] * 5 + tally[1] * 1 + tally[2] * -5 < 0) {
                                    playSound(7);
                                } else if (levelNumber >= levelParams.length - 1) {
                                    playSound(0);
                                } else {
                                    playSound(6);
                                }
                            }
                        }
                        if (countdown > 0) {
                            // paused is forced off for every tick of the countdown, so a pause
                            // cannot take effect during it.
                            paused = false;
                            countdown--;
                        } else {
                            // Once the target is met this starts the closing chain: messageTimer
                            // counts down, then sets bannerHold to 10, and when that reaches zero
                            // the level ends above.
                            if (messageTimer == 0 && bannerHold == 0 && !showingResults && deliveredCount >= levelParams[levelNumber][1] + extraPassengers) {
                                messageTimer = font.getHeight() * 3;
                            }
                        }
                        if (messageTimer > 0) {
                            messageTimer--;
                            if (messageTimer <= 0){
                                bannerHold = 10;
                            }
                        }
                    }
                break;
            default:
                // On all other screens, menuLiftY moves by menuLiftSpeed each tick. Once it leaves
                // the area between -(spriteData[18] + spriteData[305] + 2) and screenHeight, a new
                // random look is drawn and the direction reverses.
                handleMenuKey();
                if (!menuPaused) {
                    menuLiftY += menuLiftSpeed;
                    if (menuLiftY > screenHeight || menuLiftY < -spriteData[18] - (spriteData[305] + 2)) {
                        riderKind = randomRange(0,1);
                        riderColor = randomRange(0,( palette.length / colorTable.length)+1-1);
                        // spriteData is read as records of 7 values; entries 1 and 2 of record 85 +
                        // riderKind + 4*riderColor are multiplied to give the range. For a product of
                        // 12, a draw of 8 gives 8 / 3 * 3 = 6.
                        faceIndex = randomRange(0, spriteData[(85 + riderKind + ( 4 * riderColor )) * 7 + 1] * spriteData[(85 + riderKind + ( 4 * riderColor )) * 7 + 2] - 1) / 3 * 3;
                        hairIndex = randomRange(0, ( spriteData[(83 + riderKind + ( 4 * riderColor )) * 7 + 1] * spriteData[(83 + riderKind + ( 4 * riderColor )) * 7 + 2] - 1));
                        shoeIndex = randomRange(0, 4);
                        // Flipping the sign reverses the movement, so the next new look is drawn
                        // at the opposite edge.
                        menuLiftSpeed *= -1;
                    }
                }
                break;
        }

        // restart music playback outside the game screen
        if (!menuPaused) {
            if (!playersPending) {
                if (currentScreen != 3) {
                    if (options[0] == 1) {
                        // Music restarts only when soundStates[0] is 2; updateAllPlayers runs before
                        // playSound(1).
                        if (soundStates[0] == 2) {
                            updateAllPlayers();
                            playSound(1);
                        }
                    }
                }
            }
        }
    }
    /**
     * Works only while paused. Number keys 1 to 9 add a digit and all other keys are ignored. The
     * digits are checked against each code from the first position, so typing 7, 5, 4, 7 matches
     * code 0. A match sets deliveredCount to the level target, which meets the end-of-level
     * condition, and then clears the digits.
     */
    public void handleCheatInput() {
        int key = keyCode;
        if (paused) {
            int digit = 0;
            switch (key) {
                case Canvas.KEY_NUM1:
                    digit = 1;
                    break;
                case Canvas.KEY_NUM2:
                    digit = 2;
                    break;
                case Canvas.KEY_NUM3:
                    digit = 3;
                    break;
                case Canvas.KEY_NUM4:
                    digit = 4;
                    break;
                case Canvas.KEY_NUM5:
                    digit = 5;
                    break;
                case Canvas.KEY_NUM6:
                    digit = 6;
                    break;
                case Canvas.KEY_NUM7:
                    digit = 7;
                    break;
                case Canvas.KEY_NUM8:
                    digit = 8;
                    break;
                case Canvas.KEY_NUM9:
                    digit = 9;
                    break;
            }
            if (digit != 0) {
                // append the digit to the entered sequence
                if (typedDigits == null) {
                    typedDigits = new byte[1];
                    typedDigits[0] = (byte) digit;
                } else {
                    // Appends by copying into a new array one longer than the old one; typedDigits
                    // itself is never resized.
                    byte[] typed = new byte[typedDigits.length + 1];
                    for (int i = 0; i < typedDigits.length; i++) {
                        typed[i] = typedDigits[i];
                    }
                    typed[typedDigits.length] = (byte) digit;
                    typedDigits = typed;
                }
                // compare the entered sequence with each cheat code
                for (int code = 0; code < cheatCodes.length; code++) {
                    boolean match = true;
                    for (int i = 0; i < cheatCodes[code].length; i++) {
                        // Only the code's length is compared, so extra digits after a full match
                        // do not stop it from matching.
                        if (i >= typedDigits.length || cheatCodes[code][i] != typedDigits[i]) {
                            match = false;
                            break;
                        }
                    }
                    if (match) {
                        switch (code) {
                            case 0:
                                // The target is stored as a byte, so it has to fit in a byte.
                                deliveredCount = (byte) (levelParams[levelNumber][1] + extraPassengers);
                                break;
                        }
                        typedDigits = null;
                        break;
                    }
                }
            }
        }
    }
    /**
     * Ignored while busy is set. On screen 1 any key leaves early, with the same choice the timer
     * makes. On screen 3, key -7 pauses when offerListOpen is 0, and every other key is stored in
     * keyCode for the next tick.
     */
    public void onKeyPressed(int key) {
        if (!busy) {
            switch (currentScreen) {
                case 1:
                    if(splashIndex == 1) {
                        stateTime = -1L;
                        startGame(14);
                        stateTime = 0L;
                    }else{
                        stateTime = -1L;
                        startGame(2);
                        stateTime = 0L;
                    }
                    break;
                case 3:
                    if (offerListOpen == 0) {
                        if (key == -7) {
                            // Stores the current screen so command 15 can return to it. Vibration
                            // is stopped before screen 10 opens, and previousScreen is pushed after it.
                            returnScreen = currentScreen;
                            updateAllPlayers();
                            if (options[2] == 1) Display.getDisplay(instance).vibrate(0);
                            firstRun = true;
                            startGame(10);
                            pushScreen(previousScreen);
                            break;
                        }
                    }
                    keyCode = key;
                    break;
                default:
                    keyCode = key;
                    break;
            }
        }
    }
    public void onKeyReleased(int key) {
    }
    /**
     * When back is true this goes back by popping backScreens, and goingBack is set before startGame
     * runs. Otherwise a screen other than -1 is opened and previousScreen is pushed; with screen equal
     * to -1, command picks a command.
     */
    public void handleCommand(int screen, int command, boolean back) {
        if (!back) {
            if (screen != -1) {
                startGame(screen);
                pushScreen(previousScreen);
                return;
            }

            switch (command) {
                case 1:
                    destroyApp(true);
                    break;
                case 2:
                    // Whether the saved game record store exists decides between screen 8 and screen 17.
                    if (recordStoreExists(SAVED_GAME_RS)) startGame(8);
                    else startGame(17);
                    pushScreen(previousScreen);
                    return;
                case 3:
                    initLevel(false);
                    break;
                case 4:
                    bestScore = 0;
                    saveHiScore();
                    // After the progress reset, this calls itself in back mode to return to the
                    // previous screen.
                    handleCommand(-1, -1, true);
                    break;
                case 5:
                    saveState();
                    startGame(2);
                    resetSession();
                    break;
                case 6:
                    // Turning options[0] on clears options[1] and plays sound 1; command 7 does
                    // the same the other way round. As a result these commands never leave both
                    // flags set.
                    if (options[0] == 1) {
                        options[0] = 0;
                        updateAllPlayers();
                    } else {
                        options[0] = 1;
                        playSound(1);
                        options[1] = 0;
                    }
                    break;
                case 7:
                    if (options[1] == 1) {
                        options[1] = 0;
                    } else {
                        options[1] = 1;
                        options[0] = 0;
                    }
                    updateAllPlayers();
                    break;
                case 8:
                    options[0] = 0;
                    options[1] = 0;
                    updateAllPlayers();
                    break;
                case 10:
                    if (options[2] == 1) options[2] = 0;
                    else options[2] = 1;
                    break;
                case 12:
                    // Falls through to case 11, so the restored defaults are saved too. Sound 1
                    // plays only if options[0] is 1 and soundStates[1] is not zero.
                    System.arraycopy(savedOptions,0,options,0,options.length);
                case 11:
                    saveOptions();
                    if (options[0] == 1) {
                        if (soundStates[1] != 0) playSound(1);
                    } else updateAllPlayers();
                    break;
                case 13:
                    startGame(9);
                    pushScreen(4);
                    return;
                case 14:
                    deleteSlot(SAVED_GAME_RS);
                    startGame(17);
                    pushScreen(2);
                    return;
                case 15:
                    stateTime = -1L;
                    startGame(returnScreen);
                    stateTime = 0L;
                    // Returning to the saved screen plays a random sound from 2 to 5, unless the
                    // game is paused.
                    if (!paused) playSound(randomRange(2, 5));
                    else updateAllPlayers();
                    break;
                case 16:
                    // Sound is switched on and saved only when options[1] is not 1; screen 1 opens
                    // either way.
                    if (options[1] != 1) {
                        options[0] = 1;
                        saveOptions();
                    }
                    startGame(1);
                    break;
                case 17:
                    options[0] = 0;
                    options[1] = 0;
                    saveOptions();
                    startGame(1);
                    break;
                case 18:
                    // Unlike command 19, this also resets levelNumber to 0 before the level
                    // starts.
                    levelNumber = 0;
                    score = 0;
                    initLevel(true);
                    break;
                case 19:
                    score = 0;
                    initLevel(true);
                    break;
            }
        } else {
            if (backScreens.size() > 0) {
                goingBack = true;
                startGame(popScreen());
            }
        }
    }
}
