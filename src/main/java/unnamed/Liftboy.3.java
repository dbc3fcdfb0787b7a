/*
 * Holds the state of a lift game MIDlet and the per-frame logic that builds a level's people,
 * reads keys, runs a scripted lift sequence and updates the people held in blockStates.
 * buildPeople fills actors from the current levelConfig row. handleKey2 consumes lastKey and
 * drives pause, the end-of-level score screen, the direction changes and a two-value choice
 * dialog. Confirming that dialog calls either updateWaiting or setupLevel. setupLevel primes the
 * cursor and sprite fields, and updateLift then steps them through phases kept in bodyX until it
 * sets count to 0.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Liftboy extends MIDlet implements PlayerListener {

	public int gameState;
	public boolean paused;
	public int lastKey;
	public int cameraY;
	public int colorCycle;
	public static byte[] langData;
	/**
	 * Index 1 equal to 1 enables the vibrate calls made on pause and at the end of one lift phase.
	 */
	public static byte[] settings;
	public int frameCounter;
	public long lastTime2;
	/**
	 * Nine slots (0..8); buildPeople sets a slot to 1 when a special person claims it, so no two
	 * special people share a slot.
	 */
	public byte[] buffer;
	/**
	 * One row per level: [0] is one more than the highest floor index drawn, [1] the people count,
	 * [3] the start of actor column 20, [5] and [6] percentages, bit 5 of [7] a flag, and [9] a
	 * bonus step.
	 */
	public short[][] levelConfig;
	/**
	 * Each entry is an actor index, or -1 for an empty place that updateWaiting skips.
	 */
	public byte[] blockStates;
	public int[] floorX;
	public short[][] columnData;

	// per person: [0] state, [1] current floor, [2] destination floor, [3] x, [4] y, [5] direction, [6] sprite
	public short[][] actors;

	public byte[] animFrames;
	public byte[] altAnimFrames;

	/**
	 * Indexed by group and then by actor column 11; nonzero marks a taken cell, so buildPeople
	 * redraws column 11 until it finds a zero.
	 */
	public byte[][] floorOccupancy; // floor occupancy
	public byte levelIndex;
	public int bonusOffset;
	/**
	 * The three counts are weighted 5, 1 and -5 to give a level's score.
	 */
	public byte[] accelValues;
	/**
	 * While true, select works the score screen and key 0 cannot pause.
	 */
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
	/**
	 * Lift state 0..6: the down and up keys walk it along the order 0-1-2 and 6-5-4-3, and
	 * updateLift runs only in state 3.
	 */
	public int direction;
	public int baseFloor;
	public int boxHeight;
	public int cameraX;
	public int actionDelay;
	public int countG;
	public int countH;
	public boolean flagE;
	public boolean active;
	public boolean isMoving;
	public int animStep;
	public int effectCounter;
	public int bonus;
	public boolean actionStarted;
	public boolean autoMode;
	public boolean busy;
	public int screenHeight;
	public Font font;
	public int baseX;
	public int cameraZoom;
	public int bgRightEdge;
	public String[][] dialogLines;
	/**
	 * First visible line of dialogLines[escapes] while autoFire text is shown.
	 */
	public int mapIndex;
	public int escapes;
	public boolean autoFire;
	public int fireDelay;
	public int animStep2;
	public int animStep22;
	public int bulletSpeed;
	public int enemyCount;
	public int enemySpeed;
	/**
	 * 0 means the choice dialog is closed and 1 means it is open; the left and right keys act only
	 * while it is open.
	 */
	public int dialogMode;
	public int aliveCount;
	public int bestScore; // best score
	public int bestTimeRecord;
	public static Liftboy instance = null;
	public byte[] inputBuffer;

	/**
	 * Allocates one 23-short row per person and fills every column: after the ones listed with the
	 * field, 7..12 hold sprite indices, 13 a level bucket kept by updateWaiting, 14 and 15 a
	 * reaction and its timer, 16 a random delay, 17 and 18 preferred choices or -1, and 19..21 a
	 * value starting at 100.
	 */
	public void buildPeople() {
		actors = new short[levelConfig[levelIndex][1]][23];
		int i;
		int f = levelConfig[levelIndex][0] - 1;
		int sf = 0;
		// With this bit set, sf starts at 3, so only six more special slots can be claimed before
		// the sf >= 9 cutoff stops the search.
		if (((levelConfig[levelIndex][7] >> 5) & 0x01) == 1) {
			sf = 3;
		}
		for (i = 0; i < actors.length; i++) {
			if (!(levelIndex == 0 && i == 0)) {
				actors[i][0] = 0;
				actors[i][1] = (short) randomInt(0, f);
				actors[i][2] = (short) randomInt(0, f);
				// A matching start and destination is nudged toward the middle: with f = 5, start
				// 1 gives destination 2 (1 < 2), and start 4 gives destination 3.
				if (actors[i][1] == actors[i][2]) {
					if (actors[i][1] < f / 2) {
						++actors[i][2];
					} else {
						--actors[i][2];
					}
				}
				// Same expression as cursorX2 in setupLevel, so people and the lift cursor begin
				// at one point.
				actors[i][3] = (short) ((baseX - bgRightEdge) / 2
						+ constants[31] + constants[31] * cameraZoom / 2 - 1 - 40);
				actors[i][4] = (short) ((screenHeight - constants[32]) / 2
						+ constants[32] - 4 - 10);
				actors[i][5] = 0;
				int group = randomInt(0, 1);
				randomInt(0, 0);
				int sprite = 0x55;
				int slot = randomInt(0, 8);
				// With levelConfig[6] percent chance, the person turns special by claiming a free
				// slot s. Slot 4 gives column 7 = 12, column 8 = 0x45 and column 12 = 0x3C.
				if (randomInt(0, 99) < levelConfig[levelIndex][6]) {
					boolean flag = false;
					do {
						slot = randomInt(0, 8);
						if (buffer[slot] == 0) {
							group = 0;
							sprite = 0x4A;
							buffer[slot] = 1;
							++sf;
							flag = true;
						} else if (sf >= 9) {
							flag = true;
						}
					} while (!flag);
				}
				actors[i][6] = (short) (sprite + group);
				if (sprite == 0x4A) {
					actors[i][7] = (short) (slot * 3);
					actors[i][8] = (short) ((0x41) + actors[i][7] / 3);
					actors[i][9] = 0;
					actors[i][10] = 0x4D;
					actors[i][11] = 1;
					actors[i][12] = (short) ((0x38) + actors[i][7] / 3);
				} else {
					// The grid size for the sprite is constants[1 + id*7] * constants[2 + id*7]; a
					// random cell index divided by 3 gives kind, with 10 bumped to 11, so column 7
					// is always a multiple of 3.
					int kind = randomInt(0,
							constants[1 + actors[i][6] * 7]
									* constants[2 + actors[i][6] * 7] - 1) / 3;
					if (kind == 10)
						++kind;
					actors[i][7] = (short) (kind * 3);
					actors[i][8] = (short) ((0x53) + group);
					actors[i][9] = (short) randomInt(0,
							constants[1 + actors[i][8] * 7]
									* constants[2 + actors[i][8] * 7] - 1);
					actors[i][10] = (short) ((0x4D) + group);
					actors[i][11] = (short) (actors[i][7] / 3);
					if (floorOccupancy[group][actors[i][11]] != 0) {
						boolean flag = false;
						do {
							actors[i][11] = (short) randomInt(0,
									constants[1 + actors[i][10] * 7]
											* constants[2 + actors[i][10] * 7]
											- 1);
							if (floorOccupancy[group][actors[i][11]] == 0)
								flag = true;
						} while (!flag);
					}
					actors[i][12] = (short) ((0x4B) + group);
				}
				actors[i][13] = 0;
				actors[i][14] = -1;
				actors[i][15] = 0;
				actors[i][16] = (short) randomInt(150, 450);
				// With levelConfig[5] percent chance, both preferences are -1; otherwise group 0
				// draws from 0..3 and group 1 from 4..7, the range of values the dialog can pass
				// to updateWaiting.
				if (randomInt(0, 99) < levelConfig[levelIndex][5]) {
					actors[i][17] = -1;
					actors[i][18] = -1;
				} else {
					if (group == 0) {
						actors[i][17] = (short) randomInt(0, 3);
						actors[i][18] = (short) randomInt(0, 3);
					} else {
						actors[i][17] = (short) randomInt(4, 7);
						actors[i][18] = (short) randomInt(4, 7);
					}
				}
				// 100 is the cap that updateWaiting enforces, and column 13 = 0 matches its bucket
				// for values of 80 and above.
				actors[i][19] = 100;
				actors[i][20] = levelConfig[levelIndex][3];
				actors[i][21] = 100;
				actors[i][22] = 0;
			} else { // first person of the first level
				actors[i][0] = 1;
				actors[i][1] = 0;
				actors[i][2] = -1;
				actors[i][3] = (short) ((baseX - bgRightEdge) / 2
						+ constants[31] + constants[31] * cameraZoom / 2 - 1 - 40);
				actors[i][4] = (short) ((screenHeight - constants[32]) / 2
						+ constants[32] - 4 - 10);
				actors[i][5] = 0;
				randomInt(0, 0);
				actors[i][6] = 0x55;
				actors[i][7] = 39;
				actors[i][8] = 0x53;
				actors[i][9] = 4;
				actors[i][10] = 0x4D;
				actors[i][11] = (short) (actors[i][7] / 3);
				if (floorOccupancy[0][actors[i][11]] != 0) {
					boolean flag = false;
					do {
						actors[i][11] = (short) randomInt(0,
								constants[1 + actors[i][10] * 7]
										* constants[2 + actors[i][10] * 7] - 1);
						if (floorOccupancy[0][actors[i][11]] == 0)
							flag = true;
					} while (!flag);
				}
				actors[i][12] = 0x4B;
				actors[i][13] = 0;
				actors[i][14] = -1;
				actors[i][15] = 0;
				actors[i][16] = (short) randomInt(75, 225);
				actors[i][17] = (short) randomInt(0, 3);
				actors[i][18] = (short) randomInt(0, 3);
				actors[i][19] = 30000;
				actors[i][20] = 30000;
				actors[i][21] = 30000;
				actors[i][22] = 0;
			}
		}
	}

	public void onLevelFail() {
	}

	/**
	 * lastKey is read and cleared, so each press acts once; idleCount counts consecutive calls
	 * with no key. Positive codes are the digit keys 0..8.
	 */
	public void handleKey2() {
		int i;
		i = lastKey;
		if (lastKey == 0) {
			idleCount++;
		} else {
			idleCount = 0;
		}
		lastKey = 0;
		// key 0 toggles pause
		if (i == 48 && !arrived) {
			paused = !paused;
			// Pausing drops inputBuffer and stops vibration with vibrate(0); resuming requests a
			// random track from 2..5.
			if (paused) {
				inputBuffer = null;
				releaseAll();
				if (settings[1] == 1) {
					Display.getDisplay(instance).vibrate(0);
				}
			} else {
				requestTrack(randomInt(2, 5));
			}
		} else if (!paused && !autoFire) {
			switch (i) {
			case -22:
				if (dialogMode == 1) {
					dialogMode = 0;
				}
				break;
			case -21:
			case -20:
			case 53: // select
				// On the score screen, a first press only clears a positive bestScore2. The next
				// press adds 5*a0 + a1 - 5*a2; for example, {3,2,4} gives 15 + 2 - 20 = -3, which
				// lowers the total and takes the startGame(2) path. A non-negative score moves to
				// the next level unless this is the last one.
				if (arrived) {
					if (bestScore2 > 0) {
						bestScore2 = 0;
					} else {
						bonusOffset += accelValues[0] * 5 + accelValues[1] * 1 + accelValues[2] * -5;
						if (bonusOffset > bestScore) {
							bestScore = bonusOffset;
							saveHighScore();
						}
						if (accelValues[0] * 5 + accelValues[1] * 1 + accelValues[2] * -5 >= 0) {
							if (levelIndex < levelConfig.length - 1) {
								levelIndex++;
								if (bestTimeRecord < levelIndex) {
									bestTimeRecord = levelIndex;
									saveBestTime();
								}
								initLevel(true);
							} else {
								playEffect(4);
								lastTime2 = -1L;
								startGame(2);
								lastTime2 = 0L;
								onLevelFail();
							}
						} else {
							playEffect(4);
							lastTime2 = -1L;
							startGame(2);
							lastTime2 = 0L;
							onLevelFail();
						}
					}
				} else {
					// In lift state 3, select clears flagE and sets countG to 1, and plays track
					// 14 only when actionDelay is 0.
					if (direction == 3) {
						flagE = false;
						countG = 1;
						if (actionDelay == 0) {
							requestTrack(14);
						}
					} else if (dialogMode == 0 && enemySpeed == 0) {
						dialogMode = 1;
					} else if (dialogMode == 1) {
						// Confirming with aliveCount > 0 applies bulletSpeed to the waiting
						// people. enemySpeed becomes 100..150, so the dialog cannot reopen until
						// it is back to 0. Otherwise the lift sequence starts with count 10 or 11.
						if (aliveCount > 0) {
							updateWaiting(bulletSpeed);
							if (bulletSpeed == 7) {
								animStep = 0;
							}
							enemySpeed = randomInt(100, 150);
							effectCounter = 0;
						} else {
							setupLevel(enemyCount);
						}
						dialogMode = 0;
					}
				}
				break;
			case -6:
			case 56: // down
				if (!arrived) {
					// Direction changes only while actionDelay is 0 and no scripted sequence has
					// started. 1 to 2 also copies boxHeight into cameraX.
					if (actionDelay == 0 && !actionStarted) {
						switch (direction) {
						case 0:
							direction = 1;
							break;
						case 1:
							direction = 2;
							cameraX = boxHeight;
							break;
						case 3:
							direction = 4;
							break;
						}
					}
				}
				break;
			case -5:
			case 54: // right
				// bulletSpeed stays within 0..7; enemyCount stays within 10..11, the only two
				// counts updateLift handles.
				if (dialogMode == 1) {
					if (aliveCount > 0) {
						bulletSpeed++;
						if (bulletSpeed > 7) {
							bulletSpeed = 7;
						}
					} else {
						enemyCount++;
						if (enemyCount > 11) {
							enemyCount = 11;
						}
					}
				}
				break;
			case -2:
			case 52: // left
				if (dialogMode == 1) {
					if (aliveCount > 0) {
						bulletSpeed--;
						if (bulletSpeed < 0) {
							bulletSpeed = 0;
						}
					} else {
						enemyCount--;
						if (enemyCount < 10) {
							enemyCount = 10;
						}
					}
				}
				break;
			case -1:
			case 50: // up
				if (!arrived) {
					// Mirror of the down key: 3 to 0, 4 to 5 and 5 to 6, again copying boxHeight
					// into cameraX.
					if (actionDelay == 0 && !actionStarted) {
						switch (direction) {
						case 3:
							direction = 0;
							break;
						case 4:
							direction = 5;
							break;
						case 5:
							direction = 6;
							cameraX = boxHeight;
							break;
						}
					}
				}
				break;
			}
		} else if (!paused && autoFire) {
			// Keys are ignored until fireDelay counts down to 0.
			if (fireDelay > 0) {
				fireDelay--;
			} else {
				switch (i) {
				case -21:
				case -20:
				case 53:
					autoFire = false;
					break;
				case -6:
				case 56:
					// Visible lines = ((screenHeight - c32/2)/2 - c389*2) / font height. With 320,
					// 40, 10 and a font height of 16, that is 130/16 = 8 lines, so 20 lines allow
					// mapIndex 0..12, and scrolling happens only when the text is longer than
					// fits.
					if (dialogLines[escapes].length > ((screenHeight - constants[32] / 2) / 2 - constants[389] * 2) / font.getHeight()) {
						mapIndex++;
						if (mapIndex > dialogLines[escapes].length - ((screenHeight - constants[32] / 2) / 2 - constants[389] * 2) / font.getHeight()) {
							mapIndex = dialogLines[escapes].length - ((screenHeight - constants[32] / 2) / 2 - constants[389] * 2) / font.getHeight();
						}
					}
					break;
				case -1:
				case 50:
					mapIndex--;
					if (mapIndex < 0) {
						mapIndex = 0;
					}
					break;
				}
			}
		}
	}

	/**
	 * Starts the scripted sequence. It blocks key-driven direction changes through actionStarted,
	 * stores the count chosen in the dialog, puts the cursor at the people's start point, and
	 * enters phase 2 with animPhase 13. Count 10 switches to the alternate sprite ids with
	 * coinCount 15 and itemVariant 5.
	 */
	public void setupLevel(int f_count) {
		actionStarted = true;
		isMoving = true;
		count = f_count;
		highScore = 0x56;
		coinCount = 0;
		bodyId = 0x54;
		bodyOffset = 0;
		headId = 0x4C;
		headOffset = 0;
		speed = 0x4E;
		itemVariant = 0;
		// position
		cursorX2 = (baseX - bgRightEdge) / 2 + constants[31]
				+ constants[31] * cameraZoom / 2 - 1 - 40;
		cursorY2 = (screenHeight - constants[32]) / 2 + constants[32] - 4 - 10;
		animIndex = 0;
		bounceOffset = 0;
		bodyX = 2;
		bodyY = 0;
		animPhase = 13;
		if (count == 10) {
			highScore = 0x55;
			coinCount = 15;
			bodyId = 0x53;
			bodyOffset = 0;
			headId = 0x4B;
			headOffset = 0;
			speed = 0x4D;
			itemVariant = coinCount / 3;
		}
		// Resting states move to their middle state (0 or 2 to 1, 4 or 6 to 5); state 3 is left as
		// is.
		switch (direction) {
		case 0:
		case 2:
			direction = 1;
			break;
		case 4:
		case 6:
			direction = 5;
			break;
		}
	}

	/**
	 * Advances one step per call only while count is nonzero, the state is 3 and active is set;
	 * bodyX selects the phase, and reaching the end of phase 4 sets count to 0, which stops later
	 * calls.
	 */
	public void updateLift() {
		if (count != 0 && direction == 3 && active) {
			countH = 20;
			if (count == 11) {
				// Count 11: phase 2 walks to floorX[0], phase 7 works one columnData row, phase 8
				// walks to the next row's x, and phase 4 returns to the exit point.
				switch (bodyX) {
				case 2:
					animIndex++;
					animIndex %= animFrames.length;
					if (isMoving && cursorX2 < (baseX - bgRightEdge) / 2
							+ constants[31] + constants[31] * cameraZoom / 2 - 1
							- 20) {
						cursorX2++;
					} else if (cursorY2 < (screenHeight - constants[32]) / 2
							+ constants[32] - 4 - 2) {
						cursorY2++;
						isMoving = false;
					} else if (cursorX2 > floorX[0]) {
						cursorX2--;
					} else if (cursorY2 < (screenHeight - constants[32]) / 2
							+ constants[32] - 4) {
						cursorY2++;
					} else {
						animIndex = 0;
						bodyX = 7;
						highScore = 0x2E;
					}
					break;
				case 4:
					animIndex++;
					animIndex %= animFrames.length;
					if (cursorX2 > (baseX - bgRightEdge) / 2 + constants[31]
							+ constants[31] * cameraZoom / 2 - 1
							&& cursorY2 > (screenHeight - constants[32]) / 2
									+ constants[32] - 4 - 10) {
						cursorX2--;
					} else if (cursorY2 > (screenHeight - constants[32]) / 2
							+ constants[32] - 4 - 10) {
						cursorY2--;
					} else if (cursorX2 < (baseX - bgRightEdge) / 2
							+ constants[31] + constants[31] * cameraZoom / 2
							- constants[143] / 2 + 3 + constants[136] * 2) {
						cursorX2++;
					} else {
						count = 0;
					}
					break;
				case 7:
					// A nonempty row counts animPhase 13 down to 0 and is then cleared. An empty
					// row drops animPhase by 2 (13, 11, ..., 1, -1), seven steps before bodyY
					// advances.
					if (columnData[bodyY][0] > 0) {
						animIndex++;
						animIndex %= altAnimFrames.length;
						if (animPhase > 0) {
							animPhase--;
						} else {
							columnData[bodyY][0] = 0;
							columnData[bodyY][1] = 0;
							columnData[bodyY][2] = 0;
							columnData[bodyY][3] = 0;
						}
					} else {
						animIndex++;
						animIndex %= altAnimFrames.length;
						if (animPhase > 0) {
							animPhase -= 2;
						} else {
							bodyY++;
							animPhase = 13;
							highScore = 0x56;
							// Phase 4 follows once bodyY has passed every blockStates index.
							if (bodyY < blockStates.length) {
								bodyX = 8;
							} else {
								bodyX = 4;
							}
						}
					}
					break;
				case 8:
					animIndex++;
					animIndex %= animFrames.length;
					// Rows in the second half reuse the x of the first half, shifted by -10 and at
					// a higher y.
					if (bodyY < blockStates.length / 2) {
						if (cursorX2 < floorX[bodyY]) {
							cursorX2++;
						} else {
							animIndex = 0;
							bodyX = 7;
							highScore = 0x2E;
						}
					} else {
						if (cursorY2 > (screenHeight - constants[32]) / 2
								+ constants[32] - 4 - 2) {
							cursorY2--;
						} else if (cursorX2 < floorX[bodyY
								- blockStates.length / 2] - 10) {
							cursorX2++;
						} else if (cursorX2 > floorX[bodyY
								- blockStates.length / 2] - 10) {
							cursorX2--;
						} else {
							if (cursorY2 > (screenHeight - constants[32]) / 2
									+ constants[32] - 4 - 5) {
								cursorY2--;
							} else {
								animIndex = 0;
								bodyX = 7;
								highScore = 0x2E;
							}
						}
					}
					break;
				}
			} else if (count == 10) {
				// Count 10 path: 2, then 8, then 7, then 9, then 4.
				switch (bodyX) {
				case 2:
					animIndex++;
					animIndex %= animFrames.length;
					if (cursorX2 < (baseX - bgRightEdge) / 2 + constants[31]
							+ constants[31] * cameraZoom / 2 - 1 - 10) {
						cursorX2++;
					} else {
						if (cursorY2 < (screenHeight - constants[32]) / 2
								+ constants[32] - 4 - 5) {
							cursorY2++;
						} else {
							// Phase 8 counts 8 down to 0, so bounceOffset rises from 0 to 2; phase
							// 9 lowers it back from 2 to 0.
							animPhase = 8;
							bodyX = 8;
						}
					}
					break;
				case 4:
					animIndex++;
					animIndex %= animFrames.length;
					if (cursorY2 > (screenHeight - constants[32]) / 2
							+ constants[32] - 4 - 10) {
						cursorY2--;
					} else {
						if (cursorX2 < (baseX - bgRightEdge) / 2 + constants[31]
								+ constants[31] * cameraZoom / 2 - constants[143]
								/ 2 + 3 + constants[136] * 2) {
							cursorX2++;
						} else {
							count = 0;
						}
					}
					break;
				case 7:
					animIndex++;
					animIndex %= altAnimFrames.length;
					if (animPhase > 0) {
						animPhase--;
					} else {
						// Each pass through this point adds levelConfig[9] to bonus.
						bonus += levelConfig[levelIndex][9];
						highScore = 0x55;
						coinCount = 15;
						animPhase = 8;
						animStep2 = 0;
						animStep22 = 0;
						bodyX = 9;
						busy = false;
						if (settings[1] == 1) {
							Display.getDisplay(instance).vibrate(0);
						}
					}
					break;
				case 8:
					if (animPhase > 0) {
						animPhase--;
						bounceOffset = (8 - animPhase) / 3;
					} else {
						animPhase = 26;
						highScore = 0x2F;
						coinCount = 0;
						animStep2 = 1;
						animStep22 = 13;
						bodyX = 7;
						busy = true;
					}
					break;
				case 9:
					if (animPhase > 0) {
						animPhase--;
						bounceOffset = animPhase / 3;
					} else {
						bodyX = 4;
					}
					break;
				}
			}
		}
	}

	/**
	 * For every occupied place, compares the chosen index with the actor's preferences. A match
	 * raises column 19 by 5..20. Having no preference (-1) lowers it and sets reaction 9.
	 * Otherwise there is a 25% chance of counting as a match. Each reaction timer is set to
	 * 50..75.
	 */
	public void updateWaiting(int enemyIndex) {
		int i, j, x;
		for (i = 0; i < blockStates.length; i++) {
			if (blockStates[i] == -1)
				continue;
			if (actors[blockStates[i]][17] == enemyIndex
					|| actors[blockStates[i]][18] == enemyIndex) {
				actors[blockStates[i]][19] += randomInt(5, 20);
				actors[blockStates[i]][14] = (short) enemyIndex;
				actors[blockStates[i]][15] = (short) randomInt(50, 75);
			} else {
				if (actors[blockStates[i]][17] == -1
						|| actors[blockStates[i]][18] == -1) {
					actors[blockStates[i]][19] -= randomInt(5, 20);
					actors[blockStates[i]][14] = 9;
					actors[blockStates[i]][15] = (short) randomInt(50, 75);
				} else {
					if (randomInt(0, 99) < 25) {
						actors[blockStates[i]][19] += randomInt(5, 20);
						actors[blockStates[i]][14] = (short) enemyIndex;
						actors[blockStates[i]][15] = (short) randomInt(50, 75);
					}
				}
			}
			// In autoMode, a person whose reaction is 5 with sprite 0x56 sends the lift on.
			if (autoMode && actors[blockStates[i]][14] == 5
					&& (actors[blockStates[i]][6] == 0x56
					|| actors[blockStates[i]][6] == 0x56
					|| actors[blockStates[i]][6] == 0x56)) {
				actionStarted = true;
				x = 0;
				// x becomes 1 only when the state was 0 or 2; every other state gives the target
				// baseFloor.
				switch (direction) {
				case 0:
				case 2:
					direction = 1;
					x = 1;
					break;
				case 3:
					flagE = false;
					countG = 1;
					actionStarted = false;
					break;
				case 4:
				case 6:
					direction = 5;
					x = 0;
					break;
				}
				actors[blockStates[i]][2] = (short) (baseFloor + x);
				for (j = 0; j < blockStates.length; j++) {
					if (blockStates[j] != -1) {
						// People with no destination and a sprite below 0x55 take the same target.
						if (actors[blockStates[j]][2] == -1
								&& actors[blockStates[j]][6] < 0x55) {
							actors[blockStates[j]][2] = actors[blockStates[i]][2]; // move together
						}
					}
				}
			}
			if (actors[blockStates[i]][19] > 100)
				actors[blockStates[i]][19] = 100;
			// The value is capped at 100 and then bucketed: 57 gives column 13 = 1. Values under
			// 20 leave column 13 unchanged.
			if (actors[blockStates[i]][19] >= 80) {
				actors[blockStates[i]][13] = 0; // high
			} else if (actors[blockStates[i]][19] >= 50) {
				actors[blockStates[i]][13] = 1; // medium
			} else if (actors[blockStates[i]][19] >= 20) {
				actors[blockStates[i]][13] = 2; // low
			}
		}
	}

}
