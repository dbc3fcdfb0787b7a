/*
 * Sets up and runs each lift level: initLevel either builds fresh per-level state from the
 * levelParams row for currentLevel2 and the sprite records in spriteData, or restores it with
 * loadState, then calls startGame(3) with busyFlag held at -1. buildObjects fills the entities
 * table, reading and marking the spriteBuffer slots that initLevel has already prepared. Each call
 * to handleKey consumes the single stored keyCode and drives pause, dialog scrolling, the
 * selection cursor, the phase transitions and the result screen. startAction seeds a scripted walk
 * whose step number lives in spawnRate, and updateState then advances that script by one step per
 * call through the shared fields posX, posY, animStep, effectPhase and index.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

// Main MIDlet: level setup, building of the level objects, key handling
// and the per-frame updates of the lift animation.
public class Liftboy extends MIDlet implements PlayerListener {
	public boolean paused;
	public int keyCode = 0;
	public static byte[] settings;
	/**
	 * Set to -1 around startGame and the sound calls in initLevel and on the game-over path, and
	 * back to 0 afterwards.
	 */
	public long busyFlag;
	/**
	 * Every entry is set to -1 in initLevel; the length is always twice columnX.length, one entry
	 * per column on each of two rows.
	 */
	public byte[] activeSlots;
	public int[] columnX;
	/**
	 * One row of four shorts per slot; updateState case 7 zeroes a row once its first value is
	 * positive and the effectPhase countdown has run out.
	 */
	public short[][] debris;
	/**
	 * One row of 23 shorts per entity: 1 and 2 are floors, 3 and 4 a start position, 6 to 12
	 * sprite codes and frame numbers, and 17 to 21 per-entity values set in buildObjects.
	 */
	public short[][] entities;
	/**
	 * Its length of 6 is the modulus for animStep during the walking steps (spawnRate 2, 4 and 8);
	 * animFrameTable's length of 4 is used while standing (step 7).
	 */
	public byte[] animFrames = { 0, 0, 1, 1, 2, 2 };
	public byte[] animFrameTable = { 0, 0, 1, 1 };
	public int[] colorTable = { 16772823, 16759419, 14458985, 8398080 };
	public int[] palette = { 15641177, 12549166, 9919252, 6101760, 13125908, 10565902, 6299911, 65536 };
	/**
	 * The row is picked by kind (0 or 1); a 0 entry marks a frame allowed for entities[i][11], and
	 * buildObjects redraws that frame until it lands on a 0.
	 */
	byte[][] collisionMasks = { { 0, 0, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 1, 0, 0, 0, 0, 0, 1 }, { 0, 0, 0, 0, 0, 1, 0, 0, 1, 1 } };
	public byte currentLevel2 = 0;
	public int score = 0;
	public byte[] floorCounts;
	public byte[][] doorData;
	public byte deliveredCount = 0;
	public byte bonus2 = 0;
	public byte[] gravityBuffer;
	public boolean isJumping = false;
	public int resultDelay = 0;
	public byte[] spriteBuffer;
	public int idleFrames = 0;
	public int actionState = 0;
	public int doorCount = 0;
	public int effectSprite = 0;
	public int effectX = 0;
	public int effectY = 0;
	public int deathCount = 0;
	public int effectParamB = 0;
	public int cameraY = 0;
	public int doorOpenTime = 0;
	public int posX = 0;
	public int posY = 0;
	public int animStep = 0;
	public int effectTone = 0;
	public int spawnRate = 0;
	public int index = 0;
	public int effectPhase = 0;
	/**
	 * Starts at 3; handleKey moves between values 0 to 6, and updateState only runs its scripts
	 * while this is 3.
	 */
	public int phase = 3;
	public int currentFloor = 0;
	public int choice = 0;
	public int shakeTime = 0;
	public int flashTime = 0;
	public int pauseTime = 0;
	public int holdTimer = 0;
	public boolean idle = false;
	public boolean doorsOpen = false;
	public boolean dirty = false;
	public int fadeLevel = 0;
	public boolean dialogCentered = false;
	public int itemTimer = 0;
	public int passengerCount = 0;
	public int bonus = 0;
	public int actionType = -1;
	public boolean actionStarted = false;
	public boolean flagA = false;
	public boolean dropped = false;
	public boolean shaking = false;
	public boolean blocked = false;
	public boolean effectVisible = false;
	public int screenHeight;
	public Font font;
	public int viewWidth = 0;
	public int columns = 0;
	public int panelWidth = 0;
	public int messageTimer = 0;
	public int soundVolume = 0;
	public int musicVolume = 0;
	public int effectVolume = 0;
	public int vibrateTime = 0;
	public int playerMode = 0;
	public int difficulty = 15;
	public int bestScore = -1;
	public int bestFloor = -1;
	public int bestTime = -1;
	public String[][] textPages;
	public int textScroll = 0;
	public int textPage = 0;
	public boolean dialogActive = false;
	public int dialogDelay = 0;
	public boolean gameOver = false;
	public int secondaryAnim = 0;
	public int secondaryFrame = 0;
	public int alertFrame = 0;
	/**
	 * Held between 10 and 11 by the left and right keys and passed to startAction, where 10 and 11
	 * select the two scripts in updateState.
	 */
	public int idleFrame = 10;
	public int introTimer = 0;
	public int cursorOn = 0;
	public int itemCount = 0;
	public int highScore = 0;
	public int highestLevel = 0;
	public static byte[] options;
	public static Liftboy instance = null;
	public byte[] cachedData;

	/**
	 * With reset true, builds a new level and stores it with saveState; with false, restores the
	 * stored one. In both cases startGame(3) runs last.
	 */
	public void initLevel(boolean reset) {
		this.paused = false;
		isJumping = false;

		// The message area is three font lines high.
		messageTimer = font.getHeight() * 3;

		if (reset) {
			resetSession();
			soundVolume = 0;
			musicVolume = 0;
			effectVolume = 0;
			vibrateTime = 0;
			playerMode = 0;
			difficulty = 15;
			bestScore = -1;
			bestFloor = -1;
			bestTime = -1;
			phase = 3;
			currentFloor = 0;
			choice = 0;
			shakeTime = 0;
			flashTime = 0;
			pauseTime = 0;
			holdTimer = 0;
			idle = false;
			doorsOpen = false;
			fadeLevel = 0;
			// levelParams[currentLevel2][0] is the floor count; the same value bounds the floors
			// drawn in buildObjects.
			floorCounts = new byte[levelParams[currentLevel2][0]];
			for (int i = 0; i < floorCounts.length; i++)
				floorCounts[i] = (byte) randomRange(0, 2);
			doorData = new byte[levelParams[currentLevel2][0]][5];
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
			bonus2 = 0;
			gravityBuffer = new byte[3];
			spriteBuffer = new byte[9];
			// When bit 5 of levelParams[currentLevel2][7] is set, slots 3 to 5 are pre-taken, so
			// the special picks in buildObjects skip them; buildObjects starts specialCount at 3
			// for the same bit.
			if (((levelParams[currentLevel2][7] >> 5) & 1) == 1) {
				spriteBuffer[3] = 1;
				spriteBuffer[4] = 1;
				spriteBuffer[5] = 1;
			}
			// Must follow the spriteBuffer setup above, because buildObjects reads and marks those
			// slots; countFloorOccupancy then runs on the new entities.
			buildObjects();
			dirty = false;
			countFloorOccupancy();
			cursorOn = 0;
			alertFrame = 0;
			introTimer = 0;
			passengerCount = 0;
			bonus = randomRange(levelParams[currentLevel2][8], levelParams[currentLevel2][9]);
			actionType = -1;
			actionStarted = false;
			flagA = false;
			dropped = false;
			shaking = false;
			blocked = false;
			textScroll = 0;
			textPage = 0;
			dialogActive = false;
			dialogDelay = 0;
			gameOver = false;
			actionState = 0;
			// Stores the finished level so a later initLevel(false) can restore it.
			saveState();
		} else {
			loadState();
		}
		busyFlag = -1L;
		// Sound and player updates run only when options[2] is nonzero.
		if (options[2] != 0) {
			updateAllPlayers();
			playSound(randomRange(2, 5));
		}
		startGame(3);
		busyFlag = 0L;
	}

	/**
	 * The entity count comes from levelParams[currentLevel2][1]; on level 0 the first entity gets
	 * a fixed set of values, and every other entity gets random floors, sprite codes and values.
	 */
	public void buildObjects() {
		entities = new short[levelParams[currentLevel2][1]][23];
		int last = levelParams[currentLevel2][0] - 1;
		int specialCount = 0;
		if (((levelParams[currentLevel2][7] >> 5) & 1) == 1)
			specialCount = 3;
		for (int i = 0; i < entities.length; i++) {
			if (currentLevel2 == 0 && i == 0) {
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
				// With column 7 at 39, column 11 starts at 13, and collisionMasks[0][13] is 1, so
				// this redraw loop always runs for this entity.
				if (collisionMasks[0][entities[i][11]] == 0) {
					boolean done = false;
					do {
						entities[i][11] = (short) randomRange(0, spriteData[entities[i][10] * 7 + 1] * spriteData[entities[i][10] * 7 + 2] - 1);
						if (collisionMasks[0][entities[i][11]] == 0)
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
				// collisionMasks row, and picks the range for columns 17 and 18.
				int kind = randomRange(0, 1);
				int sub = randomRange(0, palette.length / colorTable.length + 1 - 1);
				int baseCode = 85;
				int slot = randomRange(0, 8);
				// levelParams[currentLevel2][6] is a percent chance of a special entity. The loop
				// keeps drawing one of the nine spriteBuffer slots until it finds a free one, and
				// gives up once specialCount reaches 9.
				if (randomRange(0, 99) < levelParams[currentLevel2][6]) {
					boolean done = false;
					do {
						slot = randomRange(0, 8);
						if (spriteBuffer[slot] == 0) {
							kind = 0;
							sub = 0;
							baseCode = 74;
							spriteBuffer[slot] = 1;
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
					if (collisionMasks[kind][entities[i][11]] == 0) {
						boolean done = false;
						do {
							entities[i][11] = (short) randomRange(0, spriteData[entities[i][10] * 7 + 1] * spriteData[entities[i][10] * 7 + 2] - 1);
							if (collisionMasks[kind][entities[i][11]] == 0)
								done = true;
						} while (done == false);
					}
					entities[i][12] = (short) (75 + kind);
				}
				entities[i][13] = 0;
				entities[i][14] = -1;
				entities[i][15] = 0;
				entities[i][16] = (short) randomRange(150, 450);
				// levelParams[currentLevel2][5] is the percent chance that both columns 17 and 18
				// are -1.
				if (randomRange(0, 99) < levelParams[currentLevel2][5]) {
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
				entities[i][20] = levelParams[currentLevel2][3];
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
	public void handleKey() {
		int key = this.keyCode;
		if (this.keyCode == 0)
			idleFrames++;
		else
			idleFrames = 0;
		this.keyCode = 0;
		// Pause cannot be toggled while the result screen (isJumping) is up. Pausing clears
		// cachedData and calls vibrate(0) when settings[2] is 1, and resuming plays a random sound
		// from 2 to 5.
		if (key == 48 && !isJumping) {
			// '0' toggles pause
			paused = !paused;
			if (paused) {
				cachedData = null;
				updateAllPlayers();
				if (settings[2] == 1) {
					Display.getDisplay(instance).vibrate(0);
				}
			} else {
				playSound(randomRange(2, 5));
			}
		} else if (!paused && !dialogActive) {
			switch (key) {
			// The negative code closes the selection cursor.
			case -7:
				if (cursorOn == 1)
					cursorOn = 0;
				break;
			case -6:
			case -5:
			case 53:
				// On the result screen, a confirm press during resultDelay only cuts the delay
				// short.
				if (isJumping) {
					if (resultDelay > 0) {
						resultDelay = 0;
						break;
					}
					// The weight is 5 per gravityBuffer[0], 1 per [1] and -5 per [2]; for example
					// {2,1,1} adds 10 + 1 - 5 = 6 and moves on to the next level, while {0,1,1}
					// gives -4 and ends the game through setMode(4).
					score += gravityBuffer[0] * 5 + gravityBuffer[1] * 1 + gravityBuffer[2] * -5;
					if (score > highScore) {
						highScore = score;
						saveHighScore();
					}
					if (gravityBuffer[0] * 5 + gravityBuffer[1] * 1 + gravityBuffer[2] * -5 >= 0) {
						// Beating the last level in levelParams also ends the game through
						// setMode(4) and startGame(2).
						if (currentLevel2 < levelParams.length - 1) {
							currentLevel2++;
							if (highestLevel < currentLevel2) {
								highestLevel = currentLevel2;
								saveProgress();
							}
							initLevel(true);
							break;
						}
						setMode(4);
						busyFlag = -1L;
						startGame(2);
						busyFlag = 0L;
						resetSession();
						break;
					}
					setMode(4);
					busyFlag = -1L;
					startGame(2);
					busyFlag = 0L;
					resetSession();
					break;
				}
				// In phase 3, confirm sets pauseTime and plays sound 14 unless flashTime is still
				// running.
				if (phase == 3) {
					idle = false;
					pauseTime = 1;
					if (flashTime == 0)
						playSound(14);
					break;
				}
				// The first confirm opens the cursor, but only once introTimer is 0.
				if (cursorOn == 0 && introTimer == 0) {
					cursorOn = 1;
					break;
				}
				// The second confirm applies the selection: with items it passes alertFrame to
				// updateActorStates and sets introTimer to 100 to 150, which blocks reopening;
				// with no items it starts the script in idleFrame.
				if (cursorOn == 1) {
					if (itemCount > 0) {
						updateActorStates(alertFrame);
						if (alertFrame == 7)
							itemTimer = 0;
						introTimer = randomRange(100, 150);
						passengerCount = 0;
					} else {
						startAction(idleFrame);
					}
					cursorOn = 0;
				}
				break;
			case -4:
			case 54:
				// Right moves the selection: alertFrame is clamped to 0 to 7 when items exist,
				// otherwise idleFrame is clamped to 10 to 11.
				if (cursorOn == 1) {
					if (itemCount > 0) {
						alertFrame++;
						if (alertFrame > 7)
							alertFrame = 7;
						break;
					}
					idleFrame++;
					if (idleFrame > 11)
						idleFrame = 11;
				}
				break;
			case -3:
			case 52:
				if (cursorOn == 1) {
					if (itemCount > 0) {
						alertFrame--;
						if (alertFrame < 0)
							alertFrame = 0;
						break;
					}
					idleFrame--;
					if (idleFrame < 10)
						idleFrame = 10;
				}
				break;
			case -2:
			case 56:
				// Down steps phase 0 to 1, 1 to 2 (copying choice into shakeTime) and 3 to 4. It
				// is ignored on the result screen, during flashTime and once an action has
				// started.
				if (!isJumping && flashTime == 0 && !actionStarted) {
					switch (phase) {
					case 0:
						phase = 1;
						break;
					case 1:
						phase = 2;
						shakeTime = choice;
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
			case 50:
				// Up steps phase 3 to 0, 4 to 5 and 5 to 6, again copying choice into shakeTime.
				if (!isJumping && flashTime == 0 && !actionStarted) {
					switch (phase) {
					case 3:
						phase = 0;
						break;
					case 4:
						phase = 5;
						break;
					case 5:
						phase = 6;
						shakeTime = choice;
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
		} else if (!paused && dialogActive) {
			// Each call decrements dialogDelay, and the key is dropped until it reaches 0.
			if (dialogDelay > 0) {
				dialogDelay--;
			} else {
				switch (key) {
				case -6:
				case -5:
				case 53:
					dialogActive = false;
					break;
				case -2:
				case 56:
					// scroll down only while text lines are hidden below the view
					if (textPages[textPage].length > ((screenHeight - spriteData[32] / 2) / 2 - spriteData[389] * 2) / font.getHeight()) {
						textScroll++;
						if (textScroll > textPages[textPage].length - ((screenHeight - spriteData[32] / 2) / 2 - spriteData[389] * 2) / font.getHeight())
							textScroll = textPages[textPage].length - ((screenHeight - spriteData[32] / 2) / 2 - spriteData[389] * 2) / font.getHeight();
					}
					break;
				case -1:
				case 50:
					textScroll--;
					if (textScroll < 0)
						textScroll = 0;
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
	 * spawnRate 2.
	 */
	public void startAction(int action) {
		actionStarted = true;
		dialogCentered = true;
		this.actionState = action;
		doorCount = 86;
		effectSprite = 0;
		effectX = 84;
		effectY = 0;
		deathCount = 76;
		effectParamB = 0;
		cameraY = 78;
		doorOpenTime = 0;
		posX = (viewWidth - panelWidth) / 2 + spriteData[31] + spriteData[31] * columns / 2 - 1 - 40;
		posY = (screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 10;
		animStep = 0;
		effectTone = 0;
		spawnRate = 2;
		index = 0;
		effectPhase = 13;
		if (this.actionState == 10) {
			doorCount = 85;
			effectSprite = 15;
			effectX = 83;
			effectY = 0;
			deathCount = 75;
			effectParamB = 0;
			cameraY = 77;
			// For action 10 this is 15 / 3 = 5.
			doorOpenTime = effectSprite / 3;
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
	 * Runs only while an action is set, phase is 3 and doorsOpen is true. Each call moves posX or
	 * posY by at most one pixel and then breaks, so every leg of the path takes one call per
	 * pixel.
	 */
	public void updateState() {
		if (actionState != 0 && phase == 3 && doorsOpen) {
			holdTimer = 20;
			if (actionState == 11) {
				switch (spawnRate) {
				case 2:
					animStep++;
					animStep %= animFrames.length;
					// Action 11 walks right to 20 pixels left of centre, then down, then left to
					// columnX[0], then down to the floor, and then stands at step 7.
					if (dialogCentered && posX < (viewWidth - panelWidth) / 2 + spriteData[31] + spriteData[31] * columns / 2 - 1 - 20) {
						posX++;
						break;
					}
					if (posY < (screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 2) {
						posY++;
						// Clearing dialogCentered stops the first rightward leg from resuming
						// after the descent has begun.
						dialogCentered = false;
						break;
					}
					if (posX > columnX[0]) {
						posX--;
						break;
					}
					if (posY < (screenHeight - spriteData[32]) / 2 + spriteData[32] - 4) {
						posY++;
						break;
					}
					animStep = 0;
					spawnRate = 7;
					doorCount = 46;
					break;
				case 4:
					animStep++;
					animStep %= animFrames.length;
					// Walks back left and up to the starting height, then right to the exit x;
					// clearing actionState ends the script.
					if (posX > (viewWidth - panelWidth) / 2 + spriteData[31] + spriteData[31] * columns / 2 - 1
							&& posY > (screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 10) {
						posX--;
						break;
					}
					if (posY > (screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 10) {
						posY--;
						break;
					}
					if (posX < (viewWidth - panelWidth) / 2 + spriteData[31] + spriteData[31] * columns / 2 - spriteData[143] / 2 + 3 + spriteData[136] * 2) {
						posX++;
						break;
					}
					actionState = 0;
					break;
				case 7:
					// While the slot's debris row is positive, effectPhase counts down by 1 and
					// then clears the row. With an empty row it counts down by 2 (13, 11, … 1, -1,
					// which is 7 calls) before index moves on.
					if (debris[index][0] > 0) {
						animStep++;
						animStep %= animFrameTable.length;
						if (effectPhase > 0) {
							effectPhase--;
							break;
						}
						debris[index][0] = 0;
						debris[index][1] = 0;
						debris[index][2] = 0;
						debris[index][3] = 0;
						break;
					}
					animStep++;
					animStep %= animFrameTable.length;
					if (effectPhase > 0) {
						effectPhase -= 2;
						break;
					}
					index++;
					effectPhase = 13;
					doorCount = 86;
					// Further slots send the walker to step 8; after the last slot it returns at
					// step 4.
					if (index < activeSlots.length) {
						spawnRate = 8;
						break;
					}
					spawnRate = 4;
					break;
				case 8:
					animStep++;
					animStep %= animFrames.length;
					// first half of the slots lies on the lower row, the rest on the upper row
					if (index < activeSlots.length / 2) {
						if (posX < columnX[index]) {
							posX++;
							break;
						}
						animStep = 0;
						spawnRate = 7;
						doorCount = 46;
						break;
					}
					if (posY > (screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 2) {
						posY--;
						break;
					}
					if (posX < columnX[index - activeSlots.length / 2] - 10) {
						posX++;
						break;
					}
					if (posX > columnX[index - activeSlots.length / 2] - 10) {
						posX--;
						break;
					}
					if (posY > (screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 5) {
						posY--;
						break;
					}
					animStep = 0;
					spawnRate = 7;
					doorCount = 46;
					break;
				default:
					break;
				}
			} else if (actionState == 10) {
				// Action 10 runs through the steps in the order 2, 8, 7, 9, 4.
				switch (spawnRate) {
				case 2:
					animStep++;
					animStep %= animFrames.length;
					if (posX < (viewWidth - panelWidth) / 2 + spriteData[31] + spriteData[31] * columns / 2 - 1 - 10) {
						posX++;
						break;
					}
					if (posY < (screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 5) {
						posY++;
						break;
					}
					effectPhase = 8;
					spawnRate = 8;
					break;
				case 4:
					animStep++;
					animStep %= animFrames.length;
					if (posY > (screenHeight - spriteData[32]) / 2 + spriteData[32] - 4 - 10) {
						posY--;
						break;
					}
					if (posX < (viewWidth - panelWidth) / 2 + spriteData[31] + spriteData[31] * columns / 2 - spriteData[143] / 2 + 3 + spriteData[136] * 2) {
						posX++;
						break;
					}
					actionState = 0;
					break;
				case 7:
					animStep++;
					animStep %= animFrameTable.length;
					if (effectPhase > 0) {
						effectPhase--;
						break;
					}
					// After 26 calls of standing, bonus grows by levelParams[currentLevel2][9],
					// and the device vibrates when settings[2] is 1.
					bonus += levelParams[currentLevel2][9];
					doorCount = 85;
					effectSprite = 15;
					effectPhase = 8;
					secondaryAnim = 0;
					secondaryFrame = 0;
					spawnRate = 9;
					effectVisible = false;
					if (settings[2] == 1) {
						Display.getDisplay(instance).vibrate(0);
					}
					break;
				case 8:
					if (effectPhase > 0) {
						effectPhase--;
						// effectTone rises from 0 to 2 as effectPhase falls from 7 to 0: (8 - 7) /
						// 3 = 0 and (8 - 2) / 3 = 2.
						effectTone = (8 - effectPhase) / 3;
						break;
					}
					effectPhase = 26;
					doorCount = 47;
					effectSprite = 0;
					secondaryAnim = 1;
					secondaryFrame = 13;
					spawnRate = 7;
					effectVisible = true;
					break;
				case 9:
					if (effectPhase > 0) {
						effectPhase--;
						// effectTone falls back from 2 to 0 over the 8 calls, and then the walker
						// leaves at step 4.
						effectTone = effectPhase / 3;
						break;
					}
					spawnRate = 4;
					break;
				default:
					break;
				}
			}
		}
	}

}
