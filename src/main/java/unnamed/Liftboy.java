/*
 * Declares the game's MIDlet, which holds game state, static lookup tables, record-store
 * persistence and text layout helpers. Saves are kept in record stores named "BS" plus an index,
 * each storing its data as record 1. recordExists tells whether such a store exists, deleteSave
 * empties and removes it, and loadRecord and saveRecord read and write the data. loadRecord and
 * saveRecord also leave a status code in floorCount (0 for success, negative for failure), and
 * saveRecord returns that same code. wrapTextLines breaks a string into lines that fit a pixel
 * width for a given Font, and measureText adds up the widths of a string's characters.
 */
package unnamed;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Extends MIDlet so the platform drives its lifecycle, and implements PlayerListener so it can be
 * registered to receive media player events.
 */
public class Liftboy extends MIDlet implements PlayerListener
{
    // =========================================================================
    // STATIC DATA
    // =========================================================================

    public static short[] levelTable = { 0, 1, 1, 0, 0, 0, 0, 1, 9, 1, 0, 0, 0, 0, 2, 1, 1, 0, 0, -16, -53, 3, 9, 1, 0, 0,
            0, 0, 4, 5, 1, 0, 0, 0, 0, 5, 2, 1, 0, 0, 3, 11, 6, 4, 1, 0, 0, 30, 6, 7, 1, 1, 0, 0, 0, 0, 8, 1, 1, 0, 0, 0,
            0, 9, 1, 1, 0, 0, 0, 0, 10, 10, 1, 0, 0, 0, 0, 11, 2, 1, 0, 0, 0, 0, 12, 4, 1, 0, 0, 0, 0, 13, 4, 1, 0, 0, 7,
            -17, 14, 6, 1, 0, 0, 0, 3, 15, 6, 1, 0, 0, 0, 44, 16, 2, 1, 0, 0, 0, 28, 17, 4, 1, 0, 0, 4, 5, 18, 2, 1, 0,
            0, 8, 13, 19, 2, 1, 0, 0, 3, 3, 20, 1, 1, 0, 0, 0, 0, 21, 7, 1, 0, 0, 0, 0, 22, 4, 1, 0, 0, 0, 0, 23, 2, 1,
            0, 0, 0, 0, 24, 1, 1, 0, 0, 0, 0, 25, 1, 1, 0, 0, 0, 0, 26, 10, 1, 0, 0, 0, 0, 27, 1, 1, 0, 0, 0, 0, 28, 1,
            1, 0, 0, 0, 0, 29, 1, 1, 0, 0, 0, 0, 30, 1, 1, 0, 0, 0, 0, 31, 3, 1, 0, 0, 0, 0, 32, 1, 1, 0, 0, 13, -19,
            33, 1, 1, 0, 0, 0, 0, 34, 1, 2, 0, 0, 0, 0, 35, 10, 1, 0, 0, 0, 0, 36, 1, 1, 0, 0, 0, 0, 37, 1, 1, 0, 0, 0,
            0, 38, 1, 1, 0, 0, 0, 0, 39, 1, 1, 0, 0, 0, -1, 40, 10, 1, 0, 0, 0, -1, 41, 12, 1, 0, 0, 10, -62, 42, 10, 1,
            0, 0, 14, -58, 43, 9, 1, 0, 0, 0, 0, 44, 5, 1, 0, 0, -2, -30, 45, 6, 1, 0, 0, -2, -4, 46, 2, 1, 0, 0, 0,
            -27, 47, 2, 1, 0, 0, -7, -15, 48, 1, 1, 0, 0, 0, -1, 49, 3, 1, 0, 0, 0, -13, 50, 2, 1, 0, 0, -7, -5, 51, 6,
            1, 0, 0, 13, -31, 52, 4, 1, 0, 0, 0, 3, 53, 4, 1, 0, 0, 23, 3, 54, 3, 1, 0, 0, -4, 3, 55, 1, 8, 0, 0, 0, 0,
            56, 8, 1, 0, 0, 3, -39, 57, 8, 1, 0, 0, 4, -41, 58, 8, 1, 0, 0, 2, -33, 59, 8, 1, 0, 0, 3, -40, 60, 8, 1, 0,
            0, 3, -44, 61, 8, 1, 0, 0, 3, -40, 62, 8, 1, 0, 0, 1, -38, 63, 8, 1, 0, 0, 3, -37, 64, 8, 1, 0, 0, 3, -37,
            65, 1, 1, 0, 0, 1, -48, 66, 1, 1, 0, 0, -3, -47, 67, 1, 1, 0, 0, -2, -43, 68, 1, 1, 0, 0, 0, -48, 69, 1, 1,
            0, 0, 1, -48, 70, 1, 1, 0, 0, 0, -45, 71, 1, 1, 0, 0, -2, -46, 72, 1, 1, 0, 0, -1, -39, 73, 1, 1, 0, 0, -1,
            -44, 74, 9, 3, 0, 0, -8, -32, 75, 8, 1, 0, 0, 3, -36, 76, 8, 1, 0, 0, 4, -35, 77, 10, 2, 0, 0, -3, -49, 78,
            10, 1, 0, 0, 1, -46, 79, 1, 1, 0, 0, 0, 0, 80, 3, 1, 0, 0, 0, 0, 81, 12, 1, 0, 0, 0, 0, 82, 1, 1, 0, 0, 0,
            0, 83, 6, 1, 0, 0, 0, -44, 84, 6, 1, 0, 0, 1, -40, 85, 10, 6, 0, 0, -7, -36, 86, 6, 5, 0, 0, 0, -27, 83, 6,
            1, 0, 0, 0, -44, 84, 6, 1, 0, 0, 1, -40, 85, 10, 6, 0, 0, -7, -36, 86, 6, 5, 0, 0, 0, -27, 83, 6, 1, 0, 0,
            0, -44, 84, 6, 1, 0, 0, 1, -40, 85, 10, 6, 0, 0, -7, -36, 86, 6, 5, 0, 0, 0, -27,
    };
    public static byte[] levelFlags = { 0, 1, 2, 4, 8, 12, 21, 23, 30, 43, 31, 55, 75, 76, 77, 78, 83, 83, 83, 84, 84, 84,
            85, 85,
            85, 86, 86, 86 };
    /**
     * Holds one value per seven-value group of levelTable, in the same order, including the three
     * repeats each of 83 to 86.
     */
    public static byte[] idTable = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21,
            22, 23, 24,
            25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50,
            51, 52, 53,
            54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79,
            80, 81, 82, 83, 83, 83, 84, 84, 84, 85, 85, 85, 86, 86, 86
    };

    public short[][] entries;

    // =========================================================================
    // INSTANCE FIELDS
    // =========================================================================

    public LiftboyCanvas gameCanvas;
    public Thread animThread;
    public static int currentLevel;

    public int pendingAction;
    public boolean paused;
    public boolean paused2;
    public int lastKey;
    public Image currentImage;

    public int timer;
    public int cameraY;

    public String[] imageNames;

    public int[] paletteColors;

    public static byte[] langData;
    public static byte langMode = 0;
    public static String defaultLang = "";
    public static String[][] langTable = ((String[][]) null);
    private Vector idStack;
    private Vector flagStack;
    private boolean active2;
    public static byte[] settings;
    public static byte[] altLevelData;
    public int floorCount;
    /**
     * wrapTextLines looks for these characters to find where a word ends, and the separator it
     * finds stays attached to the end of that word. Both '\n' and ' ' are included, so a newline
     * ends a word just as a space does.
     */
    private static char[] separators = {
            '\n', ' ', ',', '?', '-', ':', ';',
            '/', '.', '"', '!'
    };

    // =========================================================================
    // MISC STATE FIELDS
    // =========================================================================
    public Thread gameThread;
    public Thread auxThread;
    public int gameMode;

    public int frameCounter;
    public long lastTime2;
    public boolean keyLocked;
    /**
     * One generator is shared by every instance because the field is static.
     */
    public static Random random = new Random();

    public byte[] buffer;
    public short[][] levelConfig;
    public byte[] blockStates;

    public int[] floorX;
    public short[][] columnData;

    public short[][] actors;
    public byte[] animFrames;
    public byte[] altAnimFrames;
    public byte[][] floorOccupancy;

    public byte levelIndex;

    public int bonusOffset;
    public byte[] buttonStates;
    public byte[][] charMap;

    public byte difficulty;

    public byte bonus2;
    public byte[] accelValues;
    public boolean arrived;
    public int bestScore2;

    public int idleCount;
    public int count;

    public int highScore;
    public int coinCount;

    public int bodyId;
    public int bodyOffset;
    public int headId;

    public int headOffset;
    public int speed;
    public int itemVariant;

    public int cursorX2;
    public int cursorY2;
    public int animIndex;
    public int bounceOffset;
    public int bodyX;
    public int bodyY;
    public int animPhase;
    public int direction;
    public int baseFloor;
    public int boxHeight;
    public int cameraX;
    public int actionDelay;
    public int countG;

    public int countH;
    public boolean flagE;
    public boolean active;
    public byte[] tileData;
    public boolean countsValid;
    public int indexI;
    public int facing;
    public int activeCount;
    public boolean isMoving;
    public int colorCycle;
    public int animStep;
    public int[][] colorTable;

    public int maxFall;
    public int[] moveOffsets;
    public int bonus;
    public int currentAction;
    public int actionCooldown;
    public int[] actionDurations;
    public boolean actionStarted;
    public boolean flagJ;
    public boolean dropRequested;
    public boolean building;
    public boolean autoMode;
    public int rowCount;
    public int animFrame;
    public byte[] spriteData;
    public boolean isLoaded;
    public Image[] spriteImages;
    public boolean[] spriteLoaded;
    public byte[] spriteFrames;
    public short[] spriteX;

    public short[] spriteY;
    public boolean imagesLoaded;
    public int drawWidth;
    public int drawHeight;
    public int dragX;

    public int dragY;
    public int drawX;
    public int drawY;
    public int frameCol;
    public int frameRow;
    public int clipShiftX;
    public int clipExtraW;
    public int screenWidth;
    public int screenHeight;
    public Font font;
    public Image backgroundImage;
    public byte[] backgroundPattern;
    public int itemCount;
    public int buttonCount;
    public int activeIndex;
    public int indicatorA;

    public int indicatorB;
    public int colHeight;
    public int bitLow;
    public int bitHigh;
    public int lowNibble;

    public int highNibble;
    public int cursorX;
    public int cursorY;
    public int animTick;

    public int animPhase2;
    public int entryScrollPos;
    public int entryScrollDir;
    public int entryScrollPause;
    public int listOffset;
    public int baseX;
    public int cameraZoom;
    public int bgRightEdge;
    public String[] logLines;
    public int delayTimer;

    public int flashTimer;
    public Image backgroundImage2;
    public Image edgeLeftImage;
    public Image railLeftImage;
    public Image ladderImage;
    public Image edgeRightImage;
    public int levelWidth;
    public int comboCount;

    public int cableOffset;
    public int ballSpeed;
    public int bounceCount;
    public int bounceSpeed;
    public int effectIndex;

    public int effectY;
    public int effectX;
    public int bestTime;

    public int lastTime;
    public String[][] dialogLines;
    public int[] exitTargets;
    public int mapIndex;

    public int escapes;
    public boolean autoFire;
    public int fireDelay;

    public boolean dialogCentered;
    public int animStep2;
    public int animStep22;
    public int[][] pathPoints;
    public int bulletSpeed;

    public int enemyCount;
    public int enemySpeed;
    public int dialogMode;
    public int aliveCount;

    public int bonusTimer;
    public int dotCount;
    public int barOffset;
    public int bgSpeed;
    public String[] titleLines;
    public String[] infoText;
    public int bestScore;
    public int bestTimeRecord;
    /**
     * Nineteen rows of seven ints each, whose first column repeats the row position 0 to 18.
     */
    public static final int[][] spawnTable = {
            { 0, 0, 0, 1, 5, -1, 15812 },
            { 1, 1, 0, 1, 14, -1, 21822 },
            { 2, 2, 0, 1, 14, 1, 35386 },
            { 3, 3, 0, 1, 14, 1, 35398 },
            { 4, 4, 0, 1, 14, 1, 36172 },
            { 5, 5, 0, 1, 14, 1, 40374 },
            { 6, 10, 0, 1, 6, -1, 4307 },
            { 7, 11, 0, 1, 6, -1, 3503 },
            { 8, 23, 0, 2, 6, -1, 4092 },
            { 9, 24, 0, 2, 6, -1, 1885 },
            { 10, 25, 0, 2, 6, -1, 2290 },
            { 11, 26, 0, 2, 6, -1, 1139 },
            { 12, 27, 0, 2, 6, -1, 1378 },
            { 13, 28, 0, 2, 6, -1, 1494 },
            { 14, 20, 0, 0, 6, -1, 1210 },
            { 15, 21, 0, 0, 6, -1, 681 },
            { 16, 22, 0, 0, 6, -1, 359 },
            { 17, 29, 0, 0, 6, -1, 968 },
            { 18, 30, 0, 0, 6, -1, 787 }
    };
    /**
     * These static arrays stay null until something assigns them, so code that reads them must run
     * after they are set up.
     */
    public static Object[] players;
    public static int[][] pathTable;
    public static byte[] tileMap;
    public static int[] lastIndex;
    public static long[] startTimes;

    public static short musicVolume = 100;
    public static short effectVolume = 100;
    /**
     * Parallel to mimeTypes, with both holding seven entries. The ".ott" and ".spf" extensions are
     * paired with an empty MIME string.
     */
    public static final String[] extensions = { ".mid", ".amr", ".wav", ".mp3", ".ott", ".mmf", ".spf" };
    public static final String[] mimeTypes = { "audio/midi", "audio/amr", "audio/x-wav", "audio/mpeg", "",
            "audio/mmf", "" };
    public static int trackCount = 0;
    // Sound playback
    public static PlaybackThread audioThread;
    public static boolean prefetchMode = true;
    public static boolean inclusiveOrder = true;
    public static int failCount = 0;
    public static int retryCount = 0;
    public static boolean initialized = false;
    public static int pendingTrack = -1;
    /**
     * Static and null at start, so it holds no reference to an instance until one is stored here.
     */
    public static Liftboy instance = null;
    public boolean exitRequested;
    public boolean firstRun;
    public static byte[][] keySequences = { { 7, 5, 4, 7 } };

    public byte[] inputBuffer;
    private boolean initialized2;

    // =========================================================================
    // RECORD STORE MANAGEMENT
    // =========================================================================

    private boolean recordExists(int i) {
        RecordStore store;
        try {
            // Passing false means a missing store is not created, so the open throws. Any
            // exception here counts as "no save", for example when "BS3" has never been written.
            store = RecordStore.openRecordStore("BS" + i, false);
        } catch (Exception ex) {
            return false;
        }
        // A failed close is ignored and the store is still reported as existing, because the open
        // already succeeded.
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception ignored) {
            }
        }

        return true;
    }

    /**
     * Does nothing when the store is absent. Otherwise it deletes record 1, but only when the
     * store holds exactly one record, then closes the store before deleting it, since a record
     * store that is still open cannot be deleted. Every error is swallowed, so the caller cannot
     * tell whether the removal happened.
     */
    private void deleteSave(int i) {
        if (!recordExists(i)) {
            return;
        }
        try {
            RecordStore store = RecordStore.openRecordStore("BS" + i, false);
            if (store.getNumRecords() == 1) {
                store.deleteRecord(1);
            }
            store.closeRecordStore();
            RecordStore.deleteRecordStore("BS" + i);
        } catch (Exception ignored) {
        }
    }

    /**
     * floorCount is set to -1 first so that any failure leaves it negative. A null result with
     * floorCount 0 means record 1 exists but holds no data, while a null result with -1 means the
     * store or the record could not be read.
     */
    private byte[] loadRecord(int i) {
        floorCount = -1;
        byte[] result = null;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("BS" + i, false);
            result = store.getRecord(1);
            floorCount = 0;
        } catch (Exception ex) {
            result = null;
            floorCount = -1;
        }

        // The store is closed on both the success path and the failure path whenever the open got
        // that far. Close errors do not change the result.
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    // Returns 0 on success, -1 on error and -2 when the store lacks space;
    // a freshly created store is removed again if the write did not happen.
    private int saveRecord(int i, byte[] bs) {
        floorCount = 0;
        boolean createdPlaceholder = false;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("BS" + i, true);
            // A new store has no records, so one byte is added to create record 1 for setRecord to
            // overwrite. If bs is empty this one-byte add throws, and the method returns -1.
            if (store.getNumRecords() < 1) {
                store.addRecord(bs, 0, 1);
                createdPlaceholder = true;
            }
            // The write needs twice the data size to be free. For example, a 500-byte save needs
            // 1000 bytes available, or the method returns -2 and nothing is written.
            if (store.getSizeAvailable() < bs.length * 2) {
                floorCount = -2;
            } else {
                store.setRecord(1, bs, 0, bs.length);
                // After a successful write the one-byte record becomes real data, so the new store
                // must be kept rather than removed.
                createdPlaceholder = false;
            }
        } catch (RecordStoreNotFoundException ex) {
            floorCount = -2;
        } catch (Exception ex) {
            floorCount = -1;
        }
        if (store != null) {
            try {
                store.closeRecordStore();
                // The placeholder store is removed only after it has been closed, because
                // deleteSave reopens it and deletion needs it closed. If the close throws, this
                // removal is skipped.
                if (createdPlaceholder) {
                    deleteSave(i);
                }
            } catch (Exception ignored) {
            }
        }

        return floorCount;
    }

    /**
     * Builds wrapped_text, a single string with '\n' at each break, counting lines as it goes,
     * then splits it into an array of line_count + 1 trimmed lines. When indentChars is positive,
     * the usable width shrinks by that many space widths and each line is prefixed with that many
     * spaces. A null s throws at once, and any array slot the split does not reach stays null.
     */
    public static String[] wrapTextLines(String s, Font font, int width, int indentChars) {
        s.length();
        int line_px_width = 0;
        int line_count = 0;
        String current_line = "";
        String wrapped_text = "";
        if (indentChars > 0) {
            // For example, an indent of 2 with a 4-pixel space width leaves 8 pixels less room for
            // text.
            width -= indentChars * font.charWidth(' ');
        }
        while (s.length() > 0) {
            // word_end starts at the end of the remaining text and drops to the earliest separator
            // found. If it stays at the end, the rest of the text is the final word.
            int word_end = s.length();

            for (int j = 0; j < separators.length; ++j) {
                int idx = s.indexOf(separators[j]);
                if (idx < word_end && idx != -1) {
                    word_end = idx;
                }
            }

            String current_word;
            if (word_end == s.length()) {
                current_word = s.substring(0, word_end);
                s = "";
            } else {
                // The separator stays with the word. For example, "Hello, world" gives the word
                // "Hello,", then a lone " ", then the final word "world".
                current_word = s.substring(0, word_end + 1);
                s = s.substring(word_end + 1, s.length());
            }

            int word_px_width;
            // Words of one character, such as a lone space, are measured untrimmed so they still
            // take up width. Longer words are measured without their surrounding whitespace or
            // newlines.
            if (current_word.length() <= 1) {
                word_px_width = font.charsWidth(current_word.toCharArray(), 0, current_word.length());
            } else {
                word_px_width = font.charsWidth(current_word.trim().toCharArray(), 0, current_word.trim().length());
            }

            // When the word has whitespace around it, one space width is added to the running line
            // width, though not to the word's own measured width.
            int pad = 0;
            if (current_word.trim().length() != current_word.length()) {
                pad = font.charWidth(' ');
            }

            // The comparison is strict, so a word ending exactly at width does not fit. A line
            // that already holds a newline is always flushed, even when space remains.
            if (line_px_width + word_px_width < width && current_line.indexOf(0xA) == -1) {
                // Word fits on the current line
                current_line = current_line + current_word;
                line_px_width = line_px_width + word_px_width + pad;
            } else {
                // Word doesn't fit: flush the current line and start a new one
                int char_px_width = 0;
                // Here char_px_width counts characters, not pixels. It advances while each next
                // character still fits on the line. All but the last counted character then move
                // to the current line, and the rest of the word is measured again.
                if (word_px_width > width) {
                    // Word itself is too wide for any line — hard-break at
                    // character level
                    while (char_px_width < current_word.length()) {
                        if (line_px_width + font.charWidth(current_word.charAt(char_px_width)) < width) {
                            line_px_width += font.charWidth(current_word.charAt(char_px_width));
                            ++char_px_width;
                            continue;
                        }

                        // When at most one character fits, the word is not split here.
                        if (char_px_width > 1) {
                            current_line = current_line + current_word.substring(0, char_px_width - 1);
                            current_word = current_word.substring(char_px_width - 1, current_word.length());
                            word_px_width = font.charsWidth(current_word.trim().toCharArray(), 0,
                                    current_word.trim().length());
                        }

                        if (word_px_width < width) {
                            // Remainder fits — flush current line and carry
                            // the remainder forward
                            if (current_line.indexOf(0xA) == 0) {
                                ++line_count;
                            }

                            wrapped_text = wrapped_text + current_line;
                            if (current_line.indexOf(0xA) == -1 || current_line.indexOf(0xA) == 0) {
                                wrapped_text = wrapped_text + '\n';
                            }

                            // The rest of the word starts the new line, and the loop ends because
                            // what is left now fits.
                            current_line = current_word;
                            line_px_width = word_px_width + pad;
                            ++line_count;
                            break;
                        }

                        // Remainder still too long — flush line and reset
                        if (current_line.indexOf(0xA) == 0) {
                            ++line_count;
                        }

                        wrapped_text = wrapped_text + current_line;
                        if (current_line.indexOf('\n') == -1 || current_line.indexOf(0xA) == 0) {
                            wrapped_text = wrapped_text + '\n';
                        }

                        current_line = "";
                        ++line_count;
                        line_px_width = 0;
                        char_px_width = 0;
                    }
                } else {
                    // Flush the accumulated line (if non-empty) and start new
                    // line
                    if (current_line.length() > 0) {
                        wrapped_text = wrapped_text + current_line;
                        if (current_line.indexOf(0xA) == -1 && current_word.indexOf(0xA) != 0) {
                            wrapped_text = wrapped_text + '\n';
                            current_line = current_line + '\n';
                        }

                        // Usually counts one line for each flush. When the incoming word contains
                        // a newline and the flushed line does not, the decrement cancels that
                        // increment, so the line is counted only once.
                        if (current_word.indexOf(0xA) != 0
                                || s.indexOf(0xA) == 0 && current_word.indexOf(0xA) == 0
                                || current_line.indexOf(0xA) != -1) {
                            if (current_word.indexOf(0xA) != -1 && current_line.indexOf(0xA) == -1) {
                                --line_count;
                            }

                            ++line_count;
                        }
                    }

                    current_line = current_word;
                    line_px_width = word_px_width + pad;
                }
            }

            // Once the input is used up, the pending line is appended with no trailing newline, so
            // the final line has no '\n' after it.
            if (s.length() == 0 && current_word.length() > 0) {
                wrapped_text = wrapped_text + current_line;
            }
        }

        String[] wrapped = new String[line_count + 1];
        String indent = "";
        if (indentChars > 0) {
            for (int j = 0; j < indentChars; ++j) {
                indent = indent + ' ';
            }
        }

        int newline_pos = 0;

        int line_idx;
        // Stops when no newline is left or when every slot of the array is filled.
        for (line_idx = 0; newline_pos != -1 && line_count + 1 != line_idx; ++line_idx) {
            newline_pos = wrapped_text.indexOf("\n");
            String line;
            if (newline_pos == -1) {
                line = wrapped_text.substring(0, wrapped_text.length());
            } else {
                line = wrapped_text.substring(0, newline_pos);
            }

            wrapped[line_idx] = line.trim();
            if (indentChars > 0) {
                wrapped[line_idx] = indent + wrapped[line_idx];
            }

            // When no newline remains, the whole rest of the text has gone into this slot and
            // wrapped_text is emptied.
            if (newline_pos >= wrapped_text.length() || newline_pos == -1) {
                wrapped_text = "";
                break;
            }

            wrapped_text = wrapped_text.substring(newline_pos + 1, wrapped_text.length());
        }

        // Only text that is still left after the array is full reaches this point. It is stored
        // untrimmed in the slot where the loop stopped.
        if (line_count > 0 && wrapped_text.length() > 0) {
            if (indentChars > 0) {
                wrapped[line_idx] = indent + wrapped_text;
            } else {
                wrapped[line_idx] = wrapped_text;
            }
        }

        return wrapped;
    }

    /**
     * Returns 0 for null or empty text. Otherwise it adds up font.charWidth for each character one
     * by one, for example three characters 5, 6 and 5 pixels wide give 16.
     */
    public static int measureText(String text, Font font) {
        int total_px = 0;
        if (text == null) {
            return 0;
        }
        for (int char_idx = 0; char_idx < text.length(); ++char_idx) {
            total_px += font.charWidth(text.charAt(char_idx));
        }
        return total_px;
    }
}
