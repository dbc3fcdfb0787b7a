/*
 * Plays game sounds for a MIDlet and sets up its screens. Each itemTable row describes one sound,
 * and the parallel static arrays players, mapGrid and data hold that row's cached Player, its
 * mapping and its playback state. playSound applies the option switches and group choice, then
 * hands music rows to SoundThread and other rows to startPlayer. startPlayer weighs priorities,
 * stops lesser sounds and loads players on demand. Player events return through playerUpdate,
 * which releases players and lets advanceLoop replay looping rows; applyState prepares each screen
 * and calls initPlayers once.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class Liftboy extends MIDlet implements PlayerListener{

	public GameCanvas canvas;
	public Thread gameThread2;

	/**
	 * Image ids that applyState loads for every state except -1, 0, 1 and 3.
	 */
	static byte[] blockIds = {0,1,2,4,8,12,21,23,30,43,31,55,75,76,77
			,78,83,87,91,84,88,92,85,89,93,86,90,94};

	/**
	 * Indexed by player slot, which for a freshly loaded row equals that row's index; rows that
	 * share a sound file point to the same slot.
	 */
	public static Object[] players; //holds player
	/**
	 * Per itemTable row: [0] the row's mId, [1] the sound file number, [2] the slot in players; -1
	 * in all three means nothing is cached for the row.
	 */
	public static int[][] mapGrid; //maps mId to Player ID
	/**
	 * Values used in this code: -1 idle or discarded, 0 playing, 1 stopped, 2 reached end of
	 * media, 4 requested but not yet started.
	 */
	public static byte[] data; //playback state per item
	public static int[] mapInts;
	public static long[] mapLongs;
	/**
	 * Both are scaled into the VolumeControl level in startPlayer, where 255 * 100 / 125 gives
	 * 204.
	 */
	public static short maxVolume = 100;
	public static short maxSpeed = 100;

	public static int currentLevel;
	public boolean paused;
	public Image bannerImage;
	
	public int timer = 60;
	public int colorIndex = 0;
	public String[] imageNames = 
	{ "hg_logo", "i000" };
	static String statusText = "";

	/**
	 * Indexed by itemTable column 2; mimeTypes uses the same index, so the two arrays must keep
	 * the same length and order.
	 */
	public static final String[] fileExtensions = { ".mid", ".amr", ".wav"
			, ".mp3", ".ott", ".mmf", ".spf" };

	public static final String[] mimeTypes = { "audio/midi", "audio/amr"
			, "audio/x-wav", "audio/mpeg", "", "audio/mmf", "" };
	
	/**
	 * Set to itemTable.length by initPlayers; every loop over the parallel arrays depends on it,
	 * so it is 0 until initPlayers runs.
	 */
	public static int trackCount = 0;
	
	private Vector pendingItems;
	private Vector effectList;
	private boolean hasSaveData;
	public static byte[] options;
	public static byte[] defaultOptions;
	
	public int screenWidth;

    public Font font;
    public int elapsedTime = 0;
    public int scrollTop = 0;
    public String[] lines = { "" };
    public int keyRepeat = 0;
    public int viewWidth = 0;
    public int columns = 0;
    public int panelWidth = 0;
    public String[][] dialogLines;
    /**
     * String-table indices; applyState wraps getString of each one into dialogLines.
     */
    public int[] keyCodes = {
        77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95
    };
	String[] creditLines;
    public int bestScore = 0;
	
    public static SoundThread audioPlayer;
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
	 * Set in the constructor and registered as the PlayerListener of every loaded player, so it
	 * must exist before loadPlayer runs.
	 */
	public static Liftboy instance = null;

	public boolean firstRun = true; //sound 1 not yet played
	public boolean playersPending = true; //players not yet initialized
	
	/**
	 * Caches a Player for the itemTable row at index mId; the argument is used as a row index. It
	 * first reuses another row's slot if that row already maps the same file number. Otherwise it
	 * opens "/s" plus a two-digit file number plus the extension, so file 7 with format 0 gives
	 * "/s07.mid", then realizes, prefetches and registers the listener. Each step has its own
	 * catch, so a failure leaves players[mId] null instead of throwing.
	 */
	public static void loadPlayer(int mId) {
		try {
			if (mId >= 0) {
				int itemIndex = -1;
				itemIndex = Liftboy.itemTable[mId][0];
				
				int jtmIndex = Liftboy.itemTable[mId][1]; //sound file number
				int format = Liftboy.itemTable[mId][2];
				
				boolean isLoaded = false;
				
				// A row whose file number is already set is mapped, so neither sharing nor loading
				// is needed.
				if (mapGrid[mId][1] != -1) isLoaded = true;

				if (!isLoaded) { //new, cache
					// Sharing: the row takes the other row's slot j, so one Player serves several
					// ids.
					for (int j = 0; j < trackCount; j++) {
						if (mapGrid[j][1] == jtmIndex) { //loaded				
							mapGrid[mId][0] = itemIndex; //mId
							mapGrid[mId][1] = mapGrid[j][1]; //jtmIndex
							mapGrid[mId][2] = j; //player slot
							isLoaded = true;
							break;
						}
					}
				}

				if (!isLoaded) { //this is a new one, add player;
					String extension = fileExtensions[format];
					String mimeType = mimeTypes[format];

					String fileName = "s";
					if (jtmIndex < 10) fileName += "0";
					fileName += jtmIndex;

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

					mapGrid[mId][0] = itemIndex; //mId
					mapGrid[mId][2] = mId; //player slot
					mapGrid[mId][1] = jtmIndex; //sound file used as source 

					try { inputStream.close();
					} catch (Exception ex) { };
				}
				
				// While the slot is still empty, every row mapped to the same file is cleared so
				// the next attempt starts fresh. The load is retried only while retryCount stays
				// at most 2.
				if (players[mapGrid[mId][2]] == null) {
					for (int j = 0; j < trackCount; j++) {					
						if (mapGrid[j][1] == mapGrid[mId][1]) { //reset corresponding mIds
							mapGrid[j][2] = -1;
							mapGrid[j][1] = -1;	
							mapGrid[j][0] = -1;
						}
					}
					
					if (++Liftboy.retryCount <= 2) Liftboy.loadPlayer(mId); //try twice
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Starts a non-music sound only if its priority (itemTable column 3) is not below the highest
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
					if (data[i] == 0) { //only check active, loaded (not stopped) sounds
						currentPoints = Liftboy.itemTable[i][3];
						if (lastPoints < currentPoints) lastPoints = currentPoints;
					}
				}

				currentPoints = 0;
				
				if (mIdx>= 0) currentPoints = Liftboy.itemTable[mIdx][3];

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
					int playerIndex = Liftboy.mapGrid[mIdx][2];

					boolean ready = false;

					// Up to three passes. A row with no slot is reloaded; if its player is not
					// PREFETCHED, updateAllPlayers stops or releases every row to free resources
					// before the next check.
					while (!ready && Liftboy.loopRetry < 3) {
						if (playerIndex < 0) {
							loadPlayer(mIdx); //recache
							playerIndex = Liftboy.mapGrid[mIdx][2];
						}

						if (playerIndex >= 0 && players[playerIndex] != null) {
							p = (Player) players[playerIndex];
							ready = p.getState() == p.PREFETCHED;
							if (!ready) updateAllPlayers(); 
						} 

						Liftboy.loopRetry++;
					}

					Liftboy.loopRetry = 0;

					if (ready) {

						try {
							int playerState = p.getState();
								if (playerState != p.PREFETCHED 
										&& playerState != p.CLOSED) 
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
							data[mIdx] = 0;
						} catch (Exception ex) {}

						try {
							VolumeControl vc = (VolumeControl) 
								((Controllable)p).getControl("VolumeControl");

							// Flag bit 5 chooses maxSpeed over maxVolume; with either at 100 the
							// level is 255 * 100 / 125 = 204.
							boolean isMusic = 
								(((Liftboy.itemTable[mIdx][4] >> 5) & 1) == 1);

							if (isMusic)
								vc.setLevel(0 + (255*Liftboy.maxSpeed /125));
							else 
								vc.setLevel(0 +	(255 *Liftboy.maxVolume /125));
						} catch (Exception ex) {}
					}
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Stops the row's player and marks the row stopped (1). Unless flag bit 1 is set, the player
	 * is also deallocated and closed and the row's mapping is set to -1, so the next play loads
	 * the file again. With bit 1 set, the player stays cached.
	 */
	public static void releasePlayer(int mId) {
		try { 
			if (mId >= 0) {
				int mIdx = findTrackIndex(mId);
				int idx = Liftboy.mapGrid[mIdx][2];

				if (idx >= 0) {
					Player p = (Player)players[idx];  
					try {
						int pState = p.getState();
						if (pState != p.CLOSED) p.stop();		
					} catch (Exception ex) { }

					data[mIdx] = 1; //release flag

					boolean discard = (((Liftboy.itemTable[mIdx][4] >> 1) & 1) != 1);

					if (discard) {
						try {
							if (p.getState() == p.PREFETCHED) p.deallocate();						
							int pState = p.getState();
							if (pState == p.REALIZED || pState == p.UNREALIZED) p.close();
						} catch (Exception ex) { }
						players[mIdx] = null;

						Liftboy.mapGrid[mIdx][0] = -1; //mId clear

						Liftboy.mapGrid[mIdx][1] = -1; //JTMidx clear

						Liftboy.mapGrid[mIdx][2] = -1; //id in Player class index clear

						Liftboy.data[mIdx] = (byte) -1; //release data flag off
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
				if ((pIdx == mapGrid[j][2]) && data[j] == 0) {
					mId = mapGrid[j][0];
					mIdx = findTrackIndex(mId);
					break;
				}
        	}

        	if (mIdx >= 0 ) {
                if (event == PlayerListener.STOPPED) {
            		stopOrRelease (mId);
                } else if (event == PlayerListener.END_OF_MEDIA) {
            		stopOrRelease(mId);
            		data[mIdx] = 2;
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
			trackCount = Liftboy.itemTable.length;

			if (players == null) {
				players = new Object[trackCount];
				mapGrid = new int[trackCount][4];
				data = new byte[trackCount];
				mapInts = new int[trackCount];
				mapLongs = new long[trackCount];
			}

			for (int i = 0; i < trackCount; i++) {
				mapGrid[i][0] = -1;
				mapGrid[i][1] = -1;
				mapGrid[i][2] = -1;
				data[i] = (byte) -1;
				mapInts[i] = -1;
				mapLongs[i] = -1;
				players[i] = null;
			}

			System.gc();

			boolean havePlayer = false;

			for (int i = 0; i < trackCount; i++) {
				int flags = Liftboy.itemTable[i][4];
				boolean isMusic = ((flags >> 2) & 1) == 1;
				boolean loadOnInit = ((flags >> 0) & 1) == 1;

				if (loadOnInit && players[i] == null) loadPlayer(i);

				if (isMusic) havePlayer = true;
			}

			if (havePlayer) {
				if (audioPlayer == null) audioPlayer = new SoundThread();
				audioPlayer.start();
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
			int flags = Liftboy.itemTable[mIdx][4];
			boolean isMusic = ((flags >> 2) & 1) == 1;
			boolean isLoop = ((flags >> 3) & 1) == 1;

			if (mIdx == 0 && (options[0] != 1 && options[1] != 1)) return;								

			if (mIdx > 0) {
				if (isLoop && options[0] !=1
						|| (!isLoop && options[1] != 1)) return;
			}

			//			determine if we need to play another mId in the list
			int playMId = mId;

			if (Liftboy.itemTable[mIdx][5] >= 0) {
				Vector mIds = new Vector(1,1);
				int notifParam = (Liftboy.itemTable[mIdx][5]);

				for (int i = 0; i< trackCount; i++) { 
					if ((Liftboy.itemTable[mIdx][5]) >= 0
							&& (Liftboy.itemTable[i][5]) == notifParam)
						mIds.addElement(new Integer(Liftboy.itemTable[i][0]));
				}

				int size = mIds.size();

				if (size > 1 && !isLoop) 
					playMId = ((Integer) mIds.elementAt(randomRange(0,size -1))).intValue();				
			}

			// all conditions met, now use appropriate player

			if (isMusic) {
				// Music rows go to SoundThread, which is started again if it is not running.
				if (!SoundThread.started) {
					audioPlayer = new SoundThread();
					audioPlayer.start();
				}

				SoundThread.play(playMId); 		
			} else playAndUpdate(playMId); //for others
			
			// A row not already playing is marked requested (4), which lets stopGroup stop it
			// later.
			if (data[mIdx] != 0) data[mIdx] = 4;
			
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
				currentPoints = Liftboy.itemTable[mIdx][3];


				boolean isBackground = ((Liftboy.itemTable[mIdx][4] >> 3) & 1) == 1;

				for (int i = 0; i < trackCount; i++) {
					int itemCount = Liftboy.itemTable[i][3];		
					boolean stop = false;

					if (ascending) {
						if (itemCount <= currentPoints) 
							stop = true;
					} else if (itemCount < currentPoints) 
						stop = true;

					if (data[i] != 0 && data[i] != 4)
						stop = false;

					if (data[i] == 2) stop = true;

					if (stop) {
						int mystery1 = mapGrid[i][0];
						int mystery2 = Liftboy.itemTable[i][4];
						boolean itFlag = ((mystery2 >> 3) & 1) == 1;
						boolean  ageFlag = ((mystery2 >> 4) & 1) == 1;

						boolean aging = false;

						if (!ageFlag) aging = true; 
						else if (itFlag && isBackground
								|| !itFlag && !isBackground) 
							aging = true;

						// Passes the row's cached mId; markStopped looks the row up again from it.
						if (aging) markStopped(mystery1, mId);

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
				data[mIdx] = 1;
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
			boolean reuse = ((Liftboy.itemTable[mIdx][4] >> 2) & 1) == 1;

			if (!reuse)	releasePlayer(mId);
			else SoundThread.stop(mId);

		} 
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Replays a looping row (flag bit 3) after END_OF_MEDIA, that is, when data is 2. Within a
	 * group it prefers another member: the candidate list leaves out the current id, and with more
	 * than one candidate it draws until the pick differs from the current id. Returns true when a
	 * replay was requested through playSound.
	 */
	public static boolean advanceLoop(int mIdx) { //check for looping when finished
		boolean shouldLoop = false;

		try {

			int mId = mapGrid[mIdx][0];

			if (mIdx >= 0) {
				boolean isLoop = ((Liftboy.itemTable[mIdx][4] >> 3) & 1) == 1;
				boolean finished = data[mIdx] == 2;

				if (isLoop && finished) {
					int playMId = mId;

					if (Liftboy.itemTable[mIdx][5] >= 0) {
						int notifParam = (Liftboy.itemTable[mIdx][5]);
						Vector mIds = new Vector(1,1);

						for (int i = 0; i< trackCount; i++) {
							if ((Liftboy.itemTable[mIdx][5]) >= 0
									&& (Liftboy.itemTable[i][5]) == notifParam) {
								if (mId != Liftboy.itemTable[i][0]) 
									mIds.addElement(new Integer(Liftboy.itemTable[i][0]));
							}
						}

						int size = mIds.size();
						if (size > 1) {
							while (playMId == mId) 
									playMId = ((Integer) mIds.elementAt
											(randomRange(0,size -1))).intValue();					
						}
					}

					// The mapping may already have been reset to -1 by releasePlayer; the row's
					// own id from itemTable is used then.
					if (playMId < 0) //fall back 
						playMId = (Liftboy.itemTable[mIdx][0]);				

					data[mIdx] = 2;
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
				stopOrRelease(mapGrid[i][0]);	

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
	 * back to the itemTable id column; -1 when neither matches. Example: id 12 stored in itemTable
	 * row 5 returns 5 whether or not it is loaded.
	 */
	public static int findTrackIndex(int mId) {
		
		int mIdx = -1;
		
		try {
			for (int i = 0; i < trackCount; i++) {
				if (mapGrid[i][0] == mId) {
					mIdx = i;
					break;
				}
			}

			if (mIdx == -1) {
				for (int i = 0; i < trackCount; i++) {
					if (Liftboy.itemTable[i][0] == mId) {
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

        currentLevel = -1;
        pendingItems = new Vector();
        effectList = new Vector();
        hasSaveData = false;
        onResume();

		// A non-zero result from loadSlot leads to default options {1, 0, 1}, which are saved at
		// once.
		if (loadSlot() != 0) {
			options = new byte[3];
			for (int i = 0; i < options.length; i++) 
				options[i] = 1; //all on
			options[1] = 0; //non-looping sounds off
			saveSlot();
		}
				
		canvas = new GameCanvas(this);
		Display.getDisplay(this).setCurrent(canvas);
		
        // If the game thread cannot be started, the MIDlet shuts itself down.
        try {
            gameThread2 = new Thread(canvas);
            gameThread2.start();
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
		// Text is built only for states whose stateTable column 1 is 1, and it is applied through
		// setText at the end.
		String currentText = "";
		if (stateTable[newState][1] == 1) {
			currentText = getStateText(newState);
		}

		// States -1, 0 and 1 load nothing and state 3 loads tileIds. All other states load
		// blockIds, prepare the screen and call initPlayers once, guarded by playersPending.
		switch (newState) {
			case -1: case 0: case 1: break;
			case 3: loadImages(tileIds); break;
			default:
				loadImages(blockIds);
				prepareScreen();
				if (playersPending) {
					initPlayers();
					playersPending = false;
				}
				break;
		}

		switch (newState) {
			// State 1 is entered once per splash image. The first entry loads imageNames[0]. The
			// second loads imageNames[1], plays sound 0 and loads the stored high score and time.
			case 1:
				try {
					bannerImage = Image.createImage("/" + imageNames[colorIndex] + ".png");
				} catch (Exception ex) { }
				if (colorIndex == 1) {
					firstRun = false;
					Liftboy.playSound(0);
					loadHiScore();
					loadHiTime();
				}
				timer = 60;
				colorIndex++;
				break;
			case 2:
				if (bannerImage != null) bannerImage = null;
				// Layout is computed only on the first entry. Example with layoutValues[31] = 8
				// and viewWidth = 150: columns = (150 - 16) / 8 = 16 and panelWidth = 16 + 16 * 8
				// = 144. viewWidth is never below four units.
				if (dialogLines == null) {
					viewWidth = screenWidth - layoutValues[213];
					if (viewWidth < layoutValues[31] * 4) viewWidth = layoutValues[31] * 4;
					columns = (viewWidth - layoutValues[31] * 2) / layoutValues[31];
					panelWidth = layoutValues[31] * 2 + layoutValues[31] * columns;
					creditLines = wrapText(getString(58) + "\n" + getString(66) + ": " + getString(29),
							font, viewWidth, 0);
					dialogLines = new String[keyCodes.length][1];
					for (int i = 0; i < keyCodes.length; i++) {
						dialogLines[i] = wrapText(getString(keyCodes[i]), font,
								screenWidth - layoutValues[388] * 2 - 2, 0);
					}
				}
				if (pendingItems != null) {
					pendingItems.removeAllElements();
					effectList.removeAllElements();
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
				if (defaultOptions == null) {
					defaultOptions = new byte[3];
				}
				// Keeps a copy of options as they were on entering state 5.
				System.arraycopy(options, 0, defaultOptions, 0, options.length);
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

		if (stateTable[newState][1] == 1) {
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
		keyRepeat = 0;
		// hasSaveData keeps the timer and scroll position across exactly one state switch, since
		// it is cleared right after.
		if (!hasSaveData) {
			elapsedTime = 0;
			scrollTop = 0;
		}
		hasSaveData = false;
	}

  /**
 * Unloads an image when switching out a game state.
 *
 * @param index An image index.
 */
private void clearImage(int index) {
    // Only index 1, the splash banner, has an image to drop; other indices do nothing.
    switch (index) {
        case 1:
            bannerImage = null;
            break;
    }
}
	
}
