/*
 * Static manager for a MIDlet. start2 and run do one-time setup of resources, timers, sounds and
 * the active profile, then notify the Liftboy midlet. show, showOver and back keep a history stack
 * and a depth counter so overlay screens can be layered and removed. A swappable instance supplies
 * the canvas, text and connection hooks, and table-driven methods convert bytes to and from
 * Base64.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.Liftboy;

public class AppManager implements Runnable {

    public static MIDlet midlet;

    public static int appCode = 3876;

    /**
     * loadProfile and saveProfile read this, so it must be assigned before run calls reload.
     */
    public static SettingsStore settings;

    /**
     * Keyed by boxed Integer. Registering an id again replaces the earlier handler, and find
     * returns null for an unknown id.
     */
    private static Hashtable handlers = new Hashtable();

    private static Stack history = new Stack();

    /**
     * The static dispatch methods and openConnection all go through this object, so a replacement
     * installed by initialize changes their behaviour.
     */
    public static AppManager instance = new AppManager();

    public static boolean started = false;

    private static Displayable current;

    /**
     * Counts showOver layers not yet closed by back. While it is not zero, show queues a screen
     * instead of displaying it.
     */
    private static int depth;

    private static boolean displayed;

    public static void initialize() {
        String p =
                System.getProperty(
                "microedition.profiles");

        // A replacement manager is loaded by reflection only when the profiles property contains
        // "2". Any failure, including a class of another type, keeps the default.
        if (p != null && p.indexOf("2") >= 0) {
            try {
                AppManager.instance =
                        (AppManager) Class.forName("a.a").newInstance();
            } catch (Throwable error) {
                // keep the default manager
            }
        }

        Resources.initialize();
        Timers.initialize(10);
        Sounds.initialize(8);
    }

    public static void reload() {
        Resources.reload();
        loadProfile(3);
    }

    public static void register(int id, Handler handler) {
        handlers.put(new Integer(id), handler);
    }

    public static Handler find(int id) {
        return (Handler) handlers.get(new Integer(id));
    }

    public static void show(Displayable d) {
        AppManager.displayed = true;

        // At depth 0 the screen shows at once. Otherwise it is pushed above the screen saved by
        // showOver: after showOver(A) saves P and show(B) pushes B, back shows B and leaves P on
        // the stack.
        if (AppManager.depth == 0) {
            AppManager.current = d;
            Display.getDisplay(midlet).setCurrent(d);
        } else {
            AppManager.history.push(d);
        }
    }

    public static void showOver(Displayable d) {
        Display display = Display.getDisplay(midlet);
        Displayable previous;

        // wait until any alert on screen has been dismissed
        while ((previous = display.getCurrent()) instanceof Alert) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        // getCurrent is null before anything is shown. In that case nothing is saved, and a later
        // back leaves the display unchanged.
        if (previous != null) {
            AppManager.history.push(previous);
        }

        AppManager.current = d;
        display.setCurrent(d);

        AppManager.depth++;
    }

    public static void back() {
        Display display = Display.getDisplay(midlet);
        AppManager.current = null;

        if (!history.empty()) {
            AppManager.current = (Displayable) history.pop();

            // An alert taken from history needs its return screen directly beneath it. If the
            // stack is empty there, the second pop throws EmptyStackException.
            if (AppManager.current instanceof Alert) {
                // an alert is shown over the screen stored beneath it
                Alert alert = (Alert) AppManager.current;
                AppManager.current = (Displayable) history.pop();
                display.setCurrent(alert, AppManager.current);
            } else {
                display.setCurrent(AppManager.current);
            }
        }

        AppManager.depth--;
    }

    public static boolean dispatchCanvas(Canvas canvas) {
        return AppManager.instance.handleCanvas(canvas);
    }

    public static boolean dispatchText(String input) {
        return AppManager.instance.handleText(input);
    }

    public static void showError(String message, Throwable error) {
        Alert alert = new Alert("error", message, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(midlet).setCurrent(alert);
    }

    public static DataInputStream toDataStream(byte[] bytes, int offset,
            int length) {
        return new DataInputStream(new ByteArrayInputStream(bytes, offset,
                length));
    }

    public static StreamConnection openConnection() throws IOException {
        return AppManager.instance.createConnection();
    }

    /**
     * By default the canvas and text are reported as unhandled and a StubConnection is returned; a
     * replacement instance overrides these hooks.
     */
    public boolean handleCanvas(Canvas c) {
        return false;
    }

    public boolean handleText(String input) {
        return false;
    }

    public StreamConnection createConnection() throws IOException {
        return new StubConnection();
    }

    public void start2() {
        // Once setup is done, run executes on the caller's thread and only notifies the midlet.
        // Before that, a new thread is started so setup does not block the caller.
        if (started) {
            run();
        } else {
            new Thread(this).start();
        }
    }

    public void run() {
        // Set before initialize, so a later run() skips setup and only notifies the midlet; the
        // lock makes a later run() wait until the first one has finished the setup.
        synchronized (AppManager.class) {
            if (!started) {
                started = true;
                initialize();
                reload();
            }
        }

        ((Liftboy)midlet).onInitialized();
    }

    /**
     * Passes the channel from setting 200 (default 1) with false to Profiles.apply. saveProfile
     * mirrors this with setting 300 (default 2) and true.
     */
    public static void loadProfile(int index) {
        int channel =
                (int) AppManager.settings.getValue((short) 1, (short) 200, 1, false);

        int tempo =
                (int) AppManager.settings.getValue((short) 1, (short) 201, 3000, false);

        Profiles.apply(index, channel, false);
    }

    /**
     * The 64 Base64 digits in standard order: A to Z, a to z, 0 to 9, then + and /.
     */
    private static final char[] base64Alphabet = new char[64];

    /**
     * Maps each character code below 128 to its digit value, or to -1 for characters outside the
     * alphabet.
     */
    private static final byte[] base64Decoder;

    static {
        char c;
        int cnt = 0;

        for (c = 'A'; c <= 'Z'; c++) {
            base64Alphabet[cnt++] = c;
        }

        for (c = 'a'; c <= 'z'; c++) {
            base64Alphabet[cnt++] = c;
        }

        for (c = '0'; c <= '9'; c++) {
            base64Alphabet[cnt++] = c;
        }

        base64Alphabet[cnt++] = '+';
        base64Alphabet[cnt++] = '/';

        base64Decoder = new byte[128];

        for (cnt = 0; cnt < base64Decoder.length; cnt++) {
            base64Decoder[cnt] = -1;
        }

        for (cnt = 0; cnt < 64; cnt++) {
            base64Decoder[base64Alphabet[cnt]] = (byte) cnt;
        }
    }

    public static String encodeBase64(byte[] raw, int raw_index, int len) {
        // olen is ceil(len*4/3), the number of significant characters, while dest is rounded up to
        // whole groups of four. Missing input bytes count as zero: one byte 77 gives c0 19 and c1
        // 16, so "TQ", and the last two positions become "==".
        int olen = ((len * 4) + 2) / 3;
        char[] dest = new char[((len + 2) / 3) * 4];
        int c0;
        int c1;
        int c2;
        int c3;
        int a1 = raw_index;
        int a2 = raw_index + len;
        int dp = 0;
        int b0,b1,b2;

        while (a1 < a2) {
            b0 = raw[a1++] & 0xff;
            if (a1 < a2) {
                b1 = raw[a1++] & 0xff;
            } else {
                b1 = 0;
            }
            if (a1 < a2) {
                b2 = raw[a1++] & 0xff;
            } else {
                b2 = 0;
            }

            c0 = b0 >> 2;
            c1 = ((b0 << 4) & 63) | (b1 >> 4);
            c2 = ((b1 << 2) & 63) | (b2 >> 6);
            c3 = b2 & 63;

            dest[dp++] = base64Alphabet[c0];
            dest[dp++] = base64Alphabet[c1];
            // positions past the encoded length are padded
            if (dp < olen) {
                dest[dp] = base64Alphabet[c2];
            } else {
                dest[dp] = '=';
            }
            dp++;
            if (dp < olen) {
                dest[dp] = base64Alphabet[c3];
            } else {
                dest[dp] = '=';
            }
            dp++;

        }

        return new String(dest);
    }

    public static byte[] decodeBase64(String sx) {
        char[] src = sx.toCharArray();

        return AppManager.decodeBase64(src);
    }

    private static byte[] decodeBase64(char[] src) {
        int slen = src.length;

        // Input whose length is not a multiple of four throws IllegalArgumentException.
        if (slen % 4 != 0) {
            throw new java.lang.IllegalArgumentException("slen%4!=0.");
        }

        int mlen;

        // mlen stops before the trailing '=' padding, and olen = mlen*3/4 drops the leftover bits.
        // For example, "TQ==" gives mlen 2 and one output byte.
        for (mlen = slen; mlen > 0; mlen--) {
            if (src[mlen - 1] != '=') {
                break;
            }
        }

        int olen = mlen * 3 / 4;
        byte[] dst = new byte[olen];
        int s0,s1,s2,s3;
        int b0,b1,b2,b3;

        int sp = 0;
        int end = mlen;
        int dp = 0;
        while (sp < end) {
            s0 = src[sp++];
            b0 = base64Decoder[s0];
            s1 = src[sp++];
            b1 = base64Decoder[s1];
            if (sp < end) {
                s2 = src[sp++];
                b2 = base64Decoder[s2];
            } else {
                // Past the end, 'A' is read in because its value 0 stands for zero bits.
                s2 = 'A';
                b2 = base64Decoder[s2];
            }
            if (sp < end) {
                s3 = src[sp++];
                b3 = base64Decoder[s3];
            } else {
                s3 = 'A';
                b3 = base64Decoder[s3];
            }
            // Each group of four 6-bit values yields up to three bytes. The casts keep the low
            // eight bits, and dp < olen skips bytes that the padding left out. For "TQ",
            // (19<<2)|(16>>4) gives 77.
            int d0 = (b0 << 2) | (b1 >> 4);
            dst[dp++] = (byte) d0;
            if (dp < olen) {
                int d1 = (b1 << 4) | (b2 >> 2);
                dst[dp++] = (byte) d1;
            }
            if (dp < olen) {
                int d2 = (b2 << 6) | b3;
                dst[dp++] = (byte) d2;
            }
        }
        return dst;
    }

    public static void saveProfile(int index) {
        int channel =
                (int) AppManager.settings.getValue((short) 1, (short) 300, 2, false);

        int tempo =
                (int) AppManager.settings.getValue((short) 1, (short) 301, 3000, false);

        Profiles.apply(index, channel, true);

    }

}
