/*
 * Holds the state and data tables of a MIDlet game, plus helpers that manage saved slots in MIDP
 * record stores. Each slot is a store named "BS" followed by the slot number, holding a single
 * record at ID 1. recordStoreExists probes a slot, deleteSlot empties and removes it, and
 * readRecord returns its bytes while setting lastError. Static tables such as levelData,
 * imageOrder and soundDefs are shared by every instance, while counters, camera, lift, menu and
 * text fields belong to each instance. The image arrays are sized from palette and colorTable
 * while the object is built.
 */
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Liftboy extends MIDlet implements PlayerListener {

    /**
     * Flat table with no row structure in its type. Its final run of values starting 83, 84, 85
     * and 86 appears three times in a row.
     */
    static short[] levelData = {0, 1, 1, 0, 0, 0, 0, 1, 9, 1, 0, 0, 0, 0, 2, 1, 1, 0, 0, -16, -53, 3, 9, 1, 0, 0, 0, 0, 4, 5, 1,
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
     * Values come from the same 0 to 94 range as imageOrder. The tail repeats imageOrder's
     * reordered run 83, 87, 91, 84, and so on.
     */
    static byte[] imageSubset = {0, 1, 2, 4, 8, 12, 21, 23, 30, 43, 31, 55, 75, 76, 77, 78, 83, 87, 91, 84, 88, 92, 85, 89, 93,
            86, 90, 94};
    /**
     * Permutation of 0 to 94, which is 95 entries and matches the 95-slot image arrays. Entries 0
     * to 82 map to themselves. The last twelve are interleaved in steps of four: 83, 87, 91, then
     * 84, 88, 92, and so on.
     */
    static byte[] imageOrder = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26,
            27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53,
            54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80,
            81, 82, 83, 87, 91, 84, 88, 92, 85, 89, 93, 86, 90, 94};
    /**
     * Eighteen rows whose lengths are all multiples of four, from 4 up to 32 entries. Unlike the
     * static tables, this is an instance field, so each Liftboy gets its own copy and can alter it
     * without affecting other instances.
     */
    short[][] levelScripts = {{-1, -1, 0, -1}, {-1, -1, 0, -1},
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
    static byte[] soundData;
    static byte langMode = 0;
    static String statusText = "";
    static String[][] langOverrides = (String[][]) null;
    private Vector pendingItems;
    private Vector effectList;
    private boolean hasSaveData;
    public static byte[] options;
    public static byte[] defaultOptions;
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
     */
    private static char punctuationChars[] = {
        '\n', ' ', ',', '?', '-', ':', ';', '/', '.', '"', '!'
    };

    public GameCanvas canvas;
    public Thread gameThread;
    public static int currentLevel;
    public int currentState;
    public boolean paused;
    public boolean finished;
    public int keyCode = 0;
    public Image bannerImage;
    public int timer = 60;
    public int colorIndex = 0;
    public String[] imageNames = {
        "hg_logo",
        "i000",};
    /**
     * Three colors against the two names in imageNames. The first two colors are the same white.
     */
    public int[] backgroundColors = {
        0xffffff,
        0xffffff,
        0x7dc8f5,};

    public Thread gameThread2;
    public Thread musicThread;
    public int startMode;
    public int lives;
    public long busyFlag;
    public boolean busy = false;

    public static Random rand = new Random();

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

    public byte[] activeSlots;
    public int[] columnX;
    public short[][] debris;
    public short[][] entities;
    /**
     * Each of frames 0, 1 and 2 is listed twice, so stepping one entry per tick holds each frame
     * for two ticks.
     */
    public byte[] animFrames = {0, 0, 1, 1, 2, 2};
    public byte[] animFrameTable = {0, 0, 1, 1};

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
     */
    byte[][] bitPatterns = {{0, 0, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 1, 0, 0, 0, 0, 0, 1}, {0, 0, 0, 0, 0, 1, 0, 0, 1, 1}};

    public byte currentLevel2 = 0;
    public int jumpTimer = 0;

    public byte[] blockArray;
    public byte[][] doorData;
    public byte deliveredCount = 0;
    public byte bonus2 = 0;
    public byte[] gravityBuffer;
    public boolean isJumping = false;
    public int countdown = 0;
    public byte[] spriteBuffer;
    public int fuelCount = 0;
    public int actionState = 0;
    public int doorCount = 0;
    public int coinCount = 0;
    public int effectSprite = 0;
    public int deathCount = 0;
    public int bonusCount2 = 0;
    public int effectParamB = 0;
    public int cameraX = 0;
    public int cameraY = 0;
    public int effectX = 0;
    public int effectY = 0;
    public int animStep = 0;
    public int effectTone = 0;
    public int effectKind = 0;
    public int stopIndex = 0;
    public int effectPhase = 0;
    public int phase = 3;
    public int currentFloor = 0;
    public int choice = 0;
    public int fadeLevel = 0;
    public int delayTimer = 0;
    public int doorDirection = 0;
    public int holdTimer = 0;
    public boolean idle = false;
    public boolean doorsOpen = false;
    public byte[] floorFlags;
    public boolean dirty = false;
    public int count = 0;
    public int menuRow = 0;
    public int cursorX = 0;
    public boolean isGameOver = false;
    public int dirIndex = 0;
    public int animFrame = 0;
    /**
     * Eight direction entries, each an x and y pair. Entries 2 and 3 move one step right and up,
     * entries 6 and 7 one step left and up, and the other four do not move.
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
     */
    public int[] bounceOffsets = {
        3, -3,
        2, -2,
        0, 0
    };
    public int bonus = 0;
    public int actionType = -1;
    public int actionTicks = 0;
    /**
     * One duration per index 0 to 5. The last two are 0.
     */
    public int[] actionDurations = {50, 20, 20, 30, 0, 0};
    public boolean actionStarted = false;
    public boolean flagA = false;
    public boolean dropped = false;
    public boolean carrying = false;
    public boolean alarmActive = false;
    public int carryFloor = 0;
    public int animFrame2 = 0;
    /**
     * Climbs from 0 to 4 and falls back to 1 across eight entries. Wrapping the index modulo 8
     * gives a smooth back-and-forth cycle.
     */
    public byte[] swayOffsets = {0, 1, 2, 3, 4, 3, 2, 1};
    public boolean flagE = false;
    /**
     * The length is 87 + 4 * (8 / 4), which is 95, and the four arrays below share it. The
     * division is integer division, so a palette of 10 with colorTable still at 4 would also give
     * 2. These initializers run in source order and read palette and colorTable, which are
     * declared earlier. Moving either table below this line would make the length computation hit
     * null.
     */
    public Image[] images = new Image[87 + 4 * (palette.length / colorTable.length)];
    public boolean[] imageLoaded = new boolean[87 + 4 * (palette.length / colorTable.length)];
    public byte[] frameIndexes = new byte[87 + 4 * (palette.length / colorTable.length)];
    public short[] spriteX = new short[87 + 4 * (palette.length / colorTable.length)];
    public short[] spriteY = new short[87 + 4 * (palette.length / colorTable.length)];

    public boolean imagesLoaded = false;
    int spriteWidth = 0, spriteHeight = 0, frameCols = 0, frameRows = 0;
    int drawX = 0, drawY = 0, frameCol = 0, frameRow = 0;
    int offsetX = 0, offsetY = 0;

    /**
     * Starts null and stays null until code assigns it.
     */
    static int[] crcTable = null;

    public int screenWidth;
    public int screenHeight;
    public Font font;
    Image logoImage = null;

    /**
     * Nine entries; indices 3 and 4 map to -1, and the rest map to 0 through 6 in order.
     */
    byte[] directionMap = {0, 1, 2, -1, -1, 3, 4, 5, 6};

    public int menuIndex = 0;
    public int difficulty = 2;
    public int randomFlip = randomRange(0, 1);
    /**
     * With 8 palette colors and 4 colorTable colors, the upper bound evaluates to 2 / 1 form: 8 /
     * 4 + 1 - 1, which is 2. It relies on the same initializer ordering as the image arrays.
     */
    public int paletteChoice = randomRange(0, palette.length / colorTable.length + 1 - 1);
    /**
     * The drawn value is multiplied by 3, so randomOffset is always a multiple of three.
     */
    public int randomOffset = randomRange(0, 9) * 3;
    public int randomVariant = randomRange(0, 5);
    public int randomStyle = randomRange(0, 4);
    public int scrollX = 0;
    public int scrollY = 0;
    public int selectedItem = -1;
    public int previousItem = -1;
    public int itemCount = 0;
    int textX = 0;
    int textY = 0;
    int textWidth = 0;
    int textHeight = 0;
    int lineCount = 0;
    int lineOffset = 0;
    public String[] textLines = {""};
    public int score = 0;
    public int bestScore = 0;
    public int levelScore = 0;
    public int bonusScore = 0;
    public int deliveredTotal = 0;
    public int missedTotal = 0;
    public Image backgroundImage;
    public Image tileImage;
    public Image liftImage;
    public Image personImage;
    public Image iconImage;
    public int liftX = 0;
    public int liftY = 0;
    public int liftTargetY = 0;
    public int liftSpeed = 0;
    public int liftTimer = 0;
    public int frameDelay = 15;
    public int selectedFloor = -1;
    public int selectedLift = -1;
    public int selectedPerson = -1;
    public int waitCounter = 0;
    public int flashCounter = 0;
    public String[][] menuTexts;
    /**
     * Nineteen consecutive values, 77 through 95.
     */
    public int[] textIds = {77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95};
    public int textPage = 0;
    public int textPageCount = 0;
    public boolean textVisible = false;
    public int scrollOffset = 0;
    public boolean scrolling = false;
    public int pathIndex = 0;
    public int pathStep = 0;
    // Offsets along a jump arc
    public int[][] jumpPath = {{0, 0}, {0, -1}, {0, -2}, {0, -3}, {1, -4}, {1, -5}, {2, -6}, {3, -7}, {4, -7}, {5, -8},
            {6, -8}, {7, -8}, {8, -8}, {9, -8}, {10, -8}, {11, -8}, {12, -8}, {13, -8}, {14, -8}, {15, -7}, {16, -7},
            {17, -6}, {18, -5}, {18, -4}, {19, -3}, {19, -2}, {19, -1}, {19, 0}};
    public int arcStep = 0;
    public int arcSpeed = 10;
    public int markerX = 0;
    public int markerY = 0;
    public int markerFloor = 0;
    public int markerTimer = 0;
    int lastKey = 0;
    int keyRepeat = 0;
    int keyTimer = 0;
    String[] messageLines;
    String[] titleLines;
    public int messageTimer = 0;
    public int messageIndex = 0;
    /**
     * Nineteen rows of seven ints. The first column equals the row index, 0 through 18. The last
     * column is 1 for rows 0 to 7 and a larger value for rows 8 to 18.
     */
    public static final int[][] soundDefs = {{0, 0, 0, 1, 3, -1, 1}, {1, 1, 0, 1, 11, -1, 1}, {2, 2, 0, 1, 11, 1, 1},
            {3, 3, 0, 1, 11, 1, 1}, {4, 4, 0, 1, 11, 1, 1}, {5, 5, 0, 1, 11, 1, 1}, {6, 10, 0, 1, 3, -1, 1},
            {7, 11, 0, 1, 3, -1, 1}, {8, 23, 1, 2, 3, -1, 4092}, {9, 24, 1, 2, 3, -1, 1885},
            {10, 25, 1, 2, 3, -1, 2290}, {11, 26, 1, 2, 3, -1, 1139}, {12, 27, 1, 2, 3, -1, 1378},
            {13, 28, 1, 2, 3, -1, 1494}, {14, 20, 1, 0, 3, -1, 1210}, {15, 21, 1, 0, 3, -1, 681},
            {16, 22, 1, 0, 3, -1, 359}, {17, 29, 1, 0, 3, -1, 968}, {18, 30, 1, 0, 3, -1, 787}};
    /**
     * These static arrays have no initializer and stay null until assigned. Because they are
     * static, every instance shares them.
     */
    public static Object[] players;
    public static int[][] soundInfo;
    public static byte[] soundStates;
    public static int[] soundLengths;
    public static long[] soundStartTimes;
    /**
     * Both volumes start at 100.
     */
    public static short musicVolume = 100;
    public static short effectsVolume = 100;
    /**
     * Parallel to SOUND_MIME_TYPES by index, seven entries each. For example, index 0 pairs ".mid"
     * with "audio/midi" and index 3 pairs ".mp3" with "audio/mpeg".
     */
    public static final String[] SOUND_EXTENSIONS = {".mid", ".amr", ".wav", ".mp3", ".ott", ".mmf", ".spf"};
    public static final String[] SOUND_MIME_TYPES = {"audio/midi", "audio/amr", "audio/x-wav", "audio/mpeg", "", "audio/mmf", ""};
    public static int soundFormat = 0;
    public static SoundPlayer soundPlayer;
    static boolean soundEnabled = true;
    static int currentSound = 0;
    public static int pendingSound = 0;
    static boolean soundPlaying = false;
    static int lastSound = -1;
    /**
     * Static and null until assigned, so it refers to at most one Liftboy at a time.
     */
    public static Liftboy instance = null;

    public boolean firstRun = true;
    public boolean musicOff = true;
    /**
     * One sequence of four values; more rows can be added as further sequences.
     */
    static byte[][] cheatCodes = {
        {7, 5, 4, 7}
    };
    public byte[] backBuffer;
}
