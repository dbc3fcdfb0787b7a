/*
 * Loads language text and the font for a lift game MIDlet, turns key presses into list and command
 * actions, and builds per-level state. loadLangIndex reads the "/ldf" descriptor into the static
 * langMode, defaultLang and langTable. loadLangFile uses those to choose a ".lng" resource and
 * stores its body in langData, which the static getText slices into single strings. onStart runs
 * initData once, startGame resets the menu cursor and starts worker threads, and handleKey
 * consumes lastKey on each call. initLevel either rebuilds all level state from levelConfig with
 * random values or calls loadState, and always finishes through startGame(3).
 */
package unnamed;

import app.AppManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Liftboy extends MIDlet implements PlayerListener {

  public static byte[] levelFlags;

  static {
    levelFlags = (new byte[] { 0, 1, 2, 4, 8, 12, 21, 23, 30, 43, 31, 55, 75, 76, 77, 78, 83, 83, 83, 84, 84, 84, 85, 85, 85, 86, 86, 86 });
  }

  /**
   * Each level's row is a flat run of four-short records: index 2 is the record kind (1 to 3
   * passengers, 4 floor text, 5 and 6 commands), index 1 a command argument and index 0 a text
   * number; entry[level][1] is also read as the view mode (0 selectable list, 1 scrolling text).
   */
  public short[][] entry;
  public LiftboyCanvas gameCanvas;
  public Thread gameThread;
  public static int currentLevel;
  public int pendingAction;
  public boolean paused;
  public boolean paused2;
  public int lastKey;
  public int timer;
  public int cameraY;
  public static byte[] langData;
  /**
   * 0 means no language data, 1 always uses defaultLang, 2 uses the requested name as the file
   * name, 3 maps the requested name through langTable.
   */
  public static byte langMode = 0;
  public static String defaultLang = "";
  /**
   * Each row maps a requested name in column 0 to a resource base name in column 1.
   */
  public static String[][] langTable = null;
  private Vector flagStack;
  public static byte[] settings;
  public Thread updater;
  public Thread animThread;
  public int gameMode;
  public int frameCounter;
  public long lastTime2;
  public boolean keyLocked;
  public static Random random = new Random();
  public byte[] altAnimFrames;
  public short[][] levelConfig;
  public byte[] blockStates;
  public int[] floorX;
  public short[][] columnData;
  public byte[] extraStates;
  public byte levelIndex;
  public byte[] buttonStates;
  public byte[][] charMap;
  public byte difficulty;
  public byte bonus2;
  public byte[] accelValues;
  public boolean arrived;
  public int count;
  public int speed;
  public int cursorX2;
  public int cursorY2;
  public int bodyX;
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
  public boolean countsValid;
  public int indexI;
  public int animStep;
  public int currentAction;
  public int nextAction;
  public boolean actionStarted;
  public boolean flagJ;
  public boolean dropRequested;
  public boolean building;
  public boolean autoMode;
  public int screenWidth;
  public int screenHeight;
  public Font font;
  /**
   * bitLow is the selected passenger's position among passenger records; bitHigh is the first list
   * row shown.
   */
  public int bitLow;
  public int bitHigh;
  public int cursorY;
  public int animPhase2;
  public int entryScrollPos;
  public int entryScrollPause;
  public String[] logLines;
  public int listOffset;
  public int baseX;
  public int bgRightEdge;
  public int delayTimer;
  public int levelWidth;
  public int comboCount;
  public int cableOffset;
  public int ballSpeed;
  public int bounceCount;
  public int bounceSpeed;
  public int effectIndex;
  public int effectY;
  public int effectX;
  public int mapIndex;
  public int escapes;
  public boolean autoFire;
  public int fireDelay;
  public boolean dialogCentered;
  public int bulletSpeed;
  public int enemySpeed;
  public int dialogMode;
  public int bestTimeRecord;
  public static byte[] playerStates;
  public static Liftboy instance = null;
  private boolean initialized;

  /** Reads the language descriptor resource "/ldf". */
  public int loadLangIndex() {
    // Layout: one skipped byte, the mode byte, then a length-prefixed default name; mode 3 adds a
    // count byte and that many pairs of length-prefixed strings. Returns 0 on success and -1 if
    // the resource is missing or any read or close fails.
    InputStream inputstream;
    try {
      inputstream = getClass().getResourceAsStream("/ldf");
    } catch (Exception exception) {
      return -1;
    }
    if (inputstream == null)
      return -1;
    try {
      inputstream.read();
      langMode = (byte) inputstream.read();
      byte abyte0[];
      // Strings are a one-byte length followed by that many bytes, decoded with the platform
      // default charset.
      inputstream.read(abyte0 = new byte[(byte) inputstream.read()]);
      defaultLang = new String(abyte0);
      if (langMode == 3) {
        int i;
        langTable = new String[i = (byte) inputstream.read()][2];
        for (int j = 0; j < i; j++) {
          inputstream.read(abyte0 = new byte[(byte) inputstream.read()]);
          langTable[j][0] = new String(abyte0);
          inputstream.read(abyte0 = new byte[(byte) inputstream.read()]);
          langTable[j][1] = new String(abyte0);
        }

      }
    } catch (Exception exception2) {
      return -1;
    }
    try {
      inputstream.close();
    } catch (Exception exception) {
      return -1;
    }
    System.gc();
    return 0;
  }

  private int loadLangFile(String s) {
    // i becomes -1 only for mode 0, so every later exit with i reports 0 unless an explicit -1 is
    // returned.
    int i = 0;
    try {
      String s1 = null;
      switch (langMode) {
        case 0:
          i = -1;
          break;

        case 1:
          s1 = defaultLang;
          break;

        case 2:
          s1 = s;
          break;

        case 3:
          // The loop stops at the first row whose name matches exactly.
          boolean flag = true;
          for (int j = 0; j < langTable.length && flag; j++)
            if (langTable[j][0].compareTo(s) == 0) {
              s1 = langTable[j][1];
              flag = false;
            }

          break;
      }
      if (i == -1) {
        return i;
      }

      // An unmatched mode-3 name falls back to the default language file.
      if (s1 == null) {
        s1 = defaultLang;
      }

      InputStream inputstream = getClass().getResourceAsStream("/" + s1 + "." + "lng");
      // The second lookup is tried only when the first name was not already the default, so the
      // same missing file is not requested twice.
      if (inputstream == null && s1.compareTo(defaultLang) != 0) {
        inputstream = getClass().getResourceAsStream("/" + defaultLang + "." + "lng");
      }
      if (inputstream == null) {
        return -1;
      }
      // The first two bytes hold the little-endian size of the file, header included.
      byte abyte0[] = new byte[2];
      new DataInputStream(inputstream).readFully(abyte0, 0, 2);
      // Adding 256 and taking the remainder turns each signed byte into 0 to 255. Example: bytes
      // 0x10 and 0x01 give 0x0110 = 272, so 270 body bytes are read.
      int k = ((abyte0[1] + 256) % 256 << 8 | (abyte0[0] + 256) % 256) - 2;
      if (k < 0) {
        return -1;
      }
      new DataInputStream(inputstream).readFully(abyte0 = new byte[k]);
      // langData starts right after the size header, so all offsets used by getText count from
      // this point.
      langData = abyte0;
      try {
        inputstream.close();
      } catch (Exception exception) {
        return -1;
      }
    } catch (Exception exception2) {
      return i;
    }
    return i;
  }

  public void exitIfNegative(int i) {
    if (i < 0)
      destroyApp(true);
  }

  /**
   * Returns text number i of the loaded language data. Byte 0 gives the encoding,
   * followed by a table of little-endian start offsets.
   */
  public static String getText(int i) {
    String s = null;
    if (langMode == 0) {
      // A fixed marker string comes back without langData being read.
      return "BAADFOOD";
    }
    // After the increment, text n's start offset is the little-endian pair at bytes 2n+3 and 2n+4,
    // and its end is the next text's start at 2n+5 and 2n+6. Example: for n = 0, starts of 32 and
    // 37 copy 5 bytes from offset 32.
    i++;
    if (i * 2 >= 0 && i * 2 < langData.length) {
      byte abyte0[] = new byte[((langData[(i * 2 + 4)] + 256) % 256 << 8 | (langData[(i * 2 + 3)] + 256) % 256) - ((langData[(i * 2 + 2)] + 256) % 256 << 8 | (langData[(i * 2 + 1)] + 256) % 256)];
      System.arraycopy(langData, (langData[(i * 2 + 2)] + 256) % 256 << 8 | (langData[(i * 2 + 1)] + 256) % 256, abyte0, 0, abyte0.length);
      // Byte 0 selects the encoding: 0 maps each byte to one char, 1 reads little-endian UTF-16
      // pairs, 2 reads modified UTF-8; any other value returns null.
      switch (langData[0]) {
        case 0:
          s = new String();
          for (int j = 0; j < abyte0.length; j++) {
            s += (char) ((abyte0[j] + 256) % 256);
          }

          break;

        case 1:
          StringBuffer stringbuffer = new StringBuffer(abyte0.length / 2);
          // An odd trailing byte has no partner and is dropped.
          for (int k = 0; k < abyte0.length - 1; k += 2) {
            stringbuffer.append((char) ((abyte0[k + 1] + 256) % 256 << 8 | (abyte0[k] + 256) % 256));
          }

          s = stringbuffer.toString().replace('\r', '\n');
          break;

        case 2:
          // Prefix the length so the bytes can be read as modified UTF-8.
          byte abyte1[] = new byte[abyte0.length + 2];
          abyte1[0] = (byte) (abyte0.length >>> 8);
          abyte1[1] = (byte) abyte0.length;
          System.arraycopy(abyte0, 0, abyte1, 2, abyte0.length);
          try {
            s = (new DataInputStream(new ByteArrayInputStream(abyte1))).readUTF().replace('\r', '\n');
          } catch (Exception exception) {
          }
          break;
      }
      return s;
    }
    // An index outside the table yields an empty string rather than an exception.
    return "";
  }

  /**
   * initData runs only on the first call; a currentLevel of -1 then starts game mode 1.
   */
  public void onStart() {
    if (!initialized) {
      initialized = true;
      initData();
    }
    if (currentLevel == -1) {
      startGame(1);
    }
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean flag) {
    releaseAll();
    // settings[1] equal to 1 marks vibration as enabled, and vibrate(0) stops any vibration still
    // running.
    if (settings[1] == 1) {
      Display.getDisplay(instance).vibrate(0);
    }
    AppManager.show((Displayable) null);
    AppManager.saveProfile(4);
    AppManager.saveProfile(4);
  }

  /**
   * Each call starts a new LiftboyUpdater; the auxiliary thread is started only when lastTime2 is
   * not -1, and in that case currentLevel is reset to 0 instead.
   */
  public void startGame(int gameMode) {
    keyLocked = true;
    this.gameMode = gameMode;
    frameCounter = currentLevel;
    lastKey = 0;
    cursorY = 0;
    animPhase2 = 5;
    entryScrollPos = 0;
    entryScrollPause = 5;
    if (lastTime2 != -1L) {
      lastTime2 = System.currentTimeMillis();
      animThread = new AuxThread(this);
      animThread.start();
    } else {
      currentLevel = 0;
    }
    updater = new LiftboyUpdater(this);
    updater.start();
  }

  public void handleKey() {
    // lastKey is cleared before dispatch, so each press is handled once.
    int key = lastKey;
    lastKey = 0;
    // Key code 48 ('0') toggles pause: pausing calls releaseAll, resuming requests track 1 except
    // on level 14. While paused, every other key is ignored.
    if (key == 48) {
      paused2 = !paused2;
      if (paused2)
        releaseAll();
      else if (currentLevel != 14)
        requestTrack(1);
      return;
    }
    if (paused2) {
      return;
    }

    switch (key) {
      case -22:
        int level = currentLevel;
        if (level != 0) {
          int rows = entry[level].length / 4;
          for (int i = 0; i < rows; i++) {
            // Every kind-6 record first sends its argument as the second command parameter
            // (skipped when -1), then a final flagged command.
            switch (entry[level][i * 4 + 2]) {
              case 6:
                if (entry[level][i * 4 + 1] != -1) {
                  handleCommand(-1, entry[level][i * 4 + 1], false);
                }
                handleCommand(-1, -1, true);
                break;
            }
          }
        }
        break;

      case -21:
      case -20:
      case 53:
        // In view mode 1, only -21 gets through; keys 53 and -20 act only in other modes. Level 0
        // never runs commands here.
        if (currentLevel != 0 && (entry[currentLevel][1] != 1 || key != 53 && key != -20)) {
          int rows = entry[currentLevel].length / 4;
          for (int i = 0; i < rows; i++) {
            switch (entry[currentLevel][i * 4 + 2]) {
              case 5:
                // An argument of 500 means the command acts on the selected passenger. Type 1
                // sends that passenger's argument as the first parameter, type 2 as the second,
                // and type 3 does the same as type 2 for keys 53 and -20 but sends command 11 plus
                // a flagged command for -21. When no passenger is selected, type is -1 and nothing
                // is sent.
                if (entry[currentLevel][i * 4 + 1] == 500) {
                  int type = getPassengerType(currentLevel);
                  int slot = findPassengerSlot(currentLevel);
                  switch (type) {
                    case 1:
                      handleCommand(entry[currentLevel][slot * 4 + 1], -1, false);
                      break;

                    case 2:
                      handleCommand(-1, entry[currentLevel][slot * 4 + 1], false);
                      break;

                    case 3:
                      if (key == 53 || key == -20) {
                        handleCommand(-1, entry[currentLevel][slot * 4 + 1], false);
                      } else {
                        handleCommand(-1, 11, false);
                        handleCommand(-1, -1, true);
                      }
                      break;
                  }
                  // On level 17 the selection index is also copied into levelIndex before command
                  // 19 is issued.
                  if (currentLevel == 17) {
                    levelIndex = (byte) bitLow;
                    handleCommand(-1, 19, false);
                  }
                } else {
                  handleCommand(-1, entry[currentLevel][i * 4 + 1], false);
                }
                break;
            }
          }

        }
        break;

      case -6:
      case 56:
        switch (entry[currentLevel][1]) {
          case 0:
            entryScrollPos = 0;
            entryScrollPause = 5;
            if (++bitLow > countPassengers(currentLevel) - 1) {
              bitLow = countPassengers(currentLevel) - 1;
            }
            // Scroll the list once the selection passes the last visible row.
            if (bitHigh + (screenHeight - (0 + layoutValues[4] + 5) - font.getHeight() - (2 + layoutValues[305])) / (layoutValues[11] + 6) - 1 < bitLow) {
              bitHigh++;
            }
            break;

          case 1:
            // Text scrolls only when there are more lines than fit; listOffset is clamped so the
            // last page stays full.
            if (logLines.length > (screenHeight - (0 + layoutValues[4] + 5) - font.getHeight() - (2 + layoutValues[305]) - 5) / (font.getHeight() + 2)) {
              listOffset++;
              if (listOffset > logLines.length - (screenHeight - (0 + layoutValues[4] + 5) - font.getHeight() - (2 + layoutValues[305]) - 5) / (font.getHeight() + 2)) {
                listOffset = logLines.length - (screenHeight - (0 + layoutValues[4] + 5) - font.getHeight() - (2 + layoutValues[305]) - 5) / (font.getHeight() + 2);
              }
            }
            break;
        }
        break;

      case -1:
      case 50:
        switch (entry[currentLevel][1]) {
          case 0:
            entryScrollPos = 0;
            entryScrollPause = 5;
            if (--bitLow < 0) {
              bitLow = 0;
            }
            // Moving the selection above the first shown row pulls the window up to it.
            if (bitHigh > bitLow) {
              bitHigh = bitLow;
            }
            break;

          case 1:
            if (--listOffset < 0) {
              listOffset = 0;
            }
            break;
        }
        break;
    }
  }

  public int readByte(int i) {
    // The byte is sign-extended, so stored values above 127 come back negative.
    return settings[i];
  }

  public int countPassengers(int levelIndex) {
    int count = 0;
    int rows = entry[levelIndex].length / 4;
    for (int i = 0; i < rows; i++)
      switch (entry[levelIndex][i * 4 + 2]) {
        case 1:
        case 2:
        case 3:
          count++;
          break;
      }

    if (levelIndex == 17) {
      // Level 17 adds bestTimeRecord extra entries that have no matching records.
      count += bestTimeRecord;
    }
    return count;
  }

  /**
   * Returns the record index of the bitLow-th passenger record, or -1 if there are fewer
   * passengers.
   */
  public int findPassengerSlot(int level) {
    int count = 0;
    int end = entry[level].length / 4;
    for (int i = 0; i < end; i++) {
      switch (entry[level][i * 4 + 2]) {
        case 1:
        case 2:
        case 3:
          if (count == bitLow) {
            return i;
          }
          count++;
          break;
      }
    }

    return -1;
  }

  /**
   * The argument indexes entry as a level, as in findPassengerSlot; the method returns the kind (1
   * to 3) of the bitLow-th passenger record, or -1.
   */
  public int getPassengerType(int passengerSlot) {
    int count = 0;
    int end = entry[passengerSlot].length / 4;
    for (int i = 0; i < end; i++) {
      int data = entry[passengerSlot][i * 4 + 2];
      switch (data) {
        case 1:
        case 2:
        case 3:
          if (count == bitLow) {
            return data;
          }
          count++;
          break;
      }
    }

    return -1;
  }

  public String buildFloorText(int level) {
    String s = "";
    int end = entry[level].length / 4;
    for (int i = 0; i < end; i++) {
      switch (entry[level][i * 4 + 2]) {
        case 4:
          // Only kind-4 records with a non-negative text number contribute; texts are joined with
          // a blank line and the result is trimmed.
          if (entry[level][i * 4 + 0] > -1) {
            if (!s.equals("")) {
              s = s + "\n\n";
            }
            s = s + getText(entry[level][i * 4 + 0]);
          }
          break;
      }
    }

    return s.trim();
  }

  public void wrapText(String s) {
    // The wrap width leaves a 2-pixel margin on each side.
    logLines = splitLines(s, font, screenWidth - 2 - 2, 0);
  }

  public static int randomInt(int val1, int val2) {
    if (val2 < val1) {
      int temp = val1;
      val1 = val2;
      val2 = temp;
    }
    // Bounds are inclusive and may be given in either order: randomInt(5, 2) swaps them to a range
    // of 4 and returns 2 to 5.
    int range = Math.abs(val2 - val1 + 1);
    if (range == 0) {
      return 0;
    } else {
      return val1 + Math.abs(random.nextInt()) % range;
    }
  }

  /** Reads face, style and size of the font from "/f"; 255 for all three means the default font. */
  public void loadFont() {
    // A missing resource makes the first read throw, which falls back to the default font, as does
    // any other failure.
    InputStream inputstream = null;
    try {
      inputstream = getClass().getResourceAsStream("/f");
      int r = (inputstream.read() + 256) % 256;
      int g = (inputstream.read() + 256) % 256;
      int b = (inputstream.read() + 256) % 256;
      if (r == 255 && g == 255 && b == 255)
        font = Font.getDefaultFont();
      else
        font = Font.getFont(r, g, b);
    } catch (Exception exception3) {
      font = Font.getDefaultFont();
    } finally {
      if (inputstream != null) {
        try {
          inputstream.close();
        } catch (Exception exception2) {
        }
      }
    }
  }

  public void initLevel(boolean restart) {
    paused = false;
    arrived = false;
    // The delay is three font heights, whether the level is rebuilt or restored.
    delayTimer = font.getHeight() * 3;
    if (restart) {
      buildPeople();
      levelWidth = 0;
      comboCount = 0;
      cableOffset = 0;
      ballSpeed = 0;
      bounceCount = 0;
      bounceSpeed = 15;
      effectIndex = -1;
      effectY = -1;
      effectX = -1;
      direction = 3;
      baseFloor = 0;
      boxHeight = 0;
      cameraX = 0;
      actionDelay = 0;
      countG = 0;
      countH = 0;
      flagE = false;
      active = false;
      indexI = 0;
      // buttonStates and charMap each hold one entry per levelConfig[levelIndex][0] items, filled
      // with random values.
      buttonStates = new byte[levelConfig[levelIndex][0]];
      for (int i = 0; i < buttonStates.length; i++)
        buttonStates[i] = (byte) randomInt(0, 2);

      charMap = new byte[levelConfig[levelIndex][0]][5];
      for (int i = 0; i < charMap.length; i++) {
        charMap[i][0] = (byte) randomInt(0, layoutValues[99] * layoutValues[100] - 1);
        charMap[i][1] = (byte) randomInt(0, layoutValues[106] * layoutValues[107] - 1);
        charMap[i][2] = (byte) randomInt(-1, layoutValues[113] * layoutValues[114] - 1);
        charMap[i][3] = (byte) randomInt(0, 2);
        // Column 3 maps a random 0, 1 or 2 to 0, 17 or 18; column 4 is filled only for 17 and 18,
        // using a range specific to each.
        if (charMap[i][3] == 1) {
          charMap[i][3] = 17;
          charMap[i][4] = (byte) randomInt(0, layoutValues[120] * layoutValues[121] - 1);
        } else if (charMap[i][3] == 2) {
          charMap[i][3] = 18;
          charMap[i][4] = (byte) randomInt(0, layoutValues[127] * layoutValues[128] - 1);
        }
      }

      // The count is the number of 20-pixel columns that fit in bgRightEdge - 8 -
      // layoutValues[220], doubled. Example: 176 and 8 leave 160, giving 8 columns, 16 blockStates
      // and 8 floorX.
      blockStates = new byte[(bgRightEdge - 8 - layoutValues[220]) / 20 * 2];
      floorX = new int[blockStates.length / 2];
      for (int k2 = 0; k2 < floorX.length; k2++)
        floorX[k2] = (baseX - bgRightEdge) / 2 + 4 + layoutValues[220] + 3 + 20 * k2;

      columnData = new short[(bgRightEdge - 8 - layoutValues[220]) / 20 * 2][4];
      // Every block starts at -1 before people and doors are placed.
      for (int i = 0; i < blockStates.length; i++)
        blockStates[i] = -1;

      difficulty = 0;
      bonus2 = 0;
      accelValues = new byte[3];
      altAnimFrames = new byte[9];
      // Bit 5 of config byte 7 switches on alternate frames 3 to 5.
      if ((levelConfig[levelIndex][7] >> 5 & 1) == 1) {
        altAnimFrames[3] = 1;
        altAnimFrames[4] = 1;
        altAnimFrames[5] = 1;
      }
      buildPeopleAndDoors();
      // The flag is cleared first so recountPassengers recomputes the counts.
      countsValid = false;
      recountPassengers();
      dialogMode = 0;
      bulletSpeed = 0;
      enemySpeed = 0;
      animStep = 0;
      currentAction = randomInt(levelConfig[levelIndex][8], levelConfig[levelIndex][9]);
      nextAction = -1;
      actionStarted = false;
      flagJ = false;
      dropRequested = false;
      building = false;
      autoMode = false;
      mapIndex = 0;
      escapes = 0;
      autoFire = false;
      fireDelay = 0;
      dialogCentered = false;
      count = 0;
      initLevelState();
    } else {
      loadState();
    }

    // With lastTime2 at -1, startGame(3) skips the auxiliary thread and sets currentLevel to 0;
    // afterwards it is set to 0.
    lastTime2 = -1L;

    // A non-zero playerStates[2] stops current audio and picks a random track from 2 to 5.
    if (playerStates[2] != 0) {
      releaseAll();
      requestTrack(randomInt(2, 5));
    }

    startGame(3);
    lastTime2 = 0L;
  }
}
