/*
 * Renders the game's screens through a shared table of sprite slots. Each draw writes a slot's
 * frame and position into spriteFrames, spriteX and spriteY, then calls drawSprite. drawFigure
 * stacks four layers of a figure with per-layer offsets and a clip window near a floor line, then
 * plays a landing effect that records its final position in columnData. drawHud picks the
 * bottom-corner icons by mode. drawBuilding tiles a framed panel and reveals result values as a
 * countdown drops, using drawNumber for the digits. Slots are reused, so each draw must set its
 * slot immediately before painting, and clip fields are zeroed after each clipped draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * Every field is public and shared. The draw methods read layout and game state from them and
 * write per-draw values into the slot arrays, so a slot keeps whatever was last drawn with it.
 */
public class Liftboy extends MIDlet implements PlayerListener {
    public int lastKey;
    public int cameraY;
    public int floorCount;
    /**
     * Each entry is compared with a figure's blockIndex. Matching positions select the rows of
     * columnData that receive the landing effect's final position.
     */
    public byte[] blockStates;
    /**
     * Rows are written as {x, y, slot 44, frame 0} when a landing effect reaches its last phase.
     */
    public short[][] columnData;
    public byte[] altAnimFrames;
    /**
     * Added to the weighted total to form the last result line of drawBuilding.
     */
    public int bonusOffset;
    /**
     * Only the first three entries are read, in drawBuilding, where they are weighted 5, 1 and -5
     * into a total.
     */
    public byte[] accelValues;
    /**
     * Countdown compared against 70, 60 and so on down to 0 in drawBuilding. Each drop of 10
     * reveals one more result value, and at 0 or below all of them show.
     */
    public int bestScore2;
    public int direction;
    public int colorCycle;
    /**
     * Row colorCycle supplies an {x, y} pair that is added to figure layers B, C and D when
     * bonusType is 7.
     */
    public int[][] colorTable;
    public int currentAction;
    public int actionCooldown;
    /**
     * spriteFrames, spriteX and spriteY are parallel arrays indexed by sprite slot. Each draw
     * writes all three for its slot before calling drawSprite.
     */
    public byte[] spriteFrames;
    public short[] spriteX;
    public short[] spriteY;
    /**
     * clipShiftX and clipExtraW are nonzero only around a drawSprite call made with true in
     * drawFigure. Every such call is followed by resetting both to 0.
     */
    public int clipShiftX;
    public int clipExtraW;
    public int screenWidth;
    public int screenHeight;
    public int baseX;
    public int cameraZoom;
    public int bgRightEdge;
    /**
     * bestTime and lastTime act as an x and y offset added to every figure layer and to the dialog
     * digit in drawHud.
     */
    public int bestTime;
    public int lastTime;
    public boolean autoFire;
    /**
     * animStep2 and animStep22 offset layers B, C and D of drawFigure, but not layer A.
     */
    public int animStep2;
    public int animStep22;
    public int bulletSpeed;
    public int enemyCount;
    public int enemySpeed;
    public int dialogMode;
    public int aliveCount;

    // Draws four sprite layers at (bx, by); layers above floorY + spriteMetrics[144] are clipped.
    public void drawFigure(Graphics g, int blockIndex, int bx, int by, int floorY, int spriteA, int frameA, int spriteB, int frameB, int spriteC, int frameC, int spriteD, int frameD, int blockType, int landingTimer, int bonusType, int bonusFlash) {
        // Layer A: the frame and base position go straight into its slot, then the shared
        // bestTime/lastTime offset is added. Unlike later layers, it gets no animStep, landing or
        // bonus offsets.
        this.spriteFrames[spriteA] = (byte) frameA;
        this.spriteX[spriteA] = (short) bx;
        this.spriteY[spriteA] = (short) by;
        this.spriteX[spriteA] = (short) (this.spriteX[spriteA] + this.bestTime);
        this.spriteY[spriteA] = (short) (this.spriteY[spriteA] + this.lastTime);
        // The clip window applies only while by is above floorY plus spriteMetrics[144]. At or
        // below that line, the layer is drawn with false and no clip values.
        if (by < floorY + spriteMetrics[144]) {
            if (blockType == 2) {
                // The reference x is the sum of half of (baseX - bgRightEdge), spriteMetrics[31],
                // half of spriteMetrics[31] * cameraZoom minus half of spriteMetrics[143], and 3.
                // Subtracting the sprite's left x (bx plus offset 5 of its seven-entry record in
                // spriteMetrics) gives how far that line lies past the sprite's left edge.
                this.clipShiftX = (((this.baseX - this.bgRightEdge) / 2) + spriteMetrics[31]) + (((spriteMetrics[31] * this.cameraZoom) / 2) - (spriteMetrics[143] / 2)) + 3 - (bx + spriteMetrics[(spriteA * 7) + 5]);
                // Clamped to the range 0 to offset 3 of the sprite's record. Example with that
                // value at 20: raw 8 stays 8, raw -5 becomes 0 and raw 30 becomes 20.
                if (this.clipShiftX < 0) {
                    this.clipShiftX = 0;
                } else if (this.clipShiftX > spriteMetrics[(spriteA * 7) + 3]) {
                    this.clipShiftX = spriteMetrics[(spriteA * 7) + 3];
                }
                // For blockType 2, the shift and an equal negative extra width go together. A
                // clamped 8 yields shift 8 and extra -8.
                this.clipExtraW = -this.clipShiftX;
            } else {
                // Other block types move the reference line right by twice spriteMetrics[136],
                // then apply the same subtraction and clamp.
                this.clipShiftX = (((((this.baseX - this.bgRightEdge) / 2) + spriteMetrics[31]) + (((spriteMetrics[31] * this.cameraZoom) / 2) - (spriteMetrics[143] / 2))) + 3) + (spriteMetrics[136] * 2) - (bx + spriteMetrics[(spriteA * 7) + 5]);
                if (this.clipShiftX < 0) {
                    this.clipShiftX = 0;
                } else if (this.clipShiftX > spriteMetrics[(spriteA * 7) + 3]) {
                    this.clipShiftX = spriteMetrics[(spriteA * 7) + 3];
                }
                // Here the shift is reset and only the width changes. With a record width of 20
                // and a clamped 8, the extra becomes -(20 - 8) = -12 while the shift is 0.
                this.clipExtraW = -(spriteMetrics[(spriteA * 7) + 3] - this.clipShiftX);
                this.clipShiftX = 0;
            }
            if (spriteA != -1) {
                drawSprite(g, spriteA, true);
            }
            // Resetting both fields keeps every later draw, in this method or others, from
            // inheriting this window.
            this.clipShiftX = 0;
            this.clipExtraW = 0;
        } else if (spriteA != -1) {
            drawSprite(g, spriteA, false);
        }
        // Layer B repeats layer A's placement, then adds animStep2/animStep22. It then adds either
        // a 2-pixel drop while landingTimer is 1 to 24, or the colorTable pair for bonusType 7;
        // the drop wins when both apply.
        this.spriteFrames[spriteB] = (byte) frameB;
        this.spriteX[spriteB] = (short) bx;
        this.spriteY[spriteB] = (short) by;
        this.spriteX[spriteB] = (short) (this.spriteX[spriteB] + this.bestTime);
        this.spriteY[spriteB] = (short) (this.spriteY[spriteB] + this.lastTime);
        this.spriteX[spriteB] = (short) (this.spriteX[spriteB] + this.animStep2);
        this.spriteY[spriteB] = (short) (this.spriteY[spriteB] + this.animStep22);
        if (landingTimer > 0 && landingTimer <= 24) {
            this.spriteX[spriteB] = (short) (this.spriteX[spriteB] + 0);
            this.spriteY[spriteB] = (short) (this.spriteY[spriteB] + 2);
        } else if (bonusType == 7) {
            this.spriteX[spriteB] = (short) (this.spriteX[spriteB] + this.colorTable[this.colorCycle][0]);
            this.spriteY[spriteB] = (short) (this.spriteY[spriteB] + this.colorTable[this.colorCycle][1]);
        }
        // Same clip computation as layer A, using layer B's own record offsets 3 and 5 at index
        // spriteB * 7.
        if (by < floorY + spriteMetrics[144]) {
            if (blockType == 2) {
                this.clipShiftX = (((this.baseX - this.bgRightEdge) / 2) + spriteMetrics[31]) + (((spriteMetrics[31] * this.cameraZoom) / 2) - (spriteMetrics[143] / 2)) + 3 - (bx + spriteMetrics[(spriteB * 7) + 5]);
                if (this.clipShiftX < 0) {
                    this.clipShiftX = 0;
                } else if (this.clipShiftX > spriteMetrics[(spriteB * 7) + 3]) {
                    this.clipShiftX = spriteMetrics[(spriteB * 7) + 3];
                }
                this.clipExtraW = -this.clipShiftX;
            } else {
                this.clipShiftX = (((((this.baseX - this.bgRightEdge) / 2) + spriteMetrics[31]) + (((spriteMetrics[31] * this.cameraZoom) / 2) - (spriteMetrics[143] / 2))) + 3) + (spriteMetrics[136] * 2) - (bx + spriteMetrics[(spriteB * 7) + 5]);
                if (this.clipShiftX < 0) {
                    this.clipShiftX = 0;
                } else if (this.clipShiftX > spriteMetrics[(spriteB * 7) + 3]) {
                    this.clipShiftX = spriteMetrics[(spriteB * 7) + 3];
                }
                this.clipExtraW = -(spriteMetrics[(spriteB * 7) + 3] - this.clipShiftX);
                this.clipShiftX = 0;
            }
            if (spriteB != -1) {
                drawSprite(g, spriteB, true);
            }
            this.clipShiftX = 0;
            this.clipExtraW = 0;
        } else if (spriteB != -1) {
            drawSprite(g, spriteB, false);
        }
        // Layer C's frame comes from the first matching rule: landingTimer above 24 gives 4,
        // landingTimer 1 to 24 gives 7, currentAction 3 uses frameC, a running actionCooldown
        // gives 4, bonusType 7 on blockType 3 gives 6, any other bonusType except -1 on blockType
        // 3 flashes, and anything else uses frameC.
        if (landingTimer > 24) {
            this.spriteFrames[spriteC] = 4;
        } else if (landingTimer > 0) {
            this.spriteFrames[spriteC] = 7;
        } else if (this.currentAction == 3) {
            this.spriteFrames[spriteC] = (byte) frameC;
        } else if (this.actionCooldown > 0) {
            this.spriteFrames[spriteC] = 4;
        } else if (bonusType != 7 || blockType != 3) {
            if (bonusType == -1 || blockType != 3) {
                this.spriteFrames[spriteC] = (byte) frameC;
            } else {
                // Flashes with a period of 4 in bonusFlash: remainders 0 and 1 give frame 1, and
                // remainders 2 and 3 give frame 5.
                this.spriteFrames[spriteC] = (byte) ((((bonusFlash % 4) / 2) == 0 ? 1 : 5));
            }
        } else {
            this.spriteFrames[spriteC] = 6;
        }
        // Layer C is positioned exactly like layer B, so the two stay aligned whatever frame was
        // chosen.
        this.spriteX[spriteC] = (short) bx;
        this.spriteY[spriteC] = (short) by;
        this.spriteX[spriteC] = (short) (this.spriteX[spriteC] + this.bestTime);
        this.spriteY[spriteC] = (short) (this.spriteY[spriteC] + this.lastTime);
        this.spriteX[spriteC] = (short) (this.spriteX[spriteC] + this.animStep2);
        this.spriteY[spriteC] = (short) (this.spriteY[spriteC] + this.animStep22);
        if (landingTimer > 0 && landingTimer <= 24) {
            this.spriteX[spriteC] = (short) (this.spriteX[spriteC] + 0);
            this.spriteY[spriteC] = (short) (this.spriteY[spriteC] + 2);
        } else if (bonusType == 7) {
            this.spriteX[spriteC] = (short) (this.spriteX[spriteC] + this.colorTable[this.colorCycle][0]);
            this.spriteY[spriteC] = (short) (this.spriteY[spriteC] + this.colorTable[this.colorCycle][1]);
        }
        if (by < floorY + spriteMetrics[144]) {
            if (blockType == 2) {
                this.clipShiftX = (((this.baseX - this.bgRightEdge) / 2) + spriteMetrics[31]) + (((spriteMetrics[31] * this.cameraZoom) / 2) - (spriteMetrics[143] / 2)) + 3 - (bx + spriteMetrics[(spriteC * 7) + 5]);
                if (this.clipShiftX < 0) {
                    this.clipShiftX = 0;
                } else if (this.clipShiftX > spriteMetrics[(spriteC * 7) + 3]) {
                    this.clipShiftX = spriteMetrics[(spriteC * 7) + 3];
                }
                this.clipExtraW = -this.clipShiftX;
            } else {
                this.clipShiftX = (((((this.baseX - this.bgRightEdge) / 2) + spriteMetrics[31]) + (((spriteMetrics[31] * this.cameraZoom) / 2) - (spriteMetrics[143] / 2))) + 3) + (spriteMetrics[136] * 2) - (bx + spriteMetrics[(spriteC * 7) + 5]);
                if (this.clipShiftX < 0) {
                    this.clipShiftX = 0;
                } else if (this.clipShiftX > spriteMetrics[(spriteC * 7) + 3]) {
                    this.clipShiftX = spriteMetrics[(spriteC * 7) + 3];
                }
                this.clipExtraW = -(spriteMetrics[(spriteC * 7) + 3] - this.clipShiftX);
                this.clipShiftX = 0;
            }
            if (spriteC != -1) {
                drawSprite(g, spriteC, true);
            }
            this.clipShiftX = 0;
            this.clipExtraW = 0;
        } else if (spriteC != -1) {
            drawSprite(g, spriteC, false);
        }
        this.spriteFrames[spriteD] = (byte) frameD;
        this.spriteX[spriteD] = (short) bx;
        this.spriteY[spriteD] = (short) by;
        this.spriteX[spriteD] = (short) (this.spriteX[spriteD] + this.bestTime);
        this.spriteY[spriteD] = (short) (this.spriteY[spriteD] + this.lastTime);
        // When layer A uses slot 74, layer D is moved 1 left and 1 down before the animation and
        // bonus offsets.
        if (spriteA == 74) {
            this.spriteX[spriteD] = (short) (this.spriteX[spriteD] - 1);
            this.spriteY[spriteD] = (short) (this.spriteY[spriteD] + 1);
        }
        this.spriteX[spriteD] = (short) (this.spriteX[spriteD] + this.animStep2);
        this.spriteY[spriteD] = (short) (this.spriteY[spriteD] + this.animStep22);
        if (landingTimer > 0 && landingTimer <= 24) {
            this.spriteX[spriteD] = (short) (this.spriteX[spriteD] + 0);
            this.spriteY[spriteD] = (short) (this.spriteY[spriteD] + 2);
        } else if (bonusType == 7) {
            this.spriteX[spriteD] = (short) (this.spriteX[spriteD] + this.colorTable[this.colorCycle][0]);
            this.spriteY[spriteD] = (short) (this.spriteY[spriteD] + this.colorTable[this.colorCycle][1]);
        }
        if (by < floorY + spriteMetrics[144]) {
            if (blockType == 2) {
                this.clipShiftX = (((this.baseX - this.bgRightEdge) / 2) + spriteMetrics[31]) + (((spriteMetrics[31] * this.cameraZoom) / 2) - (spriteMetrics[143] / 2)) + 3 - (bx + spriteMetrics[(spriteD * 7) + 5]);
                if (this.clipShiftX < 0) {
                    this.clipShiftX = 0;
                } else if (this.clipShiftX > spriteMetrics[(spriteD * 7) + 3]) {
                    this.clipShiftX = spriteMetrics[(spriteD * 7) + 3];
                }
                this.clipExtraW = -this.clipShiftX;
            } else {
                this.clipShiftX = (((((this.baseX - this.bgRightEdge) / 2) + spriteMetrics[31]) + (((spriteMetrics[31] * this.cameraZoom) / 2) - (spriteMetrics[143] / 2))) + 3) + (spriteMetrics[136] * 2) - (bx + spriteMetrics[(spriteD * 7) + 5]);
                if (this.clipShiftX < 0) {
                    this.clipShiftX = 0;
                } else if (this.clipShiftX > spriteMetrics[(spriteD * 7) + 3]) {
                    this.clipShiftX = spriteMetrics[(spriteD * 7) + 3];
                }
                this.clipExtraW = -(spriteMetrics[(spriteD * 7) + 3] - this.clipShiftX);
                this.clipShiftX = 0;
            }
            if (spriteD != -1) {
                drawSprite(g, spriteD, true);
            }
            this.clipShiftX = 0;
            this.clipExtraW = 0;
        } else if (spriteD != -1) {
            drawSprite(g, spriteD, false);
        }
        // The landing effect in slot 44 is drawn after all four layers, at bx/by without the
        // bestTime/lastTime offset the layers receive.
        if (landingTimer > 0 && landingTimer <= 24) {
            // For landingTimer 11 to 24 the frame is landingTimer / 5. Values 20 to 24 give frame
            // 4 at by, 15 to 19 give frame 3 at by + 7, and 11 to 14 give frame 2 at by + 14, so
            // the effect moves down as the timer falls.
            if (landingTimer > 10) {
                this.spriteFrames[44] = (byte) (landingTimer / 5);
                this.spriteX[44] = (short) bx;
                this.spriteY[44] = (short) by;
                if (landingTimer / 5 == 3) {
                    this.spriteX[44] = (short) (this.spriteX[44] + 0);
                    this.spriteY[44] = (short) (this.spriteY[44] + 7);
                } else if (landingTimer / 5 == 2) {
                    this.spriteX[44] = (short) (this.spriteX[44] + 0);
                    this.spriteY[44] = (short) (this.spriteY[44] + 14);
                }
                drawSprite(g, 44, false);
            } else if (landingTimer > 5) {
                this.spriteFrames[44] = 1;
                this.spriteX[44] = (short) bx;
                this.spriteY[44] = (short) (by + 19);
                drawSprite(g, 44, false);
            } else {
                this.spriteFrames[44] = 0;
                this.spriteX[44] = (short) bx;
                this.spriteY[44] = (short) (by + 19);
                drawSprite(g, 44, false);
                for (int ci = 0; ci < this.blockStates.length; ci++) {
                    if (this.blockStates[ci] == blockIndex) {
                        this.columnData[ci][0] = (short) bx;
                        this.columnData[ci][1] = (short) (by + 19);
                        this.columnData[ci][2] = 44;
                        this.columnData[ci][3] = 0;
                    }
                }
            }
        }
    }

    /**
     * Paints icons in slot 43 by the first true condition among autoFire, direction == 3 and
     * dialogMode == 1, or else a default set. Left icons sit at offsetX(1). Right icons sit at
     * offsetX(screenWidth) minus spriteMetrics[304] minus 1. Both use offsetY(screenHeight) minus
     * spriteMetrics[305] minus 1.
     */
    public void drawHud(Graphics g) {
        if (this.autoFire) {
            this.spriteFrames[43] = 1;
            this.spriteX[43] = (short) offsetX(1);
            this.spriteY[43] = (short) ((offsetY(this.screenHeight) - spriteMetrics[305]) - 1);
            drawSprite(g, 43, false);
            this.spriteFrames[43] = 3;
            this.spriteX[43] = (short) ((offsetX(this.screenWidth) - spriteMetrics[304]) - 1);
            this.spriteY[43] = (short) ((offsetY(this.screenHeight) - spriteMetrics[305]) - 1);
            drawSprite(g, 43, false);
        } else if (this.direction == 3) {
            this.spriteFrames[43] = 4;
            this.spriteX[43] = (short) offsetX(1);
            this.spriteY[43] = (short) ((offsetY(this.screenHeight) - spriteMetrics[305]) - 1);
            drawSprite(g, 43, false);
            this.spriteFrames[43] = 3;
            this.spriteX[43] = (short) ((offsetX(this.screenWidth) - spriteMetrics[304]) - 1);
            this.spriteY[43] = (short) ((offsetY(this.screenHeight) - spriteMetrics[305]) - 1);
            drawSprite(g, 43, false);
        } else if (this.dialogMode == 1) {
            // For the dialog anchor, x is 4 past half of baseX - bgRightEdge. For y, a
            // spriteMetrics[32]-high area is centred vertically, its bottom is taken, and the
            // result rises by spriteMetrics[221] + 6. Example: screenHeight 320 and
            // spriteMetrics[32] 200 give 60 + 200 = 260 before that rise.
            int dialogX = ((this.baseX - this.bgRightEdge) / 2) + 4;
            int dialogY = ((((this.screenHeight - spriteMetrics[32]) / 2) + spriteMetrics[32]) - spriteMetrics[221]) - 6;
            // Slot 41's frame is a value rather than an animation step: bulletSpeed while
            // aliveCount is positive, otherwise enemyCount, cast to byte.
            if (this.aliveCount > 0) {
                this.spriteFrames[41] = (byte) this.bulletSpeed;
            } else {
                this.spriteFrames[41] = (byte) this.enemyCount;
            }
            this.spriteX[41] = (short) (dialogX + 15);
            this.spriteY[41] = (short) (dialogY + 30);
            this.spriteX[41] = (short) (this.spriteX[41] + this.bestTime);
            this.spriteY[41] = (short) (this.spriteY[41] + this.lastTime);
            drawSprite(g, 41, false);
            this.spriteFrames[43] = 1;
            this.spriteX[43] = (short) offsetX(1);
            this.spriteY[43] = (short) ((offsetY(this.screenHeight) - spriteMetrics[305]) - 1);
            drawSprite(g, 43, false);
            this.spriteFrames[43] = 2;
            this.spriteX[43] = (short) ((offsetX(this.screenWidth) - spriteMetrics[304]) - 1);
            this.spriteY[43] = (short) ((offsetY(this.screenHeight) - spriteMetrics[305]) - 1);
            drawSprite(g, 43, false);
        } else {
            // In the default mode the left icon appears only when enemySpeed is 0, while the right
            // icon, frame 3, is always drawn.
            if (this.enemySpeed == 0) {
                this.spriteFrames[43] = 0;
                this.spriteX[43] = (short) offsetX(1);
                this.spriteY[43] = (short) ((offsetY(this.screenHeight) - spriteMetrics[305]) - 1);
                drawSprite(g, 43, false);
            }
            this.spriteFrames[43] = 3;
            this.spriteX[43] = (short) ((offsetX(this.screenWidth) - spriteMetrics[304]) - 1);
            this.spriteY[43] = (short) ((offsetY(this.screenHeight) - spriteMetrics[305]) - 1);
            drawSprite(g, 43, false);
        }
    }

    /**
     * Lays a panel of whole tiles over the screen and draws row markers and separators on it. It
     * then reveals result values as bestScore2 counts down, and ends with the same icon pair as
     * the autoFire HUD.
     */
    public void drawBuilding(Graphics g) {
        // Only whole tiles fit, and the remainder is split to centre the grid. Example: width 250
        // with tile width 16 gives 15 columns starting at x 5. The height leaves
        // spriteMetrics[305] + 2 pixels at the bottom.
        int totalW = this.screenWidth / spriteMetrics[24];
        int startX2 = (this.screenWidth - (totalW * spriteMetrics[24])) / 2;
        int totalH = (this.screenHeight - spriteMetrics[305] - 2) / spriteMetrics[25];
        int startY2 = (this.screenHeight - spriteMetrics[305] - 2 - (totalH * spriteMetrics[25])) / 2;
        // Tile frame chosen by position: corners, edges or the centre of the frame
        for (int j = 0; j < totalH; j++) {
            for (int i = 0; i < totalW; i++) {
                // Uses a 3x3 frame set: 0, 1 and 2 along the top, 3 and 5 on the sides, 6, 7 and 8
                // along the bottom, with 4 as fill. The checks run in order, so a one-column or
                // one-row grid takes the first corner or edge rule that matches.
                int fr = 4;
                if (j == 0 && i == 0) {
                    fr = 0;
                } else if (j == 0 && i > 0 && i < totalW - 1) {
                    fr = 1;
                } else if (j == 0 && i == totalW - 1) {
                    fr = 2;
                } else if (i == 0 && j > 0 && j < totalH - 1) {
                    fr = 3;
                } else if (i == totalW - 1 && j > 0 && j < totalH - 1) {
                    fr = 5;
                } else if (i == 0 && j == totalH - 1) {
                    fr = 6;
                } else if (j == totalH - 1 && i > 0 && i < totalW - 1) {
                    fr = 7;
                } else if (i == totalW - 1 && j == totalH - 1) {
                    fr = 8;
                }
                // Tiles use raw coordinates, whereas everything drawn after them goes through
                // offsetX and offsetY.
                this.spriteFrames[3] = (byte) fr;
                this.spriteX[3] = (short) (startX2 + (i * spriteMetrics[24]));
                this.spriteY[3] = (short) (startY2 + (j * spriteMetrics[25]));
                drawSprite(g, 3, false);
            }
        }
        // Slot 79 sits one tile in from the left, on the last tile row raised by
        // spriteMetrics[557].
        this.spriteFrames[79] = 0;
        this.spriteX[79] = (short) offsetX(startX2 + spriteMetrics[24]);
        this.spriteY[79] = (short) offsetY(startY2 + (spriteMetrics[25] * (totalH - 1)) - spriteMetrics[557]);
        drawSprite(g, 79, false);
        // lx is one tile inside the left edge of the grid, and rx is two tiles inside its right
        // edge.
        int lx = startX2 + spriteMetrics[24];
        int rx = (this.screenWidth - startX2) - (spriteMetrics[24] * 2);
        // The five row ys are centres of five equal slices of the grid height minus two tiles,
        // starting half a tile down; integer division runs before the multiply. Example: 12 rows
        // of 16 give 160 / 5 / 2 = 16, so y1 to y5 are startY2 + 8 plus 16, 48, 80, 112 and 144.
        int y1 = startY2 + (spriteMetrics[25] / 2) + ((totalH * spriteMetrics[25]) - (spriteMetrics[25] * 2)) / 5 / 2;
        int y2 = startY2 + (spriteMetrics[25] / 2) + ((totalH * spriteMetrics[25]) - (spriteMetrics[25] * 2)) / 5 / 2 * 3;
        int y3 = startY2 + (spriteMetrics[25] / 2) + ((totalH * spriteMetrics[25]) - (spriteMetrics[25] * 2)) / 5 / 2 * 5;
        int y4 = startY2 + (spriteMetrics[25] / 2) + ((totalH * spriteMetrics[25]) - (spriteMetrics[25] * 2)) / 5 / 2 * 7;
        int y5 = startY2 + (spriteMetrics[25] / 2) + ((totalH * spriteMetrics[25]) - (spriteMetrics[25] * 2)) / 5 / 2 * 9;
        // Rows 1 to 3 get a left marker from slot 80 with frames 0, 2 and 1 in turn. All five rows
        // get slot 81 frame 11 at rx.
        this.spriteFrames[80] = 0;
        this.spriteX[80] = (short) offsetX(lx);
        this.spriteY[80] = (short) offsetY(y1);
        drawSprite(g, 80, false);
        this.spriteFrames[81] = 11;
        this.spriteX[81] = (short) offsetX(rx);
        this.spriteY[81] = (short) offsetY(y1);
        drawSprite(g, 81, false);
        this.spriteFrames[80] = 2;
        this.spriteX[80] = (short) offsetX(lx);
        this.spriteY[80] = (short) offsetY(y2);
        drawSprite(g, 80, false);
        this.spriteFrames[81] = 11;
        this.spriteX[81] = (short) offsetX(rx);
        this.spriteY[81] = (short) offsetY(y2);
        drawSprite(g, 81, false);
        this.spriteFrames[80] = 1;
        this.spriteX[80] = (short) offsetX(lx);
        this.spriteY[80] = (short) offsetY(y3);
        drawSprite(g, 80, false);
        this.spriteFrames[81] = 11;
        this.spriteX[81] = (short) offsetX(rx);
        this.spriteY[81] = (short) offsetY(y3);
        drawSprite(g, 81, false);
        this.spriteFrames[81] = 11;
        this.spriteX[81] = (short) offsetX(rx);
        this.spriteY[81] = (short) offsetY(y4);
        drawSprite(g, 81, false);
        this.spriteFrames[81] = 11;
        this.spriteX[81] = (short) offsetX(rx);
        this.spriteY[81] = (short) offsetY(y5);
        drawSprite(g, 81, false);
        // Slot 82 pieces repeat every spriteMetrics[577] pixels across the interior: below rows 3
        // and 4, and again spriteMetrics[578] lower under row 4. spriteMetrics[577] must be
        // positive or the loop never ends.
        for (int m = startX2 + spriteMetrics[24]; m < (this.screenWidth - startX2) - spriteMetrics[24]; m += spriteMetrics[577]) {
            this.spriteFrames[82] = 0;
            this.spriteX[82] = (short) offsetX(m);
            this.spriteY[82] = (short) offsetY(y3 + spriteMetrics[564]);
            drawSprite(g, 82, false);
            this.spriteFrames[82] = 0;
            this.spriteX[82] = (short) offsetX(m);
            this.spriteY[82] = (short) offsetY(y4 + spriteMetrics[564]);
            drawSprite(g, 82, false);
            this.spriteFrames[82] = 0;
            this.spriteX[82] = (short) offsetX(m);
            this.spriteY[82] = (short) offsetY(y4 + spriteMetrics[564] + spriteMetrics[578]);
            drawSprite(g, 82, false);
        }
        // Counts are drawn spriteMetrics[563] right of lx, and products and totals at rx minus
        // spriteMetrics[570].
        int lx2 = lx + spriteMetrics[563];
        // Result lines appear one after another as the countdown falls
        if (this.bestScore2 <= 70) {
            drawNumber(g, this.accelValues[0], lx2, y1);
        }
        if (this.bestScore2 <= 60) {
            drawNumber2(g, this.accelValues[0] * 5, rx - spriteMetrics[570], y1);
        }
        if (this.bestScore2 <= 50) {
            drawNumber(g, this.accelValues[1], lx2, y2);
        }
        if (this.bestScore2 <= 40) {
            drawNumber2(g, this.accelValues[1] * 1, rx - spriteMetrics[570], y2);
        }
        if (this.bestScore2 <= 30) {
            drawNumber(g, this.accelValues[2], lx2, y3);
        }
        if (this.bestScore2 <= 20) {
            drawNumber2(g, this.accelValues[2] * -5, rx - spriteMetrics[570], y3);
        }
        // The total weights the three counts by 5, 1 and -5. For counts 3, 4 and 2 it is 15 + 4 -
        // 10 = 9, and the last line shows bonusOffset plus that total.
        int tmp = (this.accelValues[0] * 5) + (this.accelValues[1] * 1) + (this.accelValues[2] * -5);
        if (this.bestScore2 <= 10) {
            drawNumber2(g, tmp, rx - spriteMetrics[570], y4);
        }
        if (this.bestScore2 <= 0) {
            drawNumber2(g, this.bonusOffset + tmp, rx - spriteMetrics[570], y5);
        }
        // The panel always ends with left icon frame 1 and right icon frame 3, regardless of the
        // HUD mode.
        this.spriteFrames[43] = 1;
        this.spriteX[43] = (short) offsetX(1);
        this.spriteY[43] = (short) ((offsetY(this.screenHeight) - spriteMetrics[305]) - 1);
        drawSprite(g, 43, false);
        this.spriteFrames[43] = 3;
        this.spriteX[43] = (short) ((offsetX(this.screenWidth) - spriteMetrics[304]) - 1);
        this.spriteY[43] = (short) ((offsetY(this.screenHeight) - spriteMetrics[305]) - 1);
        drawSprite(g, 43, false);
    }

    // Digit sprite frames start at 1: frame 0 shows "1" and frame 9 shows "0"
    public void drawNumber(Graphics g, int number, int x, int y) {
        // Draws digits left to right in slot 81. count is the index of the next digit, so each
        // digit adds spriteMetrics[570] + 1 and missing leading places leave no gap. Each digit d
        // becomes frame (d + 9) % 10, so 12345 draws frames 0, 1, 2, 3, 4. The y offset centres a
        // spriteMetrics[571]-high digit in a spriteMetrics[564]-high row.
        int count = 0;
        if (number >= 10000) {
            this.spriteFrames[81] = (byte) ((((number / 10000) + 9) % 10) + 0);
            this.spriteX[81] = (short) (((spriteMetrics[570] + 1) * 0) + x);
            this.spriteY[81] = (short) (y + ((spriteMetrics[564] - spriteMetrics[571]) / 2));
            drawSprite(g, 81, false);
            count = 0 + 1;
        }
        if (number >= 1000) {
            // Lower places use the whole quotient without reducing it first, and adding 9 then
            // taking % 10 keeps only its last digit. For example, 12345 / 1000 = 12 gives (12 + 9)
            // % 10 = 1, the frame for 2.
            this.spriteFrames[81] = (byte) ((((number / 1000) + 9) % 10) + 0);
            this.spriteX[81] = (short) (((spriteMetrics[570] + 1) * count) + x);
            this.spriteY[81] = (short) (y + ((spriteMetrics[564] - spriteMetrics[571]) / 2));
            drawSprite(g, 81, false);
            count++;
        }
        if (number >= 100) {
            this.spriteFrames[81] = (byte) ((((number / 100) + 9) % 10) + 0);
            this.spriteX[81] = (short) (((spriteMetrics[570] + 1) * count) + x);
            this.spriteY[81] = (short) (y + ((spriteMetrics[564] - spriteMetrics[571]) / 2));
            drawSprite(g, 81, false);
            count++;
        }
        if (number >= 10) {
            this.spriteFrames[81] = (byte) ((((number / 10) + 9) % 10) + 0);
            this.spriteX[81] = (short) (((spriteMetrics[570] + 1) * count) + x);
            this.spriteY[81] = (short) (y + ((spriteMetrics[564] - spriteMetrics[571]) / 2));
            drawSprite(g, 81, false);
            count++;
        }
        // The ones digit is always drawn, so values 0 to 9 produce a single digit at x.
        this.spriteFrames[81] = (byte) (((9 + (number % 10)) % 10) + 0);
        this.spriteX[81] = (short) (((spriteMetrics[570] + 1) * count) + x);
        this.spriteY[81] = (short) (y + ((spriteMetrics[564] - spriteMetrics[571]) / 2));
        drawSprite(g, 81, false);
    }

}
