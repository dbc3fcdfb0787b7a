/*
 * Holds the whole game's state as public fields of the MIDlet and provides three screens drawn
 * with Graphics: a loading screen, a framed result screen and a framed menu screen. Scores,
 * options and a full game snapshot are kept as separate record-store records. Each record is built
 * with DataOutputStream and read back with DataInputStream. The snapshot writer and reader walk
 * the same long list of fields in one fixed order, so the two must always be changed together. A
 * pair of Vectors acts as a stack that stores an int together with a packed mask and shift.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * Acts as a PlayerListener as well as the MIDlet, so the same object owns the game state and
 * receives player events.
 */
public class Liftboy extends MIDlet implements PlayerListener {
    /**
     * Returned unchanged by loadSlot and saveSlot after their record call, so callers see whatever
     * status it holds at that moment.
     */
    int lastError = 0;
    /**
     * Static, so the options bytes are shared across instances; loadSlot replaces the array
     * wholesale and saveSlot writes it back as one record.
     */
    public static byte[] options;

    public GameCanvas canvas;

    public boolean paused;

    // Record store indices
    private static final int OPTIONS_RS = 1;
    private static final int HISCORE_RS = 2;
    private static final int BTIME_RS = 3;
    private static final int GAMESCORE_RS = 4;

    /**
     * Value stack for pushValue and popValue; always grows and shrinks in step with effectList,
     * one element each per push or pop.
     */
    private Vector pendingItems;
    /**
     * Parallel stack to pendingItems; each element packs pushMask in the low four bits and
     * pushShift in the next four.
     */
    private Vector effectList;

    public byte[] activeSlots;

    public int[] columnX;
    public short[][] debris;
    public short[][] entities;
    /**
     * Written as a single byte in the snapshot and shown in the result screen's level label, where
     * 0 selects a different label string.
     */
    public byte currentLevel2 = 0;
    public int jumpTimer = 0;
    public byte[] floorCounts;
    public byte[][] doorData;
    public byte deliveredCount = 0;
    public byte bonus2 = 0;
    public byte[] gravityBuffer;
    public boolean isJumping = false;
    public int countdown = 0;

    public byte[] spriteBuffer;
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
    public int index = 0;
    public int effectPhase = 0;
    /**
     * Starts at 3 rather than 0; loadState overwrites it only when the snapshot read gets that
     * far.
     */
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
    public int animTick = 0;
    public int bonus = 0;
    public int actionType = -1;
    public int actionTicks = 0;
    public boolean actionStarted = false;
    public boolean flagA = false;
    public boolean dropped = false;
    public boolean carrying = false;
    public boolean alarmActive = false;
    public int carryFloor = 0;
    public int animFrame2 = 0;
    // Sprite slots: 87 fixed ones plus four for every row of spriteTable
    public byte[] frameIndexes = new byte[87 + 4 * (spriteTable.length / spriteRow.length)];
    /**
     * spriteX and spriteY are indexed by the same slot number as frameIndexes, so all three arrays
     * must keep the same length.
     */
    public short[] spriteX = new short[87 + 4 * (spriteTable.length / spriteRow.length)];
    public short[] spriteY = new short[87 + 4 * (spriteTable.length / spriteRow.length)];
    public int screenWidth, screenHeight;
    public Font font;
    /**
     * pushMask and pushShift must each stay within 0..15, or pushValue's packing overlaps and
     * popValue will not recover them.
     */
    public int pushMask = 0;
    public int pushShift = 0;
    /**
     * Stay at -1 until the first popValue call; after that they always hold 0..15.
     */
    public int popMask = -1;
    public int popShift = -1;

    public int viewWidth = 0;
    public int counterA = 0;
    public int comboCount = 0;
    public int counterC = 0;
    public int counterD = 0;
    public int animationPhase = 0;
    /**
     * Like the other event fields, this initial value survives only until a snapshot is loaded
     * over it.
     */
    public int eventCountdown = 15;
    public int eventType = -1;
    public int eventTarget = -1;
    public int eventTimer = -1;
    public int bannerIndex = 0;
    public int messageIndex = 0;
    public boolean gameOver = false;
    public int bannerTimer = 0;
    public boolean dialogCentered = false;
    public int primaryAnim = 0;
    public int secondaryAnim = 0;
    public int alertFrame = 0;
    public int idleFrame = 10;
    public int introTimer = 0;
    public int cursorOn = 0;
    public int alertTimer = 0;
    public int overloadCount = 0;

    /**
     * Number of dots appended to the last loading-screen line, e.g. 3 gives "...".
     */
    int cloudFrame = 0;
    /**
     * Horizontal offset of the moving progress segment, measured from the left edge of the bar's
     * track.
     */
    int cloudOffset = 0;

    /**
     * Both arrays must be non-null when a screen is drawn; drawMessageBox also needs helpLines to
     * have at least one line.
     */
    String[] helpLines, creditLines;

    /**
     * Persisted as a four-byte int in the high-score record by saveHiScore and restored by
     * loadHiScore.
     */
    public int bestScore = 0;

    /**
     * Persisted in the best-time record by saveHiTime and loadHiTime, even though its name
     * suggests a counter.
     */
    public int bonusCount = 0;

    /**
     * Loading screen: text lines with animated dots and a moving progress bar.
     */
    public void drawMessageBox(Graphics g) {
        // Clears the whole screen first, since nothing else in this method covers the background.
        g.setColor(0x7DC8F5);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Builds the dots by repeated concatenation; this is cheap because cloudFrame is small.
        String buf = "";
        for (int i = 0; i < cloudFrame; i++)
            buf += ".";

        if (helpLines.length > 1)
            for (int i = 0; i < helpLines.length - 1; i++) {
                drawText(g, helpLines[i], toScreenX(screenWidth / 2 - measureText(helpLines[i], font) / 2), toScreenY((int) (screenHeight / 2 - font.getHeight() / 2 - font.getHeight() * ((helpLines.length - 1 - i)))), 0xF7DD1E, 0xF7DD1E, 0xF7DD1E, 0, Graphics.TOP | Graphics.LEFT);
            }
        // The last line is centred by its width without the dots, so adding dots extends it to the
        // right instead of shifting it.
        drawText(g, helpLines[helpLines.length - 1] + buf, toScreenX(screenWidth / 2 - measureText(helpLines[helpLines.length - 1], font) / 2), toScreenY((int) (screenHeight / 2 - font.getHeight() / 2)), 0xF7DD1E, 0xF7DD1E, 0xF7DD1E, 0, Graphics.TOP | Graphics.LEFT);

        // progressbar shadow
        g.setColor(0);
        // The track is two thirds of the screen width and centred; with a width of 240 it is 160
        // wide at x 40, and the shadow adds one pixel on each side (x 39, width 162).
        g.fillRect(toScreenX((screenWidth - screenWidth * 2 / 3) / 2 - 1), toScreenY(screenHeight / 2 + 2 * font.getHeight() / 2 - 1), screenWidth * 2 / 3 + 2, font.getHeight() / 2 + 2);
        g.setColor(0);
        g.drawRect(toScreenX((screenWidth - screenWidth * 2 / 3) / 2 - 2), toScreenY(screenHeight / 2 + 2 * font.getHeight() / 2 - 2), screenWidth * 2 / 3 + 3, font.getHeight() / 2 + 3);

        g.setColor(0xF7DD1E);
        // The moving segment is a quarter of the screen width (60 at 240) and starts at the
        // track's left edge plus cloudOffset, so the offset alone controls how far it has
        // travelled.
        g.fillRect(toScreenX((screenWidth - screenWidth * 2 / 3) / 2 + cloudOffset), toScreenY(screenHeight / 2 + 2 * font.getHeight() / 2), screenWidth / 4, font.getHeight() / 2);

    }

    /**
     * Framed screen with a corner sprite, centred text lines and the level label.
     */
    public void drawResultScreen(Graphics g) {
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
        // Sets sprite slot 43 to frame 3 beforehand, then places it so that levelData[304] and
        // levelData[305] plus one pixel set its distance from the bottom-right corner.
        spriteX[43] = (short) (toScreenX(screenWidth) - levelData[304] - 1);
        spriteY[43] = (short) (toScreenY(screenHeight) - levelData[305] - 1);
        drawSprite(g, 43, false);

        // The text block is centred on a quarter of (screenHeight - levelData[32]); it is raised
        // by half its own height, e.g. 4 lines at font height 12 raise it by 13*4/2 = 26.
        int y = toScreenY((screenHeight - levelData[32]) / 4) - (font.getHeight() + 1) * creditLines.length / 2 + 0;
        for (int i = 0; i < creditLines.length; i++) {
            drawText(g, creditLines[i], toScreenX(viewWidth / 2) - font.stringWidth(creditLines[i]) / 2, y, 0xFFFFBE, 0xFFFFFF, 0xF9AF6C, 0, Graphics.TOP | Graphics.LEFT);
            y += (font.getHeight() + 1);
        }

        // Placed at the y left after the loop, so the level label always falls on the line just
        // below the last credit line.
        String s = getString(44) + " " + currentLevel2;
        if (currentLevel2 == 0) {
            s = getString(76);
        }

        drawText(g, s, toScreenX(viewWidth / 2) - font.stringWidth(s) / 2, y, 0xFFFFBE, 0xFFFFFF, 0xF9AF6C, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Clears the screen to black and draws the same two-tone frame as drawResultScreen, then
     * centres creditLines vertically on the middle of the screen instead of a quarter-height
     * point.
     */
    public void drawMenuScreen(Graphics g) {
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
        int y = toScreenY((int) ((screenHeight) / 2)) - (font.getHeight() + 1) * creditLines.length / 2;
        for (int i = 0; i < (creditLines.length); i++) {
            drawText(g, (creditLines[i]), (toScreenX(screenWidth / 2) - font.stringWidth(creditLines[i]) / 2), (y), 0xFFFFBE, 0xFFFFFF, 0xF9AF6C, 0, Graphics.TOP | Graphics.LEFT);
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
            byte[] data = baos.toByteArray();
            saveRecord(HISCORE_RS, data);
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
     * Load the best time from a record store
     *
     */
    public void loadHiTime() {
        // Mirrors loadHiScore, but for the best-time record and the bonusCount field; failures
        // leave bonusCount unchanged.
        byte[] in = readRecord(BTIME_RS);
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            bais = new ByteArrayInputStream(in);
            dis = new DataInputStream(bais);
            bonusCount = dis.readInt();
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
     * Save the best time inside a record store
     *
     */
    public void saveHiTime() {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // Four bytes, read back by loadHiTime's single readInt.
            dos.writeInt(bonusCount);
            byte[] data = baos.toByteArray();
            saveRecord(BTIME_RS, data);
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
        byte[] in = readRecord(GAMESCORE_RS);

        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            bais = new ByteArrayInputStream(in);
            dis = new DataInputStream(bais);

            // Read as a byte because saveState writes it with writeByte; every type here must
            // match its counterpart in saveState.
            currentLevel2 = dis.readByte();
            jumpTimer = dis.readInt();
            deliveredCount = dis.readByte();
            bonus2 = dis.readByte();
            counterA = dis.readInt();
            comboCount = dis.readInt();
            counterC = dis.readInt();
            counterD = dis.readInt();
            animationPhase = dis.readInt();
            eventCountdown = dis.readInt();
            eventType = dis.readInt();
            eventTarget = dis.readInt();
            eventTimer = dis.readInt();
            bannerIndex = dis.readInt();
            messageIndex = dis.readInt();
            gameOver = dis.readBoolean();
            bannerTimer = dis.readInt();
            dialogCentered = dis.readBoolean();
            primaryAnim = dis.readInt();
            secondaryAnim = dis.readInt();
            alertFrame = dis.readInt();
            idleFrame = dis.readInt();
            introTimer = dis.readInt();
            cursorOn = dis.readInt();
            alertTimer = dis.readInt();
            overloadCount = dis.readInt();
            // Array fields use the length-prefixed helpers, so an empty array saved here comes
            // back as null.
            activeSlots = readByteArray(dis);
            columnX = readIntArray(dis);

            // Grids carry a row count and a width before their cells; see writeShortGrid and
            // writeByteGrid.
            debris = readShortGrid(dis);
            entities = readShortGrid(dis);
            floorCounts = readByteArray(dis);
            doorData = readByteGrid(dis);
            gravityBuffer = readByteArray(dis);
            spriteBuffer = readByteArray(dis);

            isJumping = dis.readBoolean();
            countdown = dis.readInt();
            actionState = dis.readInt();
            doorCount = dis.readInt();
            coinCount = dis.readInt();
            effectSprite = dis.readInt();
            deathCount = dis.readInt();
            bonusCount2 = dis.readInt();
            effectParamB = dis.readInt();
            cameraX = dis.readInt();
            cameraY = dis.readInt();
            effectX = dis.readInt();
            effectY = dis.readInt();
            animStep = dis.readInt();
            effectTone = dis.readInt();
            effectKind = dis.readInt();
            index = dis.readInt();
            effectPhase = dis.readInt();
            phase = dis.readInt();
            currentFloor = dis.readInt();
            choice = dis.readInt();
            fadeLevel = dis.readInt();
            delayTimer = dis.readInt();
            doorDirection = dis.readInt();
            holdTimer = dis.readInt();
            idle = dis.readBoolean();
            doorsOpen = dis.readBoolean();
            floorFlags = readByteArray(dis);
            dirty = dis.readBoolean();
            count = dis.readInt();
            menuRow = dis.readInt();
            cursorX = dis.readInt();
            isGameOver = dis.readBoolean();
            dirIndex = dis.readInt();
            animFrame = dis.readInt();
            animTick = dis.readInt();
            bonus = dis.readInt();
            actionType = dis.readInt();
            actionTicks = dis.readInt();
            actionStarted = dis.readBoolean();
            flagA = dis.readBoolean();
            dropped = dis.readBoolean();
            carrying = dis.readBoolean();
            alarmActive = dis.readBoolean();
            carryFloor = dis.readInt();
            // Last field of the snapshot; any field added later must be appended at the same point
            // in saveState as well.
            animFrame2 = dis.readInt();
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
            dos.writeByte(currentLevel2);
            dos.writeInt(jumpTimer);
            dos.writeByte(deliveredCount);
            dos.writeByte(bonus2);
            dos.writeInt(counterA);
            dos.writeInt(comboCount);
            dos.writeInt(counterC);
            dos.writeInt(counterD);
            dos.writeInt(animationPhase);
            dos.writeInt(eventCountdown);
            dos.writeInt(eventType);
            dos.writeInt(eventTarget);
            dos.writeInt(eventTimer);
            dos.writeInt(bannerIndex);
            dos.writeInt(messageIndex);
            dos.writeBoolean(gameOver);
            dos.writeInt(bannerTimer);
            dos.writeBoolean(dialogCentered);
            dos.writeInt(primaryAnim);
            dos.writeInt(secondaryAnim);
            dos.writeInt(alertFrame);
            dos.writeInt(idleFrame);
            dos.writeInt(introTimer);
            dos.writeInt(cursorOn);
            dos.writeInt(alertTimer);
            dos.writeInt(overloadCount);
            writeByteArray(activeSlots, dos);
            writeIntArray(columnX, dos);
            writeShortGrid(debris, dos);
            writeShortGrid(entities, dos);
            writeByteArray(floorCounts, dos);
            writeByteGrid(doorData, dos);
            writeByteArray(gravityBuffer, dos);
            writeByteArray(spriteBuffer, dos);

            dos.writeBoolean(isJumping);
            dos.writeInt(countdown);
            dos.writeInt(actionState);
            dos.writeInt(doorCount);
            dos.writeInt(coinCount);
            dos.writeInt(effectSprite);
            dos.writeInt(deathCount);
            dos.writeInt(bonusCount2);
            dos.writeInt(effectParamB);
            dos.writeInt(cameraX);
            dos.writeInt(cameraY);
            dos.writeInt(effectX);
            dos.writeInt(effectY);
            dos.writeInt(animStep);
            dos.writeInt(effectTone);
            dos.writeInt(effectKind);
            dos.writeInt(index);
            dos.writeInt(effectPhase);
            dos.writeInt(phase);
            dos.writeInt(currentFloor);
            dos.writeInt(choice);
            dos.writeInt(fadeLevel);
            dos.writeInt(delayTimer);
            dos.writeInt(doorDirection);
            dos.writeInt(holdTimer);
            dos.writeBoolean(idle);
            dos.writeBoolean(doorsOpen);
            writeByteArray(floorFlags, dos);
            dos.writeBoolean(dirty);
            dos.writeInt(count);
            dos.writeInt(menuRow);
            dos.writeInt(cursorX);
            dos.writeBoolean(isGameOver);
            dos.writeInt(dirIndex);
            dos.writeInt(animFrame);
            dos.writeInt(animTick);
            dos.writeInt(bonus);
            dos.writeInt(actionType);
            dos.writeInt(actionTicks);
            dos.writeBoolean(actionStarted);
            dos.writeBoolean(flagA);
            dos.writeBoolean(dropped);
            dos.writeBoolean(carrying);
            dos.writeBoolean(alarmActive);
            dos.writeInt(carryFloor);
            dos.writeInt(animFrame2);

            // Only reached when every write succeeded; the full buffer then replaces the snapshot
            // record.
            byte[] data = baos.toByteArray();
            saveRecord(GAMESCORE_RS, data);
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

        return ((byte[][]) null);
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

        return ((short[][]) null);
    }

    /**
     * Pushes a value together with the current push mask and shift packed into one int.
     */
    public void pushValue(int e) {
        // Both stacks receive one element each, keeping them the same depth; e.g. pushMask 3 and
        // pushShift 2 pack to 3 | (2 << 4) = 35.
        pendingItems.addElement(new Integer(e));
        effectList.addElement(new Integer(pushMask | (pushShift << 4)));
    }

    /**
     * Must only be called after a matching pushValue, because lastElement throws on an empty
     * Vector; it returns the value and sets popMask and popShift from the packed partner.
     */
    private int popValue() {
        int e = ((Integer) pendingItems.lastElement()).intValue();
        pendingItems.removeElement(pendingItems.lastElement());
        // Unpacks the companion int: for 35, 35 & 0xF gives 3 and (35 >> 4) & 0xF gives 2.
        popMask = ((Integer) effectList.lastElement()).intValue() & 0xF;
        popShift = (((Integer) effectList.lastElement()).intValue() >> 4) & 0xF;
        effectList.removeElement(effectList.lastElement());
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
    public int loadSlot() {
        // Replaces options with whatever readRecord returns for the options record, which may
        // differ in length from the previous array.
        options = readRecord(OPTIONS_RS);
        return lastError;
    }

    /**
     * Writes the current static options array as the options record.
     */
    public int saveSlot() {
        saveRecord(OPTIONS_RS, options);
        return lastError;
    }
}
