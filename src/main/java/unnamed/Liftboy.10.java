/*
 * Keeps a table of sound players for numbered tracks and moves each one through the MMAPI Player
 * life cycle, next to small helpers that serialize a short grid, stack index pairs and load or
 * save a settings record. Each playerInfo row holds a track id, a file number and a slot into
 * players, so rows naming the same file share one Player. A request runs requestTrack, then
 * PlaybackThread.queue or playNow and playTrack, which calls playRelated to stop lower-priority
 * sounds before it loads, prefetches and starts. Stops and end-of-media events come back through
 * playerUpdate and releaseTrack. initPlayers must run before the rest, because it allocates every
 * per-track array from soundDefs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class Liftboy extends MIDlet implements PlayerListener {
  public int mode;
  public String[] lines;
  public int[] values;
  public static byte langMode;
  /**
   * Parallel to flagStack: pushIndex adds one element to each and popIndex removes one from each,
   * so their sizes stay equal.
   */
  private Vector idStack;
  private Vector flagStack;
  private boolean active2;
  public static byte[] settings;
  public static byte[] altLevelData;
  public int floorCount;
  public Thread gameThread;
  public Thread auxThread;
  public int frameCounter;
  public byte[] buffer;
  public byte[] blockStates;
  public short[][] actors;
  public byte[] altAnimFrames;
  public byte[] buttonStates;
  public byte[] accelValues;
  public int count;
  public int speed;
  public int bounceOffset;
  public int bodyX;
  public int bodyY;
  public int bitLow;
  public int bitHigh;
  public int lowNibble;
  public int highNibble;
  /**
   * Indexed by slot. A playerInfo row's column 2 points here, and several rows can point at the
   * same slot.
   */
  public static Object[] players;
  /**
   * Per track row: column 0 is the track id, column 1 the sound file number and column 2 the slot
   * in players. -1 in all three means the row is not loaded.
   */
  public static int[][] playerInfo;
  /**
   * Codes as the code sets them: -1 unloaded, 0 started, 1 stopped, 2 reached end of media, 4
   * requested but not yet started.
   */
  public static byte[] playerStates;
  public static int[] lastIndex;
  public static long[] startTimes;
  public static short musicVolume;
  public static short effectVolume;
  /**
   * Indexed by the format column of soundDefs, in step with mimeTypes. Formats 4 and 6 pass an
   * empty MIME type to Manager.createPlayer.
   */
  public static final String[] extensions;
  public static final String[] mimeTypes;
  public static int trackCount;
  public static PlaybackThread audioThread;
  /**
   * When true, a realized player also counts as ready in playTrack, and stopTrack deallocates a
   * player after stopping it.
   */
  public static boolean prefetchMode;
  /**
   * Chooses between >= and > when playTrack and playRelated compare priorities.
   */
  public static boolean inclusiveOrder;
  /**
   * Counts failed loads across loadTrack calls. Each failure adds one, and only the first two
   * failures retry.
   */
  public static int failCount;
  /**
   * Attempt counter for playTrack's readiness loop, set back to 0 when the loop ends.
   */
  public static int retryCount;
  public static boolean initialized;
  public static int pendingTrack;
  public static Liftboy instance;

  static {
    langMode = 0;
    musicVolume = 100;
    effectVolume = 100;
    extensions = (new String[] { ".mid", ".amr", ".wav", ".mp3", ".ott", ".mmf", ".spf" });
    mimeTypes = (new String[] { "audio/midi", "audio/amr", "audio/x-wav", "audio/mpeg", "", "audio/mmf", "" });
    trackCount = 0;
    prefetchMode = true;
    inclusiveOrder = true;
    failCount = 0;
    retryCount = 0;
    initialized = false;
    pendingTrack = -1;
    instance = null;
  }

  /**
   * Writes the row count and grid[0].length as shorts, then every cell row by row. A null grid
   * becomes a 0 by 0 header, which readGrid turns back into null.
   */
  public void writeGrid(short[][] grid, DataOutputStream out) throws Exception {
    if (grid != null) {
      out.writeShort(grid.length);
      out.writeShort(grid[0].length);

      for(int row = 0; row < grid.length; ++row) {
        for(int col = 0; col < grid[row].length; ++col) {
          out.writeShort(grid[row][col]);
        }
      }
    } else {
      out.writeShort(0);
      out.writeShort(0);
    }

  }

  /**
   * Reads the two-short header written by writeGrid, then rows times cols shorts in row-major
   * order. A zero or negative count in either header field returns null without reading further.
   */
  public short[][] readGrid(DataInputStream in) throws Exception {
    short rows = in.readShort();
    short cols = in.readShort();
    if (rows > 0 && cols > 0) {
      short[][] grid = new short[rows][cols];

      for(int row = 0; row < grid.length; ++row) {
        for(int col = 0; col < grid[row].length; ++col) {
          grid[row][col] = in.readShort();
        }
      }

      return grid;
    } else {
      return null;
    }
  }

  /**
   * Packs bitLow into bits 0-3 and bitHigh into bits 4-7 of the flag entry. For example bitLow 3
   * and bitHigh 5 store 83, which popIndex splits back into 3 and 5.
   */
  public void pushIndex(int value) {
    this.idStack.addElement(new Integer(value));
    this.flagStack.addElement(new Integer( this.bitLow |  this.bitHigh<<4));
  }

  /**
   * Takes the top of both stacks and returns the pushed value, leaving the packed flags in
   * lowNibble and highNibble. On empty stacks Vector.lastElement throws NoSuchElementException.
   */
  private int popIndex() {
    int value = ((Integer)this.idStack.lastElement()).intValue();
    this.idStack.removeElementAt(this.idStack.size() - 1);
    this.lowNibble = ((Integer)this.flagStack.lastElement()).intValue()&15;
    this.highNibble = ((Integer)this.flagStack.lastElement()).intValue()>>4&15;
    this.flagStack.removeElementAt(this.flagStack.size() - 1);
    return value;
  }

  public void resetState() {
  }

  /**
   * Replaces settings with record 1. requestTrack reads settings[0] as the sound on or off switch.
   * The returned floorCount is not changed here.
   */
  public int loadLevelData() {
    settings = this.readRecord(1);
    return this.floorCount;
  }

  public int saveLevelData() {
    this.writeRecord(1, settings);
    return this.floorCount;
  }

  /**
   * Gives row index a Player. It reuses the row's slot if one is already loaded, else borrows the
   * slot of any row with the same file number, else opens a new player into slot index.
   */
  public static void loadTrack(int index) {
    try {
      if (index >= 0) {
        int trackId = soundDefs[index][0];
        int fileNumber = soundDefs[index][1];
        int format = soundDefs[index][2];
        boolean needsLoad = true;
        // A file number other than -1 means this row is already loaded, so nothing is read.
        if (playerInfo[index][1] != -1) {
          needsLoad = false;
        }

        if (needsLoad) {
          // share a player that already holds the same sound file
          for(int other = 0; other < trackCount; ++other) {
            if (playerInfo[other][1] == fileNumber) {
              needsLoad = false;
              playerInfo[index][0] = trackId;
              playerInfo[index][1] = playerInfo[other][1];
              playerInfo[index][2] = playerInfo[other][2];
              break;
            }
          }
        }

        if (needsLoad) {
          // The resource name is "s", a two-digit file number and the format extension. For
          // example, file 7 in format 0 becomes "/s07.mid" with type "audio/midi".
          String name = "s";
          if (fileNumber < 10) {
            name = name + "0";
          }

          name = name + fileNumber;
          name = name + extensions[format];

          String mimeType = mimeTypes[format];
          InputStream stream = null;

          try {
            stream = "".getClass().getResourceAsStream("/" + name);
          } catch (Exception e) {
            ;
          }

          try {
            stream.available();
            players[index] = Manager.createPlayer(stream, mimeType);
          } catch (Exception e) {
            ;
          }

          Player player = (Player)players[index];

          // realize, prefetch and listener registration are each wrapped on their own, so a
          // failure in one still lets the later steps and the bookkeeping below run.
          try {
            player.realize();
          } catch (Exception e) {
            ;
          }

          try {
            player.prefetch();
          } catch (Exception e) {
            ;
          }

          try {
            player.addPlayerListener(instance);
          } catch (Exception e) {
            ;
          }

          players[index] = player;
          playerInfo[index][0] = trackId;
          playerInfo[index][2] = index;
          playerInfo[index][1] = fileNumber;

          try {
            stream.close();
          } catch (Exception e) {
            ;
          }
        }

        // A missing player clears every row that shares its file number, so none of them points at
        // the empty slot. Then the load is retried while failCount is at most 2.
        if (players[playerInfo[index][2]] == null) {
          for(int other = 0; other < trackCount; ++other) {
            if (playerInfo[other][1] == playerInfo[index][1]) {
              playerInfo[other][2] = -1;
              playerInfo[other][1] = -1;
              playerInfo[other][0] = -1;
            }
          }

          ++failCount;
          if (failCount <= 2) {
            loadTrack(index);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Starts the track only if its priority beats every started sound. If nothing is playing,
   * maxPriority stays Integer.MIN_VALUE and any priority passes.
   */
  public static void playTrack(int trackId) {
    Player player = null;

    try {
      int index = findPlayerIndex(trackId);
      int maxPriority = Integer.MIN_VALUE;
      if (index >= 0) {
        // highest priority among the sounds currently playing
        for(int other = 0; other < trackCount; ++other) {
          if (playerStates[other] == 0) {
            int priority = soundDefs[other][3];
            if (maxPriority < priority) {
              maxPriority = priority;
            }
          }
        }

        boolean allowed = false;
        if (index >= 0) {
          int priority = soundDefs[index][3];
          if (inclusiveOrder) {
            // For example, with started sounds of priority 2 and 5, a new priority 5 sound is
            // allowed only when inclusiveOrder is true.
            allowed = priority >= maxPriority;
          } else {
            allowed = priority > maxPriority;
          }
        }

        if (allowed) {
          playRelated(trackId);
          int slot = playerInfo[index][2];

          boolean ready;
          // At most three attempts in all. Each one loads the row if it has no slot, then checks
          // the MMAPI state: 300 is PREFETCHED and 200 is REALIZED. A player that is not ready
          // triggers releaseAll before the next try.
          for(ready = false; !ready && retryCount < 3; ++retryCount) {
            if (slot < 0) {
              loadTrack(index);
              slot = playerInfo[index][2];
            }

            if (slot >= 0 && players[slot] != null) {
              player = (Player)players[slot];
              if (prefetchMode) {
                ready = player.getState() == 200 || player.getState() == 300;
              } else {
                ready = player.getState() == 300;
              }

              if (!ready) {
                releaseAll();
                slot = playerInfo[index][2];
              }
            }
          }

          retryCount = 0;
          if (ready) {
            try {
              int state = player.getState();
              // 0 is CLOSED, so only players that are neither prefetched nor closed are prefetched
              // again before start.
              if (state != 300 && state != 0) {
                player.prefetch();
              }
            } catch (Exception e) {
              return;
            }

            try {
              // Plays once and marks the row started (0), which is what playerUpdate looks for
              // when the sound ends.
              player.setLoopCount(1);
              player.start();
              playerStates[index] = 0;
            } catch (Exception e) {
              ;
            }

            try {
              VolumeControl control = (VolumeControl)((Controllable)player).getControl("VolumeControl");
              int flags = soundDefs[index][4];
              // Flag bit 5 selects the effect volume. With a volume of 100, the level passed is
              // 255*100/125 = 204.
              boolean isEffect = (flags >> 5&1) == 1;
              if (isEffect) {
                control.setLevel(255*effectVolume/125);
              } else {
                control.setLevel(255*musicVolume/125);
              }
            } catch (Exception e) {
              ;
            }
          }

          return;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

  }

  /**
   * Stops the track's player and marks the row stopped (1). Unless flag bit 1 is set, it also
   * frees the player and unloads every row on that slot.
   */
  public static void stopTrack(int trackId) {
    try {
      if (trackId >= 0) {
        int index = findPlayerIndex(trackId);
        int slot = playerInfo[index][2];
        if (slot >= 0) {
          Player player = (Player)players[slot];

          try {
            if (player.getState() != 0) {
              player.stop();
            }
          } catch (Exception e) {
            ;
          }

          playerStates[index] = 1;

          try {
            // In prefetch mode the player is dropped back to REALIZED after stopping, so it holds
            // fewer resources while idle.
            if (prefetchMode && player.getState() != 0) {
              player.deallocate();
            }
          } catch (Exception e) {
            ;
          }

          // flag bit 1 keeps the player loaded after stopping
          boolean discard = (soundDefs[index][4]>>1&1) != 1;
          if (discard) {
            try {
              // Deallocates a prefetched player first, then closes it once it is realized (200) or
              // unrealized (100).
              if (player.getState() == 300) {
                player.deallocate();
              }

              if (player.getState() == 200 || player.getState() == 100) {
                player.close();
              }
            } catch (Exception e) {
              ;
            }

            players[slot] = null;
            // Every entry on the closed player's slot is marked unloaded, so it loads it again.
            for (int other = 0; other < trackCount; ++other)
              if (playerInfo[other][2] == slot) playerInfo[other][1] = playerInfo[other][2] = -1;
            playerInfo[index][0] = -1;
            playerInfo[index][1] = -1;
            playerInfo[index][2] = -1;
            playerStates[index] = -1;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * MMAPI listener callback. Maps the event's Player to its slot, then to the first started row on
   * that slot. Events for players with no started row are ignored.
   */
  public void playerUpdate(Player player, String event, Object eventData) {
    try {
      int slot = -1;

      for(int other = 0; other < trackCount; ++other) {
        if (player == (Player)players[other]) {
          slot = other;
          break;
        }
      }

      int trackId = -1;
      int index = -1;

      for(int other = 0; other < trackCount; ++other) {
        if (slot == playerInfo[other][2] && playerStates[other] == 0) {
          trackId = playerInfo[other][0];
          index = findPlayerIndex(trackId);
          break;
        }
      }

      if (index >= 0) {
        // The comparison is against the same strings as PlayerListener.STOPPED and END_OF_MEDIA.
        if (event == "stopped") {
          releaseTrack(trackId);
        } else if (event == "endOfMedia") {
          releaseTrack(trackId);
          // Marks the row finished (2) before advanceTrack, which only replays looping rows in
          // that state.
          playerStates[index] = 2;
          advanceTrack(index);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Allocates the per-track arrays only on the first call. Each call resets every row to unloaded.
   */
  public static void initPlayers() {
    try {
      trackCount = soundDefs.length;

      if (players == null) {
        players = new Object[trackCount];
        playerInfo = new int[trackCount][4];
        playerStates = new byte[trackCount];
        lastIndex = new int[trackCount];
        startTimes = new long[trackCount];
      }

      for(int index = 0; index < trackCount; ++index) {
        playerInfo[index][0] = -1;
        playerInfo[index][1] = -1;
        playerInfo[index][2] = -1;
        playerStates[index] = -1;
        lastIndex[index] = -1;
        startTimes[index] = -1L;
        players[index] = null;
      }

      System.gc();
      boolean needsThread = false;

      for(int index = 0; index < trackCount; ++index) {
        int flags = soundDefs[index][4];
        // Flag bit 2 routes a track through PlaybackThread, and flag bit 0 loads its player here
        // instead of on first play.
        boolean threaded = (flags>>2&1) == 1;
        boolean preload = (flags>>0&1) == 1;
        if (preload && players[index] == null) {
          loadTrack(index);
        }

        if (threaded) {
          needsThread = true;
        }
      }

      if (needsThread) {
        if (audioThread == null) {
          audioThread = new PlaybackThread();
        }

        audioThread.start();
      }

      initialized = true;
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Entry point for playing a sound. Unknown or negative ids are ignored, and nothing starts
   * unless settings[0] is 1.
   */
  public static void requestTrack(int trackId) {
    try {
      if (trackId < 0) {
        return;
      }

      int index = findPlayerIndex(trackId);
      if (index < 0) {
        return;
      }

      int flags = soundDefs[index][4];
      boolean threaded = (flags>>2&1) == 1;
      boolean looping = (flags>>3&1) == 1;
      if (index == 0 && settings[0] != 1) {
        return;
      }

      // Past the check above, every track, looping or not, starts only while settings[0] is 1.
      if (index <= 0 || settings[0] == 1) {
        int chosen = trackId;
        if (soundDefs[index][5] >= 0) {
          // pick a random sound of the same group
          Vector group = new Vector(1, 1);
          int groupId = soundDefs[index][5];

          for(int other = 0; other < trackCount; ++other) {
            if (soundDefs[index][5] >= 0 && soundDefs[other][5] == groupId) {
              int id = soundDefs[other][0];
              group.addElement(new Integer(id));
            }
          }

          int size = group.size();
          // Looping tracks always keep the requested id. Others pick uniformly among every track
          // sharing the group in column 5, which includes the requested one.
          if (size > 1 && !looping) {
            chosen = (Integer)group.elementAt(randomInt(0, size - 1));
          }
        }

        if (threaded) {
          if (!PlaybackThread.running) {
            audioThread = new PlaybackThread();
            audioThread.start();
          }

          PlaybackThread.queue(chosen);
        } else {
          playNow(chosen);
        }

        // Marks a row that is not yet started as requested (4), so a later playRelated can stop it
        // too.
        if (playerStates[index] != 0) {
          playerStates[index] = 4;
        }

        return;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Stops sounds the given track should replace. Candidates are started or requested rows whose
   * priority is not above this one's (strictly below when inclusiveOrder is false), plus every
   * finished row regardless of priority.
   */
  public static void playRelated(int trackId) {
    try {
      int index = findPlayerIndex(trackId);
      if (index >= 0) {
        int priority = soundDefs[index][3];
        boolean looping = (soundDefs[index][4]>>3&1) == 1;

        for(int other = 0; other < trackCount; ++other) {
          boolean candidate;
          if (inclusiveOrder) {
            candidate = soundDefs[other][3] <= priority;
          } else {
            candidate = soundDefs[other][3] < priority;
          }

          if (playerStates[other] != 0 && playerStates[other] != 4) {
            candidate = false;
          }

          if (playerStates[other] == 2) {
            candidate = true;
          }

          if (candidate) {
            int otherId = playerInfo[other][0];
            int otherFlags = soundDefs[other][4];
            boolean otherLooping = (otherFlags>>3&1) == 1;
            // With flag bit 4 set, the other sound is stopped only when its looping flag matches
            // this track's.
            boolean sameKindOnly = (otherFlags>>4&1) == 1;
            boolean stop = false;
            if (sameKindOnly) {
              if (otherLooping && looping || !otherLooping && !looping) {
                stop = true;
              }
            } else {
              stop = true;
            }

            if (stop) {
              queueStop(otherId, trackId);
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Row 0 is excluded by the index > 0 test, so playRelated never stops the first track through
   * this path.
   */
  public static void queueStop(int trackId, int requestedId) {
    try {
      int index = findPlayerIndex(trackId);
      if (index > 0) {
        playerStates[index] = 1;
        releaseTrack(trackId);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Threaded tracks hand the stop to PlaybackThread. Others are stopped right away through
   * stopTrack.
   */
  public static void releaseTrack(int trackId) {
    try {
      if (trackId >= 0) {
        int index = findPlayerIndex(trackId);
        boolean threaded = (soundDefs[index][4]>>2&1) == 1;
        if (!threaded) {
          stopTrack(trackId);
        } else {
          PlaybackThread.release(trackId);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Restarts a looping row that has finished. If its group has more than one other member, a
   * different track of that group is chosen instead, and true is returned when a request was made.
   */
  public static boolean advanceTrack(int index) {
    boolean advanced = false;

    try {
      int currentId = playerInfo[index][0];
      if (index >= 0) {
        boolean looping = (soundDefs[index][4]>>3&1) == 1;
        boolean finished = playerStates[index] == 2;
        if (looping && finished) {
          int nextId = currentId;
          if (soundDefs[index][5] >= 0) {
            int groupId = soundDefs[index][5];
            Vector group = new Vector(1, 1);

            for(int other = 0; other < trackCount; ++other) {
              if (soundDefs[index][5] >= 0 && soundDefs[other][5] == groupId && currentId != soundDefs[other][0]) {
                int id = soundDefs[other][0];
                group.addElement(new Integer(id));
              }
            }

            int size = group.size();
            if (size > 1) {
              // The current id is excluded from the group, so the first random pick already ends
              // this loop.
              while(nextId == currentId) {
                nextId = (Integer)group.elementAt(randomInt(0, size - 1));
              }
            }
          }

          // A row that was unloaded has track id -1, so it falls back to the track's own id from
          // soundDefs.
          if (nextId < 0) {
            nextId = soundDefs[index][0];
          }

          playerStates[index] = 2;
          requestTrack(nextId);
          advanced = true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return advanced;
  }

  /**
   * Rows holding -1 are skipped inside releaseTrack, so only loaded tracks are stopped.
   */
  public static void releaseAll() {
    try {
      for(int index = 0; index < trackCount; ++index) {
        int trackId = playerInfo[index][0];
        releaseTrack(trackId);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public static void playNow(int trackId) {
    try {
      playTrack(trackId);
      findPlayerIndex(pendingTrack);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Plays the pending track once, if one is set, and then clears it to -1.
   */
  public static void cancelPending() {
    try {
      if (pendingTrack >= 0) {
        findPlayerIndex(pendingTrack);
        playTrack(pendingTrack);
        pendingTrack = -1;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Checks loaded rows first, then the definitions' id column. Returns the first matching row, or
   * -1 when neither lists the id.
   */
  public static int findPlayerIndex(int trackId) {
    int result = -1;

    try {
      int index;
      for(index = 0; index < trackCount; ++index) {
        if (playerInfo[index][0] == trackId) {
          result = index;
          break;
        }
      }

      if (result == -1) {
        for(index = 0; index < trackCount; ++index) {
          if (soundDefs[index][0] == trackId) {
            result = index;
            break;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }
}
