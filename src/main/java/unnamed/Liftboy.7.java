/*
 * Renders one frame of a lift game in a single drawScene method, working from the public fields of
 * this MIDlet class. It reads the lift floor, the scroll offsets, passengers, the boarding rider,
 * operator timers, message text and coins. Of the game fields, it writes only the shake offsets,
 * the sprite slot arrays, the crop fields and drawShiftX/Y. Nearly every sprite follows one
 * pattern: frame, x and y go into the parallel arrays spritesToAnimate, spritesToAnimateX and
 * spritesToAnimateY at a slot index, and drawSprite is then called with that slot. Many slots are
 * refilled and redrawn several times per frame. Drawing runs back to front: background, floor
 * buttons, lift hardware and cabin, the floor behind the doors, doors and gauge, overlays,
 * figures, wish icons, operator portrait, progress bar, message box and score.
 */
package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * All state is held in public fields shared by the class's methods. drawScene only reads most of
 * them, so they must already hold consistent values when it runs.
 */
public class Liftboy extends MIDlet implements PlayerListener {

    // base state
    public boolean paused;
    public int originX;
    public int originY;

    // per level: [0] = floor count
    public short[][] levels;

    // passenger indices riding in the lift, -1 = empty slot
    public byte[] liftSlots;

    // x, y, sprite index, frame
    public short[][] overlaySprites;

    // status, floor, target, x, y, bob frame, ...
    public short[][] passengers;

    /**
     * Vertical bob offsets per frame. drawScene adds animationBank[riderBobFrame] to the rider's
     * body y and animationBank[passengers[i][5]] to each passenger's column 7, so every bob frame
     * in use must be a valid index here.
     */
    public byte[] animationBank;
    /**
     * Replaces animationBank for the rider's bob only when riderType is 7.
     */
    public byte[] specialAnimationBank;
    /**
     * Row of levels for the current level. levels[levelIndex][0] bounds the floor button loop and
     * feeds the needle and both progress-bar formulas.
     */
    public byte levelIndex;

    // 0 - none, 1 - left, 2 - right
    public byte[] buttonClicked;

    // per floor: decoration sprite frames
    public byte[][] floorDecor;
    /**
     * The score is coins[0] * 5 + coins[1], so the first entry counts five times as much as the
     * second.
     */
    public byte[] coins;
    /**
     * Above 2000 it selects face frame 3, but only when none of the higher-priority face cases in
     * drawScene applies.
     */
    public int levelTimer;

    // passenger currently boarding or leaving
    public int riderState;
    /**
     * Body offsets passed to drawFigure for the rider; riderBodyY has the current bob offset added
     * first.
     */
    public int riderBodyX;
    public int riderBodyY;
    public int riderHeadFrame;
    public int riderBodyFrame;
    public int riderLegsFrame;
    public int riderArmsFrame;
    public int riderColor;
    public int riderDirection;
    /**
     * Anchor for the rider figure and for sprites 48, 49 and 50 drawn with it.
     */
    public int riderX;
    public int riderY;
    /**
     * Index into animationBank, or into specialAnimationBank when riderType is 7.
     */
    public int riderBobFrame;
    public int riderCarryFrame;
    /**
     * Types 7, 8 and 9 in riderState 10 draw sprite 48 behind the figure and 49 in front. Type 7
     * also draws blink sprite 50 and uses the special bob bank.
     */
    public int riderType;
    /**
     * riderBlinkTimer % 4 / 2 alternates sprite 50 between frames 0 and 1 every two counts.
     */
    public int riderBlinkTimer;

    /**
     * Mapped to a portrait frame: 0 and 6 give 1, 2 and 4 give 2, every other value gives 0.
     */
    public int operatorPose;
    /**
     * Zero-based floor index. It selects the floorDecor row behind the doors, is compared with
     * repairFloor, and is shown to the player as liftFloor + 1.
     */
    public int liftFloor;
    /**
     * Pixels past liftFloor. At half a floor height or more, the displayed floor rounds up by one.
     */
    public int liftFloorOffset;
    /**
     * Pixels each door slides aside. While it is zero, the floor view behind the doors is not
     * drawn at all.
     */
    public int doorOpening;
    /**
     * One entry per floor; only an entry equal to 1 puts that floor's marker on the progress bar.
     */
    public byte[] floorMarkers;
    /**
     * Row of jitterOffsets applied to portrait sprites 32 and 75 while operatorFlashTimer > 0 and
     * operatorEvent is 7.
     */
    public int jitterIndex;
    public int[][] jitterOffsets;
    /**
     * While positive, sprite 51 is drawn above the portrait. It sits splashTimer pixels higher, so
     * it moves down as the timer falls.
     */
    public int splashTimer;
    /**
     * x offsets indexed by the same phase (17 - splashTimer) / 3 % 6 as the splash frame, so the
     * array needs six entries.
     */
    public int[] splashOffsets;
    /**
     * 1 shakes the lift and draws sprite 22 at both shaft sides. 2 animates sprite 13 over the
     * outer wheels. 3 draws sprite 6 twice, cycles the portrait, forces face 6 and keeps wish
     * icons visible.
     */
    public int specialAction;
    /**
     * Animation counter for the special actions. When nonzero, wish icons are hidden unless
     * specialAction is 3, and face 4 is chosen when specialAction is not 3.
     */
    public int actionFrameIndex;
    /**
     * Draws sprite 6 below the cabin and blinks sprite 5 on both cabin ends, visible two counts
     * out of every four of actionFrameIndex.
     */
    public boolean isLiftDummy;
    /**
     * Repair sprites appear only while the doors are open and liftFloor equals repairFloor.
     */
    public boolean repairActive;
    public int repairFloor;
    /**
     * Indexes repairShake. repairFrame / 2 drives sprite 52 forward and sprite 53 backward (3 -
     * repairFrame / 2).
     */
    public int repairFrame;
    /**
     * Per-frame x shake. Alternate layers of sprite 54 move by + and - this value, and their crop
     * moves the opposite way.
     */
    public byte[] repairShake;

    // animated sprite
    public byte[] spritesToAnimate;
    /**
     * Pixel positions per sprite slot, written together with spritesToAnimate before each
     * drawSprite call on that slot.
     */
    public short[] spritesToAnimateX;
    public short[] spritesToAnimateY;
    /**
     * Set just before drawSprite calls that pass true. drawScene zeroes them again afterwards, so
     * later draws in the frame start from zero.
     */
    public int spriteCropX;
    public int spriteCropY;

    public int screenWidth;
    public int screenHeight;
    public Font messageFont;
    /**
     * Width of the lift column; the lift is centred in it. The strip from here to screenWidth is
     * filled first and holds the side icons and floor counter.
     */
    public int playAreaWidth;
    /**
     * The cabin is drawn from liftSegments + 2 pieces of width levelTable[31]: frames 0 and 1,
     * liftSegments - 2 copies of frame 2, then frames 3 and 4. This is why the centre is left +
     * levelTable[31] + levelTable[31] * liftSegments / 2.
     */
    public int liftSegments;
    /**
     * The lift's left edge is (playAreaWidth - shaftWidth) / 2, used by the cabin, the side
     * sprites and the portrait.
     */
    public int shaftWidth;
    public Image backgroundImage2;
    public Image edgeLeftImage;
    public Image railLeftImage;
    public Image ladderImage;
    public Image edgeRightImage;
    public int backgroundScroll;
    /**
     * Shifts the floor buttons and drives the needle and the lift mark on the progress bar. At
     * zero or below, both stay at their start.
     */
    public int shaftScroll;
    /**
     * Vertical offset added to every cable tile.
     */
    public int cableScroll;
    /**
     * Frames for the two outer wheels atop the lift; innerButtonFrame is used for the two inner
     * ones.
     */
    public int outerButtonFrame;
    public int innerButtonFrame;
    /**
     * Only state 0 draws the backdrop, using slot 36 + backdropVariant at backdropX, backdropY.
     */
    public int backdropState;
    public int backdropVariant;
    public int backdropY;
    public int backdropX;
    /**
     * Rerolled on every unpaused call and kept while paused, so a paused frame keeps its last
     * offset. Added to most lift parts, overlays, wish icons and the portrait.
     */
    public int shakeX;
    public int shakeY;
    /**
     * messageLines[messageIndex] holds the current message's lines; messageScroll is the first
     * line shown.
     */
    public String[][] messageLines;
    public int messageScroll;
    public int messageIndex;
    public boolean messageVisible;
    /**
     * Moves the speech pointer from half of levelTable[220] to all of it past the portrait's left
     * edge.
     */
    public boolean messageArrowShifted;
    /**
     * Reset to 0 before every passenger's drawFigure call.
     */
    public int drawShiftX;
    public int drawShiftY;
    /**
     * Rows of x, y offsets for the needle tip, picked in proportion to the displayed floor.
     */
    public int[][] gaugeNeedlePoints;
    public int operatorEvent;
    /**
     * While positive, it overrides the mood face. With operatorEvent 7 it gives face 6 plus
     * jitter; otherwise it flashes faces 1 and 5 every two counts.
     */
    public int operatorFlashTimer;

    /**
     * Paints a full frame back to front onto graphics. It reads the shared state and draws through
     * drawSprite, drawFigure and direct Graphics calls. Slot arrays and crop fields are
     * overwritten as it goes, so their values after return reflect only the last sprite drawn in
     * each slot.
     */
    public void drawScene(Graphics graphics) {
        graphics.setColor(0x27AFFF);
        graphics.fillRect(playAreaWidth, 0, screenWidth - playAreaWidth, screenHeight);
        
        // draw background

        if (backdropState == 0) {
            // Frame 0 of the variant's slot is placed at the backdrop position before drawing.
            spritesToAnimate[36 + backdropVariant] = 0;
            spritesToAnimateX[36 + backdropVariant] = (short) backdropX;
            spritesToAnimateY[36 + backdropVariant] = (short) backdropY;
            if (36 + backdropVariant != -1) {
                drawSprite(graphics, 36 + backdropVariant, false);
            }
        }

        // The four side icons are stacked upward from the bottom right. Each icon's y is the
        // previous y minus its own table height, and its x is screenWidth minus its table width.
        int sideIconY = screenHeight - levelTable[214];
        spritesToAnimate[30] = 0;
        spritesToAnimateX[30] = (short) (screenWidth - levelTable[213]);
        spritesToAnimateY[30] = (short) sideIconY;
        drawSprite(graphics, 30, false);
        
        int sideIconY2 = sideIconY - levelTable[207];
        spritesToAnimate[29] = 0;
        spritesToAnimateX[29] = (short) (screenWidth - levelTable[206]);
        spritesToAnimateY[29] = (short) sideIconY2;
        drawSprite(graphics, 29, false);
        
        int sideIconY3 = sideIconY2 - levelTable[200];
        spritesToAnimate[28] = 0;
        spritesToAnimateX[28] = (short) (screenWidth - levelTable[199]);
        spritesToAnimateY[28] = (short) sideIconY3;
        drawSprite(graphics, 28, false);
        
        int sideIconY4 = sideIconY3 - levelTable[193];
        spritesToAnimate[27] = 0;
        spritesToAnimateX[27] = (short) (screenWidth - levelTable[192]);
        spritesToAnimateY[27] = (short) sideIconY4;
        drawSprite(graphics, 27, false);
        
        // Three layers scroll at one, two and three times backgroundScroll. Each loop starts and
        // ends that multiple of levelTable[151] beyond the screen, so shifted tiles still cover
        // it. Anchor 20 is TOP | LEFT.
        for (int y = -levelTable[151]; y <= screenHeight + levelTable[151]; y += backgroundImage2.getHeight()) {
            // Anchor 20 puts each tile's top-left corner at the offset point.
            graphics.drawImage(backgroundImage2, offsetX(0), offsetY(y + backgroundScroll), 20);
        }

        for (int y = -levelTable[151] * 2; y <= screenHeight + levelTable[151] * 2; y += railLeftImage.getHeight()) {
            graphics.drawImage(railLeftImage, offsetX(levelTable[150]), offsetY(y + backgroundScroll * 2), 20);
            graphics.drawImage(ladderImage, offsetX(playAreaWidth - levelTable[150] * 2), offsetY(y + backgroundScroll * 2), 20);
        }

        for (int y = -levelTable[151] * 3; y <= screenHeight + levelTable[151] * 3; y += edgeLeftImage.getHeight()) {
            graphics.drawImage(edgeLeftImage, offsetX(0), offsetY(y + backgroundScroll * 3), 20);
            graphics.drawImage(edgeRightImage, offsetX(playAreaWidth - levelTable[150]), offsetY(y + backgroundScroll * 3), 20);
        }

        // A column of slot 21, frame 6, at the play area's right edge scrolls with the outermost
        // layer, one tile every levelTable[151] pixels.
        for (int y = -levelTable[151] * 3; y <= screenHeight + levelTable[151] * 3; y += levelTable[151]) {
            spritesToAnimate[21] = 6;
            spritesToAnimateX[21] = (short) offsetX(playAreaWidth);
            spritesToAnimateY[21] = (short) (y + backgroundScroll * 3);
            drawSprite(graphics, 21, false);
        }
       
        // draw call buttons
        
        int floorButtonX = (playAreaWidth - shaftWidth) / 2 + shaftWidth / 2 - levelTable[66] / 2;
        int liftY = (screenHeight - levelTable[32]) / 2;
        
        // Floor n sits levelTable[32] * n above the lift, moved by shaftScroll. Buttons and
        // labels are drawn only within one sprite height of the screen.
        for (int floor = 0; floor < levels[levelIndex][0]; floor++) {
            // The 13 pixel drop places the button inside the floor band. For example, floor 2
            // lands 2 * levelTable[32] above floor 0.
            int buttonY = liftY + shaftScroll - levelTable[32] * floor + 13;
            
            if (buttonY > -levelTable[67] && buttonY < screenHeight + levelTable[67]) {
                spritesToAnimate[9] = 0;
                spritesToAnimateX[9] = (short) floorButtonX;
                spritesToAnimateY[9] = (short) buttonY;
                drawSprite(graphics, 9, false);
            }
            
            int labelY = buttonY + levelTable[81] + 5;
            
            if (labelY > -levelTable[74] && labelY < screenHeight + levelTable[74]) {
                // A digit d is drawn as frame (d + 9) % 10, so digit 1 is frame 0 and digit 0 is
                // frame 9. Floor index 11 shows "12": tens frame (12 / 10 + 9) % 10 = 0, ones
                // frame (2 + 9) % 10 = 1.
                spritesToAnimate[10] = (byte) (((floor + 1) / 10 + 9) % 10);
                spritesToAnimateX[10] = (short) (floorButtonX + 21);
                spritesToAnimateY[10] = (short) labelY;
                drawSprite(graphics, 10, false);
                
                spritesToAnimate[10] = (byte) (((floor + 1) % 10 + 9) % 10);
                spritesToAnimateX[10] = (short) (floorButtonX + levelTable[73] + 21 + 10);
                spritesToAnimateY[10] = (short) labelY;
                drawSprite(graphics, 10, false);
            }
            
            // Floor 0 never gets a direction arrow.
            if (floor > 0) {
                int arrowY = liftY + shaftScroll - levelTable[32] * floor + 13 + levelTable[67];
               
                if (arrowY > -levelTable[81] && arrowY < screenHeight + levelTable[81] && buttonClicked[floor] > 0) {
                    // buttonClicked 1 gives frame 0 at the button's left edge. 2 gives frame 1,
                    // shifted right by levelTable[66] - levelTable[80].
                    spritesToAnimate[11] = (byte) (buttonClicked[floor] - 1);
                    spritesToAnimateX[11] = (short) (floorButtonX + (buttonClicked[floor] == 2 ? levelTable[66] - levelTable[80] : 0));
                    spritesToAnimateY[11] = (short) arrowY;
                    drawSprite(graphics, 11, false);
                }
            }
        }
        
        // shake the lift during special action 1

        if (!paused) {
            // Shake is zeroed first, so it becomes nonzero only while specialAction is 1.
            shakeX = 0;
            shakeY = 0;
            
            if (specialAction == 1) {
                shakeX = randomInt(-3, 3);
                shakeY = randomInt(-3, 3);
            }
        }

        // Centre of the cabin pieces; see liftSegments.
        int liftCenterX = (playAreaWidth - shaftWidth) / 2 + levelTable[31] + levelTable[31] * liftSegments / 2;
        
        spritesToAnimate[7] = 0;
        spritesToAnimateX[7] = (short) (liftCenterX - levelTable[52] + levelTable[171] / 2);
        spritesToAnimateY[7] = (short) (liftY - levelTable[53]);
        spritesToAnimateX[7] = (short) (spritesToAnimateX[7] + shakeX);
        spritesToAnimateY[7] = (short) (spritesToAnimateY[7] + shakeY);
        // Slot 7 is drawn above the cabin, levelTable[53] over liftY, and slot 8 below it at liftY
        // + levelTable[32].
        drawSprite(graphics, 7, false);
        
        if (specialAction == 1) {
            spritesToAnimate[22] = (byte) (actionFrameIndex % 4);
            spritesToAnimateX[22] = (short) ((playAreaWidth - shaftWidth) / 2);
            spritesToAnimateY[22] = (short) (liftY - levelTable[158]);
            // Sprite 22 takes only the vertical shake, so both side pieces stay fixed horizontally
            // while the lift shakes.
            spritesToAnimateX[22] = (short) (spritesToAnimateX[22] + 0);
            spritesToAnimateY[22] = (short) (spritesToAnimateY[22] + shakeY);
            drawSprite(graphics, 22, false);
            
            spritesToAnimate[22] = (byte) (actionFrameIndex % 4);
            spritesToAnimateX[22] = (short) ((playAreaWidth - shaftWidth) / 2 + shaftWidth - levelTable[157]);
            spritesToAnimateY[22] = (short) (liftY - levelTable[158]);
            spritesToAnimateX[22] = (short) (spritesToAnimateX[22] + 0);
            spritesToAnimateY[22] = (short) (spritesToAnimateY[22] + shakeY);
            drawSprite(graphics, 22, false);
        }

        spritesToAnimate[8] = 0;
        spritesToAnimateX[8] = (short) (liftCenterX - levelTable[59] / 2);
        spritesToAnimateY[8] = (short) (liftY + levelTable[32]);
        spritesToAnimateX[8] = (short) (spritesToAnimateX[8] + shakeX);
        spritesToAnimateY[8] = (short) (spritesToAnimateY[8] + shakeY);
        drawSprite(graphics, 8, false);
        
        if (isLiftDummy || specialAction == 3) {
            spritesToAnimate[6] = (byte) (actionFrameIndex % 4);
            spritesToAnimateX[6] = (short) (liftCenterX - levelTable[59] / 2);
            spritesToAnimateY[6] = (short) (liftY + levelTable[32]);
            // Sprite 6 is not shaken and uses actionFrameIndex % 4 as its frame.
            drawSprite(graphics, 6, false);
        }

        // draw lift top wheels

        spritesToAnimate[12] = (byte) outerButtonFrame;
        spritesToAnimateX[12] = (short) (liftCenterX + levelTable[164]);
        spritesToAnimateY[12] = (short) (liftY - levelTable[88] * 3 / 4);
        spritesToAnimateX[12] = (short) (spritesToAnimateX[12] + shakeX);
        spritesToAnimateY[12] = (short) (spritesToAnimateY[12] + shakeY);
        // The four wheels sit symmetrically around liftCenterX. The outer pair uses
        // outerButtonFrame and the inner pair innerButtonFrame, all at three quarters of
        // levelTable[88] above the lift.
        drawSprite(graphics, 12, false);
        
        spritesToAnimate[12] = (byte) innerButtonFrame;
        spritesToAnimateX[12] = (short) (liftCenterX + levelTable[164] * 2 + levelTable[87]);
        spritesToAnimateY[12] = (short) (liftY - levelTable[88] * 3 / 4);
        spritesToAnimateX[12] = (short) (spritesToAnimateX[12] + shakeX);
        spritesToAnimateY[12] = (short) (spritesToAnimateY[12] + shakeY);
        drawSprite(graphics, 12, false);
        
        spritesToAnimate[12] = (byte) innerButtonFrame;
        spritesToAnimateX[12] = (short) (liftCenterX - levelTable[164] - levelTable[87]);
        spritesToAnimateY[12] = (short) (liftY - levelTable[88] * 3 / 4);
        spritesToAnimateX[12] = (short) (spritesToAnimateX[12] + shakeX);
        spritesToAnimateY[12] = (short) (spritesToAnimateY[12] + shakeY);
        drawSprite(graphics, 12, false);
        
        spritesToAnimate[12] = (byte) outerButtonFrame;
        spritesToAnimateX[12] = (short) (liftCenterX - levelTable[164] * 2 - levelTable[87] * 2);
        spritesToAnimateY[12] = (short) (liftY - levelTable[88] * 3 / 4);
        spritesToAnimateX[12] = (short) (spritesToAnimateX[12] + shakeX);
        spritesToAnimateY[12] = (short) (spritesToAnimateY[12] + shakeY);
        drawSprite(graphics, 12, false);
        
        // draw cables
        
        for (int cableY = -levelTable[165]; cableY <= liftY + levelTable[165]; cableY += levelTable[165]) {
            spritesToAnimate[23] = 0;
            spritesToAnimateX[23] = (short) (liftCenterX + levelTable[164] + levelTable[87]);
            spritesToAnimateY[23] = (short) (cableY + cableScroll);
            spritesToAnimateX[23] = (short) (spritesToAnimateX[23] + shakeX);
            spritesToAnimateY[23] = (short) (spritesToAnimateY[23] + shakeY);
            // Two cable columns are tiled from one tile above the screen down to one tile below
            // the lift top. Each tile is offset by cableScroll and shake.
            drawSprite(graphics, 23, false);
            
            spritesToAnimate[23] = 0;
            spritesToAnimateX[23] = (short) (liftCenterX - levelTable[164] * 2 - levelTable[87]);
            spritesToAnimateY[23] = (short) (cableY + cableScroll);
            spritesToAnimateX[23] = (short) (spritesToAnimateX[23] + shakeX);
            spritesToAnimateY[23] = (short) (spritesToAnimateY[23] + shakeY);
            drawSprite(graphics, 23, false);
        }

        if (specialAction == 2) {
            // actionFrameIndex % 8 / 2 steps through frames 0 to 3, two counts each. The other
            // wheel runs two counts ahead, so it is always one frame ahead, wrapping.
            spritesToAnimate[13] = (byte) (actionFrameIndex % 8 / 2);
            spritesToAnimateX[13] = (short) (liftCenterX + levelTable[164]);
            spritesToAnimateY[13] = (short) (liftY - levelTable[88] * 3 / 4);
            drawSprite(graphics, 13, false);
            
            spritesToAnimate[13] = (byte) ((actionFrameIndex + 2) % 8 / 2);
            spritesToAnimateX[13] = (short) (liftCenterX - levelTable[164] * 2 - levelTable[87] * 2);
            spritesToAnimateY[13] = (short) (liftY - levelTable[88] * 3 / 4);
            drawSprite(graphics, 13, false);
        }
        
        // draw lift cabin segments
        
        int liftLeftX = (playAreaWidth - shaftWidth) / 2;
        spritesToAnimate[4] = 0;
        spritesToAnimateX[4] = (short) liftLeftX;
        spritesToAnimateY[4] = (short) liftY;
        spritesToAnimateX[4] = (short) (spritesToAnimateX[4] + shakeX);
        spritesToAnimateY[4] = (short) (spritesToAnimateY[4] + shakeY);
        drawSprite(graphics, 4, false);

        // The blink is visible while actionFrameIndex % 4 is 0 or 1.
        if (isLiftDummy && actionFrameIndex % 4 / 2 == 0) {
            spritesToAnimate[5] = 0;
            spritesToAnimateX[5] = (short) liftLeftX;
            spritesToAnimateY[5] = (short) liftY;
            drawSprite(graphics, 5, false);
        }
        
        int secondSegmentX = liftLeftX + levelTable[31];
        spritesToAnimate[4] = 1;
        spritesToAnimateX[4] = (short) secondSegmentX;
        spritesToAnimateY[4] = (short) liftY;
        spritesToAnimateX[4] = (short) (spritesToAnimateX[4] + shakeX);
        spritesToAnimateY[4] = (short) (spritesToAnimateY[4] + shakeY);
        drawSprite(graphics, 4, false);
        
        int segmentX = secondSegmentX + levelTable[31];
        
        // With fewer than three segments, this loop draws nothing and frames 3 and 4 follow right
        // after frame 1.
        for (int segment = 0; segment < liftSegments - 2; segment++) {
            spritesToAnimate[4] = 2;
            spritesToAnimateX[4] = (short) segmentX;
            spritesToAnimateY[4] = (short) liftY;
            spritesToAnimateX[4] = (short) (spritesToAnimateX[4] + shakeX);
            spritesToAnimateY[4] = (short) (spritesToAnimateY[4] + shakeY);
            drawSprite(graphics, 4, false);
            segmentX += levelTable[31];
        }
        
        spritesToAnimate[4] = 3;
        spritesToAnimateX[4] = (short) segmentX;
        spritesToAnimateY[4] = (short) liftY;
        spritesToAnimateX[4] = (short) (spritesToAnimateX[4] + shakeX);
        spritesToAnimateY[4] = (short) (spritesToAnimateY[4] + shakeY);
        drawSprite(graphics, 4, false);
        
        int lastSegmentX = segmentX + levelTable[31];
        spritesToAnimate[4] = 4;
        spritesToAnimateX[4] = (short) lastSegmentX;
        spritesToAnimateY[4] = (short) liftY;
        spritesToAnimateX[4] = (short) (spritesToAnimateX[4] + shakeX);
        spritesToAnimateY[4] = (short) (spritesToAnimateY[4] + shakeY);
        drawSprite(graphics, 4, false);
        
        if (isLiftDummy && actionFrameIndex % 4 / 2 == 0) {
            spritesToAnimate[5] = 1;
            spritesToAnimateX[5] = (short) (lastSegmentX + 1);
            spritesToAnimateY[5] = (short) liftY;
            drawSprite(graphics, 5, false);
        }
        
        // draw the floor seen through the doors
        
        int cabinCenterX = (playAreaWidth - shaftWidth) / 2 + levelTable[31] + levelTable[31] * liftSegments / 2;
        int cabinY = liftY + levelTable[137] - 25;
        int floorY = cabinY;
                
        if (doorOpening != 0) {
            // Row layout: [0] and [1] are always drawn, [2] only when it is not -1, and [3], when
            // nonzero, names a slot that is drawn with frame [4].
            spritesToAnimate[14] = floorDecor[liftFloor][0];
            spritesToAnimateX[14] = (short) (cabinCenterX - levelTable[101] / 2);
            spritesToAnimateY[14] = (short) cabinY;
            drawSprite(graphics, 14, false);
            
            spritesToAnimate[15] = floorDecor[liftFloor][1];
            spritesToAnimateX[15] = (short) (cabinCenterX - levelTable[101] / 2);
            spritesToAnimateY[15] = (short) cabinY;
            drawSprite(graphics, 15, false);
            
            if (floorDecor[liftFloor][2] != -1) {
                spritesToAnimate[16] = floorDecor[liftFloor][2];
                spritesToAnimateX[16] = (short) (cabinCenterX - levelTable[101] / 2);
                spritesToAnimateY[16] = (short) cabinY;
                drawSprite(graphics, 16, false);
            }
            
            if (floorDecor[liftFloor][3] != 0) {
                spritesToAnimate[floorDecor[liftFloor][3]] = floorDecor[liftFloor][4];
                spritesToAnimateX[floorDecor[liftFloor][3]] = (short) (cabinCenterX - levelTable[101] / 2);
                spritesToAnimateY[floorDecor[liftFloor][3]] = (short) cabinY;
                if (floorDecor[liftFloor][3] != -1) {
                    drawSprite(graphics, floorDecor[liftFloor][3], false);
                }
            }
            
            if (repairActive && repairFloor == liftFloor) {
                spritesToAnimate[54] = 2;
                spritesToAnimateX[54] = (short) (cabinCenterX - levelTable[101] / 2 + repairShake[repairFrame]);
                spritesToAnimateY[54] = (short) (cabinY + 6);
                // Crop and position move in opposite directions by the same shake amount, keeping
                // each layer's visible edge steady while the picture shifts.
                spriteCropX = 4 - repairShake[repairFrame];
                spriteCropY = -(levelTable[381] - levelTable[101]);
                drawSprite(graphics, 54, true);
                
                spritesToAnimate[54] = 1;
                spritesToAnimateX[54] = (short) (cabinCenterX - levelTable[101] / 2 - repairShake[repairFrame]);
                spritesToAnimateY[54] = (short) (cabinY + 3);
                spriteCropX = 4 + repairShake[repairFrame];
                spriteCropY = -(levelTable[381] - levelTable[101]);
                drawSprite(graphics, 54, true);
                
                spritesToAnimate[54] = 0;
                spritesToAnimateX[54] = (short) (cabinCenterX - levelTable[101] / 2 + repairShake[repairFrame]);
                spritesToAnimateY[54] = (short) cabinY;
                spriteCropX = 4 - repairShake[repairFrame];
                spriteCropY = -(levelTable[381] - levelTable[101]);
                drawSprite(graphics, 54, true);
                
                // Crop is cleared before sprites 52 and 53, so they are drawn without cropping.
                spriteCropX = 0;
                spriteCropY = 0;
                spritesToAnimate[52] = (byte) (repairFrame / 2);
                spritesToAnimateX[52] = (short) (cabinCenterX - levelTable[101] / 2);
                spritesToAnimateY[52] = (short) cabinY;
                drawSprite(graphics, 52, false);
                
                spritesToAnimate[53] = (byte) (3 - repairFrame / 2);
                spritesToAnimateX[53] = (short) (cabinCenterX - levelTable[101] / 2);
                spritesToAnimateY[53] = (short) cabinY;
                drawSprite(graphics, 53, false);
            }
        }
        
        // draw doors
        
        int doorCenterX = (playAreaWidth - shaftWidth) / 2 + levelTable[31] + levelTable[31] * liftSegments / 2;
        // The doors share the top edge computed for the floor view.
        int doorY = floorY;
        
        spritesToAnimate[20] = 0;
        spritesToAnimateX[20] = (short) (doorCenterX - levelTable[143] / 2);
        spritesToAnimateY[20] = (short) doorY;
        spritesToAnimateX[20] = (short) (spritesToAnimateX[20] + shakeX);
        spritesToAnimateY[20] = (short) (spritesToAnimateY[20] + shakeY);
        drawSprite(graphics, 20, false);
        
        spritesToAnimate[19] = 0;
        // The left door moves left by doorOpening and is cropped by the same amount in x and y.
        // The right door, frame 1, moves right by doorOpening with only the y crop.
        spritesToAnimateX[19] = (short) (doorCenterX - doorOpening - levelTable[143] / 2);
        spritesToAnimateY[19] = (short) doorY;
        spritesToAnimateX[19] = (short) (spritesToAnimateX[19] + shakeX);
        spritesToAnimateY[19] = (short) (spritesToAnimateY[19] + shakeY);
        spriteCropX = doorOpening;
        spriteCropY = -doorOpening;
        drawSprite(graphics, 19, true);
        
        spritesToAnimate[19] = 1;
        spritesToAnimateX[19] = (short) (doorCenterX + doorOpening - (levelTable[143] / 2 - levelTable[136]));
        spritesToAnimateY[19] = (short) doorY;
        spritesToAnimateX[19] = (short) (spritesToAnimateX[19] + shakeX);
        spritesToAnimateY[19] = (short) (spritesToAnimateY[19] + shakeY);
        spriteCropX = 0;
        spriteCropY = -doorOpening;
        drawSprite(graphics, 19, true);
        // The crop fields are back at zero here, so the later draws in this method start from zero
        // crop.
        spriteCropY = 0;
        
        // draw floor gauge
        
        int gaugeX = doorCenterX - levelTable[171] / 2;
        int gaugeY = doorY - levelTable[172];
        
        // Rounds to the nearer floor for display. For example, liftFloor 2 with an offset of at
        // least half a floor height shows 4, otherwise 3.
        int displayFloor = liftFloor + 1;
        if (liftFloorOffset >= levelTable[32] / 2) {
            displayFloor++;
        }
        
        spritesToAnimate[24] = 0;
        spritesToAnimateX[24] = (short) gaugeX;
        spritesToAnimateY[24] = (short) gaugeY;
        spritesToAnimateX[24] = (short) (spritesToAnimateX[24] + shakeX);
        spritesToAnimateY[24] = (short) (spritesToAnimateY[24] + shakeY);
        drawSprite(graphics, 24, false);
        
        graphics.setColor(0);
        
        int needleIndex = 0;
        if (shaftScroll > 0) {
            // The index is proportional to the displayed floor among all floors. With 8 points, 4
            // floors and displayFloor 2: 8 * 2 / 4 - 1 = 3. Results below zero are clamped to 0.
            needleIndex = gaugeNeedlePoints.length * displayFloor / levels[levelIndex][0] - 1;
            if (needleIndex < 0) {
                needleIndex = 0;
            }
        }
        
        // The needle runs from the chosen point to the gauge's centre at row 9, both shifted by
        // the lift shake.
        graphics.drawLine(gaugeX + 1 + gaugeNeedlePoints[needleIndex][0] * 1 + shakeX, gaugeY + 9 + gaugeNeedlePoints[needleIndex][1] * 1 + shakeY,
                gaugeX + 1 + levelTable[171] / 2 - 1 + shakeX, gaugeY + 9 + shakeY);

        // draw floor counter on the side panel

        int counterX = offsetX(playAreaWidth);
        int counterY = offsetY(0);

        spritesToAnimate[25] = 0;
        spritesToAnimateX[25] = (short) counterX;
        spritesToAnimateY[25] = (short) counterY;
        drawSprite(graphics, 25, false);
        
        spritesToAnimate[26] = (byte) ((displayFloor / 10 + 9) % 10);
        spritesToAnimateX[26] = (short) (counterX + levelTable[185]);
        spritesToAnimateY[26] = (short) (counterY + levelTable[185] / 2);
        drawSprite(graphics, 26, false);

        spritesToAnimate[26] = (byte) ((displayFloor % 10 + 9) % 10);
        spritesToAnimateX[26] = (short) (counterX + levelTable[185] + levelTable[185] / 3 * 2 + levelTable[185]);
        spritesToAnimateY[26] = (short) (counterY + levelTable[185] / 2);
        drawSprite(graphics, 26, false);
        
        for (int index = 0; index < overlaySprites.length; index++) {
            // Only entries with a positive x are drawn. Column 2 names the slot and column 3 its
            // frame.
            if (overlaySprites[index][0] > 0) {
                spritesToAnimate[overlaySprites[index][2]] = (byte) overlaySprites[index][3];
                spritesToAnimateX[overlaySprites[index][2]] = overlaySprites[index][0];
                spritesToAnimateY[overlaySprites[index][2]] = overlaySprites[index][1];
                spritesToAnimateX[overlaySprites[index][2]] = (short) (spritesToAnimateX[overlaySprites[index][2]] + shakeX);
                spritesToAnimateY[overlaySprites[index][2]] = (short) (spritesToAnimateY[overlaySprites[index][2]] + shakeY);
                if (overlaySprites[index][2] != -1) {
                    drawSprite(graphics, overlaySprites[index][2], false);
                }
            }
        }
        
        // draw the passenger currently boarding or leaving
        
        try {
            if (riderState != 0) {
                // Any exception while drawing the rider is caught and dropped, so the remaining
                // layers still draw.
                byte bob = animationBank[riderBobFrame];
                if (riderType == 7) {
                    bob = specialAnimationBank[riderBobFrame];
                }
                
                if ((riderType == 7 || riderType == 8 || riderType == 9) && riderState == 10) {
                    spritesToAnimate[48] = 0;
                    spritesToAnimateX[48] = (short) riderX;
                    spritesToAnimateY[48] = (short) riderY;
                    drawSprite(graphics, 48, false);
                }
                
                // Index -2 is passed in place of a passenger index for the rider. The bob offset
                // is added to the body y before the call.
                drawFigure(graphics, -2, riderX, riderY, floorY, riderBodyX, riderBodyY + bob, riderHeadFrame, riderBodyFrame,
                        riderLegsFrame, riderArmsFrame, riderColor, riderDirection, riderType, 0, -1, 0);
                
                if ((riderType == 7 || riderType == 8 || riderType == 9) && riderState == 10) {
                    spritesToAnimate[49] = (byte) riderCarryFrame;
                    spritesToAnimateX[49] = (short) riderX;
                    spritesToAnimateY[49] = (short) riderY;
                    drawSprite(graphics, 49, false);
                }
                
                if (riderType == 7) {
                    spritesToAnimate[50] = (byte) (riderBlinkTimer % 4 / 2);
                    spritesToAnimateX[50] = (short) riderX;
                    spritesToAnimateY[50] = (short) riderY;
                    drawSprite(graphics, 50, false);
                }
            }
        } catch (Exception e1) {}
        
        // draw passengers
        
        for (int index = 0; index < passengers.length; index++) {
            // Only passengers in status 2, 3 or 4 are drawn.
            if (passengers[index][0] == 3 || passengers[index][0] == 2 || passengers[index][0] == 4) {
                drawShiftX = 0;
                drawShiftY = 0;
                drawFigure(graphics, index, passengers[index][3], passengers[index][4], floorY, passengers[index][6],
                        passengers[index][7] + animationBank[passengers[index][5]], passengers[index][8], passengers[index][9],
                        passengers[index][12], passengers[index][13], passengers[index][10], passengers[index][11],
                        passengers[index][0], passengers[index][22], passengers[index][14], passengers[index][15]);
            }
        }
        
        // draw wish icons of passengers in the lift
        
        if (actionFrameIndex == 0 || actionFrameIndex > 0 && specialAction == 3) {
            for (int slot = liftSlots.length - 1; slot >= 0; slot--) {
                // Slots are walked from last to first, so slot 0's icon is drawn last and lies on
                // top. Only riders in status 3 with an icon other than -1 are shown.
                if (liftSlots[slot] != -1 && passengers[liftSlots[slot]][0] == 3 && passengers[liftSlots[slot]][14] != -1) {
                    short iconX = passengers[liftSlots[slot]][3];
                    short iconY = passengers[liftSlots[slot]][4];
                    
                    spritesToAnimate[41] = (byte) passengers[liftSlots[slot]][14];
                    spritesToAnimateX[41] = (short) iconX;
                    spritesToAnimateY[41] = (short) iconY;
                    spritesToAnimateX[41] = (short) (spritesToAnimateX[41] + shakeX);
                    spritesToAnimateY[41] = (short) (spritesToAnimateY[41] + shakeY);
                    drawSprite(graphics, 41, false);
                    
                    // Icon 8 also shows the target floor (column 2) as two digits, displayed as
                    // target + 1.
                    if (passengers[liftSlots[slot]][14] == 8) {
                        spritesToAnimate[42] = (byte) (((passengers[liftSlots[slot]][2] + 1) / 10 + 9) % 10);
                        spritesToAnimateX[42] = (short) iconX;
                        spritesToAnimateY[42] = (short) iconY;
                        spritesToAnimateX[42] = (short) (spritesToAnimateX[42] + shakeX);
                        spritesToAnimateY[42] = (short) (spritesToAnimateY[42] + shakeY);
                        drawSprite(graphics, 42, false);
                        
                        spritesToAnimate[42] = (byte) (((passengers[liftSlots[slot]][2] + 1) % 10 + 9) % 10);
                        spritesToAnimateX[42] = (short) (iconX + levelTable[297] + 2);
                        spritesToAnimateY[42] = (short) iconY;
                        spritesToAnimateX[42] = (short) (spritesToAnimateX[42] + shakeX);
                        spritesToAnimateY[42] = (short) (spritesToAnimateY[42] + shakeY);
                        drawSprite(graphics, 42, false);
                    }
                }
            }
        }
        
        // draw operator picture
        
        int portraitX = (playAreaWidth - shaftWidth) / 2 + 4;
        int portraitY = (screenHeight - levelTable[32]) / 2 + levelTable[32] - levelTable[221] - 6;
        
        int pose = 0;
        
        switch (operatorPose) {
            case 0:
            case 6:
                pose = 1;
                break;
            case 2:
            case 4:
                pose = 2;
                break;
            default:
                break;
        }
        
        if (specialAction == 3) {
            // During action 3, the portrait cycles frames 0, 1 and 2, two counts each.
            spritesToAnimate[31] = (byte) (actionFrameIndex % 6 / 2);
        } else {
            spritesToAnimate[31] = (byte) pose;
        }
        spritesToAnimateX[31] = (short) portraitX;
        spritesToAnimateY[31] = (short) portraitY;
        spritesToAnimateX[31] = (short) (spritesToAnimateX[31] + shakeX);
        spritesToAnimateY[31] = (short) (spritesToAnimateY[31] + shakeY);
        drawSprite(graphics, 31, false);
        
        spritesToAnimate[32] = 0;
        spritesToAnimateX[32] = (short) portraitX;
        spritesToAnimateY[32] = (short) portraitY;
        spritesToAnimateX[32] = (short) (spritesToAnimateX[32] + shakeX);
        spritesToAnimateY[32] = (short) (spritesToAnimateY[32] + shakeY);
        
        // Jitter applies only while the flash timer runs with operatorEvent 7; face sprite 75 gets
        // the same offset below.
        if (operatorFlashTimer > 0 && operatorEvent == 7) {
            spritesToAnimateX[32] = (short) (spritesToAnimateX[32] + jitterOffsets[jitterIndex][0]);
            spritesToAnimateY[32] = (short) (spritesToAnimateY[32] + jitterOffsets[jitterIndex][1]);
        }
        
        drawSprite(graphics, 32, false);
        
        // operator face: 0 - happy passengers, 1 - unhappy
        
        if (specialAction == 3) {
            spritesToAnimate[75] = 6;
        } else if (actionFrameIndex > 0) {
            spritesToAnimate[75] = 4;
        } else if (operatorFlashTimer > 0 && operatorEvent == 7) {
            spritesToAnimate[75] = 6;
        } else if (operatorFlashTimer > 0) {
            int faceFrame;
            if (operatorFlashTimer % 4 / 2 == 0) {
                faceFrame = 1;
            } else {
                faceFrame = 5;
            }
            spritesToAnimate[75] = (byte) faceFrame;
        } else if (levelTimer > 2000) {
            spritesToAnimate[75] = 3;
        } else {
            // Mood is the average of column 19 over occupied lift slots. For example, values 90
            // and 60 average 75, which is below 80 and gives face 1. An empty lift also gives face
            // 1.
            int moodSum = 0;
            int moodCount = 0;
            
            for (int slot = 0; slot < liftSlots.length; slot++) {
                if (liftSlots[slot] != -1) {
                    moodSum += passengers[liftSlots[slot]][19];
                    moodCount++;
                }
            }

            int mood;
            if (moodCount > 0) {
                if (moodSum / moodCount >= 80) {
                    mood = 0;
                } else {
                    mood = 1;
                }
            } else {
                mood = 1;
            }
            spritesToAnimate[75] = (byte) mood;
        }
        
        spritesToAnimateX[75] = (short) (portraitX + 13);
        spritesToAnimateY[75] = (short) (portraitY + 28);
        spritesToAnimateX[75] = (short) (spritesToAnimateX[75] + shakeX);
        spritesToAnimateY[75] = (short) (spritesToAnimateY[75] + shakeY);
        
        if (operatorFlashTimer > 0 && operatorEvent == 7) {
            spritesToAnimateX[75] = (short) (spritesToAnimateX[75] + jitterOffsets[jitterIndex][0]);
            spritesToAnimateY[75] = (short) (spritesToAnimateY[75] + jitterOffsets[jitterIndex][1]);
        }
        
        drawSprite(graphics, 75, false);
        
        // During action 3, sprite 6 is drawn left of the portrait, two frames ahead of the copy
        // under the cabin.
        if (specialAction == 3) {
            spritesToAnimate[6] = (byte) ((actionFrameIndex + 2) % 4);
            spritesToAnimateX[6] = (short) (portraitX - 29);
            spritesToAnimateY[6] = (short) (portraitY - 3);
            drawSprite(graphics, 6, false);
        }
        
        if (splashTimer > 0) {
            // Phase advances every three counts as the timer falls. 17 gives phase 0 and 14 gives
            // 1; the same phase picks the x offset.
            spritesToAnimate[51] = (byte) ((17 - splashTimer) / 3 % 6);
            spritesToAnimateX[51] = (short) (portraitX + splashOffsets[(17 - splashTimer) / 3 % 6]);
            spritesToAnimateY[51] = (short) (portraitY - splashTimer);
            drawSprite(graphics, 51, false);
        }
        
        // draw floor markers on the progress bar
        
        for (int floor = 0; floor < floorMarkers.length; floor++) {
            if (floorMarkers[floor] == 1) {
                int markerOffset = 0;
                
                if (floor > 0) {
                    // The marker height approximates 164 * floor / (floorCount - 1), computed in
                    // integers. With 5 floors, floor 2: 4 * 100 / 2 = 200 and 16400 / 200 = 82.
                    // The top floor gets 164. This formula matches the lift mark below when
                    // shaftScroll is levelTable[32] * floor.
                    markerOffset = 16400 / (levelTable[32] * (levels[levelIndex][0] - 1) * 100 / (levelTable[32] * floor));
                }
                
                int markerX = screenWidth - levelTable[241] - 2;
                int markerY = screenHeight - levelTable[235] - 21 - markerOffset - 1;
                
                int waiting = 0;
                
                for (int index = 0; index < passengers.length; index++) {
                    // Frame 1 is chosen if any status 1 passenger on this floor has column 19
                    // below 50.
                    if (passengers[index][1] == floor && passengers[index][0] == 1 && passengers[index][19] < 50) {
                        waiting = 1;
                    }
                }
                
                spritesToAnimate[34] = (byte) waiting;
                spritesToAnimateX[34] = (short) markerX;
                spritesToAnimateY[34] = (short) markerY;
                drawSprite(graphics, 34, false);
                
                markerX += 2;
                markerY += 2;
                
                spritesToAnimate[35] = (byte) (((floor + 1) / 10 + 9) % 10);
                spritesToAnimateX[35] = (short) markerX;
                spritesToAnimateY[35] = (short) markerY;
                drawSprite(graphics, 35, false);
                
                spritesToAnimate[35] = (byte) (((floor + 1) % 10 + 9) % 10);
                spritesToAnimateX[35] = (short) (markerX + levelTable[248] + 2);
                spritesToAnimateY[35] = (short) markerY;
                drawSprite(graphics, 35, false);
            }
        }
        
        // draw lift position on the progress bar
        
        int progressOffset = 0;
        
        if (shaftScroll > 0) {
            // The lift mark uses the same 0 to 164 pixel scale as the floor markers, with
            // shaftScroll in place of a floor's height. For example, halfway up the floors gives
            // 16400 / 200 = 82. The marker row sits one pixel above this one.
            progressOffset = 16400 / (levelTable[32] * (levels[levelIndex][0] - 1) * 100 / shaftScroll);
        }
        
        int progressX = screenWidth - levelTable[234] - 2;
        int progressY = screenHeight - levelTable[235] - 21 - progressOffset;
        
        spritesToAnimate[33] = 0;
        spritesToAnimateX[33] = (short) progressX;
        spritesToAnimateY[33] = (short) progressY;
        drawSprite(graphics, 33, false);
        
        // draw message box
        
        if (messageVisible && !paused) {
            int boxWidth = screenWidth - levelTable[388] * 2 - 2;
            // The usable height is rounded down to a whole number of text lines, so lines never
            // get cut at the bottom.
            int boxHeight = ((screenHeight - levelTable[32] / 2) / 2 - levelTable[389] * 2) / messageFont.getHeight() * messageFont.getHeight();
            int boxX = 1 + levelTable[388];
            int boxY = screenHeight / 2 + levelTable[32] / 2 - 4 - 49 - levelTable[389] * 3 - boxHeight;
            
            graphics.setColor(0xFFFFFF);
            // Two overlapping rectangles make a plus shape whose notched corners are filled by
            // slot 55, frames 0 to 3. The lines trace the four straight edges.
            graphics.fillRect(boxX - levelTable[388], boxY, boxWidth + levelTable[388] * 2, boxHeight);
            graphics.fillRect(boxX, boxY - levelTable[389], boxWidth, boxHeight + levelTable[389] * 2);
            
            graphics.setColor(0);
            graphics.drawLine(boxX, boxY - levelTable[389], boxX + boxWidth, boxY - levelTable[389]);
            graphics.drawLine(boxX, boxY + boxHeight + levelTable[389] - 1, boxX + boxWidth, boxY + boxHeight + levelTable[389] - 1);
            graphics.drawLine(boxX - levelTable[388], boxY, boxX - levelTable[388], boxY + boxHeight);
            graphics.drawLine(boxX + boxWidth + levelTable[388] - 1, boxY, boxX + boxWidth + levelTable[388] - 1, boxY + boxHeight);
            
            // corners
            spritesToAnimate[55] = 0;
            spritesToAnimateX[55] = (short) (boxX - levelTable[388]);
            spritesToAnimateY[55] = (short) (boxY - levelTable[389]);
            drawSprite(graphics, 55, false);
            
            spritesToAnimate[55] = 1;
            spritesToAnimateX[55] = (short) (boxX + boxWidth);
            spritesToAnimateY[55] = (short) (boxY - levelTable[389]);
            drawSprite(graphics, 55, false);
            
            spritesToAnimate[55] = 3;
            spritesToAnimateX[55] = (short) (boxX - levelTable[388]);
            spritesToAnimateY[55] = (short) (boxY + boxHeight);
            drawSprite(graphics, 55, false);
            
            spritesToAnimate[55] = 2;
            spritesToAnimateX[55] = (short) (boxX + boxWidth);
            spritesToAnimateY[55] = (short) (boxY + boxHeight);
            drawSprite(graphics, 55, false);
            
            // speech pointer
            if (messageArrowShifted) {
                spritesToAnimate[55] = 4;
                spritesToAnimateX[55] = (short) ((playAreaWidth - shaftWidth) / 2 + 4 + levelTable[220] / 2 + levelTable[584] / 2 - levelTable[388] / 2);
                spritesToAnimateY[55] = (short) (boxY + boxHeight + levelTable[389] - 1);
                drawSprite(graphics, 55, false);
                
                spritesToAnimate[55] = 5;
                spritesToAnimateX[55] = (short) ((playAreaWidth - shaftWidth) / 2 + 4 + levelTable[220] / 2 + levelTable[584] / 2 - levelTable[388] / 2);
                spritesToAnimateY[55] = (short) (boxY + boxHeight + levelTable[389] * 2 - 1);
                drawSprite(graphics, 55, false);
            } else {
                spritesToAnimate[55] = 4;
                spritesToAnimateX[55] = (short) ((playAreaWidth - shaftWidth) / 2 + 4 + levelTable[220] + levelTable[584] / 2 - levelTable[388] / 2);
                spritesToAnimateY[55] = (short) (boxY + boxHeight + levelTable[389] - 1);
                drawSprite(graphics, 55, false);
                
                spritesToAnimate[55] = 5;
                spritesToAnimateX[55] = (short) ((playAreaWidth - shaftWidth) / 2 + 4 + levelTable[220] + levelTable[584] / 2 - levelTable[388] / 2);
                spritesToAnimateY[55] = (short) (boxY + boxHeight + levelTable[389] * 2 - 1);
                drawSprite(graphics, 55, false);
            }
            
            // scroll arrows
            if (messageScroll > 0) {
                spritesToAnimate[55] = 6;
                spritesToAnimateX[55] = (short) (boxX + boxWidth);
                spritesToAnimateY[55] = (short) (boxY - levelTable[389]);
                drawSprite(graphics, 55, false);
            }
            
            // The down arrow shows while lines remain below the window. Its line count comes from
            // the same expression as boxHeight, recomputed here.
            if (messageScroll < messageLines[messageIndex].length - ((screenHeight - levelTable[32] / 2) / 2 - levelTable[389] * 2) / messageFont.getHeight()) {
                spritesToAnimate[55] = 7;
                spritesToAnimateX[55] = (short) (boxX + boxWidth);
                spritesToAnimateY[55] = (short) (boxY + boxHeight);
                drawSprite(graphics, 55, false);
            }
            
            for (int line = 0; line < boxHeight / messageFont.getHeight(); line++) {
                if (messageLines[messageIndex].length > line) {
                    graphics.drawString(messageLines[messageIndex][line + messageScroll], boxX, boxY + messageFont.getHeight() * line, 20);
                }
            }
        }
        
        // draw score
        
        int scoreX = offsetX(screenWidth / 2 - levelTable[276] / 2);
        int scoreY = offsetY(screenHeight - levelTable[277]);
        
        spritesToAnimate[39] = 0;
        spritesToAnimateX[39] = (short) scoreX;
        spritesToAnimateY[39] = (short) scoreY;
        drawSprite(graphics, 39, false);
        
        int digitX = scoreX + (levelTable[276] - levelTable[283] - (levelTable[283] * 2 + 4));
        int digitY = scoreY + (levelTable[277] - levelTable[284]) / 2;
        int score = coins[0] * 5 + coins[1] * 1;
        
        // The ones digit is always drawn, so a score of 0 shows one digit. Score 47 draws ones
        // frame (7 + 9) % 10 = 6 and tens frame (4 + 9) % 10 = 3.
        spritesToAnimate[40] = (byte) ((score % 10 + 9) % 10);
        spritesToAnimateX[40] = (short) digitX;
        spritesToAnimateY[40] = (short) digitY;
        drawSprite(graphics, 40, false);
        
        if (score >= 10) {
            spritesToAnimate[40] = (byte) ((score / 10 + 9) % 10);
            spritesToAnimateX[40] = (short) (digitX - (levelTable[283] + 1));
            spritesToAnimateY[40] = (short) digitY;
            drawSprite(graphics, 40, false);
        }
        
        if (score >= 100) {
            spritesToAnimate[40] = (byte) ((score / 100 + 9) % 10);
            spritesToAnimateX[40] = (short) (digitX - (levelTable[283] + 1) * 2);
            spritesToAnimateY[40] = (short) digitY;
            drawSprite(graphics, 40, false);
        }
        
        if (score >= 1000) {
            spritesToAnimate[40] = (byte) ((score / 1000 + 9) % 10);
            spritesToAnimateX[40] = (short) (digitX - (levelTable[283] + 1) * 3);
            spritesToAnimateY[40] = (short) digitY;
            drawSprite(graphics, 40, false);
        }
        
        if (score >= 10000) {
            spritesToAnimate[40] = (byte) ((score / 10000 + 9) % 10);
            spritesToAnimateX[40] = (short) (digitX - (levelTable[283] + 1) * 4);
            spritesToAnimateY[40] = (short) digitY;
            drawSprite(graphics, 40, false);
        }
    }

}
