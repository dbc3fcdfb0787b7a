/*
 * Holds the shared game state for a MIDlet and the helpers that load text resources, lay text out
 * and turn key presses into section navigation. loadHeader reads "/ldf" to set langMode, the
 * default resource name and optional overrides; loadLanguage then uses them to load a ".lng" table
 * into soundData, which getString indexes by id. This order matters because getString reads
 * langMode and soundData. Each sectionTable entry is a short array of four-short records, and
 * handleKey, countSlots, findSlotIndex, slotType and getLevelText all walk those records. wrapText
 * turns strings into the lines array that handleKey scrolls through with keyRepeat.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class Liftboy extends MIDlet implements PlayerListener
{
    static byte[] sectionIds = { 0, 1, 2, 4, 8, 12, 21, 23, 30, 43, 31, 55, 75, 76, 77, 78, 83, 87, 91, 84, 88, 92, 85, 89, 93,
            86, 90, 94 };
    public GameCanvas canvas;
    public static int currentLevel;
    public boolean finished;
    public boolean paused;
    public int keyCode = 0;
    /**
     * Holds the string table bytes from loadLanguage, with the two-byte length prefix removed;
     * byte 0 selects the text encoding for getString.
     */
    static byte[] soundData;
    /**
     * Set from the second byte of "/ldf". Mode 0 means there is no table: getString returns a
     * placeholder and loadLanguage returns -1. Mode 1 always loads statusText, mode 2 loads the
     * requested name, and mode 3 looks the name up in langOverrides.
     */
    static byte langMode = 0;
    /**
     * Default language resource name read from "/ldf"; loadLanguage falls back to it when no other
     * name resolves or loads.
     */
    static String statusText = "";
    /**
     * Pairs of {requested name, resource name}, filled only when langMode is 3.
     */
    static String[][] langOverrides = null;
    public static byte[] options;
    /**
     * Status of the last saveRecord call: 0 on success, -2 when space is short or the store is not
     * found, -1 on any other exception.
     */
    int lastError = 0;
    // Characters after which a line may be broken
    private static char[] punctuationChars = { '\n', ' ', ',', '?', '-', ':', ';', '/', '.', '"', '!' };
    public Thread gameThread;
    public Thread musicThread;
    public int startMode;
    public int lives;
    /**
     * When this is -1, startGame skips the timer thread and resets currentLevel to 0; otherwise it
     * is overwritten with the start time in milliseconds.
     */
    public long busyFlag;
    public boolean busy = false;
    public static Random random = new Random();
    public byte currentLevel2 = 0;
    public int screenWidth;
    public int screenHeight;
    public Font font;
    /**
     * handleKey treats this as the index of the selected slot among the type 1–3 records of the
     * current section, and findSlotIndex and slotType match against it.
     */
    public int elapsedTime = 0;
    /**
     * First visible slot in list sections, moved so that elapsedTime stays on screen.
     */
    public int scrollTop = 0;
    int textScroll = 0;
    int textPause = 0;
    int rowScroll = 0;
    int rowPause = 0;
    public String[] lines = { "" };
    /**
     * First visible wrapped line when a section shows text; it is clamped so the last page never
     * scrolls past the end of lines.
     */
    public int keyRepeat = 0;
    /**
     * Extra slots counted only for section 17.
     */
    public int bonusCount = 0;
    public static Liftboy instance = null;
    
    /**
     * Writes array as record 1 of store "BS"+index and returns lastError. An empty store first
     * gets a one-byte placeholder so that setRecord(1) has a target. Flag b marks that
     * placeholder: if the full write does not happen (low space or an exception), the store is
     * deleted after closing instead of being left with one byte.
     */
    private int saveRecord(final int index, final byte[] array) {
        this.lastError = 0;
        RecordStore openRecordStore = null;
        boolean b = false;
        try {
            openRecordStore = RecordStore.openRecordStore("BS" + index, true);
            if (openRecordStore.getNumRecords() < 1) {
                openRecordStore.addRecord(array, 0, 1);
                b = true;
            }
            // Requires twice the data size to be free; for example, a 100-byte array needs 200
            // bytes available or the write is skipped with -2.
            if (openRecordStore.getSizeAvailable() < array.length * 2) {
                this.lastError = -2;
            }
            else {
                openRecordStore.setRecord(1, array, 0, array.length);
                b = false;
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
        if (openRecordStore != null) {
            try {
                openRecordStore.closeRecordStore();
                if (b) {
                    this.deleteRecordStore(index);
                }
            }
            catch (Exception ex2) {}
        }
        return this.lastError;
    }
    
    // Splits the text into lines that fit the given width, optionally indented by n spaces
    public static String[] wrapText(final String s, final Font font, int i, final int n) {
        final int length = s.length();
        int n2 = 0;
        int n3 = 0;
        String s2 = "";
        String string = "";
        // The indent is taken out of the usable width; for example, a width of 100 with n=2 and a
        // 4-pixel space leaves 92.
        if (n > 0) {
            i -= n * font.charWidth(' ');
        }
        String substring = s;
        // Each pass cuts one token that ends at, and includes, the earliest break character from
        // punctuationChars.
        while (substring.length() > 0) {
            int length2 = substring.length();
            for (int j = 0; j < Liftboy.punctuationChars.length; ++j) {
                final int index = substring.indexOf(Liftboy.punctuationChars[j]);
                if (index < length2 && index != -1) {
                    length2 = index;
                }
            }
            String substring2;
            // If no break character remains, the whole remainder becomes the last token and the
            // loop ends after this pass.
            if (length2 == substring.length()) {
                substring2 = substring.substring(0, length2);
                substring = "";
            }
            else {
                substring2 = substring.substring(0, length2 + 1);
                substring = substring.substring(length2 + 1, substring.length());
            }
            int n4;
            // Longer tokens are measured trimmed so that surrounding spaces do not count toward
            // fitting. A single-character token is measured as is, because trimming a lone space
            // would give zero width.
            if (substring2.length() <= 1) {
                n4 = font.charsWidth(substring2.toCharArray(), 0, substring2.length());
            }
            else {
                n4 = font.charsWidth(substring2.trim().toCharArray(), 0, substring2.trim().length());
            }
            int charWidth = 0;
            // A token with surrounding whitespace adds one space width to the running line width
            // after it is placed.
            if (substring2.trim().length() != substring2.length()) {
                charWidth = font.charWidth(' ');
            }
            // The token joins the current line s2 only if it fits and s2 holds no newline yet
            // (char 10); a newline forces the next token onto a new line.
            if (n2 + n4 < i && s2.indexOf(10) == -1) {
                s2 = s2 + substring2;
                n2 += n4 + charWidth;
            }
            else {
                int k = 0;
                // A token wider than the whole line is split character by character. Characters
                // are added while the running width stays under i.
                if (n4 > i) {
                    while (k < substring2.length()) {
                        if (n2 + font.charWidth(substring2.charAt(k)) < i) {
                            n2 += font.charWidth(substring2.charAt(k));
                            ++k;
                            continue;
                        }
                        // The token is cut one character before the overflow point, and the
                        // remainder is measured again.
                        if (k > 1) {
                            s2 += substring2.substring(0, k - 1);
                            substring2 = substring2.substring(k - 1, substring2.length());
                            n4 = font.charsWidth(substring2.trim().toCharArray(), 0, substring2.trim().length());
                        }
                        // If the remainder now fits, the current line is flushed and the remainder
                        // starts the next line. n3 counts emitted line breaks so the result array
                        // can be sized, and a line that starts with a newline counts one more.
                        if (n4 < i) {
                            if (s2.indexOf(10) == 0) {
                                ++n3;
                            }
                            string += s2;
                            if (s2.indexOf(10) == -1 || s2.indexOf(10) == 0) {
                                string += '\n';
                            }
                            s2 = substring2;
                            n2 = n4 + charWidth;
                            ++n3;
                            break;
                        }
                        // If the remainder still does not fit, the line is flushed, k resets to 0,
                        // and splitting goes on with an empty line.
                        if (s2.indexOf(10) == 0) {
                            ++n3;
                        }
                        string += s2;
                        if (s2.indexOf("\n") == -1 || s2.indexOf(10) == 0) {
                            string += '\n';
                        }
                        s2 = "";
                        ++n3;
                        n2 = (k = 0);
                    }
                }
                else {
                    // The normal overflow case flushes the pending line. A newline is added only
                    // if the line has none and the next token does not start with one, so no break
                    // is written twice.
                    if (s2.length() > 0) {
                        string += s2;
                        if (s2.indexOf(10) == -1 && substring2.indexOf(10) != 0) {
                            string += '\n';
                            s2 += '\n';
                        }
                        // These conditions keep n3 matched to the newlines actually written into
                        // string.
                        if (substring2.indexOf(10) != 0 || substring.indexOf(10) == 0 && substring2.indexOf(10) == 0 || s2.indexOf(10) != -1) {
                            if (substring2.indexOf(10) != -1 && s2.indexOf(10) == -1) {
                                --n3;
                            }
                            ++n3;
                        }
                    }
                    s2 = substring2;
                    n2 = n4 + charWidth;
                }
            }
            // The last token leaves its pending line in s2, so it is appended here.
            if (substring.length() == 0 && substring2.length() > 0) {
                string += s2;
            }
        }
        // One slot per counted break plus the final line.
        final String[] array = new String[n3 + 1];
        String s3 = "";
        if (n > 0) {
            for (int l = 0; l < n; ++l) {
                s3 += ' ';
            }
        }
        int n5 = 0;
        int n6;
        // Cuts string at each newline, trims each piece and adds the indent prefix. The loop stops
        // at the last piece or when the array is full.
        for (n6 = 0; n5 != -1 && n3 + 1 != n6; ++n6) {
            n5 = string.indexOf("\n");
            String s4;
            if (n5 == -1) {
                s4 = string.substring(0, string.length());
            }
            else {
                s4 = string.substring(0, n5);
            }
            array[n6] = s4.trim();
            if (n > 0) {
                array[n6] = s3 + array[n6];
            }
            if (n5 >= string.length() || n5 == -1) {
                string = "";
                break;
            }
            string = string.substring(n5 + 1, string.length());
        }
        if (n3 > 0 && string.length() > 0) {
            if (n > 0) {
                array[n6] = s3 + string;
            }
            else {
                array[n6] = string;
            }
        }
        return array;
    }
    
    /**
     * Sums each character's width; a null or empty string gives 0.
     */
    public static int measureText(final String s, final Font font) {
        int n = 0;
        if (s == null) {
            return 0;
        }
        for (int i = 0; i < s.length(); ++i) {
            n += font.charWidth(s.charAt(i));
        }
        return n;
    }
    
    /**
     * Layout of "/ldf": one ignored byte, the mode byte, then a length-prefixed default name. In
     * mode 3 a count follows, then that many pairs of length-prefixed strings. Lengths are read as
     * signed bytes, so a length above 127 or end-of-stream (-1) becomes negative. The array
     * allocation then throws, and the method returns -1.
     */
    public int loadHeader() {
        InputStream resourceAsStream;
        try {
            resourceAsStream = this.getClass().getResourceAsStream("/ldf");
        }
        catch (Exception ex) {
            return -1;
        }
        if (resourceAsStream == null) {
            return -1;
        }
        try {
            resourceAsStream.read();
            Liftboy.langMode = (byte)resourceAsStream.read();
            final byte[] array = new byte[(byte)resourceAsStream.read()];
            resourceAsStream.read(array);
            Liftboy.statusText = new String(array);
            if (Liftboy.langMode == 3) {
                final byte b = (byte)resourceAsStream.read();
                Liftboy.langOverrides = new String[b][2];
                for (int i = 0; i < b; ++i) {
                    final byte[] array2 = new byte[(byte)resourceAsStream.read()];
                    resourceAsStream.read(array2);
                    Liftboy.langOverrides[i][0] = new String(array2);
                    final byte[] array3 = new byte[(byte)resourceAsStream.read()];
                    resourceAsStream.read(array3);
                    Liftboy.langOverrides[i][1] = new String(array3);
                }
            }
        }
        catch (Exception ex2) {
            return -1;
        }
        try {
            resourceAsStream.close();
        }
        catch (Exception ex3) {
            return -1;
        }
        System.gc();
        return 0;
    }
    
    /**
     * Resolves a resource name from langMode and loads "/<name>.lng" into soundData. In mode 3 an
     * unmatched name, like a null name, falls back to statusText. It returns -1 in mode 0, when
     * neither file exists, or when the length is invalid. An exception after the mode check
     * returns n, which is 0 for modes 1–3.
     */
    private int loadLanguage(final String s) {
        int n = 0;
        try {
            String s2 = null;
            switch (Liftboy.langMode) {
                case 0: {
                    n = -1;
                    break;
                }
                case 1: {
                    s2 = Liftboy.statusText;
                    break;
                }
                case 2: {
                    s2 = s;
                    break;
                }
                case 3: {
                    boolean b = true;
                    for (int i = 0; i < Liftboy.langOverrides.length && b; ++i) {
                        if (Liftboy.langOverrides[i][0].compareTo(s) == 0) {
                            s2 = Liftboy.langOverrides[i][1];
                            b = false;
                        }
                    }
                    break;
                }
            }
            if (n == -1) {
                return n;
            }
            if (s2 == null) {
                s2 = Liftboy.statusText;
            }
            InputStream inputStream = this.getClass().getResourceAsStream("/" + s2 + "." + "lng");
            // The retry with the default name happens only when the first name differs from it.
            if (inputStream == null && s2.compareTo(Liftboy.statusText) != 0) {
                inputStream = this.getClass().getResourceAsStream("/" + Liftboy.statusText + "." + "lng");
            }
            if (inputStream == null) {
                return -1;
            }
            final byte[] array = new byte[2];
            inputStream.read(array, 0, 2);
            // The first two bytes are the little-endian total file length, including those two
            // bytes, and (b+256)%256 turns each signed byte into 0–255. For example, bytes 0x10
            // 0x01 give 272, so 270 bytes are read.
            final int n3 = ((array[1] + 256) % 256 << 8 | (array[0] + 256) % 256) - 2;
            if (n3 < 0) {
                return -1;
            }
            final byte[] array2 = new byte[n3];
            inputStream.read(array2);
            Liftboy.soundData = array2;
            try {
                inputStream.close();
                return n;
            }
            catch (Exception ex) {
                return -1;
            }
        }
        catch (Exception ex2) {
            return n;
        }
    }
    
    /**
     * Any negative status from a loader ends the application.
     */
    public void exitOnError(final int n) {
        if (n < 0) {
            this.destroyApp(true);
        }
    }
    
    // Looks up a string by id in the loaded language table; byte 0 of the table selects the encoding
    public static String getString(int n) {
        String s = null;
        if (Liftboy.langMode == 0) {
            s = "BAADFOOD";
        }
        else {
            ++n;
            final int n2 = n * 2;
            // Ids whose offset position falls outside the table give an empty string.
            if (n2 < 0 || n2 >= Liftboy.soundData.length) {
                s = "";
            }
            else {
                final int n3 = (Liftboy.soundData[n2 + 4] + 256) % 256 << 8 | (Liftboy.soundData[n2 + 3] + 256) % 256;
                final int n4 = (Liftboy.soundData[n2 + 2] + 256) % 256 << 8 | (Liftboy.soundData[n2 + 1] + 256) % 256;
                final byte[] array = new byte[n3 - n4];
                System.arraycopy(Liftboy.soundData, n4, array, 0, array.length);
                switch (Liftboy.soundData[0]) {
                    case 0: {
                        // Encoding 0 decodes the bytes with the platform's default charset.
                        s = new String(array, 0, array.length).replace('\r', '\n');
                        break;
                    }
                    case 1: {
                        // Encoding 1 is UTF-16 little-endian with two bytes per character; an odd
                        // trailing byte is dropped.
                        final StringBuffer sb = new StringBuffer(array.length / 2);
                        for (int i = 0; i < array.length - 1; i += 2) {
                            sb.append((char)((array[i + 1] + 256) % 256 << 8 | (array[i] + 256) % 256));
                        }
                        s = sb.toString().replace('\r', '\n');
                        break;
                    }
                    case 2: {
                        // Encoding 2 adds a big-endian two-byte length in front of the bytes so
                        // that DataInputStream.readUTF can decode them as modified UTF-8. A decode
                        // failure leaves s null.
                        final byte[] b = new byte[array.length + 2];
                        b[0] = (byte)(array.length >>> 8);
                        b[1] = (byte)array.length;
                        System.arraycopy(array, 0, b, 2, array.length);
                        try {
                            s = new DataInputStream(new ByteArrayInputStream(b)).readUTF().replace('\r', '\n');
                            break;
                        }
                        catch (Exception ex) {
                            break;
                        }
                    }
                }
            }
        }
        return s;
    }
    
    protected void startApp() {
        // The game starts (mode 1) only when currentLevel is -1.
        if (Liftboy.currentLevel == -1) {
            this.startGame(1);
        }
    }
    
    protected void pauseApp() {
    }
    
    protected void destroyApp(final boolean b) {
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
     * Copies currentLevel into lives, clears the pending key, resets both scroll offsets and sets
     * their pause counters to 15. The game loop thread always starts; the timer thread starts only
     * when busyFlag is not -1.
     */
    public void startGame(final int startMode) {
        this.busy = true;
        this.startMode = startMode;
        this.lives = Liftboy.currentLevel;
        this.keyCode = 0;
        this.textScroll = 0;
        this.textPause = 15;
        this.rowScroll = 0;
        this.rowPause = 15;
        if (this.busyFlag != -1L) {
            this.busyFlag = System.currentTimeMillis();
            this.musicThread = new TimerThread(this);
            this.musicThread.start();
        }
        else {
            Liftboy.currentLevel = 0;
        }
        (this.gameThread = new GameLoop(this)).start();
    }
    
    public void handleKey() {
        // The pending key is read and cleared first, so each press is handled exactly once.
        final int keyCode = this.keyCode;
        this.keyCode = 0;
        // Key '0' toggles pause. Pausing calls updateAllPlayers; resuming calls playSound(1)
        // except in section 14. Every other key is ignored while paused.
        if (keyCode == 48) {
            this.paused = !this.paused;
            if (this.paused) {
                updateAllPlayers();
            }
            else if (Liftboy.currentLevel != 14) {
                playSound(1);
            }
            return;
        }
        if (this.paused) {
            return;
        }
        switch (keyCode) {
            // For each record of type 6 (field 2) in the current section, field 1 is issued as a
            // command when it is not -1, then handleCommand(-1, -1, true) follows. Section 0 is
            // skipped.
            case -7: {
                final int level = Liftboy.currentLevel;
                if (level != 0) {
                    final int length = ((short[])this.sectionTable[level]).length / 4;
                    for (int j = 0; j < length; ++j) {
                        switch (((short[])this.sectionTable[level])[j * 4 + 2]) {
                            case 6: {
                                if (((short[])this.sectionTable[level])[j * 4 + 1] != -1) {
                                    this.handleCommand(-1, ((short[])this.sectionTable[level])[j * 4 + 1], false);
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
            case 53: {
                final int level = Liftboy.currentLevel;
                // In sections whose header field 1 is 1, keys '5' and -5 do nothing and only -6
                // acts.
                if (level != 0 && (((short[])this.sectionTable[level])[1] != 1 || keyCode != 53 && keyCode != -5)) {
                    final int length2 = ((short[])this.sectionTable[level]).length / 4;
                    for (int k = 0; k < length2; ++k) {
                        switch (((short[])this.sectionTable[level])[k * 4 + 2]) {
                            case 5: {
                                // A type 5 record with value 500 acts on the selected slot
                                // according to its type: type 1 passes the slot's field 1 as the
                                // first argument, type 2 as the second, and type 3 uses it only
                                // for '5' and -5, issuing command 11 followed by handleCommand(-1,
                                // -1, true) for -6. Any other type 5 record passes its own field
                                // 1.
                                if (((short[])this.sectionTable[level])[k * 4 + 1] == 500) {
                                    final int slotType = this.slotType(level);
                                    final int slotIndex = this.findSlotIndex(level);
                                    switch (slotType) {
                                        case 1: {
                                            this.handleCommand(((short[])this.sectionTable[level])[slotIndex * 4 + 1], -1, false);
                                            break;
                                        }
                                        case 2: {
                                            this.handleCommand(-1, ((short[])this.sectionTable[level])[slotIndex * 4 + 1], false);
                                            break;
                                        }
                                        case 3: {
                                            if (keyCode == 53 || keyCode == -5) {
                                                this.handleCommand(-1, ((short[])this.sectionTable[level])[slotIndex * 4 + 1], false);
                                            }
                                            else {
                                                this.handleCommand(-1, 11, false);
                                                this.handleCommand(-1, -1, true);
                                            }
                                            break;
                                        }
                                    }
                                    // Section 17 also stores the selection index in currentLevel2
                                    // and issues command 19.
                                    if (level == 17) {
                                        this.currentLevel2 = (byte)this.elapsedTime;
                                        this.handleCommand(-1, 19, false);
                                    }
                                    break;
                                }
                                this.handleCommand(-1, ((short[])this.sectionTable[level])[k * 4 + 1], false);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case -2:
            case 56: {
                // Header field 1 of the section picks the scroll mode: 0 moves the slot selection
                // and 1 scrolls wrapped text.
                switch (((short[])this.sectionTable[Liftboy.currentLevel])[1]) {
                    case 0: {
                        this.rowScroll = 0;
                        this.rowPause = 15;
                        ++this.elapsedTime;
                        if (this.elapsedTime > this.countSlots(Liftboy.currentLevel) - 1) {
                            this.elapsedTime = this.countSlots(Liftboy.currentLevel) - 1;
                        }
                        // Visible rows are the screen height minus the header and footer bands,
                        // divided by levelData[11]+5. For example, a height of 208 with
                        // levelData[4]=20, font height 15, levelData[305]=10 and levelData[11]=15
                        // gives (208-25-15-12)/20 = 7 rows, so selecting slot 7 scrolls scrollTop
                        // down by one.
                        if (this.scrollTop + (this.screenHeight - (0 + Liftboy.levelData[4] + 5) - this.font.getHeight() - (2 + Liftboy.levelData[305])) / (Liftboy.levelData[11] + 5) - 1 < this.elapsedTime) {
                            ++this.scrollTop;
                        }
                        break;
                    }
                    case 1: {
                        // Text scrolls only when there are more lines than fit. With a text area
                        // of 151 pixels and a 17-pixel line pitch, 8 lines are visible, so 20
                        // lines allow keyRepeat up to 12.
                        if (this.lines.length > (this.screenHeight - (0 + Liftboy.levelData[4] + 5) - this.font.getHeight() - (2 + Liftboy.levelData[305]) - 5) / (this.font.getHeight() + 2)) {
                            ++this.keyRepeat;
                            if (this.keyRepeat > this.lines.length - (this.screenHeight - (0 + Liftboy.levelData[4] + 5) - this.font.getHeight() - (2 + Liftboy.levelData[305]) - 5) / (this.font.getHeight() + 2)) {
                                this.keyRepeat = this.lines.length - (this.screenHeight - (0 + Liftboy.levelData[4] + 5) - this.font.getHeight() - (2 + Liftboy.levelData[305]) - 5) / (this.font.getHeight() + 2);
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case -1:
            case 50: {
                switch (((short[])this.sectionTable[Liftboy.currentLevel])[1]) {
                    case 0: {
                        this.rowScroll = 0;
                        this.rowPause = 15;
                        // Moving up stops at 0, and scrollTop follows the selection up when it
                        // would leave the top.
                        --this.elapsedTime;
                        if (this.elapsedTime < 0) {
                            this.elapsedTime = 0;
                        }
                        if (this.scrollTop > this.elapsedTime) {
                            this.scrollTop = this.elapsedTime;
                        }
                        break;
                    }
                    case 1: {
                        --this.keyRepeat;
                        if (this.keyRepeat < 0) {
                            this.keyRepeat = 0;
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
    public int getOption(final int n) {
        if (n == 2) {
            return (Liftboy.options[0] != 1 && Liftboy.options[1] != 1) ? 1 : 0;
        }
        int n2;
        if (n > 2) {
            n2 = n - 1;
        }
        else {
            n2 = n;
        }
        return Liftboy.options[n2];
    }
    
    /**
     * Counts records of type 1–3 in the section; section 17 adds bonusCount on top.
     */
    public int countSlots(final int n) {
        int n2 = 0;
        for (int length = ((short[])this.sectionTable[n]).length, i = 0; i < length / 4; ++i) {
            switch (((short[])this.sectionTable[n])[i * 4 + 2]) {
                default: {
                    continue;
                }
                case 1:
                case 2:
                case 3: {
                    ++n2;
                    continue;
                }
            }
        }
        if (n == 17) {
            n2 += this.bonusCount;
        }
        return n2;
    }
    
    /**
     * Returns the record index of the elapsedTime-th slot (type 1–3), or -1 if there are fewer
     * slots. For example, types [4,1,5,2] with elapsedTime 1 give record 3.
     */
    public int findSlotIndex(final int n) {
        int n2 = 0;
        for (int length = ((short[])this.sectionTable[n]).length, i = 0; i < length / 4; ++i) {
            switch (((short[])this.sectionTable[n])[i * 4 + 2]) {
                default: {
                    continue;
                }
                case 1:
                case 2:
                case 3: {
                    if (n2 == this.elapsedTime) {
                        return i;
                    }
                    ++n2;
                    continue;
                }
            }
        }
        return -1;
    }
    
    /**
     * Walks the records the same way as findSlotIndex but returns the slot's type, or -1.
     */
    public int slotType(final int n) {
        int n2 = 0;
        for (int length = ((short[])this.sectionTable[n]).length, i = 0; i < length / 4; ++i) {
            final short n3 = ((short[])this.sectionTable[n])[i * 4 + 2];
            switch (n3) {
                default: {
                    continue;
                }
                case 1:
                case 2:
                case 3: {
                    if (n2 == this.elapsedTime) {
                        return n3;
                    }
                    ++n2;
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
    public String getLevelText(final int n) {
        String str = "";
        for (int length = ((short[])this.sectionTable[n]).length, i = 0; i < length / 4; ++i) {
            switch (((short[])this.sectionTable[n])[i * 4 + 2]) {
                case 4: {
                    if (((short[])this.sectionTable[n])[i * 4 + 0] > -1) {
                        if (!str.equals("")) {
                            str += "\n\n";
                        }
                        str += getString(((short[])this.sectionTable[n])[i * 4 + 0]);
                    }
                    break;
                }
            }
        }
        return str.trim();
    }
    
    public void setText(final String s) {
        // Leaves a 2-pixel margin on each side of the screen.
        this.lines = wrapText(s, this.font, this.screenWidth - 2 - 2, 0);
    }
    
    /**
     * Returns a value in the inclusive range between the two bounds, swapping them if they are
     * reversed; for example, (5, 2) gives 2 to 5 from a modulus of 4.
     */
    public static int randomRange(int n, int n2) {
        if (n2 < n) {
            final int n3 = n;
            n = n2;
            n2 = n3;
        }
        final int abs = Math.abs(n2 - n + 1);
        if (abs == 0) {
            return 0;
        }
        return n + Math.abs(Liftboy.random.nextInt()) % abs;
    }
    
    /**
     * Reads face, style and size bytes from "/f". All three equal to 255 selects the default font,
     * and a missing or short resource also falls back to the default font.
     */
    public void loadFont() {
        InputStream resourceAsStream = null;
        try {
            try {
                resourceAsStream = this.getClass().getResourceAsStream("/f");
                final int n = (resourceAsStream.read() + 256) % 256;
                final int n2 = (resourceAsStream.read() + 256) % 256;
                final int n3 = (resourceAsStream.read() + 256) % 256;
                if (n == 255 && n2 == 255 && n3 == 255) {
                    this.font = Font.getDefaultFont();
                }
                else {
                    this.font = Font.getFont(n, n2, n3);
                }
            }
            catch (Exception ex) {
                this.font = Font.getDefaultFont();
            }
        }
        finally {
            if (resourceAsStream != null) {
                try {
                    resourceAsStream.close();
                }
                catch (Exception ex2) {}
            }
        }
    }
}
