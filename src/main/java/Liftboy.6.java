/*
 * Draws the lift game's screens with MIDP Graphics: a cached lift-shaft picture with a cable, a
 * cabin and a randomly dressed passenger; a menu panel whose rows come from levelSection; and the
 * in-game frame, built from cached wall strips. Every sprite is drawn through shared slot arrays.
 * A caller writes frameIndexes, spriteX and spriteY for a slot number and then calls drawSprite
 * with that number, so slots are freely reused between draws. Cached images are built once while
 * null and then kept. drawEntry resets endingTimer and each drawRow call advances it, which gives
 * rows their positions, while the scroll and pause counters persist across frames.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Liftboy extends MIDlet implements PlayerListener {
	/**
	 * Level index that paintScene passes to both the shaft and the menu; drawEntry indexes
	 * levelSection with it, so it must be a valid row of that table.
	 */
	public static int currentLevel;
	public boolean paused;
	static String sharedText = "";
	public byte currentLevel2 = 0;
	public int jumpTimer = 0;
	public byte deliveredCount = 0;
	public byte bonus2 = 0;
	public byte[] gravityBuffer;
	public boolean isJumping = false;
	/**
	 * The three slot arrays share one length, sized so that slot 85 + dirX + 4 * frameIndex is in
	 * range when dirX is at most 1 and frameIndex at most palette.length / colorTable.length, the
	 * bounds given to randomRange below. Example: a quotient of 2 gives length 95, and the largest
	 * slot is 85 + 1 + 8 = 94.
	 */
	public byte[] frameIndexes = new byte[87 + 4 * (palette.length / colorTable.length)];
	public short[] spriteX = new short[87 + 4 * (palette.length / colorTable.length)];
	public short[] spriteY = new short[87 + 4 * (palette.length / colorTable.length)];
	public int screenWidth;
	public int screenHeight;
	public Font font;
	Image logoImage = null;
	/**
	 * Frame for each shaft column, indexed by x / levelData[150] in buildShaftImage. Its length
	 * times levelData[150] is the left edge of the menu panel, and one column less is the width of
	 * the black strip in the shaft image.
	 */
	byte[] directionMap = new byte[]{0, 1, 2, -1, -1, 3, 4, 5, 6};
	public int liftHeight = 0;
	/**
	 * Passenger look, chosen once at construction: dirX picks between neighbouring slots, and
	 * faceIndex is a multiple of 3 whose third also selects the slot-77 frame.
	 */
	public int dirX = randomRange(0, 1);
	public int frameIndex = randomRange(0, palette.length / colorTable.length + 1 - 1);
	public int faceIndex = randomRange(0, 9) * 3;
	public int hairIndex = randomRange(0, 5);
	public int shoeIndex = randomRange(0, 4);
	/**
	 * Row counter value that drawRow highlights and scrolls; drawNavArrows compares it with 0 and
	 * with countSlots - 1.
	 */
	public int elapsedTime = 0;
	/**
	 * Rows numbered below scrollTop are counted but not drawn, so row scrollTop takes the top
	 * position.
	 */
	public int scrollTop = 0;
	/**
	 * Menu row counter: drawEntry sets it to 0 and each drawRow call adds one, even for rows it
	 * skips.
	 */
	public int endingTimer = 0;
	/**
	 * Scroll state for the label and for the highlighted row: the offset runs between 0 and minus
	 * the overflow, and the pause counter holds it for 15 frames at each end.
	 */
	int textScroll = 0;
	int textDir = 0;
	int textPause = 0;
	int rowScroll = 0;
	int rowDir = 0;
	int rowPause = 0;
	public String[] lines = new String[]{""};
	/**
	 * Index of the first entry of lines that drawTextLines shows.
	 */
	public int keyRepeat = 0;
	/**
	 * Widths used for backWall; the right border piece is moved by the difference between them.
	 */
	public int viewWidth = 0;
	public int panelWidth = 0;
	public int messageTimer = 0;
	public int bonusTimer = 0;
	public Image backWall;
	public Image doorFrame;
	public Image sideLeft;
	public Image fontImage;
	public Image buttonImage;
	public boolean gameOver = false;
	public int bestScore = 0;
	public int bonusCount = 0;

	// Draws outlined text whose upper third and lower third are recoloured through clipping.
	public void drawClippedText(Graphics g, String str, int x, int y, int c, int rimC, int rimC2, int highlightC, int flags) {
		// The current clip is saved because the band clips set below replace it rather than
		// intersect it; each band is clamped to the saved clip by hand, and the clip is restored
		// at the end. clipWidth is kept one smaller, and the one is added back on restore.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth() - 1;
		int clipHeight = g.getClipHeight();
		int adjX = x;
		int adjY = y;
		// The band width is the text width, capped at the clip width.
		int width = this.font.stringWidth(str) > clipWidth ? clipWidth : this.font.stringWidth(str);
		int height = this.font.getHeight() / 3;
		// Text that starts left of the clip moves the band to the clip edge and widens it to the
		// whole clip.
		if (adjX < clipX) {
			adjX = clipX;
			width = clipWidth;
		} else if (adjX > clipX + clipWidth) {
			adjX = clipX + clipWidth;
			width = clipWidth - (clipX - adjX);
		}

		// The top band is one third of the font height. Rows above the clip are cut off, and a
		// band that starts within one band of the clip bottom is cut to end one row above it.
		if (adjY < clipY) {
			height -= clipY - adjY;
			adjY = clipY;
		} else if (adjY >= clipY + clipHeight - height && adjY <= clipY + clipHeight) {
			height = clipY + clipHeight - adjY - 1;
		} else if (adjY > clipY + clipHeight) {
			adjY = clipY + clipHeight;
			height = 0;
		}

		// The full text is drawn first in c with a highlightC rim, then redrawn in rimC and rimC2
		// inside the two bands, so only those thirds change colour. Example: a font height of 15
		// gives bands y..y+5 (height plus one row) and y+10..y+14.
		this.drawOutlinedText(g, str, x, y, c, highlightC, flags);
		g.setColor(rimC);
		g.setClip(adjX, adjY, width, height + 1);
		g.drawString(str, x, y, flags);
		// The bottom band starts two thirds down the font and is clamped to the saved clip in the
		// same way.
		int y2 = y + (this.font.getHeight() / 3) * 2;
		int height2 = this.font.getHeight() / 3;
		if (y2 < clipY) {
			height2 -= clipY - y2;
			y2 = clipY;
		} else if (y2 >= clipY + clipHeight - height2 && y2 <= clipY + clipHeight) {
			height2 = clipY + clipHeight - y2;
		} else if (y2 > clipY + clipHeight) {
			y2 = clipY + clipHeight;
			height2 = 0;
		}

		g.setColor(rimC2);
		g.setClip(adjX, y2, width, height2);
		g.drawString(str, x, y, flags);
		g.setClip(clipX, clipY, clipWidth + 1, clipHeight);
	}

	/**
	 * Draws the string in rimC at all eight one-pixel neighbours, then in c at the centre; the
	 * centre pass must come last so it covers the inner edge of the rim.
	 */
	public void drawOutlinedText(Graphics g, String str, int x, int y, int c, int rimC, int flags) {
		g.setColor(rimC);
		g.drawString(str, x - 1, y - 1, flags);
		g.drawString(str, x, y - 1, flags);
		g.drawString(str, x + 1, y - 1, flags);
		g.drawString(str, x + 1, y, flags);
		g.drawString(str, x + 1, y + 1, flags);
		g.drawString(str, x, y + 1, flags);
		g.drawString(str, x - 1, y + 1, flags);
		g.drawString(str, x - 1, y, flags);
		g.setColor(c);
		g.drawString(str, x, y, flags);
	}

	/**
	 * The entry is drawn after the cabin so the menu panel lies over the shaft.
	 */
	public void paintScene(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		this.drawLiftCabin(g, currentLevel);
		this.drawEntry(g, currentLevel);
	}

	public void buildShaftImage() {
		// Built only once. The height leaves levelData[305] + 2 rows at the bottom, which
		// drawLiftCabin fills with black.
		if (this.logoImage == null) {
			this.logoImage = Image.createImage(this.screenWidth, this.screenHeight - levelData[305] - 2);
			Graphics g = this.logoImage.getGraphics();

			// Any exception ends the tiling quietly, and because logoImage is already set, the
			// partly drawn picture is kept for good.
			try {
				g.setColor(0);
				g.fillRect(0, 0, levelData[150] * (this.directionMap.length - 1), this.logoImage.getHeight());
				// The left part, directionMap.length - 1 columns wide, is black; the rest is one
				// solid colour.
				g.setColor(8243445);
				g.fillRect(levelData[150] * (this.directionMap.length - 1), 0, this.screenWidth - levelData[150] * (this.directionMap.length - 1), this.logoImage.getHeight());

				// Tiles rows levelData[151] tall and columns levelData[150] wide, up to
				// levelData[17] plus three columns; each column's frame comes from directionMap.
				for (int y = 0; y < this.logoImage.getHeight(); y += levelData[151]) {
					for (int x = 0; x < levelData[17] + levelData[150] * 3; x += levelData[150]) {
						this.frameIndexes[21] = this.directionMap[x / levelData[150]];
						this.spriteX[21] = (short) x;
						this.spriteY[21] = (short) y;
						this.drawSprite(g, 21, true);
						// Columns mapped to 0 get two sprite-23 pieces stacked levelData[165]
						// apart; columns mapped to 6 get the same pair shifted left by
						// levelData[164].
						if (this.directionMap[x / levelData[150]] == 0) {
							this.frameIndexes[23] = 1;
							this.spriteX[23] = (short) x;
							this.spriteY[23] = (short) y;
							this.drawSprite(g, 23, false);
							this.frameIndexes[23] = 1;
							this.spriteX[23] = (short) x;
							this.spriteY[23] = (short) (y + levelData[165]);
							this.drawSprite(g, 23, false);
						} else if (this.directionMap[x / levelData[150]] == 6) {
							this.frameIndexes[23] = 1;
							this.spriteX[23] = (short) (x - levelData[164]);
							this.spriteY[23] = (short) y;
							this.drawSprite(g, 23, false);
							this.frameIndexes[23] = 1;
							this.spriteX[23] = (short) (x - levelData[164]);
							this.spriteY[23] = (short) (y + levelData[165]);
							this.drawSprite(g, 23, false);
						}
					}
				}
			} catch (Exception e) {
			}

		}
	}

	public void drawLiftCabin(Graphics g, int level) {
		// buildShaftImage must have run first, since logoImage is drawn here and its height is
		// read.
		g.drawImage(this.logoImage, this.toScreenX(0), this.toScreenY(0), 20);
		// The cable x centres a piece levelData[164] wide within the levelData[17] span that
		// begins after the first column.
		int liftX = this.toScreenX(levelData[150] + levelData[17] / 2 - levelData[164] / 2);
		int liftY = this.toScreenY(this.liftHeight);

		// Cable pieces repeat from the top of the screen down to the cabin in steps of
		// levelData[165].
		for (int y = 0; y < liftY; y += levelData[165]) {
			this.frameIndexes[23] = 0;
			this.spriteX[23] = (short) liftX;
			this.spriteY[23] = (short) y;
			this.drawSprite(g, 23, false);
		}

		// The side pieces take opposite frames from liftHeight % 4, so they step through frames in
		// opposite order as the lift moves; liftHeight 5 gives the left frame 2 and the right
		// frame 1.
		this.frameIndexes[12] = (byte) (3 - this.liftHeight % 4);
		this.spriteX[12] = (short) (liftX - levelData[87]);
		this.spriteY[12] = (short) (liftY - levelData[150] * 2);
		this.drawSprite(g, 12, false);
		this.frameIndexes[12] = (byte) (this.liftHeight % 4);
		this.spriteX[12] = (short) (liftX + levelData[164]);
		this.spriteY[12] = (short) (liftY - levelData[150] * 2);
		this.drawSprite(g, 12, false);
		// Passenger layers are drawn back to front: slot 8 offset by -10 and +4, body slot 2, then
		// the slots picked by dirX and frameIndex. For example, dirX 1 and frameIndex 2 use slots
		// 94 and 92.
		int liftX2 = this.toScreenX(levelData[150] - -16);
		int liftY2 = this.toScreenY(53 + this.liftHeight);
		this.frameIndexes[8] = 0;
		this.spriteX[8] = (short) (liftX2 - 10);
		this.spriteY[8] = (short) (liftY2 + 4);
		this.drawSprite(g, 8, false);
		this.frameIndexes[2] = 0;
		this.spriteX[2] = (short) liftX2;
		this.spriteY[2] = (short) liftY2;
		this.drawSprite(g, 2, false);
		this.frameIndexes[85 + this.dirX + 4 * this.frameIndex] = (byte) this.faceIndex;
		this.spriteX[85 + this.dirX + 4 * this.frameIndex] = (short) liftX2;
		this.spriteY[85 + this.dirX + 4 * this.frameIndex] = (short) liftY2;
		if (85 + this.dirX + 4 * this.frameIndex != -1) {
			this.drawSprite(g, 85 + this.dirX + 4 * this.frameIndex, false);
		}

		this.frameIndexes[83 + this.dirX + 4 * this.frameIndex] = (byte) this.hairIndex;
		this.spriteX[83 + this.dirX + 4 * this.frameIndex] = (short) liftX2;
		this.spriteY[83 + this.dirX + 4 * this.frameIndex] = (short) liftY2;
		if (83 + this.dirX + 4 * this.frameIndex != -1) {
			this.drawSprite(g, 83 + this.dirX + 4 * this.frameIndex, false);
		}

		this.frameIndexes[75 + this.dirX] = (byte) this.shoeIndex;
		this.spriteX[75 + this.dirX] = (short) liftX2;
		this.spriteY[75 + this.dirX] = (short) liftY2;
		if (75 + this.dirX != -1) {
			this.drawSprite(g, 75 + this.dirX, false);
		}

		this.frameIndexes[77 + this.dirX] = (byte) (this.faceIndex / 3);
		this.spriteX[77 + this.dirX] = (short) liftX2;
		this.spriteY[77 + this.dirX] = (short) liftY2;
		if (77 + this.dirX != -1) {
			this.drawSprite(g, 77 + this.dirX, false);
		}

		// Slot 0 is centred on the screen at the shaft top.
		this.frameIndexes[0] = 0;
		this.spriteX[0] = (short) (this.toScreenX(this.screenWidth / 2) - levelData[3] / 2);
		this.spriteY[0] = (short) this.toScreenY(0);
		this.drawSprite(g, 0, false);
		// The black fill below the shaft image is drawn last so it covers anything drawn past the
		// shaft bottom.
		g.setColor(0);
		g.fillRect(0, this.logoImage.getHeight(), this.screenWidth, this.screenHeight - this.logoImage.getHeight());
	}

	public void drawEntry(Graphics g, int entry) {
		// Each row is four ints: the string id at 0, the type at 2 and the frame at 3. Element 1
		// of the first row also selects list or text-line mode in drawNavArrows.
		int rows = levelSection[entry].length / 4;
		// Restarted so that drawRow numbers this entry's rows from 0.
		this.endingTimer = 0;
		boolean menuTitleDrawn = false;

		for (int i = 0; i < rows; ++i) {
			switch (levelSection[entry][i * 4 + 2]) {
				case 0:
					this.drawScrollingLabel(g, entry);
					break;
				case 1:
				case 2:
				case 3:
					this.drawRow(g, entry, i, 0);
					// Entry 17 repeats the row bonusCount more times, each copy labelled with
					// getString(44) and its number.
					if (entry == 17) {
						for (int j = 1; j < this.bonusCount + 1; ++j) {
							this.drawRow(g, entry, i, j);
						}
					}
					break;
				case 4:
					// Several type-4 rows still draw the text list only once.
					if (!menuTitleDrawn) {
						this.drawHelpList(g);
						menuTitleDrawn = true;
					}
					break;
				case 5:
				case 6:
					this.drawStatusIcon(g, entry, i);
			}
		}

		this.drawNavArrows(g, entry);
	}

	public void drawScrollingLabel(Graphics g, int entry) {
		// A label id of -1 or less hides the label.
		if (levelSection[entry][0] > -1) {
			int textY = this.toScreenY(0 + levelData[4] + 5) + 0;
			String str = getString(levelSection[entry][0]);
			// Centres the label in the panel to the right of the directionMap columns.
			int textX = this.toScreenX(levelData[150] * this.directionMap.length + (this.screenWidth - levelData[150] * this.directionMap.length) / 2 - measureText(str, this.font) / 2);
			g.setClip(this.toScreenX(levelData[150] * this.directionMap.length) - 1, textY - 1, this.screenWidth - levelData[150] * this.directionMap.length + 2, this.font.getHeight() + 2);
			// Text wider than the clip scrolls back and forth, pausing at either end.
			if (measureText(str, this.font) + 2 > g.getClipWidth()) {
				textX = g.getClipX() + 1;
				// Trace with text width 100 and clip width 80: the overflow is 22, so textScroll
				// falls by one per frame to -22, pauses 15 frames, climbs back to 0, pauses again
				// and repeats.
				if (this.textPause > 0) {
					--this.textPause;
					this.textDir = 0;
				} else if (textX + this.textScroll <= textX - (measureText(str, this.font) + 2 - g.getClipWidth())) {
					if (this.textDir < 0) {
						this.textPause = 15;
						this.textDir = 0;
					} else {
						this.textDir = 1;
					}
				} else if (textX + this.textScroll >= textX) {
					if (this.textDir > 0) {
						this.textPause = 15;
						this.textDir = 0;
					} else {
						this.textDir = -1;
					}
				}

				this.textScroll += this.textDir;
			}

			this.drawText(g, str, textX + this.textScroll, textY, 16243998, 16243998, 16243998, 0, 20);
			// Resets the clip to the full screen, not to the clip that was in force before.
			g.setClip(0, 0, this.screenWidth, this.screenHeight);
		}

	}

	public void drawRow(Graphics g, int entry, int row, int level) {
		// The row pitch is levelData[11] + 5; rows before scrollTop get negative offsets and are
		// skipped below.
		int rowY = this.toScreenY(0 + levelData[4] + 5) + this.font.getHeight() + 0 + (levelData[11] + 5) * (this.endingTimer - this.scrollTop);
		String text = getString(levelSection[entry][row * 4 + 0]);
		if (entry == 17 && level > 0) {
			text = getString(44) + " " + level;
		}

		int rowX = this.toScreenX(levelData[150] * this.directionMap.length);
		// Rows whose bottom would pass the top of the bottom bar are not drawn.
		if (rowY + (levelData[11] + 5) <= this.toScreenY(this.screenHeight - (2 + levelData[305]))) {
			if (this.endingTimer >= this.scrollTop) {
				// selectionMarkX is the y position of this row's text.
				int selectionMarkX = rowY + (this.font.getHeight() / 2 + 0);
				int selectionMarkOffset = 0;
				// Option rows carry a checkbox sprite in front of the text.
				if (levelSection[entry][row * 4 + 2] == 3) {
					int tileOffset = 2;
					// The checkbox frame is 1 when getOption(row - 1) returns 1 and 2 otherwise;
					// the text then moves right by levelData[10] + 5.
					if (this.getOption(row - 1) == 1) {
						tileOffset = 1;
					}

					this.frameIndexes[1] = (byte) tileOffset;
					this.spriteX[1] = (short) rowX;
					this.spriteY[1] = (short) (selectionMarkX + (this.font.getHeight() - levelData[11]) / 2);
					this.drawSprite(g, 1, false);
					rowX += levelData[10] + 5;
					selectionMarkOffset = levelData[10] + 5;
				}

				// The highlight bar spans the panel width less the checkbox space.
				if (this.elapsedTime == this.endingTimer) {
					g.setColor(16243998);
					g.fillRect(rowX - 2, selectionMarkX - 1 - 0, this.screenWidth - levelData[150] * this.directionMap.length - selectionMarkOffset + 1, this.font.getHeight() + 2);
				}

				// On option rows the text clip is narrower by the checkbox space.
				if (levelSection[entry][row * 4 + 2] == 3) {
					g.setClip(rowX - 1, selectionMarkX - 1, this.screenWidth - 1 - levelData[150] * this.directionMap.length - (levelData[10] + 5), this.font.getHeight() + 2);
				} else {
					g.setClip(rowX - 1, selectionMarkX - 1, this.screenWidth - 1 - levelData[150] * this.directionMap.length + 2, this.font.getHeight() + 2);
				}

				if (measureText(text, this.font) + 2 > g.getClipWidth()) {
					rowX = g.getClipX() + 1;
				}

				// Only the highlighted row scrolls, using the same back-and-forth rule as
				// drawScrollingLabel with rowScroll, rowDir and rowPause. Other rows are drawn in
				// a fixed colour from the left edge and cut by the clip.
				if (this.elapsedTime == this.endingTimer) {
					if (measureText(text, this.font) + 2 > g.getClipWidth()) {
						if (this.rowPause > 0) {
							--this.rowPause;
							this.rowDir = 0;
						} else if (rowX + this.rowScroll <= rowX - (measureText(text, this.font) + 2 - g.getClipWidth())) {
							if (this.rowDir < 0) {
								this.rowPause = 15;
								this.rowDir = 0;
							} else {
								this.rowDir = 1;
							}
						} else if (rowX + this.rowScroll >= rowX) {
							if (this.rowDir > 0) {
								this.rowPause = 15;
								this.rowDir = 0;
							} else {
								this.rowDir = -1;
							}
						}

						this.rowScroll += this.rowDir;
					}

					g.setColor(0);
					g.drawString(text, rowX + this.rowScroll, selectionMarkX, 20);
				} else {
					g.setColor(8421504);
					g.drawString(text, rowX, selectionMarkX, 20);
				}

				g.setClip(0, 0, this.screenWidth, this.screenHeight);
			}
		}

		// Advances the counter even for skipped rows so that row numbers stay in step with the
		// table.
		++this.endingTimer;
	}

	public void drawHelpList(Graphics g) {
		// Number of lines, each font height + 2 tall, that fit between the label and the bottom
		// bar; for example, 150 free pixels with a 13-pixel font give 10. drawNavArrows repeats
		// this formula, so the two must change together.
		int maxLines = (this.screenHeight - (0 + levelData[4] + 5) - this.font.getHeight() - (2 + levelData[305]) - 5) / (this.font.getHeight() + 2);
		this.drawTextLines(g, this.lines, maxLines, this.toScreenX(2), this.toScreenY(0 + levelData[4] + 5) + this.font.getHeight() + 5, this.font.getHeight() + 2, 16777150, 16777215, 16363372, 0, 20);
	}

	public void drawTextLines(Graphics g, String[] lines, int maxLines, int x, int y, int lineHeight, int rimColor, int textColor, int bgColor, int fgColor, int align) {
		// Draws at most maxLines lines starting at lines[keyRepeat], so keyRepeat + rowCount must
		// not pass lines.length. The box is always maxLines tall.
		int rowCount = lines.length < maxLines ? lines.length : maxLines;
		g.setColor(16243998);
		g.fillRect(x - 2, y - 1 - 0, this.screenWidth - 2 - 2 + 4, maxLines * lineHeight + 2);
		g.setColor(0);
		g.drawRect(x - 3, y - 1 - 0, this.screenWidth - 2 - 2 + 5, maxLines * lineHeight + 2);

		for (int i = 0; i < rowCount; ++i) {
			int hx = i * lineHeight;
			g.setColor(fgColor);
			g.drawString(lines[i + this.keyRepeat], x, y + hx, align);
		}

	}

	public void drawStatusIcon(Graphics g, int entry, int row) {
		int x = 0;
		// Type 5 icons sit at the left edge and type 6 at the right edge less levelData[304]; both
		// use the row's frame and the bottom bar's y.
		switch (levelSection[entry][row * 4 + 2]) {
			case 5:
				x = this.toScreenX(1);
				break;
			case 6:
				x = this.toScreenX(this.screenWidth) - levelData[304] - 1;
		}

		this.frameIndexes[43] = (byte) levelSection[entry][row * 4 + 3];
		this.spriteX[43] = (short) x;
		this.spriteY[43] = (short) (this.toScreenY(this.screenHeight) - levelData[305] - 1);
		this.drawSprite(g, 43, false);
	}

	public void drawNavArrows(Graphics g, int entry) {
		int y = this.toScreenY(this.screenHeight) - levelData[305] - 1;
		// The up arrow, frame 7, shows in list mode when the counter is past 0 and the entry has
		// slots, or in text mode when keyRepeat is not 0.
		if (this.elapsedTime != 0 && this.countSlots(entry) > 0 && levelSection[entry][1] == 0 || this.keyRepeat != 0 && levelSection[entry][1] == 1) {
			this.frameIndexes[43] = 7;
			this.spriteX[43] = (short) (this.toScreenX(this.screenWidth / 2) - levelData[304]);
			this.spriteY[43] = (short) y;
			this.drawSprite(g, 43, false);
		}

		// The down arrow, frame 8, shows in list mode until the last slot, or in text mode while
		// the lines overflow the box and keyRepeat has not reached lines.length minus the visible
		// count. It sits at the centre, right of the up arrow.
		if (this.elapsedTime != this.countSlots(entry) - 1 && this.countSlots(entry) > 0 && levelSection[entry][1] == 0 || this.keyRepeat != this.lines.length - (this.screenHeight - (0 + levelData[4] + 5) - this.font.getHeight() - (2 + levelData[305]) - 5) / (this.font.getHeight() + 2) && this.lines.length > (this.screenHeight - (0 + levelData[4] + 5) - this.font.getHeight() - (2 + levelData[305]) - 5) / (this.font.getHeight() + 2) && levelSection[entry][1] == 1) {
			this.frameIndexes[43] = 8;
			this.spriteX[43] = (short) this.toScreenX(this.screenWidth / 2);
			this.spriteY[43] = (short) y;
			this.drawSprite(g, 43, false);
		}

	}

	public void paintFrame(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		int x;
		// Jump mode draws only the board; otherwise the cached strips are built first, then the
		// scene and status are drawn.
		if (this.isJumping) {
			this.drawBoard(g);
		} else {
			this.buildCachedImages();
			this.paintScene2(g);
			this.drawStatus(g);
		}

		// The banner appears while either timer runs, except when paused or after game over.
		if ((this.messageTimer > 0 || this.bonusTimer > 0) && !this.paused && !this.gameOver) {
			String text = getString(44) + " " + this.currentLevel2;
			if (this.currentLevel2 == 0) {
				text = getString(76);
			}

			// Once deliveredCount reaches levelParams[currentLevel2][1] + bonus2 outside jump
			// mode, the text changes, with a separate string for the last level.
			if (!this.isJumping && this.deliveredCount >= levelParams[this.currentLevel2][1] + this.bonus2) {
				if (this.currentLevel2 < levelParams.length - 1) {
					text = getString(11);
				} else {
					text = getString(12);
				}
			}

			if (this.isJumping) {
				text = "";
				// In jump mode the text depends on gravityBuffer weighted 5, 1 and -5: a negative
				// sum gives string 15, and a sum plus jumpTimer above bestScore gives 51. Example:
				// {2, 3, 1} sums to 8; with jumpTimer 40 and bestScore 45, 48 > 45 picks 51.
				if (this.gravityBuffer[0] * 5 + this.gravityBuffer[1] * 1 + this.gravityBuffer[2] * -5 < 0) {
					text = getString(15);
				} else if (this.jumpTimer + this.gravityBuffer[0] * 5 + this.gravityBuffer[1] * 1 + this.gravityBuffer[2] * -5 > this.bestScore) {
					text = getString(51);
				}
			}

			// Centred horizontally; a larger messageTimer draws the banner higher.
			x = this.toScreenX(this.screenWidth / 2 - this.font.stringWidth(text) / 2);
			this.drawText(g, text, x, this.toScreenY(this.font.getHeight() * 2 - this.messageTimer), 16777150, 16777215, 16363372, 0, 20);
		}

	}

	public void buildCachedImages() {
		if (this.backWall == null) {
			// Example: viewWidth 176 and panelWidth 160 give 8, so the right border piece moves 16
			// pixels right.
			int rightBorderX = (this.viewWidth - this.panelWidth) / 2;
			// Image heights are screenHeight rounded down to a multiple of levelData[151]. The
			// loops use <=, so one extra tile row starts at the bottom edge and is cut off.
			this.backWall = Image.createImage(this.viewWidth, this.screenHeight / levelData[151] * levelData[151]);
			Graphics g = this.backWall.getGraphics();

			// As in buildShaftImage, an exception stops the drawing and the partial image stays
			// cached.
			try {
				g.setColor(0);
				g.fillRect(0, 0, this.viewWidth, this.backWall.getHeight());

				for (int y = 0; y <= this.backWall.getHeight(); y += levelData[151]) {
					for (int x = 0; x <= this.viewWidth; x += levelData[150]) {
						int animFrame2 = -1;
						// Frame 2 goes at the third column and frame 3 at panelWidth less three
						// columns, which only matches a loop x when panelWidth is a multiple of
						// levelData[150].
						if (x == levelData[150] * 2) {
							animFrame2 = 2;
						} else if (x == this.panelWidth - levelData[150] * 3) {
							animFrame2 = 3;
						}

						if (animFrame2 != -1) {
							int offset = 0;
							if (animFrame2 > 2) {
								offset = rightBorderX * 2;
							}

							this.frameIndexes[21] = (byte) animFrame2;
							this.spriteX[21] = (short) (x + offset);
							this.spriteY[21] = (short) y;
							this.drawSprite(g, 21, false);
						}
					}
				}
			} catch (Exception e) {
			}
		}

		if (this.doorFrame == null) {
			// One-column strips: doorFrame holds frame 0 plus two sprite-23 pieces per row,
			// sideLeft frame 1, fontImage frame 4, and buttonImage frame 5 with the pieces at its
			// right edge.
			this.doorFrame = Image.createImage(levelData[150], this.screenHeight / levelData[151] * levelData[151]);
			Graphics g = this.doorFrame.getGraphics();

			try {
				for (int y = 0; y <= this.doorFrame.getHeight(); y += levelData[151]) {
					this.frameIndexes[21] = 0;
					this.spriteX[21] = 0;
					this.spriteY[21] = (short) y;
					this.drawSprite(g, 21, false);
					this.frameIndexes[23] = 1;
					this.spriteX[23] = 0;
					this.spriteY[23] = (short) y;
					this.drawSprite(g, 23, false);
					this.frameIndexes[23] = 1;
					this.spriteX[23] = 0;
					this.spriteY[23] = (short) (y + levelData[165]);
					this.drawSprite(g, 23, false);
				}
			} catch (Exception e) {
			}
		}

		if (this.sideLeft == null) {
			this.sideLeft = Image.createImage(levelData[150], this.screenHeight / levelData[151] * levelData[151]);
			Graphics g = this.sideLeft.getGraphics();

			try {
				for (int y = 0; y <= this.sideLeft.getHeight(); y += levelData[151]) {
					this.frameIndexes[21] = 1;
					this.spriteX[21] = 0;
					this.spriteY[21] = (short) y;
					this.drawSprite(g, 21, false);
				}
			} catch (Exception e) {
			}
		}

		if (this.fontImage == null) {
			this.fontImage = Image.createImage(levelData[150], this.screenHeight / levelData[151] * levelData[151]);
			Graphics g = this.fontImage.getGraphics();

			try {
				for (int y = 0; y <= this.fontImage.getHeight(); y += levelData[151]) {
					this.frameIndexes[21] = 4;
					this.spriteX[21] = 0;
					this.spriteY[21] = (short) y;
					this.drawSprite(g, 21, false);
				}
			} catch (Exception e) {
			}
		}

		if (this.buttonImage == null) {
			this.buttonImage = Image.createImage(levelData[150], this.screenHeight / levelData[151] * levelData[151]);
			Graphics g = this.buttonImage.getGraphics();

			try {
				for (int y = 0; y <= this.buttonImage.getHeight(); y += levelData[151]) {
					this.frameIndexes[21] = 5;
					this.spriteX[21] = 0;
					this.spriteY[21] = (short) y;
					this.drawSprite(g, 21, false);
					this.frameIndexes[23] = 1;
					// The pieces sit levelData[164] - 1 pixels in from the strip's right edge.
					this.spriteX[23] = (short) (this.buttonImage.getWidth() - levelData[164] + 1);
					this.spriteY[23] = (short) y;
					this.drawSprite(g, 23, false);
					this.frameIndexes[23] = 1;
					this.spriteX[23] = (short) (this.buttonImage.getWidth() - levelData[164] + 1);
					this.spriteY[23] = (short) (y + levelData[165]);
					this.drawSprite(g, 23, false);
				}
			} catch (Exception e) {
			}
		}

	}
}
