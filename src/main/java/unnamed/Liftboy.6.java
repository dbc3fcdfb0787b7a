/*
 * Draws the game's screens on an MIDP Graphics. drawScreen renders the in-game view and an
 * optional centred message. drawHeader draws a top banner with a tiled column and indicator
 * sprites. drawEntries lays out a menu from a per-menu table of four shorts per entry, and
 * drawScrollArrows marks whether more rows lie above or below. Every sprite is drawn the same way:
 * frame, x and y are written into spriteFrames, spriteX and spriteY at a slot index, then
 * drawSprite is called with that slot, so each write must come right before its draw.
 * createBackgroundImages builds five tile strips once and keeps them while their fields stay
 * non-null.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Liftboy extends MIDlet implements PlayerListener {
    public Font font;
    public Image backgroundImage;
    public Image backgroundImage2;
    public Image edgeLeftImage;
    public Image edgeRightImage;
    public Image railLeftImage;
    public Image ladderImage;
    /**
     * Per-slot scratch for drawSprite, shared by every method here, so a slot holds only the last
     * position written to it.
     */
    public short[] spriteX;
    public short[] spriteY;
    public byte[] spriteFrames;
    /**
     * Only its length is used here: length times spriteSizes[150] gives the width of the left
     * column that menu text is placed to the right of.
     */
    public byte[] backgroundPattern;
    public int screenWidth;
    public int screenHeight;
    public int baseX;
    public int bgRightEdge;
    public int itemCount;
    public int floorCount;
    public int activeIndex;
    public int indicatorA;
    public int indicatorB;
    public int colHeight;
    public int bonusOffset;
    public int delayTimer;
    public int flashTimer;
    public int speed;
    public int cameraY;
    /**
     * Row counter during one drawEntries pass; drawEntryLine reads it as the row number and then
     * increments it.
     */
    public int cursorX;
    public int cursorY;
    /**
     * With cursorY and animPhase2, marquee state for the menu title: animTick is the step per
     * frame (-3, 0 or 3) and animPhase2 counts the frames left in an end pause.
     */
    public int animTick;
    public int animPhase2;
    /**
     * Marquee state for the selected entry line, stepped by the same rules as the title's cursorY,
     * animTick and animPhase2.
     */
    public int entryScrollPos;
    public int entryScrollDir;
    public int entryScrollPause;
    public int listOffset;
    public int lastKey;
    public int bitLow;
    public int bitHigh;
    public int timer;
    public int score;
    public String[] logLines;
    public boolean paused;
    public boolean arrived;
    public boolean autoFire;
    public boolean running;
    public byte difficulty;
    public byte levelIndex;
    public byte bonus2;
    public short[][] levelConfig;
    public short[][] entries;
    public byte[] altAnimFrames;
    public byte[] accelValues;
    public int bestScore;
    public int bestTime;
    public Thread animThread;

    /**
     * The column is tiled with sprite 23 from y 0 down to the offset itemCount row. The two
     * sprite-12 frames are mirrored around it: with itemCount 5 the left one shows frame 3 - 1 = 2
     * and the right one shows frame 1. The indicator slots are chosen by adding activeIndex to
     * bases 85, 83, 75 and 77. Everything below backgroundImage's height is then filled black.
     */
    public void drawHeader(Graphics g, int index) {
        g.drawImage(backgroundImage, offsetX(0), offsetY(0), 20);
        int floorX = offsetX(spriteSizes[150] + spriteSizes[17] / 2 - spriteSizes[164] / 2);
        int floorY = offsetY(itemCount);
        for (int secY = 0; secY < floorY; secY += spriteSizes[165]) {
            spriteFrames[23] = 0;
            spriteX[23] = (short)floorX;
            spriteY[23] = (short)secY;
            drawSprite(g, 23, false);
        }
        spriteFrames[12] = (byte)(3 - itemCount % 4);
        spriteX[12] = (short)(floorX - spriteSizes[87]);
        spriteY[12] = (short)(floorY - spriteSizes[150] * 2);
        drawSprite(g, 12, false);
        spriteFrames[12] = (byte)(itemCount % 4);
        spriteX[12] = (short)(floorX + spriteSizes[164]);
        spriteY[12] = (short)(floorY - spriteSizes[150] * 2);
        drawSprite(g, 12, false);
        // Subtracting -16 places the indicators 16 pixels right of one tile width.
        int indicatorX = offsetX(spriteSizes[150] - -16);
        int indicatorY = offsetY(53 + itemCount);
        spriteFrames[8] = 0;
        spriteX[8] = (short)(indicatorX - 10);
        spriteY[8] = (short)(indicatorY + 4);
        drawSprite(g, 8, false);
        spriteFrames[2] = 0;
        spriteX[2] = (short)indicatorX;
        spriteY[2] = (short)indicatorY;
        drawSprite(g, 2, false);
        spriteFrames[85 + activeIndex] = (byte)indicatorA;
        spriteX[85 + activeIndex] = (short)indicatorX;
        spriteY[85 + activeIndex] = (short)indicatorY;
        if (85 + activeIndex != -1) {
            drawSprite(g, 85 + activeIndex, false);
        }

        spriteFrames[83 + activeIndex] = (byte)indicatorB;
        spriteX[83 + activeIndex] = (short)indicatorX;
        spriteY[83 + activeIndex] = (short)indicatorY;
        if (83 + activeIndex != -1) {
            drawSprite(g, 83 + activeIndex, false);
        }

        spriteFrames[75 + activeIndex] = (byte)colHeight;
        spriteX[75 + activeIndex] = (short)indicatorX;
        spriteY[75 + activeIndex] = (short)indicatorY;
        if (75 + activeIndex != -1) {
            drawSprite(g, 75 + activeIndex, false);
        }

        // Shows one frame for every three of indicatorA, so 7 gives frame 2.
        spriteFrames[77 + activeIndex] = (byte)(indicatorA / 3);
        spriteX[77 + activeIndex] = (short)indicatorX;
        spriteY[77 + activeIndex] = (short)indicatorY;
        if (77 + activeIndex != -1) {
            drawSprite(g, 77 + activeIndex, false);
        }

        spriteFrames[0] = 0;
        spriteX[0] = (short)(offsetX(screenWidth / 2) - spriteSizes[3] / 2);
        spriteY[0] = (short)offsetY(0);
        drawSprite(g, 0, false);
        g.setColor(0);
        g.fillRect(0, backgroundImage.getHeight(), screenWidth, screenHeight - backgroundImage.getHeight());
    }

    /**
     * Reset so that the row numbers drawEntryLine assigns restart at 0 on each pass.
     */
    public void drawEntries(Graphics g, int menu) {
        int itemCount = (int)(((short[])entries[menu]).length / 4);
        cursorX = 0;
        int drawnMenu = 0;
        int itemOffset;
        for (itemOffset = 0; itemOffset < itemCount; ++itemOffset) {
            // Type at offset +2 selects the drawing: 0 is the title, 1 to 3 are text rows, 4 is
            // the log list, 5 and 6 are corner icons.
            switch (((short[])entries[menu])[itemOffset * 4 + 2]) {
            case 0:
                drawScrollingTitle(g, menu);
                break;
            case 1:
            case 2:
            case 3:
                drawEntryLine(g, menu, itemOffset, 0);
                // Menu 17 adds bestTime extra rows after the entry. Each one consumes a row
                // number, so it shifts every later row down.
                if (menu == 17) {
                    for (int subLevel = 1; subLevel < bestTime + 1; ++subLevel) {
                        drawEntryLine(g, menu, itemOffset, subLevel);
                    }
                }
                break;
            case 5:
            case 6:
                drawIcon(g, menu, itemOffset);
                break;
            case 4:
                // The flag lets the log list be drawn at most once per pass, however many type-4
                // entries the table holds.
                if (drawnMenu == 0) {
                    drawMenu(g);
                    drawnMenu = 1;
                }
                break;
            }
        }

        // Drawn last, so the arrows sit over anything drawn in the bottom bar.
        drawScrollArrows(g, menu);
    }

    public void drawScrollingTitle(Graphics g, int menu) {
        // Offset 0 of the table, the first entry's text id, doubles as the title; a negative value
        // means no title is drawn.
        if (((short[])entries[menu])[0] > -1) {
            int baseY = offsetY(0 + spriteSizes[4] + 5);
            int textY = baseY + (font.getHeight() - font.getBaselinePosition()) / 2;
            String line = getText(((short[])entries[menu])[0]);
            // Centres the text in the area right of the left column: the column's width plus half
            // the remaining width, minus half the text width.
            int textX = offsetX(spriteSizes[150] * backgroundPattern.length + (screenWidth - spriteSizes[150] * backgroundPattern.length) / 2 - textWidth(line, font) / 2);
            g.setClip(offsetX(spriteSizes[150] * backgroundPattern.length) - 1, textY - 1, screenWidth - spriteSizes[150] * backgroundPattern.length + 2, font.getHeight() + 2);
            // Text wider than the clip scrolls back and forth, pausing at each end.
            if (textWidth(line, font) + 2 > g.getClipWidth()) {
                textX = g.getClipX() + 1;
                if (animPhase2 > 0) {
                    --animPhase2;
                    animTick = 0;
                } else if (textX + cursorY <= textX - (textWidth(line, font) + 2 - g.getClipWidth())) {
                    if (animTick < 0) {
                        animPhase2 = 5;
                        animTick = 0;
                    } else {
                        animTick = 3;
                    }
                } else if (textX + cursorY >= textX) {
                    if (animTick > 0) {
                        animPhase2 = 5;
                        animTick = 0;
                    } else {
                        animTick = -3;
                    }
                }

                cursorY += animTick;
            }

            drawText(g, line, textX + cursorY, textY, 16243998, 16243998, 16243998, 0, 20);
            // Resets the clip to the full screen so later drawing is not cut to the title strip.
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    public void drawEntryLine(Graphics g, int menu, int entry, int level) {
        int baseY = offsetY(0 + spriteSizes[4] + 5);
        int textY = baseY + font.getHeight();
        // Rows are measured from the first visible row bitHigh: with a row pitch of 20, cursorX 5
        // and bitHigh 3 put this row 40 pixels down.
        textY += 0 + (spriteSizes[11] + 6) * (cursorX - bitHigh);
        String line = getText(((short[])entries[menu])[entry * 4 + 0]);
        if (menu == 17 && level > 0) {
            line = new StringBuffer().append(getText(44)).append(" ").append(level).toString();
        }

        int textX = offsetX(spriteSizes[150] * backgroundPattern.length);
        int iconW = 0;
        // A row that would overlap the bottom bar, or lies above bitHigh, is skipped but still
        // counted by the increment at the end.
        if (textY + (spriteSizes[11] + 6) <= offsetY(screenHeight - (2 + spriteSizes[305]))
                && cursorX >= bitHigh) {
            textY += + font.getHeight() / 2 + (font.getHeight() - font.getBaselinePosition()) / 2;
            if (((short[])entries[menu])[entry * 4 + 2] == 3) {
                int frame = 2;
                // The flag is read at entry - 1 and picks frame 1 instead of 2.
                if (readByte(entry - 1) == 1) {
                    --frame;
                }

                spriteFrames[1] = (byte)frame;
                spriteX[1] = (short)textX;
                spriteY[1] = (short)(textY + (font.getHeight() - spriteSizes[11]) / 2);
                drawSprite(g, 1, false);
                textX += spriteSizes[10] + 5;
                iconW = spriteSizes[10] + 5;
            }

            // bitLow is the selected row: it gets a filled highlight and is the only row whose
            // text scrolls.
            if (bitLow == cursorX) {
                g.setColor(16243998);
                g.fillRect(textX - 2, textY - 1 - (font.getHeight() - font.getBaselinePosition()) / 2 / 2, screenWidth - spriteSizes[150] * backgroundPattern.length - iconW + 1, font.getHeight() + 2);
            }

            if (((short[])entries[menu])[entry * 4 + 2] == 3) {
                // The clip narrows by the sprite width for type 3, so long text cannot run under
                // the icon.
                g.setClip(textX - 1, textY - 1, screenWidth - 1 - spriteSizes[150] * backgroundPattern.length - (spriteSizes[10] + 5), font.getHeight() + 2);
            } else {
                g.setClip(textX - 1, textY - 1, screenWidth - 1 - spriteSizes[150] * backgroundPattern.length + 2, font.getHeight() + 2);
            }

            if (textWidth(line, font) + 2 > g.getClipWidth()) {
                textX = g.getClipX() + 1;
            }

            // The scroll state is advanced only while drawing the selected row and is not reset
            // here. A newly selected row starts from whatever entryScrollPos was left.
            if (bitLow == cursorX) {
                if (textWidth(line, font) + 2 > g.getClipWidth()) {
                    if (entryScrollPause > 0) {
                        --entryScrollPause;
                        entryScrollDir = 0;
                    } else if (textX + entryScrollPos <= textX - (textWidth(line, font) + 2 - g.getClipWidth())) {
                        if (entryScrollDir < 0) {
                            entryScrollPause = 5;
                            entryScrollDir = 0;
                        } else {
                            entryScrollDir = 3;
                        }
                    } else if (textX + entryScrollPos >= textX) {
                        if (entryScrollDir > 0) {
                            entryScrollPause = 5;
                            entryScrollDir = 0;
                        } else {
                            entryScrollDir = -3;
                        }
                    }

                    entryScrollPos += entryScrollDir;
                }

                g.setColor(0);
                g.drawString(line, textX + entryScrollPos, textY, 20);
            } else {
                // Unselected rows use another colour and no scroll offset, so their overflow is
                // simply cut off by the clip.
                g.setColor(8421504);
                g.drawString(line, textX, textY, 20);
            }

            g.setClip(0, 0, screenWidth, screenHeight);
        }

        // Incremented whether or not the row was drawn, so row numbers stay tied to table order.
        ++cursorX;
    }

    public void drawMenu(Graphics g) {
        // Page size in lines. Take the screen height, subtract the header area, one font height
        // for the title, the bottom bar and 5 pixels, then divide by the line pitch of font height
        // + 2. drawScrollArrows repeats this expression to find the last listOffset, so the two
        // must stay equal.
        int maxVisibleUnits = (screenHeight - (0 + spriteSizes[4] + 5) - font.getHeight() - (2 + spriteSizes[305]) - 5)
                / (font.getHeight() + 2);
        drawTextList(g, logLines, maxVisibleUnits, offsetX(2), offsetY(0 + spriteSizes[4] + 5) + font.getHeight() + 5,
                font.getHeight() + 2, 16777150, 16777215, 16363372, 0, 20);
    }

    public void drawTextList(Graphics g, String[] lines, int maxVisible, int x, int y, int lineHeight, int bgColor, int borderColor, int highlightColor, int textColor, int anchor) {
        // Shows the smaller of the line count and the page size, yet the box is always sized for a
        // full page.
        int visible = lines.length < maxVisible ? lines.length : maxVisible;
        g.setColor(16243998);
        g.fillRect(x - 2, y - 1 - (font.getHeight() - font.getBaselinePosition()) / 2 / 2, screenWidth - 2 - 2 + 4, maxVisible * lineHeight + 2);
        g.setColor(0);
        g.drawRect(x - 3, y - 1 - (font.getHeight() - font.getBaselinePosition()) / 2 / 2, screenWidth - 2 - 2 + 5, maxVisible * lineHeight + 2);

        for (int vi = 0; vi < visible; ++vi) {
            int itemY = lineHeight * vi;
            g.setColor(textColor);
            // Lines start at listOffset, so the caller must keep listOffset at most lines.length
            // minus the visible count, or the index runs past the array.
            g.drawString(lines[vi + listOffset], x, y + itemY, anchor);
        }
    }

    /**
     * Type 5 goes in the bottom-left corner and type 6 in the bottom-right, right-aligned by
     * spriteSizes[304]. The frame comes from offset +3. Slot 43 is shared with the scroll arrows.
     */
    public void drawIcon(Graphics g, int menu, int entry) {
        int iconX = 0;
        switch (((short[])entries[menu])[entry * 4 + 2]) {
        case 5:
            iconX = offsetX(1);
            break;
        case 6:
            iconX = offsetX(screenWidth) - spriteSizes[304] - 1;
            break;
        }

        spriteFrames[43] = (byte)(((short[])entries[menu])[entry * 4 + 3]);
        spriteX[43] = (short)iconX;
        spriteY[43] = (short)(offsetY(screenHeight) - spriteSizes[305] - 1);
        drawSprite(g, 43, false);
    }

    public void drawScrollArrows(Graphics g, int menu) {
        int arrowY = offsetY(screenHeight) - spriteSizes[305] - 1;
        // Since && binds tighter than ||, this holds in two cases. In row mode (table offset 1
        // equal to 0) the selection is past row 0 and countPassengers is positive. In list mode
        // (offset 1 equal to 1) listOffset is above 0.
        if (bitLow != 0 && countPassengers(menu) > 0 && ((short[])entries[menu])[1] == 0 || listOffset != 0 && ((short[])entries[menu])[1] == 1) {
            spriteFrames[43] = 7;
            spriteX[43] = (short)(offsetX(screenWidth / 2) - spriteSizes[304]);
            spriteY[43] = (short)arrowY;
            drawSprite(g, 43, false);
        }

        // The down arrow shows when the row selection is before the last row. In list mode it
        // shows when the list is longer than a page and listOffset has not reached its last value,
        // which is length minus page size.
        if (bitLow != countPassengers(menu) - 1 && countPassengers(menu) > 0 && ((short[])entries[menu])[1] == 0
                || listOffset != logLines.length - (screenHeight - (0 + spriteSizes[4] + 5) - font.getHeight() - (2 + spriteSizes[305]) - 5) / (font.getHeight() + 2)
                        && logLines.length > (screenHeight - (0 + spriteSizes[4] + 5) - font.getHeight() - (2 + spriteSizes[305]) - 5) / (font.getHeight() + 2)
                        && ((short[])entries[menu])[1] == 1) {
            spriteFrames[43] = 8;
            // The up arrow ends at the centre (x minus spriteSizes[304]) and the down arrow starts
            // there, so the pair sits side by side.
            spriteX[43] = (short)offsetX(screenWidth / 2);
            spriteY[43] = (short)arrowY;
            drawSprite(g, 43, false);
        }
    }

    public void drawScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (arrived) {
            drawBuilding(g);
        } else {
            // Called each frame but only builds images whose fields are still null.
            createBackgroundImages();
            drawScene(g);
            drawHud(g);
        }

        // The message moves one pixel per unit of delayTimer: a larger delayTimer draws it higher.
        if ((delayTimer > 0 || flashTimer > 0) && !paused && !autoFire) {
            String line = new StringBuffer().append(getText(44)).append(" ").append(levelIndex).toString();
            if (levelIndex == 0) {
                line = getText(76);
            }

            // While arrived, or while difficulty is below the level's threshold at
            // levelConfig[levelIndex][1] plus bonus2, the level label stays. Arrival swaps it for
            // a result text; reaching the threshold shows text 11, or text 12 on the last level.
            if (arrived || difficulty < levelConfig[levelIndex][1] + bonus2) {
                if (arrived) {
                    line = "";
                    // The weights are 5, 1 and -5. Values 3, 2 and 4 give 15 + 2 - 20 = -3, which
                    // is negative and selects text 15. Otherwise the sum plus bonusOffset beating
                    // bestScore selects text 51, and if neither holds an empty line is drawn.
                    if (accelValues[0] * 5 + accelValues[1] * 1 + accelValues[2] * -5 < 0) {
                        line = getText(15);
                    } else if (bonusOffset + accelValues[0] * 5 + accelValues[1] * 1 + accelValues[2] * -5 > bestScore) {
                        line = getText(51);
                    }
                }
            } else if (levelIndex < levelConfig.length - 1) {
                line = getText(11);
            } else {
                line = getText(12);
            }

            int textY = offsetY(font.getHeight() * 2 - delayTimer);
            int textX = offsetX(screenWidth / 2 - font.stringWidth(line) / 2);
            drawText(g, line, textX, textY, 16777150, 16777215, 16363372, 0, 20);
        }
    }

    public void createBackgroundImages() {
        if (backgroundImage2 == null) {
            // Integer halving, so an odd gap between baseX and bgRightEdge loses one pixel in the
            // doubled offset below.
            int bgOffsetX = (baseX - bgRightEdge) / 2;
            // Height is rounded down to whole tiles: 320 with a 24-pixel tile gives 13 × 24 = 312.
            // The <= loops below also start one row at the image height, which falls outside the
            // image.
            backgroundImage2 = Image.createImage(baseX, screenHeight / spriteSizes[151] * spriteSizes[151]);
            Graphics g = backgroundImage2.getGraphics();

            try {
                g.setColor(0);
                g.fillRect(0, 0, baseX, backgroundImage2.getHeight());

                int x;
                int y;
                for (y = 0; y <= backgroundImage2.getHeight(); y += spriteSizes[151]) {
                    for (x = 0; x <= baseX; x += spriteSizes[150]) {
                        int index = -1;
                        // Only x values that are multiples of spriteSizes[150] are tested. Frame 3
                        // is drawn only when bgRightEdge minus three tiles lands on such a
                        // multiple, and it is then moved right by twice bgOffsetX; baseX 240 and
                        // bgRightEdge 200 give 40.
                        if (x == spriteSizes[150] * 2) {
                            index = 2;
                        } else if (x == bgRightEdge - spriteSizes[150] * 3) {
                            index = 3;
                        }

                        if (index != -1) {
                            int offset = 0;
                            if (index > 2) {
                                offset = bgOffsetX * 2;
                            }

                            spriteFrames[21] = (byte)index;
                            spriteX[21] = (short)(x + offset);
                            spriteY[21] = (short)y;
                            drawSprite(g, 21, false);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        int y;
        if (edgeLeftImage == null) {
            edgeLeftImage = Image.createImage(spriteSizes[150], screenHeight / spriteSizes[151] * spriteSizes[151]);
            Graphics g = edgeLeftImage.getGraphics();

            try {
                for (y = 0; y <= edgeLeftImage.getHeight(); y += spriteSizes[151]) {
                    spriteFrames[21] = 0;
                    spriteX[21] = 0;
                    spriteY[21] = (short)y;
                    drawSprite(g, 21, false);
                    // Sprite 23 is drawn twice per tile row, at y and at y + spriteSizes[165],
                    // over the frame-0 strip.
                    spriteFrames[23] = 1;
                    spriteX[23] = 0;
                    spriteY[23] = (short)y;
                    drawSprite(g, 23, false);
                    spriteFrames[23] = 1;
                    spriteX[23] = 0;
                    spriteY[23] = (short)(y + spriteSizes[165]);
                    drawSprite(g, 23, false);
                }
            } catch (Exception e) {
            }
        }

        if (railLeftImage == null) {
            railLeftImage = Image.createImage(spriteSizes[150], screenHeight / spriteSizes[151] * spriteSizes[151]);
            Graphics g = railLeftImage.getGraphics();

            try {
                for (y = 0; y <= railLeftImage.getHeight(); y += spriteSizes[151]) {
                    spriteFrames[21] = 1;
                    spriteX[21] = 0;
                    spriteY[21] = (short)y;
                    drawSprite(g, 21, false);
                }
            } catch (Exception e) {
            }
        }

        if (ladderImage == null) {
            ladderImage = Image.createImage(spriteSizes[150], screenHeight / spriteSizes[151] * spriteSizes[151]);
            Graphics g = ladderImage.getGraphics();

            try {
                for (y = 0; y <= ladderImage.getHeight(); y += spriteSizes[151]) {
                    spriteFrames[21] = 4;
                    spriteX[21] = 0;
                    spriteY[21] = (short)y;
                    drawSprite(g, 21, false);
                }
            } catch (Exception e) {
            }
        }

        if (edgeRightImage == null) {
            edgeRightImage = Image.createImage(spriteSizes[150], screenHeight / spriteSizes[151] * spriteSizes[151]);
            Graphics g = edgeRightImage.getGraphics();

            try {
                for (y = 0; y <= edgeRightImage.getHeight(); y += spriteSizes[151]) {
                    spriteFrames[21] = 5;
                    spriteX[21] = 0;
                    spriteY[21] = (short)y;
                    drawSprite(g, 21, false);
                    spriteFrames[23] = 1;
                    // Right-aligned: x is the strip width minus the sprite's width plus one.
                    spriteX[23] = (short)(edgeRightImage.getWidth() - spriteSizes[164] + 1);
                    spriteY[23] = (short)y;
                    drawSprite(g, 23, false);
                    spriteFrames[23] = 1;
                    spriteX[23] = (short)(edgeRightImage.getWidth() - spriteSizes[164] + 1);
                    spriteY[23] = (short)(y + spriteSizes[165]);
                    drawSprite(g, 23, false);
                }
            } catch (Exception e) {
            }
        }
    }
}
