/*
 * Sets up the Liftboy MIDlet: initData fills the game tables and state fields, picks a language,
 * loads or creates saved settings, then shows a LiftboyCanvas and starts it on its own thread.
 * enterState runs on each change of menu state. It uses the entries row of that state to decide
 * whether a text screen is built, loads the matching image set, and writes text into logLines
 * through wrapText. Much of the state sits in public fields, and the canvas gets this instance at
 * construction, so other classes can read and change the same values.
 */
package unnamed;

import app.AppManager;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * Game state is kept as public fields on the MIDlet, with a static instance pointer set in
 * initData so it can be reached from anywhere.
 */
public class Liftboy extends MIDlet implements PlayerListener
{
    /**
     * Passed to prepareImages by every enterState state except 0, 1 and 3; the values rise from 0
     * to 86, and 86 is the last index of the 87-slot sprite arrays.
     */
    public static byte[] levelFlags = {0, 1, 2, 4, 8, 12, 21, 23, 30, 43, 31, 55, 75, 76, 77, 78, 83, 83, 83, 84, 84, 84, 85,
            85, 85, 86, 86, 86};
    /**
     * One row per menu state, indexed directly by the state passed to enterState; element [1]
     * equal to 1 marks a state whose text is built with buildFloorText and then wrapped.
     */
    public short[][] entries;
    public LiftboyCanvas gameCanvas;
    public Thread animThread;
    public static int currentLevel;
    public int lastKey;
    public Image currentImage;
    public int timer;
    /**
     * Despite the name, enterState(1) uses this as an index into imageNames and increments it, so
     * the first call loads imageNames[0] and the second loads imageNames[1] and also starts track
     * 0.
     */
    public int cameraY;
    public String[] imageNames;
    public int[] paletteColors;
    /**
     * Cleared together with flagStack each time state 2 is entered.
     */
    private Vector idStack;
    private Vector flagStack;
    /**
     * When false, enterState zeroes bitLow and bitHigh; enterState resets it to false at its end,
     * so a true value keeps those bits through one state change only.
     */
    private boolean active2;
    /**
     * Two bytes; set to all 1s and saved when loadLevelData returns nonzero.
     */
    public static byte[] settings;
    /**
     * Created lazily with two bytes and filled from settings whenever state 5 is entered, giving a
     * separate copy of the values on entry.
     */
    public static byte[] altLevelData;
    public int floorCount;
    public Thread workerThread;
    public Thread backgroundThread;
    public boolean keyLocked;
    public short[][] levelConfig;
    public byte[] animFrames;
    public byte[] altAnimFrames;
    public byte[][] floorOccupancy;
    public byte levelIndex;
    public int bonusOffset;
    public byte difficulty;
    public byte bonus2;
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
    public int animTimer;
    public int animFrame;
    public byte[] animFrames2;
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
    public String[] logLines;
    public int listOffset;
    public int baseX;
    public int cameraZoom;
    public int bgRightEdge;
    public int delayTimer;
    public int flashTimer;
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
    /**
     * Stays null until the first entry into state 2 fills it, so the wrapping is done once and
     * reused afterwards.
     */
    public String[][] dialogLines;
    /**
     * Text ids passed to getText, one per dialogLines row, so the two arrays have the same length
     * of 19.
     */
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
    public String[] infoText;
    public int bestScore;
    public int bestTimeRecord;
    public static Liftboy instance = null;
    /**
     * Starts true; entering state 1 on the second splash image clears it, and states 2 and 10
     * request track 1 only while it is true and then clear it, so the track is requested once per
     * set.
     */
    public boolean exitRequested;
    /**
     * Lets initPlayers run only on the first enterState call that reaches the default image
     * branch.
     */
    public boolean firstRun;

    /**
     * Order matters: the tables and instance are set first, then the language, then saved data;
     * the canvas is created only after settings exist, and its thread starts last.
     */
    public void initData(){
		
		// Eighteen rows, so enterState accepts states 0 to 17.
		entries = new short[][]{
			{-1, -1, 0, -1},
			{-1, -1, 0, -1},
			{-1, 0, 0, -1, 75, 2, 2, -1, 20, 4, 1, -1, 56, 5, 1, -1, 16, 6, 1, -1, 0, 7, 1, -1, 67, 1, 2, -1, -1, 500, 5, 1},
			{-1, -1, 0, -1},
			{20, 1, 0, -1, -1, -1, 4, -1, -1, 13, 5, 6, -1, -1, 6, 5},
			{56, 0, 0, -1, 22, 7, 3, -1, 98, 10, 3, -1, -1, 500, 5, 1, -1, 12, 6, 2},
			{16, 0, 0, -1, 2, 11, 1, -1, 18, 15, 1, -1, 9, 12, 1, -1, -1, 500, 5, 1, -1, -1, 6, 5},
			{0, 1, 0, -1, -1, -1, 4, -1, -1, -1, 6, 5},
			{75, 0, 0, -1, 8, 3, 2, -1, 50, 13, 1, -1, -1, 500, 5, 1, -1, -1, 6, 5},
			{20, 1, 0, -1, 21, -1, 4, -1, -1, 4, 5, 1, -1, -1, 6, 2},
			{14, 0, 0, -1, 8, 15, 2, -1, 6, 16, 1, -1, 56, 5, 1, -1, 16, 6, 1, -1, 0, 7, 1, -1, -1, 500, 5, 1, -1, 15, 6, 5},
			{2, 1, 0, -1, 17, -1, 4, -1, -1, -1, 6, 5},
			{9, 1, 0, -1, -1, -1, 4, -1, -1, -1, 6, 5},
			{50, 1, 0, -1, 57, -1, 4, -1, -1, 14, 5, 1, -1, -1, 6, 2},
			{72, 1, 0, -1, 73, -1, 4, -1, -1, 16, 5, 1, -1, 17, 6, 2},
			{18, 1, 0, -1, 19, -1, 4, -1, -1, -1, 6, 5},
			{6, 1, 0, -1, -1, -1, 4, -1, -1, 5, 5, 1, -1, -1, 6, 2},
			{75, 0, 0, -1, 76, 18, 2, -1, -1, 500, 5, 1, -1, -1, 6, 5}
		};
    		lastKey = 0;
    		timer = 60;
    		cameraY = 0;
    		imageNames = new String[]{"hg_logo", "i000"};
    		paletteColors = new int[]{0xffffff,0xffffff,0x7dc8f5};
                              
        	floorCount = 0;
        	keyLocked = false;
    		// Thirty rows of twelve values; column 7 is parsed from a six-digit base-2 string, so
    		// for example "001001" becomes 9 and "111111" becomes 63.
    		levelConfig = new short[][]{
    			{6, 20, 3, 75, 50, 0, 0, (short)Byte.parseByte("000000", 2), 1, 1, 0, 50},
    			{7, 7, 3, 75, 50, 5, 5, (short)Byte.parseByte("000001", 2), 100, 400, 10, 50},
    			{8, 8, 4, 75, 40, 15, 0, (short)Byte.parseByte("001001", 2), 100, 200, 15, 50},
    			{9, 9, 4, 50, 30, 40, 10, (short)Byte.parseByte("100100", 2), 100, 400, 20, 50},
    			{4, 50, 10, 50, 25, 20, 0, (short)Byte.parseByte("010011", 2), 50, 800, 10, 50},
    			{12, 14, 5, 50, 50, 5, 0, (short)Byte.parseByte("001011", 2), 50, 400, 15, 50},
    			{14, 18, 5, 50, 50, 10, 50, (short)Byte.parseByte("000100", 2), 50, 400, 100, 50},
    			{16, 22, 5, 50, 50, 15, 5, (short)Byte.parseByte("010001", 2), 50, 400, 10, 50},
    			{18, 25, 4, 50, 50, 25, 5, (short)Byte.parseByte("000101", 2), 50, 400, 10, 50},
    			{14, 25, 6, 75, 75, 50, 10, (short)Byte.parseByte("100111", 2), 200, 600, 10, 20},
    			{21, 30, 6, 75, 75, 5, 5, (short)Byte.parseByte("000111", 2), 200, 600, 50, 50},
    			{10, 12, 3, 75, 50, 5, 15, (short)Byte.parseByte("001001", 2), 20, 50, 10, 50},
    			{23, 30, 7, 75, 75, 10, 10, (short)Byte.parseByte("011111", 2), 200, 600, 30, 20},
    			{8, 6, 5, 25, 10, 100, 0, (short)Byte.parseByte("000111", 2), 100, 800, 0, 50},
    			{25, 35, 8, 75, 75, 5, 5, (short)Byte.parseByte("101111", 2), 200, 600, 20, 50},
    			{26, 20, 9, 100, 75, 20, 20, (short)Byte.parseByte("001000", 2), 200, 600, 100, 20},
    			{15, 30, 10, 50, 75, 20, 0, (short)Byte.parseByte("100000", 2), 50, 50, 20, 50},
    			{24, 35, 10, 150, 100, 60, 5, (short)Byte.parseByte("011111", 2), 200, 800, 10, 50},
    			{30, 10, 2, 50, 50, 5, 5, (short)Byte.parseByte("001111", 2), 200, 600, 100, 5},
    			{30, 40, 12, 100, 100, 15, 30, (short)Byte.parseByte("101111", 2), 200, 600, 20, 50},
    			{5, 30, 20, 200, 100, 20, 5, (short)Byte.parseByte("010000", 2), 50, 400, 0, 50},
    			{32, 5, 5, 50, 50, 10, 5, (short)Byte.parseByte("000010", 2), 50, 100, 0, 50},
    			{34, 40, 10, 300, 100, 30, 50, (short)Byte.parseByte("001111", 2), 50, 800, 10, 10},
    			{14, 1, 1, 50, 50, 0, 100, (short)Byte.parseByte("000100", 2), 50, 150, 0, 50},
    			{25, 45, 15, 100, 100, 30, 20, (short)Byte.parseByte("111111", 2), 400, 800, 80, 20},
    			{3, 30, 3, 300, 50, 0, 10, (short)Byte.parseByte("000100", 2), 50, 150, 10, 50},
    			{36, 50, 10, 200, 100, 15, 20, (short)Byte.parseByte("111111", 2), 200, 800, 20, 50},
    			{40, 50, 20, 2000, 5, 5, 30, (short)Byte.parseByte("111111", 2), 200, 800, 0, 50},
    			{20, 40, 20, 400, 25, 10, 40, (short)Byte.parseByte("111111", 2), 800, 1000, 10, 50},
    			{4, 80, 20, 500, 25, 10, 100, (short)Byte.parseByte("011111", 2), 50, 800, 10, 50}
    		};
        	animFrames = new byte[]{0, 0, 1, 1, 2, 2};
        	altAnimFrames = new byte[]{0, 0, 1, 1};
        	// Two rows of different lengths, 20 and 10, each holding only 0 or 1.
        	floorOccupancy = new byte[][]{
			{0, 0, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 1, 0, 0, 0, 0, 0, 1},
			{0, 0, 0, 0, 0, 1, 0, 0, 1, 1}
		};
		
		levelIndex = 0;
        	bonusOffset = 0;
        	difficulty = 0;
        	bonus2 = 0;
        	arrived = false;
        	bestScore2 = 0;
        	idleCount = 0;
        	count = 0;
        	highScore = 0;
        	coinCount = 0;
        	bodyId = 0;
        	bodyOffset = 0;
        	headId = 0;
        	headOffset = 0;
        	speed = 0;
        	itemVariant = 0;
        	cursorX2 = 0;
        	cursorY2 = 0;
        	animIndex = 0;
        	bounceOffset = 0;
        	bodyX = 0;
        	bodyY = 0;
        	animPhase = 0;
        	direction = 3;
        	baseFloor = 0;
        	boxHeight = 0;
        	cameraX = 0;
        	actionDelay = 0;
        	countG = 0;
        	countH = 0;
        	flagE = false;
        	active = false;
        	countsValid = false;
        	indexI = 0;
        	facing = 0;
        	activeCount = 0;
        	isMoving = false;
        	colorCycle = 0;
        	animStep = 0;
		colorTable = new int[][]{{0, 0}, {0, 0}, {1, -1}, {1, -1}, {0, 0}, {0, 0}, {-1, -1}, {-1, -1}};
        	maxFall = 0;
        	moveOffsets = new int[]{3, -3, 2, -2, 0, 0};
        	bonus = 0;
        	currentAction = -1;
        	actionCooldown = 0;
        	actionDurations = new int[]{50, 20, 20, 30, 0, 0};
        	actionStarted = false;
        	flagJ = false;
        	dropRequested = false;
        	building = false;
        	autoMode = false;
        	animTimer = 0;
        	animFrame = 0;
        	animFrames2 = new byte[]{0, 1, 2, 3, 4, 3, 2, 1};
        	isLoaded = false;
        	// The five sprite arrays are parallel and share one index over 87 slots.
        	spriteImages = new Image[87];
        	spriteLoaded = new boolean[87];
        	spriteFrames = new byte[87];
        	spriteX = new short[87];
        	spriteY = new short[87];
        	imagesLoaded = false;
        	drawWidth = 0;
        	drawHeight = 0;
        	dragX = 0;
        	dragY = 0;
        	drawX = 0;
        	drawY = 0;
        	frameCol = 0;
        	frameRow = 0;
        	clipShiftX = 0;
        	clipExtraW = 0;
        	backgroundImage = null;
        	backgroundPattern = new byte[]{0, 1, 2, -1, -1, 3, 4, 5, 6};
        	itemCount = 0;
        	buttonCount = 2;
        	activeIndex = randomInt(0, 1);
        	// Result discarded; only the call itself happens.
        	randomInt(0, 0);
        	// Always a multiple of three, since the random value is multiplied by 3.
        	indicatorA = randomInt(0, 9) * 3;
        	indicatorB = randomInt(0, 5);
        	colHeight = randomInt(0, 4);
        	bitLow = 0;
        	bitHigh = 0;
        	lowNibble = -1;
        	highNibble = -1;
        	cursorX = 0;
        	cursorY = 0;
        	animTick = 0;
        	animPhase2 = 0;
        	entryScrollPos = 0;
        	entryScrollDir = 0;
        	entryScrollPause = 0;
        	// Holds one empty line so the array is non-null before wrapText first fills it.
        	logLines = new String[]{""};
        	listOffset = 0;
        	baseX = 0;
        	cameraZoom = 0;
        	bgRightEdge = 0;
        	delayTimer = 0;
        	flashTimer = 0;
        	levelWidth = 0;
        	comboCount = 0;
        	cableOffset = 0;
        	ballSpeed = 0;
        	bounceCount = 0;
        	bounceSpeed = 15;
        	effectIndex = -1;
        	effectY = -1;
        	effectX = -1;
        	bestTime = 0;
        	lastTime = 0;
		exitTargets = new int[]{77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95};
        	mapIndex = 0;
        	escapes = 0;
        	autoFire = false;
        	fireDelay = 0;
        	dialogCentered = false;
        	animStep2 = 0;
        	animStep22 = 0;
        	// Twenty-eight offsets forming an arc: x runs from 0 to 19, y falls to -8 at the
        	// middle and returns to 0.
        	pathPoints = new int[][]{{0, 0}, {0, -1}, {0, -2}, {0, -3}, {1, -4}, {1, -5}, {2, -6}, {3, -7}, {4, -7}, {5, -8}, {6, -8}, {7, -8}, {8, -8}, {9, -8}, {10, -8}, {11, -8}, {12, -8}, {13, -8}, {14, -8}, {15, -7}, {16, -7}, {17, -6}, {18, -5}, {18, -4}, {19, -3}, {19, -2}, {19, -1}, {19, 0}};
		bulletSpeed = 0;
        	enemyCount = 10;
        	enemySpeed = 0;
        	dialogMode = 0;
        	aliveCount = 0;
        	bonusTimer = 0;
        	dotCount = 0;
        	barOffset = 0;
        	bgSpeed = 0;
        	bestScore = 0;
        	bestTimeRecord = 0;
		exitRequested = true;
        	firstRun = true;
		// Published before initLocale and the rest of the setup run, so code reached from here can
		// already use the static instance.
		instance = this;
        	System.out.println("Compiled on 10-11-2006");
        	initLocale();
		currentLevel = -1;
                idStack = new Vector();
                flagStack = new Vector();
                active2 = false;
		
		// State is reset before loading, so a failed load leaves reset values plus the default
		// settings written below.
		resetState();
		// A nonzero result is treated as no saved data: defaults are written to settings and saved
		// at once, so the next start finds them.
		if(loadLevelData() != 0){
			settings = new byte[2];
			for(int i = 0; i < settings.length; i++){
				settings[i] = (byte)1;
				
			}
			saveLevelData();
		}
		gameCanvas = new LiftboyCanvas( this );
                
		
		Display.getDisplay(this);
                AppManager.show(gameCanvas);
		// An Error such as OutOfMemoryError while creating or starting the thread shuts the MIDlet
		// down and calls saveProfile(4) instead of crashing at startup.
		try {
			animThread = new Thread( gameCanvas );
			animThread.start();
		} catch(Error e) {
			destroyApp(false);
			AppManager.saveProfile(4);
		}
	}
	
	/**
	 * Selects the default language, then the one matching the device locale.
	 */
	public void initLocale() {
		
		// The stored language is applied first so that one is always set; the locale result then
		// overrides it.
		langIndex(loadLangIndex());
		String currentLocale = System.getProperty("microedition.locale");
		
		if(currentLocale != null) {
			// Uppercased so that "en-us" and "EN-US" lead to the same lookup; a null locale is
			// passed to loadLangFile unchanged.
			currentLocale = currentLocale.toUpperCase();
		}
		langIndex(loadLangFile(currentLocale));
	}

	/**
	 * Prepares the resources and the text of the given menu state.
	 */
        private void enterState(int state)
	{
		// Accumulates the screen text; it stays empty for states whose entries row is not a text
		// screen.
		String str = "";
                if(((short[])entries[state])[1] == 1) {
			str = buildFloorText(state);
		}

		// First pass loads images: states 0 and 1 load none, state 3 loads levelBytes, and every
		// other state loads levelFlags and rebuilds the background.
		switch (state)
                {
                    case -1:
                    case 0:
                    case 1:
			break;
                    case 3:
                        prepareImages(levelBytes);
                        break;
		default: 
				prepareImages(levelFlags);
                                
                        buildBackground();
			
			if(firstRun) {
				initPlayers();
				firstRun = false;
			}
			break;
		}
		// Second pass does per-state work and adds state-specific text to str.
		switch(state){
			case 1: 
                                
				try{
					// If loading fails the exception is swallowed and currentImage keeps its
					// previous value, while timer and cameraY still advance.
					currentImage = Image.createImage("/"+imageNames[cameraY]+".png");
				
				}catch(Exception exception){}
				
				if (cameraY == 1)
				{
					exitRequested = false;
					
					requestTrack( 0 );
					
					loadHighScore();
					loadBestTime();
				}
				
				
				timer = 60;
				
				cameraY ++;
				
				break;
				
			case 2:
				
				// The splash image is released on reaching state 2.
				if( currentImage != null ) {
					currentImage = null;
				}
				
				if (dialogLines == null)
				{
					
					// Layout width with unit u = levelData[31]: baseX is the screen width minus
					// levelData[213], but at least 4u.
					baseX = 
							screenWidth - levelData[213];
					if (baseX < levelData[31]*4)
					{
						baseX = levelData[31]*4;
					}
					// Whole units fit after a 2u margin; with u = 10 and baseX = 136, cameraZoom =
					// (136 - 20) / 10 = 11 and bgRightEdge = 20 + 110 = 130. Integer division
					// keeps bgRightEdge at or below baseX, and cameraZoom is at least 2.
					cameraZoom = (baseX-levelData[31]*2)/levelData[31];
					bgRightEdge =levelData[31]*2+levelData[31]*cameraZoom;
					infoText = wrapTextLines(getText(58) +"\n"+ getText(66)+": "+ getText(29) , font, baseX, 0);
					dialogLines = new String[exitTargets.length][1];
					for (int i=0;i<exitTargets.length;i++)
					{
						// Each exit text is wrapped to the screen width minus twice levelData[388]
						// and 2 more pixels.
						dialogLines[i] = wrapTextLines(getText(exitTargets[i]), font, screenWidth-levelData[388]*2-2, 0);
					}
				}
                                
				if (idStack != null)
				{
					idStack.removeAllElements();
					flagStack.removeAllElements();
				}
                                
				if( exitRequested ) {
					requestTrack( 1 );
					exitRequested = false;
				}
				
				break;
				
			case 4:
				// The score is written as "- " plus bestScore after a label line; the leading dash
				// is stripped again after wrapping.
				str += getText(68)+":\n- "+bestScore;
				break;
				
			case 5:
				if (altLevelData == null)
				{
					altLevelData = new byte[2];
				}
				
				System.arraycopy( settings, 0, altLevelData, 0, settings.length );
				break;
				
			case 7:
				// The version comes from the MIDlet-Version attribute through getAppProperty.
				str += "\u00a9 2006,\n"+getText(97)+"\n"+getText(2)+"\nv."+getAppProperty("MIDlet-Version");
				break;
				
			case 10:
				if( exitRequested ) {
					requestTrack( 1 );
					exitRequested = false;
				}

				break;
				
			case 12:
				
				// Builds the help screen from two blocks of getText ids, joined with commas,
				// colons and blank lines.
				str += getText(13) +"\n\n"  ;
				str += getText(28)+", "+getText(31)+": "+ getText(46)+"\n\n";
				str += getText(25)+", "+getText(37)+": "+ getText(45)+"\n\n";
				str += getText(24)+", "+getText(42)+", "+getText(34)+": "+ getText(1)+"\n\n";
				str += getText(43)+": "+ getText(14)+"\n\n";
				str += getText(29)+": "+ getText(58)+"/ "+ getText(8)+"\n\n\n";

				str += getText(49) +"\n\n"  ;
				str += getText(28)+", "+getText(31)+": "+ getText(71)+"\n\n";
				str += getText(25)+", "+getText(37)+": "+ getText(70)+"\n\n";
				str += getText(24)+", "+getText(42)+", "+getText(34)+": "+ getText(69)+"\n\n";
				str += getText(43)+": "+ getText(4);
				break;
				
			case 16:
				str += getText(7);
				break;
				
			default:
				break;
		}
                // The same entries test as before, so only text states are wrapped into logLines.
                if(((short[])entries[state])[1] == 1) {
			wrapText(str);
                        if(state == 4) {
				// strips the leading dash from the score lines
				for(int i = 0; i < logLines.length; i++) {
					if(logLines[i].charAt(0) == '-'){
						logLines[i] = logLines[i].substring(1, logLines[i].length());
					}
				}
			}
		}
		// Reset on every state entry so a new list starts from offset 0.
		listOffset = 0;
		if( !active2 ) {
			bitLow = 0;
			bitHigh = 0;
		}
		active2 = false;
	}
	
	/**
	 * Only state 1 owns an image to drop; every other state leaves currentImage as it is.
	 */
	private void clearImage( int state ) {
		switch( state ) {
			case 1 :
				currentImage = null;
				break;
			default:
				break;

		}
	}
	
}
