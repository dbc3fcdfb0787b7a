/*
 * Renders a MIDlet's sprite screens by writing a frame and position for a sprite id into three
 * parallel arrays and then calling drawSprite for that id, so one id such as 43 or 81 is reused
 * for many draws in a single pass with fresh values before each call. drawSprites builds a
 * four-part figure and its jump effect, drawStatus places the bottom corner icons for the current
 * screen state, and drawBoard lays out a tiled panel with a five-row tally that appears step by
 * step as countdown falls. drawBoard uses drawNumber and drawSignedNumber to draw the tally
 * figures. Sizes and per-sprite metrics are read from levelData, and screen placement goes through
 * toScreenX and toScreenY. Shared fields such as offsetX, offsetY, the shake ranges and the two
 * clip fields must hold their values before these methods run.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Liftboy extends MIDlet implements PlayerListener {
    public boolean active;
    /**
     * Compared against the slot argument of drawSprites; every index whose entry equals that slot
     * gets its debris row overwritten in the last jump phases.
     */
    public byte[] activeSlots;
    /**
     * Rows indexed like activeSlots; drawSprites writes x, y + 19, sprite id 44 and frame 0 into
     * the first four entries of each matching row.
     */
    public short[][] debris;
    public int jumpTimer = 0;
    /**
     * Three counts that drawBoard weights by 5, 1 and -5 to build its tally; they are signed
     * bytes, so each lies in -128..127.
     */
    public byte[] gravityBuffer;
    /**
     * drawBoard reveals one more tally figure each time this drops to 70, 60, 50, 40, 30, 20, 10
     * and 0; above 70 no figures are drawn.
     */
    public int countdown = 0;
    /**
     * Value 3 selects the second icon layout in drawStatus, unless showConfirm is set.
     */
    public int gameMode = 3;
    public int dirIndex = 0;
    /**
     * Eight {dx, dy} nudges chosen by dirIndex and added to the second, third and fourth parts in
     * drawSprites while action is 7, so dirIndex must stay within 0..7.
     */
    public int[][] dirOffsets = {{0, 0}, {0, 0}, {1, -1}, {1, -1}, {0, 0}, {0, 0}, {-1, -1}, {-1, -1}};
    /**
     * When this is 3, the third part of the figure shows its caller-given frame, ahead of the
     * actionTicks and action rules but behind the jump phases.
     */
    public int actionType = -1;
    public int actionTicks = 0;
    /**
     * Three parallel arrays indexed by sprite id, written just before each drawSprite call for
     * that id. The ids used here (3, 41, 43, 44 and 79 to 82) all lie below 87, the fixed part of
     * the length.
     */
    public byte[] frameIndexes = new byte[87 + 4 * (palette.length / colorTable.length)];
    public short[] spriteX = new short[87 + 4 * (palette.length / colorTable.length)];
    public short[] spriteY = new short[87 + 4 * (palette.length / colorTable.length)];
    /**
     * Set by drawSprites only around a clipped drawSprite call and zeroed again right after it, so
     * both are zero for every other draw.
     */
    int clipShiftX = 0;
    int clipExtraW = 0;
    public int screenWidth;
    public int screenHeight;
    /**
     * viewWidth, columns and panelWidth enter the clip boundary in drawSprites; viewWidth and
     * panelWidth also centre the picker in drawStatus. drawBoard uses its own local columns
     * instead of this field.
     */
    public int viewWidth = 0;
    public int columns = 0;
    public int panelWidth = 0;
    /**
     * Added to every figure part and to the picker sprite, but not to the jump effect sprite 44 or
     * to anything drawBoard places.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    public boolean showConfirm = false;
    /**
     * Added only to the second, third and fourth parts of the figure, never to the first part.
     */
    public int shakeRangeX = 0;
    public int shakeRangeY = 0;
    /**
     * Picker frames in drawStatus: activeFrame is shown while highlightTimer is positive, and
     * idleFrame (10 by default) otherwise.
     */
    public int activeFrame = 0;
    public int idleFrame = 10;
    /**
     * In the default status layout, the bottom-left icon is drawn only while this is 0.
     */
    public int leftKeyState = 0;
    public int pickerMode = 0;
    public int highlightTimer = 0;

    /**
     * Draws the four sprite ids in a fixed order at (x, y), each with its own frame. The first
     * part gets only offsetX/offsetY. The others also get the shake range plus either a 2-pixel y
     * drop during jump phases 1..24 or the dirOffsets nudge when action is 7, never both. Any part
     * whose y is above clipY + levelData[144] is cropped against a vertical boundary. Jump phases
     * 1..24 also draw effect sprite 44.
     */
    public void drawSprites(Graphics g, int slot,
                            int x, int y, int clipY, int firstSprite,
                            int firstFrame, int secondSprite, int secondFrame, int thirdSprite,
                            int thirdFrame, int fourthSprite, int fourthFrame, int facing,
                            int jumpPhase, int action, int animTick) {

        frameIndexes[firstSprite] = (byte) firstFrame;
        spriteX[firstSprite] = (short) x;
        spriteY[firstSprite] = (short) y;
        spriteX[firstSprite] += offsetX;
        spriteY[firstSprite] += offsetY;
        // Above the clip line the sprite is cropped horizontally before drawing
        if (y < clipY + levelData[144]) {
            if (facing == 2) {
                // The boundary minus (x plus the sprite's entry 5 in levelData, seven entries per
                // sprite) is clamped to 0..entry 3. Example: a boundary of 50, x 30, entry 5 = 10
                // and entry 3 = 16 give 10, so both the shift and the width reduction are 10.
                clipShiftX = (viewWidth - panelWidth) / 2 + levelData[31] + levelData[31] * columns / 2 - levelData[143] / 2 + 3 - (x + levelData[firstSprite * 7 + 5]);
                if (clipShiftX < 0) {
                    clipShiftX = 0;
                } else if (clipShiftX > levelData[firstSprite * 7 + 3]) {
                    clipShiftX = levelData[firstSprite * 7 + 3];
                }
                clipExtraW = -clipShiftX;
            } else {
                // The other facing moves the boundary by twice levelData[136] and then keeps the
                // shift at 0, shrinking the width by the part beyond the clamped overlap. With the
                // same numbers, clipExtraW is -(16 - 10) = -6, leaving a net span of 10.
                clipShiftX = (viewWidth - panelWidth) / 2 + levelData[31] + levelData[31] * columns / 2 - levelData[143] / 2 + 3 + levelData[136] * 2 - (x + levelData[firstSprite * 7 + 5]);
                if (clipShiftX < 0) {
                    clipShiftX = 0;
                } else if (clipShiftX > levelData[firstSprite * 7 + 3]) {
                    clipShiftX = levelData[firstSprite * 7 + 3];
                }
                clipExtraW = -(levelData[firstSprite * 7 + 3] - clipShiftX);
                clipShiftX = 0;
            }
            if (firstSprite != -1) {
                drawSprite(g, firstSprite, true);
            }
            // Zeroing here keeps this crop from reaching the next part, which may not be clipped
            // at all.
            clipShiftX = 0;
            clipExtraW = 0;
        } else if (firstSprite != -1) {
            drawSprite(g, firstSprite, false);
        }

        frameIndexes[secondSprite] = (byte) secondFrame;
        spriteX[secondSprite] = (short) x;
        spriteY[secondSprite] = (short) y;
        spriteX[secondSprite] += offsetX;
        spriteY[secondSprite] += offsetY;
        spriteX[secondSprite] += shakeRangeX;
        spriteY[secondSprite] += shakeRangeY;
        // Jump phases 1..24 take priority over the action-7 nudge, so a jumping figure ignores
        // dirIndex.
        if (jumpPhase > 0 && jumpPhase <= 24) {
            spriteX[secondSprite] += 0;
            spriteY[secondSprite] += 2;
        } else if (action == 7) {
            spriteX[secondSprite] += dirOffsets[dirIndex][0];
            spriteY[secondSprite] += dirOffsets[dirIndex][1];
        }
        // Same crop as the first part, but measured with the second sprite's own entries 3 and 5.
        if (y < clipY + levelData[144]) {
            if (facing == 2) {
                clipShiftX = (viewWidth - panelWidth) / 2 + levelData[31] + levelData[31] * columns / 2 - levelData[143] / 2 + 3 - (x + levelData[secondSprite * 7 + 5]);
                if (clipShiftX < 0) {
                    clipShiftX = 0;
                } else if (clipShiftX > levelData[secondSprite * 7 + 3]) {
                    clipShiftX = levelData[secondSprite * 7 + 3];
                }
                clipExtraW = -clipShiftX;
            } else {
                clipShiftX = (viewWidth - panelWidth) / 2 + levelData[31] + levelData[31] * columns / 2 - levelData[143] / 2 + 3 + levelData[136] * 2 - (x + levelData[secondSprite * 7 + 5]);
                if (clipShiftX < 0) {
                    clipShiftX = 0;
                } else if (clipShiftX > levelData[secondSprite * 7 + 3]) {
                    clipShiftX = levelData[secondSprite * 7 + 3];
                }
                clipExtraW = -(levelData[secondSprite * 7 + 3] - clipShiftX);
                clipShiftX = 0;
            }
            if (secondSprite != -1) {
                drawSprite(g, secondSprite, true);
            }
            clipShiftX = 0;
            clipExtraW = 0;
        } else if (secondSprite != -1) {
            drawSprite(g, secondSprite, false);
        }

        // The first matching rule picks the frame: phase above 24 gives 4, phases 1..24 give 7,
        // actionType 3 keeps thirdFrame, positive actionTicks gives 4, and facing 3 gives 6 for
        // action 7 or alternates for any other action. Everything else keeps thirdFrame.
        if (jumpPhase > 24) {
            frameIndexes[thirdSprite] = 4;
        } else if (jumpPhase > 0) {
            frameIndexes[thirdSprite] = 7;
        } else if (actionType == 3) {
            frameIndexes[thirdSprite] = (byte) thirdFrame;
        } else if (actionTicks > 0) {
            frameIndexes[thirdSprite] = 4;
        } else if (action == 7 && facing == 3) {
            frameIndexes[thirdSprite] = 6;
        } else if (action != -1 && facing == 3) {
            int animFrame = 5;
            // animTick % 4 / 2 is 0 for ticks 0 and 1 and 1 for ticks 2 and 3, so the frame shows
            // 1, 1, 5, 5 and then repeats.
            if (animTick % 4 / 2 == 0) {
                animFrame = 1;
            }
            frameIndexes[thirdSprite] = (byte) animFrame;
        } else {
            frameIndexes[thirdSprite] = (byte) thirdFrame;
        }
        spriteX[thirdSprite] = (short) x;
        spriteY[thirdSprite] = (short) y;
        spriteX[thirdSprite] += offsetX;
        spriteY[thirdSprite] += offsetY;
        spriteX[thirdSprite] += shakeRangeX;
        spriteY[thirdSprite] += shakeRangeY;
        if (jumpPhase > 0 && jumpPhase <= 24) {
            spriteX[thirdSprite] += 0;
            spriteY[thirdSprite] += 2;
        } else if (action == 7) {
            spriteX[thirdSprite] += dirOffsets[dirIndex][0];
            spriteY[thirdSprite] += dirOffsets[dirIndex][1];
        }
        // Same crop as the first part, using the third sprite's own entries.
        if (y < clipY + levelData[144]) {
            if (facing == 2) {
                clipShiftX = (viewWidth - panelWidth) / 2 + levelData[31] + levelData[31] * columns / 2 - levelData[143] / 2 + 3 - (x + levelData[thirdSprite * 7 + 5]);
                if (clipShiftX < 0) {
                    clipShiftX = 0;
                } else if (clipShiftX > levelData[thirdSprite * 7 + 3]) {
                    clipShiftX = levelData[thirdSprite * 7 + 3];
                }
                clipExtraW = -clipShiftX;
            } else {
                clipShiftX = (viewWidth - panelWidth) / 2 + levelData[31] + levelData[31] * columns / 2 - levelData[143] / 2 + 3 + levelData[136] * 2 - (x + levelData[thirdSprite * 7 + 5]);
                if (clipShiftX < 0) {
                    clipShiftX = 0;
                } else if (clipShiftX > levelData[thirdSprite * 7 + 3]) {
                    clipShiftX = levelData[thirdSprite * 7 + 3];
                }
                clipExtraW = -(levelData[thirdSprite * 7 + 3] - clipShiftX);
                clipShiftX = 0;
            }
            if (thirdSprite != -1) {
                drawSprite(g, thirdSprite, true);
            }
            clipShiftX = 0;
            clipExtraW = 0;
        } else if (thirdSprite != -1) {
            drawSprite(g, thirdSprite, false);
        }

        frameIndexes[fourthSprite] = (byte) fourthFrame;
        spriteX[fourthSprite] = (short) x;
        spriteY[fourthSprite] = (short) y;
        spriteX[fourthSprite] += offsetX;
        spriteY[fourthSprite] += offsetY;
        // When the first part is sprite 74, the fourth part moves by (-1, +1) before the shake and
        // the jump/direction offsets are added.
        if (firstSprite == 74) {
            spriteX[fourthSprite]--;
            spriteY[fourthSprite]++;
        }
        spriteX[fourthSprite] += shakeRangeX;
        spriteY[fourthSprite] += shakeRangeY;
        if (jumpPhase > 0 && jumpPhase <= 24) {
            spriteX[fourthSprite] += 0;
            spriteY[fourthSprite] += 2;
        } else if (action == 7) {
            spriteX[fourthSprite] += dirOffsets[dirIndex][0];
            spriteY[fourthSprite] += dirOffsets[dirIndex][1];
        }
        // Same crop as the first part, using the fourth sprite's own entries.
        if (y < clipY + levelData[144]) {
            if (facing == 2) {
                clipShiftX = (viewWidth - panelWidth) / 2 + levelData[31] + levelData[31] * columns / 2 - levelData[143] / 2 + 3 - (x + levelData[fourthSprite * 7 + 5]);
                if (clipShiftX < 0) {
                    clipShiftX = 0;
                } else if (clipShiftX > levelData[fourthSprite * 7 + 3]) {
                    clipShiftX = levelData[fourthSprite * 7 + 3];
                }
                clipExtraW = -clipShiftX;
            } else {
                clipShiftX = (viewWidth - panelWidth) / 2 + levelData[31] + levelData[31] * columns / 2 - levelData[143] / 2 + 3 + levelData[136] * 2 - (x + levelData[fourthSprite * 7 + 5]);
                if (clipShiftX < 0) {
                    clipShiftX = 0;
                } else if (clipShiftX > levelData[fourthSprite * 7 + 3]) {
                    clipShiftX = levelData[fourthSprite * 7 + 3];
                }
                clipExtraW = -(levelData[fourthSprite * 7 + 3] - clipShiftX);
                clipShiftX = 0;
            }
            if (fourthSprite != -1) {
                drawSprite(g, fourthSprite, true);
            }
            clipShiftX = 0;
            clipExtraW = 0;
        } else if (fourthSprite != -1) {
            drawSprite(g, fourthSprite, false);
        }

        // The effect sprite uses raw x and y, without offsetX/offsetY, the shake range or the
        // dirOffsets nudge.
        if (jumpPhase > 0 && jumpPhase <= 24) {
            if (jumpPhase > 10) {
                // jumpPhase / 5 gives frame 2 for phases 11..14, 3 for 15..19 and 4 for 20..24; y
                // gets 14, 7 or 0 added for those frames.
                frameIndexes[44] = (byte) (jumpPhase / 5);
                spriteX[44] = (short) x;
                spriteY[44] = (short) y;
                if (jumpPhase / 5 == 3) {
                    spriteX[44] += 0;
                    spriteY[44] += 7;
                } else if (jumpPhase / 5 == 2) {
                    spriteX[44] += 0;
                    spriteY[44] += 14;
                }
                drawSprite(g, 44, false);
            } else if (jumpPhase > 5) {
                frameIndexes[44] = 1;
                spriteX[44] = (short) x;
                spriteY[44] = (short) (y + 19);
                drawSprite(g, 44, false);
            } else {
                frameIndexes[44] = 0;
                spriteX[44] = (short) x;
                spriteY[44] = (short) (y + 19);
                drawSprite(g, 44, false);

                // Leave the last frame behind as debris in every slot owned by this entity
                for (int j = 0; j < activeSlots.length; j++) {
                    if (activeSlots[j] == slot) {
                        // The stored row matches this final draw of sprite 44: the same x, y + 19
                        // and frame 0.
                        debris[j][0] = (short) x;
                        debris[j][1] = (short) (y + 19);
                        debris[j][2] = 44;
                        debris[j][3] = 0;
                    }
                }
            }
        }
    }

    /**
     * Places sprite 43 at the bottom-left (x from toScreenX(1)) and the bottom-right (right edge
     * minus levelData[304] minus 1), both levelData[305] + 1 up from the bottom. The first
     * matching state picks the frames: showConfirm gives 1 and 3, gameMode 3 gives 4 and 3,
     * pickerMode 1 gives 1 and 2 plus the picker, and otherwise frame 0 is drawn only if
     * leftKeyState is 0, followed by 3.
     */
    public void drawStatus(Graphics g) {
        if (showConfirm) {
            frameIndexes[43] = 1;
            spriteX[43] = (short) toScreenX(1);
            spriteY[43] = (short) (toScreenY(screenHeight) - levelData[305] - 1);
            drawSprite(g, 43, false);
            frameIndexes[43] = 3;
            spriteX[43] = (short) (toScreenX(screenWidth) - levelData[304] - 1);
            spriteY[43] = (short) (toScreenY(screenHeight) - levelData[305] - 1);
            drawSprite(g, 43, false);
        } else if (gameMode == 3) {
            frameIndexes[43] = 4;
            spriteX[43] = (short) toScreenX(1);
            spriteY[43] = (short) (toScreenY(screenHeight) - levelData[305] - 1);
            drawSprite(g, 43, false);
            frameIndexes[43] = 3;
            spriteX[43] = (short) (toScreenX(screenWidth) - levelData[304] - 1);
            spriteY[43] = (short) (toScreenY(screenHeight) - levelData[305] - 1);
            drawSprite(g, 43, false);
        } else if (pickerMode == 1) {
            // The picker sits 4 pixels inside the horizontally centred panel. Vertically it sits
            // levelData[221] + 6 above the bottom of a levelData[32]-tall band centred on the
            // screen. The sprite then adds 15, 30 and offsetX/offsetY, and it is not passed
            // through toScreenX or toScreenY.
            int pickerX = (viewWidth - panelWidth) / 2 + 4;
            int pickerY = (screenHeight - levelData[32]) / 2 + levelData[32] - levelData[221] - 6;
            if (highlightTimer > 0) {
                frameIndexes[41] = (byte) activeFrame;
            } else {
                frameIndexes[41] = (byte) idleFrame;
            }
            spriteX[41] = (short) (pickerX + 15);
            spriteY[41] = (short) (pickerY + 30);
            spriteX[41] += offsetX;
            spriteY[41] += offsetY;
            drawSprite(g, 41, false);
            frameIndexes[43] = 1;
            spriteX[43] = (short) toScreenX(1);
            spriteY[43] = (short) (toScreenY(screenHeight) - levelData[305] - 1);
            drawSprite(g, 43, false);
            frameIndexes[43] = 2;
            spriteX[43] = (short) (toScreenX(screenWidth) - levelData[304] - 1);
            spriteY[43] = (short) (toScreenY(screenHeight) - levelData[305] - 1);
            drawSprite(g, 43, false);
        } else {
            if (leftKeyState == 0) {
                frameIndexes[43] = 0;
                spriteX[43] = (short) toScreenX(1);
                spriteY[43] = (short) (toScreenY(screenHeight) - levelData[305] - 1);
                drawSprite(g, 43, false);
            }
            frameIndexes[43] = 3;
            spriteX[43] = (short) (toScreenX(screenWidth) - levelData[304] - 1);
            spriteY[43] = (short) (toScreenY(screenHeight) - levelData[305] - 1);
            drawSprite(g, 43, false);
        }
    }

    /**
     * Tiles the screen with levelData[24] by levelData[25] cells, draws sprite 79 and the five
     * tally rows, then reveals the figures against countdown and finishes with the same corner
     * icons as the confirm state.
     */
    public void drawBoard(Graphics g) {
        // This local shadows the columns field. The leftover width is split evenly on both sides.
        // Example: a width of 170 with 16-pixel tiles gives 10 columns and an offset of (170 -
        // 160) / 2 = 5.
        int columns = screenWidth / levelData[24];
        int horizontalOffset = (screenWidth - columns * levelData[24]) / 2;

        // The height excludes a bottom strip of levelData[305] + 2, the band where the corner
        // icons are drawn, before whole rows are counted.
        int rows = (screenHeight - levelData[305] - 2) / levelData[25];
        int verticalOffset = (screenHeight - levelData[305] - 2 - rows * levelData[25]) / 2;

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                // The frames form a 3x3 border set: 0, 1 and 2 along the top row, 3 and 5 down the
                // sides, 6, 7 and 8 along the bottom row, and 4 for interior cells. With a single
                // row or column the earlier branches win.
                int frameIndex = 4;

                if ((i == 0) && (j == 0)) {
                    frameIndex = 0;
                } else if ((i == 0) && (j > 0) && (j < columns - 1)) {
                    frameIndex = 1;
                } else if ((i == 0) && (j == columns - 1)) {
                    frameIndex = 2;
                } else if ((j == 0) && (i > 0) && (i < rows - 1)) {
                    frameIndex = 3;
                } else if ((j == columns - 1) && (i > 0) && (i < rows - 1)) {
                    frameIndex = 5;
                } else if ((j == 0) && (i == rows - 1)) {
                    frameIndex = 6;
                } else if ((i == rows - 1) && (j > 0) && (j < columns - 1)) {
                    frameIndex = 7;
                } else if ((j == columns - 1) && (i == rows - 1)) {
                    frameIndex = 8;
                }

                frameIndexes[3] = (byte) frameIndex;
                spriteX[3] = (short) (horizontalOffset + j * levelData[24]);
                spriteY[3] = (short) (verticalOffset + i * levelData[25]);
                drawSprite(g, 3, false);
            }
        }

        frameIndexes[79] = 0;
        spriteX[79] = (short) toScreenX(horizontalOffset + levelData[24]);
        // Placed one tile in from the left and levelData[557] above the top of the last row.
        spriteY[79] = (short) toScreenY(verticalOffset + levelData[25] * (rows - 1) - levelData[557]);
        drawSprite(g, 79, false);

        int labelX = horizontalOffset + levelData[24];
        int scoreX = screenWidth - horizontalOffset - levelData[24] * 2;
        // The five rows sit at odd multiples (1, 3, 5, 7, 9) of a half step, with the inner height
        // split into fifths. Example: 10 rows of 16 give (160 - 32) / 5 / 2 = 12, so the rows fall
        // 8 + 12, 8 + 36, 8 + 60, 8 + 84 and 8 + 108 below verticalOffset. Each division
        // truncates.
        int loadY = verticalOffset + levelData[25] / 2 + (rows * levelData[25] - levelData[25] * 2) / 5 / 2;
        int gRatioY = verticalOffset + levelData[25] / 2 + (rows * levelData[25] - levelData[25] * 2) / 5 / 2 * 3;
        int moveY = verticalOffset + levelData[25] / 2 + (rows * levelData[25] - levelData[25] * 2) / 5 / 2 * 5;
        int totalMoveY = verticalOffset + levelData[25] / 2 + (rows * levelData[25] - levelData[25] * 2) / 5 / 2 * 7;
        int driftY = verticalOffset + levelData[25] / 2 + (rows * levelData[25] - levelData[25] * 2) / 5 / 2 * 9;

        // The three labelled rows use sprite 80 frames 0, 2 and 1 in that order; all five rows get
        // sprite 81 frame 11 at scoreX.
        frameIndexes[80] = 0;
        spriteX[80] = (short) toScreenX(labelX);
        spriteY[80] = (short) toScreenY(loadY);
        drawSprite(g, 80, false);
        frameIndexes[81] = 11;
        spriteX[81] = (short) toScreenX(scoreX);
        spriteY[81] = (short) toScreenY(loadY);
        drawSprite(g, 81, false);

        frameIndexes[80] = 2;
        spriteX[80] = (short) toScreenX(labelX);
        spriteY[80] = (short) toScreenY(gRatioY);
        drawSprite(g, 80, false);
        frameIndexes[81] = 11;
        spriteX[81] = (short) toScreenX(scoreX);
        spriteY[81] = (short) toScreenY(gRatioY);
        drawSprite(g, 81, false);

        frameIndexes[80] = 1;
        spriteX[80] = (short) toScreenX(labelX);
        spriteY[80] = (short) toScreenY(moveY);
        drawSprite(g, 80, false);
        frameIndexes[81] = 11;
        spriteX[81] = (short) toScreenX(scoreX);
        spriteY[81] = (short) toScreenY(moveY);
        drawSprite(g, 81, false);

        frameIndexes[81] = 11;
        spriteX[81] = (short) toScreenX(scoreX);
        spriteY[81] = (short) toScreenY(totalMoveY);
        drawSprite(g, 81, false);

        frameIndexes[81] = 11;
        spriteX[81] = (short) toScreenX(scoreX);
        spriteY[81] = (short) toScreenY(driftY);
        drawSprite(g, 81, false);

        // Repeats sprite 82 every levelData[577] pixels across the inner width: once below moveY,
        // and twice below totalMoveY, the second copy levelData[578] lower.
        for (int i = horizontalOffset + levelData[24]; i < screenWidth - horizontalOffset - levelData[24]; i += levelData[577]) {
            frameIndexes[82] = 0;
            spriteX[82] = (short) toScreenX(i);
            spriteY[82] = (short) toScreenY(moveY + levelData[564]);
            drawSprite(g, 82, false);
            frameIndexes[82] = 0;
            spriteX[82] = (short) toScreenX(i);
            spriteY[82] = (short) toScreenY(totalMoveY + levelData[564]);
            drawSprite(g, 82, false);
            frameIndexes[82] = 0;
            spriteX[82] = (short) toScreenX(i);
            spriteY[82] = (short) toScreenY(totalMoveY + levelData[564] + levelData[578]);
            drawSprite(g, 82, false);
        }

        // Moves the start of the left-aligned counts levelData[563] to the right of the labels.
        labelX += levelData[563];
        // Rows are revealed one after another as the countdown runs down
        if (countdown <= 70) {
            drawNumber(g, gravityBuffer[0], labelX, loadY);
        }
        if (countdown <= 60) {
            // Signed figures are right-aligned: their ones digit is drawn at scoreX -
            // levelData[570], and further digits extend leftward.
            drawSignedNumber(g, gravityBuffer[0] * 5, scoreX - levelData[570], loadY);
        }
        if (countdown <= 50) {
            drawNumber(g, gravityBuffer[1], labelX, gRatioY);
        }
        if (countdown <= 40) {
            drawSignedNumber(g, gravityBuffer[1] * 1, scoreX - levelData[570], gRatioY);
        }
        if (countdown <= 30) {
            drawNumber(g, gravityBuffer[2], labelX, moveY);
        }
        if (countdown <= 20) {
            drawSignedNumber(g, gravityBuffer[2] * -5, scoreX - levelData[570], moveY);
        }
        // Example: counts {3, 4, 2} give 15 + 4 - 10 = 9; with jumpTimer 20, the last row shows
        // 29.
        int totalMoves = gravityBuffer[0] * 5 + gravityBuffer[1] * 1 + gravityBuffer[2] * -5;
        if (countdown <= 10) {
            drawSignedNumber(g, totalMoves, scoreX - levelData[570], totalMoveY);
        }
        if (countdown <= 0) {
            drawSignedNumber(g, jumpTimer + totalMoves, scoreX - levelData[570], driftY);
        }

        // The same two corner icons and positions as the showConfirm state in drawStatus.
        frameIndexes[43] = 1;
        spriteX[43] = (short) toScreenX(1);
        spriteY[43] = (short) (toScreenY(screenHeight) - levelData[305] - 1);
        drawSprite(g, 43, false);
        frameIndexes[43] = 3;
        spriteX[43] = (short) (toScreenX(screenWidth) - levelData[304] - 1);
        spriteY[43] = (short) (toScreenY(screenHeight) - levelData[305] - 1);
        drawSprite(g, 43, false);
    }

    // Draws digits left to right; digit glyphs start at 1, with 0 as the last frame
    public void drawNumber(Graphics g, int number, int sx, int sy) {
        // toDraw counts the glyphs already placed; each glyph advances levelData[570] + 1 pixels
        // and is offset down by half of levelData[564] - levelData[571].
        int toDraw = 0;
        if (number >= 10000) {
            // Adding 9 before taking mod 10 maps digit d to frame (d + 9) % 10, and the mod also
            // drops the higher digits. Example: 305 draws 305/100 = 3 as frame 2, then 30 as (30 +
            // 9) % 10 = 9 for the zero, then 5 as frame 4. Leading digits are skipped, so 0 gives
            // one glyph, frame 9.
            frameIndexes[81] = (byte) ((number / 10000 + 9) % 10);
            spriteX[81] = (short) (sx + (levelData[570] + 1) * toDraw);
            spriteY[81] = (short) (sy + (levelData[564] - levelData[571]) / 2);

            drawSprite(g, 81, false);
            toDraw++;
        }
        if (number >= 1000) {
            frameIndexes[81] = (byte) ((number / 1000 + 9) % 10);
            spriteX[81] = (short) (sx + (levelData[570] + 1) * toDraw);
            spriteY[81] = (short) (sy + (levelData[564] - levelData[571]) / 2);

            drawSprite(g, 81, false);
            toDraw++;
        }
        if (number >= 100) {
            frameIndexes[81] = (byte) ((number / 100 + 9) % 10);
            spriteX[81] = (short) (sx + (levelData[570] + 1) * toDraw);
            spriteY[81] = (short) (sy + (levelData[564] - levelData[571]) / 2);

            drawSprite(g, 81, false);
            toDraw++;
        }
        if (number >= 10) {
            frameIndexes[81] = (byte) ((number / 10 + 9) % 10);
            spriteX[81] = (short) (sx + (levelData[570] + 1) * toDraw);
            spriteY[81] = (short) (sy + (levelData[564] - levelData[571]) / 2);

            drawSprite(g, 81, false);
            toDraw++;
        }
        frameIndexes[81] = (byte) ((number % 10 + 9) % 10);
        spriteX[81] = (short) (sx + (levelData[570] + 1) * toDraw);
        spriteY[81] = (short) (sy + (levelData[564] - levelData[571]) / 2);

        drawSprite(g, 81, false);
    }

    // Draws digits right to left from sx, followed by a minus sign (frame 10) when negative
    public void drawSignedNumber(Graphics g, int number, int sx, int sy) {
        boolean isNegative = false;

        // Works on the magnitude and remembers the sign, so the digit mapping only sees
        // non-negative values.
        if (number < 0) {
            number *= -1;
            isNegative = true;
        }

        int toDraw = 0;

        // The ones digit is always drawn at sx, even for 0; each higher digit steps levelData[570]
        // + 1 pixels to the left.
        frameIndexes[81] = (byte) ((number % 10 + 9) % 10);
        spriteX[81] = (short) (sx - (levelData[570] + 1) * toDraw);
        spriteY[81] = (short) (sy + (levelData[564] - levelData[571]) / 2);

        drawSprite(g, 81, false);
        toDraw++;

        if (number >= 10) {
            frameIndexes[81] = (byte) ((number / 10 + 9) % 10);
            spriteX[81] = (short) (sx - (levelData[570] + 1) * toDraw);
            spriteY[81] = (short) (sy + (levelData[564] - levelData[571]) / 2);

            drawSprite(g, 81, false);
            toDraw++;
        }
        if (number >= 100) {
            frameIndexes[81] = (byte) ((number / 100 + 9) % 10);
            spriteX[81] = (short) (sx - (levelData[570] + 1) * toDraw);
            spriteY[81] = (short) (sy + (levelData[564] - levelData[571]) / 2);

            drawSprite(g, 81, false);
            toDraw++;
        }
        if (number >= 1000) {
            frameIndexes[81] = (byte) ((number / 1000 + 9) % 10);
            spriteX[81] = (short) (sx - (levelData[570] + 1) * toDraw);
            spriteY[81] = (short) (sy + (levelData[564] - levelData[571]) / 2);

            drawSprite(g, 81, false);
            toDraw++;
        }
        if (number >= 10000) {
            frameIndexes[81] = (byte) ((number / 10000 + 9) % 10);
            spriteX[81] = (short) (sx - (levelData[570] + 1) * toDraw);
            spriteY[81] = (short) (sy + (levelData[564] - levelData[571]) / 2);

            drawSprite(g, 81, false);
            toDraw++;
        }

        // The minus sign goes one step beyond the highest digit. Example: -42 draws 2 at sx, 4 at
        // sx - (w + 1) and frame 10 at sx - 2(w + 1), where w is levelData[570].
        if (isNegative) {
            frameIndexes[81] = 10;
            spriteX[81] = (short) (sx - (levelData[570] + 1) * toDraw);
            spriteY[81] = (short) (sy + (levelData[564] - levelData[571]) / 2);

            drawSprite(g, 81, false);
        }
    }

}
