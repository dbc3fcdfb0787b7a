/*
 * Runs a MIDlet game's per-tick action planner, loads and draws framed sprites, picks what to
 * paint for the current screen, draws outlined and banded text, and builds a cached background
 * image. spriteData holds seven shorts per sprite: slot 0 an image index, 1 and 2 the frame
 * columns and rows, 3 and 4 the frame width and height, 5 and 6 the x and y draw offsets.
 * loadImages fills slots 3 and 4, so it must run before drawSprite or buildBackground use them.
 * tick grows the shared actors table with new rows that the drawing and game code read.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Liftboy extends MIDlet implements PlayerListener {
	public static int currentLevel;

	public boolean paused, paused2;

	public int lastKey;

	public Image currentImage;

	public int timer, cameraY;

	public int[] paletteColors;

	public static byte[] settings;

	public int floorCount, fallTimer;

	public short[][] levelConfig;

	public byte[] blockStates;

	public short[][] actors;

	public byte[] altAnimFrames;

	public byte[][] floorOccupancy;

	public byte levelIndex;

	public byte[] buttonStates;

	public byte bonus2;

	public byte[] accelValues;

	public boolean arrived;

	public int count, highScore, readAdress, coinCount, crownCount;

	public int direction, baseFloor, actionDelay, bonus, currentAction, actionCooldown;

	public int[] actionDurations;

	public boolean actionStarted, flagJ, dropRequested, building, autoMode;

	public int targetFloor, animFrame;

	public boolean isLoaded;

	public Image[] spriteImages;

	public boolean[] spriteLoaded;

	public byte[] spriteFrames;

	public short[] spriteX, spriteY;

	public boolean imagesLoaded;

	public int drawWidth, drawHeight, dragX, dragY, drawX, drawY, frameCol, frameRow, clipShiftX, clipExtraW;

	public int screenWidth, screenHeight;

	public Font font;

	public Image backgroundImage;

	public byte[] backgroundPattern;

	public int baseX, cameraZoom, bgRightEdge;

	public int aliveCount;

	public static Liftboy instance = null;

	public void tick() {
		// Plans actions only when there is no delay, no arrival, no build and no auto mode. While
		// building, it only cycles animFrame through 0 to 7.
		if (actionDelay == 0 && !arrived && !building && !autoMode) {
			// Counts the bonus down only when the level's action mask is nonzero. Once bonus
			// reaches zero, the next ticks plan and run an action.
			if (bonus > 0) {
				if (levelConfig[levelIndex][7] > 0)
					bonus--;
			} else {
				if (currentAction == -1) {

					// pick a random action among those enabled in the level's bitmask
					int lowFloor = -1, highFloor = -1;
					short mask = levelConfig[levelIndex][7];
					// The loop runs downward and the last match wins, so lowFloor ends as the
					// lowest set bit of bits 0 to 5. The next loop finds the highest. With mask 20
					// (bits 2 and 4), low is 2 and high is 4, and a draw of 3 is rejected and
					// retried. This relies on at least one of those bits being set.
					for (int i = 5; i >= 0; i--) {
						if ((mask >> i & 1) == 1)
							lowFloor = i;
					}
					for (int i = 0; i < 6; i++) {
						if ((mask >> i & 1) == 1)
							highFloor = i;
					}
					for (boolean found = false; !found;) {
						currentAction = randomInt(lowFloor, highFloor);
						if ((mask >> currentAction & 1) == 1)
							found = true;
					}
					// The duration is taken before the action is checked, and it is set back to
					// zero if the action is rejected.
					actionCooldown = actionDurations[currentAction];
					switch (currentAction) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
							int offset = 0;
							// Directions 0 and 2 spawn one floor above baseFloor. Every other
							// direction spawns on baseFloor itself.
							switch (direction) {
								case 0:
								case 2:
									offset = 1;
									break;
							}
							// Counts actors in state 1 whose column 1 already equals the spawn
							// floor.
							short waitingCount = 0;
							for (int l = 0; l < actors.length; l++)
								if (actors[l][0] == 1)
									if (actors[l][1] == baseFloor + offset)
										waitingCount++;
							// Actions 1 to 5 are refused in directions 1, 3 and 5. Action 5 also
							// needs three free slots: with 8 block states, 3 alive and 2 waiting,
							// 8-3-2=3 passes. Accepted actions 1 to 3 do nothing here.
							if (direction != 3 && direction != 1 && direction != 5
									&& (currentAction != 5 || blockStates.length - aliveCount - waitingCount >= 3)) {
								// Action 4 moves direction 0 or 2 to 1, and 4 or 6 to 5.
								if (currentAction == 4) {
									actionStarted = true;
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
									// Every occupied block slot points its actor's target (column
									// 2) at the spawn floor.
									for (int l = 0; l < blockStates.length; l++) {
										if (blockStates[l] != -1)
											actors[blockStates[l]][2] = (short) (baseFloor + offset);
									}
									// Grows the table by three rows, copies the old rows, and
									// fills the new ones. bonus2 tracks how many rows were added.
									short[][] newActors = new short[actors.length + 3][actors[0].length];
									bonus2 += 3;
									// The target is random in 0 to trackCount-1. If it equals the
									// spawn floor, it is nudged toward the middle. With 5 tracks
									// the middle is (5-1)/2=2, so floor 1 moves to 2 and floor 3
									// moves to 2. targetTrack keeps the nudge for the later rows.
									int targetTrack = randomInt(0, levelConfig[levelIndex][0] - 1);
									for (int j = 0; j < newActors.length; j++) {
										if (j < actors.length) {
											for (int k = 0; k < newActors[j].length; k++)
												newActors[j][k] = actors[j][k];
										} else {
											newActors[j][0] = 1;
											newActors[j][1] = (short) (baseFloor + offset);
											newActors[j][2] = (short) targetTrack;
											if (newActors[j][1] == newActors[j][2]) {
												if (newActors[j][1] < (levelConfig[levelIndex][0] - 1) / 2) {
													newActors[j][2]++;
													targetTrack++;
												} else {
													newActors[j][2]--;
													targetTrack--;
												}
											}
											// spriteData[31] and [32] are the frame width and
											// height of sprite 4 (4*7+3, 4*7+4).
											newActors[j][3] = (short) ((baseX - bgRightEdge) / 2
													+ spriteData[31] + spriteData[31] * cameraZoom / 2 - 1 - 40);
											newActors[j][4] = (short) ((screenHeight - spriteData[32]) / 2
													+ spriteData[32] - 4 - 10);
											newActors[j][5] = 0;
											randomInt(0, 0);
											newActors[j][6] = 85;
											newActors[j][7] = 30;
											newActors[j][8] = 83;
											// Picks a random frame of sprite 83, in the range 0 to
											// columns*rows-1.
											newActors[j][9] = (short) randomInt(0, spriteData[newActors[j][8] * 7 + 1]
													* spriteData[newActors[j][8] * 7 + 2] - 1);
											newActors[j][10] = 77;
											newActors[j][11] = (short) (newActors[j][7] / 3);
											// Column 11 starts at 30/3=10. If that occupancy entry
											// is taken, random frames of sprite 77 are drawn until
											// a zero entry turns up.
											if (floorOccupancy[0][newActors[j][11]] != 0) {
												boolean placed = false;
												while (!placed) {
													newActors[j][11] = (short) randomInt(0, spriteData[newActors[j][10] * 7 + 1]
															* spriteData[newActors[j][10] * 7 + 2] - 1);
													if (floorOccupancy[0][newActors[j][11]] == 0)
														placed = true;
												}
											}
											newActors[j][12] = 75;
											newActors[j][13] = 0;
											newActors[j][14] = -1;
											newActors[j][15] = 0;
											newActors[j][16] = (short) randomInt(150, 450);
											// With a levelConfig[5] percent chance, both columns
											// 17 and 18 become -1. Otherwise each gets a value
											// from 0 to 3.
											if (randomInt(0, 99) < levelConfig[levelIndex][5]) {
												newActors[j][17] = -1;
												newActors[j][18] = -1;
											} else {
												newActors[j][17] = (short) randomInt(0, 3);
												newActors[j][18] = (short) randomInt(0, 3);
											}
											newActors[j][19] = 100;
											newActors[j][20] = levelConfig[levelIndex][3];
											newActors[j][21] = 100;
											newActors[j][22] = 0;
										}
									}
									actors = newActors;
									building = true;
									// Records the nudged target so the build can finish against
									// it.
									targetFloor = targetTrack;
									break;
								} else if (currentAction == 5) {
									// Auto mode suspends planning. The three rows get target -1
									// and per-row values. For k = 0, 1, 2: column 7 = 9, 12, 15;
									// column 8 = 68+k; column 12 = 59+k; column 17 = 0, 4, 2.
									autoMode = true;
									actionStarted = true;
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
									short[][] newActors = new short[actors.length + 3][actors[0].length];
									for (int j = 0; j < newActors.length; j++) {
										if (j < actors.length) {
											for (int k = 0; k < newActors[j].length; k++)
												newActors[j][k] = actors[j][k];
										} else {
											newActors[j][0] = 1;
											newActors[j][1] = (short) (baseFloor + offset);
											newActors[j][2] = -1;
											newActors[j][3] = (short) ((baseX - bgRightEdge) / 2
													+ spriteData[31] + spriteData[31] * cameraZoom / 2 - 1 - 40);
											newActors[j][4] = (short) ((screenHeight - spriteData[32]) / 2
													+ spriteData[32] - 4 - 10);
											newActors[j][5] = 0;
											newActors[j][6] = 74;
											newActors[j][7] = (short) ((3 + j - actors.length) * 3);
											newActors[j][8] = (short) (68 + j - actors.length);
											newActors[j][9] = 0;
											newActors[j][10] = 77;
											newActors[j][11] = 1;
											newActors[j][12] = (short) (59 + j - actors.length);
											newActors[j][13] = 0;
											newActors[j][14] = -1;
											newActors[j][15] = 0;
											newActors[j][16] = (short) randomInt(150, 450);
											switch (j - actors.length) {
												case 0:
													newActors[j][17] = 0;
													break;
												case 1:
													newActors[j][17] = 4;
													break;
												case 2:
													newActors[j][17] = 2;
													break;
											}
											newActors[j][18] = 5;
											newActors[j][19] = 100;
											newActors[j][20] = levelConfig[levelIndex][3];
											newActors[j][21] = 100;
											newActors[j][22] = 0;
										}
									}
									actors = newActors;
								}
							} else {
								actionCooldown = 0;
								currentAction = -1;
							}
							break;
					}
					// A rejected action is now -1, so no track is requested and the next tick
					// plans again. Actions 0 to 3 also set isLoaded.
					switch (currentAction) {
						case 0:
							requestTrack(10);
							isLoaded = true;
							break;
						case 1:
							requestTrack(11);
							isLoaded = true;
							break;
						case 2:
							requestTrack(9);
							isLoaded = true;
							break;
						case 3:
							requestTrack(12);
							isLoaded = true;
							break;
						case 4:
							requestTrack(8);
							break;
						case 5:
							requestTrack(13);
							break;
					}
				} else if (actionCooldown > 0) {
					actionCooldown--;
					switch (currentAction) {
						case 0:
							flagJ = true;
							actionStarted = true;
							break;
						case 1:
							actionStarted = true;
							break;
						case 2:
							dropRequested = true;
							actionStarted = true;
							break;
						case 3:
							actionStarted = true;
							break;
					}
				} else {
					// When the duration is used up, the plan ends and the next bonus wait is
					// drawn.
					resetPlan();
				}
			}
		} else if (building) {
			animFrame++;
			animFrame %= 8;
		}
	}

	/**
	 * Clears every action flag and returns the planner to the idle value -1. The vibrate(0) call,
	 * made only when settings[1] is 1, stops vibration. A new wait between levelConfig[8] and [9]
	 * is drawn only if bonus is zero.
	 */
	public void resetPlan() {
		isLoaded = false;
		if (settings[1] == 1)
			Display.getDisplay(instance).vibrate(0);
		actionCooldown = 0;
		flagJ = false;
		dropRequested = false;
		actionStarted = false;
		currentAction = -1;
		if (bonus == 0)
			bonus = randomInt(levelConfig[levelIndex][8], levelConfig[levelIndex][9]);
	}

	/**
	 * Runs once per imagesLoaded flag. Unflagged images are dropped, and every flagged image still
	 * missing, up to the highest one, is loaded from a zero-padded resource name: index 7 gives
	 * "/i007.png", index 42 gives "/i042.png".
	 */
	public void loadImages() {
		if (imagesLoaded)
			return;
		int lastMissing = -1;
		for (int i = 0; i < 87; i++) {
			if (!spriteLoaded[i]) {
				spriteImages[i] = null;
			} else {
				if (spriteImages[i] == null)
					lastMissing = i;
			}
		}
		int index = 0;

		if (lastMissing >= 0) {
			for (; index <= lastMissing; index++) {
				if (spriteLoaded[index] && spriteImages[index] == null) {
					try {
						String prefix = "/";
						if (index < 10) {
							prefix = "/" + "i00";
						} else if (index < 100) {
							prefix = "/" + "i0";
						}
						String path = prefix + index + ".png";
						spriteImages[index] = Image.createImage(path);
						// Frame size is the image size divided by the grid. A 120-pixel-wide image
						// with 4 columns gives 30-pixel frames. A failed load leaves the image
						// null and still marks loading done.
						spriteData[index * 7 + 3] = (short) (spriteImages[index].getWidth() / spriteData[index * 7 + 1]);
						spriteData[index * 7 + 4] = (short) (spriteImages[index].getHeight() / spriteData[index * 7 + 2]);
					} catch (Exception ex) {
						// ignore
					}
				}
			}
		}
		imagesLoaded = true;
	}

	/**
	 * Flags all 87 sprites for loading, then loads them.
	 */
	public void prepareImages(byte[] data) {
		for (int i = 0; i < 87; i++)
			spriteLoaded[i] = true;
		loadImages();
	}

	/**
	 * Draws one frame of a sprite sheet. The clip is set to the frame rectangle and the whole
	 * image is shifted so that frame lands at drawX, drawY. Nothing is drawn while the image named
	 * in slot 0 is null.
	 */
	public void drawSprite(Graphics g, int sprId, boolean isBackground) {
		if (spriteImages[spriteData[sprId * 7 + 0]] != null) {
			drawWidth = spriteData[sprId * 7 + 3];
			drawHeight = spriteData[sprId * 7 + 4];
			dragX = spriteData[sprId * 7 + 1];
			dragY = spriteData[sprId * 7 + 2];
			drawX = spriteX[sprId] + spriteData[sprId * 7 + 5];
			drawY = spriteY[sprId] + spriteData[sprId * 7 + 6];
			// With 4 columns and 2 rows, frame 6 gives column 6%4=2 and row 6/4%2=1.
			frameCol = spriteFrames[sprId] % dragX;
			frameRow = spriteFrames[sprId] / dragX % dragY;

			if (!isBackground) {
				// The first clip cuts the frame at the screen's left and top edges. The second
				// then cuts it at the right and bottom edges.
				g.setClip(
						drawX > offsetX(0) ? drawX : offsetX(0),
						drawY > offsetY(0) ? drawY : offsetY(0),
						drawX > offsetX(0) ? drawWidth : drawWidth - (offsetX(0) - drawX),
						drawY > offsetY(0) ? drawHeight : drawHeight - (offsetY(0) - drawY)
				);
				g.setClip(
						g.getClipX(),
						g.getClipY(),
						g.getClipX() + g.getClipWidth() > offsetX(screenWidth) ? offsetX(screenWidth) - g.getClipX()
								: g.getClipWidth(),
						g.getClipY() + g.getClipHeight() > offsetY(screenHeight) ? offsetY(screenHeight) - g.getClipY()
								: g.getClipHeight()
				);
			} else {
				// Background tiles use the adjustable clipShiftX and clipExtraW instead of the
				// screen bounds.
				g.setClip(drawX + clipShiftX, drawY, drawWidth + clipExtraW, drawHeight);
			}

			// Anchor 20 is TOP|LEFT. The clip is reset to the full screen afterward so later
			// drawing is not cut.
			g.drawImage(spriteImages[sprId], drawX - frameCol * drawWidth,
					drawY - frameRow * drawHeight, 20);
			g.setClip(0, 0, screenWidth, screenHeight);
		}
	}

	public void paint(Graphics g) {
		g.setFont(font);
		g.setClip(0, 0, screenWidth, screenHeight);
		paintScreen(g);
	}

	/**
	 * Identity mappings, used by all screen-edge clipping and centering.
	 */
	public int offsetX(int x) {
		return x + 0;
	}

	public int offsetY(int y) {
		return y + 0;
	}

	private void paintScreen(Graphics g) {
		// Screen -1 draws nothing. Screen 1 fills with the palette color chosen by cameraY. Screen
		// 3 adds the stage-clear overlay while paused. Any other screen shows the menu when
		// paused2 is set, otherwise the game.
		switch (currentLevel) {
			case -1:
				break;

			case 0:
				drawStartScreen(g);
				break;

			case 1:
				clearScreen(g, paletteColors[cameraY]);
				break;

			case 3:
				drawScreen(g);
				if (paused) {
					drawStageClear(g);
				}
				break;

			default:
				if (paused2) {
					drawMenuScreen(g);
				} else {
					paintGame(g);
				}
				break;
		}
	}

	public void clearScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (currentImage != null) {
			// Anchor 3 is HCENTER|VCENTER, which centers the image on the screen.
			g.drawImage(currentImage, offsetX(screenWidth / 2), offsetY(screenHeight / 2), 3);
		}
	}

	public void drawText(Graphics g, String text, int x, int y, int allowedTop, int allowedBottom1,
						 int allowedBottom2, int color, int anchor) {
		// When all three colors are equal, the text is drawn plainly outlined. Otherwise it is
		// drawn with colored bands.
		if (allowedTop == allowedBottom1 && allowedTop == allowedBottom2)
			drawOutlinedText(g, text, x, y, allowedTop, color, anchor);
		else
			drawTextClipped(g, text, x, y, allowedTop, allowedBottom1, allowedBottom2, color, anchor);
	}

	/**
	 * Draws outlined text, then redraws it twice through clips: the top third in allowedBottom1
	 * and the bottom third in allowedBottom2. With a 15-pixel font, each band is 5 pixels tall and
	 * the second starts at y+10. Both bands are trimmed to the caller's clip.
	 */
	public void drawTextClipped(Graphics g, String text, int x, int y, int allowedTop, int allowedBottom1,
								int allowedBottom2, int color, int anchor) {
		// cw is one less than the clip width, which is why the restore at the end adds the 1 back.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth() - 1, ch = g.getClipHeight();
		int textStartX = x, textStartY = y;
		int textWidth = font.stringWidth(text) > cw ? cw : font.stringWidth(text);
		int textHeight = font.getHeight() / 3;
		if (textStartX < cx) {
			textStartX = cx;
			textWidth = cw;
		} else {
			if (textStartX > cx + cw) {
				textStartX = cx + cw;
				textWidth = cw - (cx - textStartX);
			}
		}
		if (textStartY < cy) {
			textHeight -= cy - textStartY;
			textStartY = cy;
		} else {
			// A band that reaches the clip's bottom edge is shortened to stop there. A band
			// entirely below the clip becomes zero height.
			if (textStartY >= cy + ch - textHeight && textStartY <= cy + ch) {
				textHeight = cy + ch - textStartY - 1;
			} else {
				if (textStartY > cy + ch) {
					textStartY = cy + ch;
					textHeight = 0;
				}
			}
		}
		drawOutlinedText(g, text, x, y, allowedTop, color, anchor);
		g.setColor(allowedBottom1);
		g.setClip(textStartX, textStartY, textWidth, textHeight + 1);
		g.drawString(text, x, y, anchor);
		int textHeight2 = font.getHeight() / 3;
		int textStartY2 = y + textHeight2 * 2;
		if (textStartY2 < cy) {
			textHeight2 -= cy - textStartY2;
			textStartY2 = cy;
		} else {
			if (textStartY2 >= cy + ch - textHeight2 && textStartY2 <= cy + ch)
				textHeight2 = cy + ch - textStartY2;
			else if (textStartY2 > cy + ch) {
				textStartY2 = cy + ch;
				textHeight2 = 0;
			}
		}
		g.setColor(allowedBottom2);
		g.setClip(textStartX, textStartY2, textWidth, textHeight2);
		g.drawString(text, x, y, anchor);
		g.setClip(cx, cy, cw + 1, ch);
	}

	/**
	 * The text is drawn at the eight surrounding one-pixel offsets in outlineColor, then once in
	 * the center in allowedTop.
	 */
	public void drawOutlinedText(Graphics g, String text, int x, int y, int allowedTop, int outlineColor,
								 int anchor) {
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y - 1, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x + 1, y - 1, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x + 1, y + 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.drawString(text, x - 1, y + 1, anchor);
		g.drawString(text, x - 1, y, anchor);
		g.setColor(allowedTop);
		g.drawString(text, x, y, anchor);
	}

	public void paintGame(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		drawHeader(g, currentLevel);
		drawEntries(g, currentLevel);
	}

	/**
	 * Builds the background once and caches it. Its height leaves room for sprite 43's frame
	 * height (slot 305) plus 2 pixels. spriteData[150] and [151] are the frame width and height of
	 * sprite 21, and [164] and [165] those of sprite 23.
	 */
	public void buildBackground() {
		if (backgroundImage == null) {
			backgroundImage = Image.createImage(screenWidth, screenHeight - spriteData[305] - 2);
			Graphics bgGraphics = backgroundImage.getGraphics();
			try {
				bgGraphics.setColor(0);
				// Left columns, as wide as one tile per pattern entry minus one, are filled black.
				// The rest gets a fixed color.
				bgGraphics.fillRect(0, 0, spriteData[150] * (backgroundPattern.length - 1), backgroundImage.getHeight());
				bgGraphics.setColor(8243445);
				bgGraphics.fillRect(spriteData[150] * (backgroundPattern.length - 1), 0, backgroundImage.getWidth() - spriteData[150] * (backgroundPattern.length - 1), backgroundImage.getHeight());
				for (int y = 0; y < backgroundImage.getHeight(); y += spriteData[151]) {
					// The row spans sprite 2's frame width plus three tiles. Each tile's frame
					// comes from backgroundPattern, and an index past its end throws, which stops
					// the remaining tiling.
					for (int x = 0; x < spriteData[17] + spriteData[150] * 3; x += spriteData[150]) {
						spriteFrames[21] = backgroundPattern[x / spriteData[150]];
						spriteX[21] = (short) x;
						spriteY[21] = (short) y;
						drawSprite(bgGraphics, 21, true);
						// Pattern 0 overlays two frame-1 tiles of sprite 23, one at the tile and
						// one a tile height lower. Pattern 6 does the same shifted left by sprite
						// 23's width.
						if (backgroundPattern[x / spriteData[150]] == 0) {
							spriteFrames[23] = 1;
							spriteX[23] = (short) x;
							spriteY[23] = (short) y;
							drawSprite(bgGraphics, 23, false);
							spriteFrames[23] = 1;
							spriteX[23] = (short) x;
							spriteY[23] = (short) (y + spriteData[165]);
							drawSprite(bgGraphics, 23, false);
						} else if (backgroundPattern[x / spriteData[150]] == 6) {
							spriteFrames[23] = 1;
							spriteX[23] = (short) (x - spriteData[164]);
							spriteY[23] = (short) y;
							drawSprite(bgGraphics, 23, false);
							spriteFrames[23] = 1;
							spriteX[23] = (short) (x - spriteData[164]);
							spriteY[23] = (short) (y + spriteData[165]);
							drawSprite(bgGraphics, 23, false);
						}
					}
				}
			} catch (Exception ex) {
				//ignore
			}
		}
	}
}
