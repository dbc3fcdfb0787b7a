/*
 * Holds the game's mutable state as public fields of a MIDlet, and paintScene2 paints one whole
 * frame from it, back to front, so later draws cover earlier ones. Every sprite draw follows one
 * pattern: the slot's entries in frameIndexes, spriteX and spriteY are written, then the slot
 * number is passed to drawSprite. Because of that, one slot can be drawn several times in a frame
 * with different frames and positions. Draws whose last argument is true are preceded by setting
 * clipShiftX and clipExtraW, which are put back to 0 afterwards. Most positions come from
 * levelData plus the shared offsetX/offsetY shake.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Liftboy extends MIDlet implements PlayerListener {
	
	static String statusText = "";
	
	static byte[] blockIds =
	{
			0, 1, 2, 4, 8, 12, 21, 23, 30, 43,
			31, 55, 75, 76, 77, 78, 83, 87, 91,
			84, 88, 92, 85, 89, 93, 86, 90, 94
		};
	

	/**
	 * Rows as paintScene2 reads them: [0] kind (2, 3 and 4 are drawn; 1 is counted by the floor
	 * markers), [1] floor index, [3]/[4] x and y, [5] index into animFrames, [7] base frame, [14]
	 * bubble frame or -1, [2] the number shown in bubble 8, [19] the value averaged for the mood
	 * icon.
	 */
	public short[][] entities;
	/**
	 * Added to a base frame, indexed by animStep and by entities[i][5]; the six entries hold each
	 * step for two ticks, so valid indexes are 0 to 5.
	 */
	public byte[] animFrames = {
		0, 0,
		1, 1,
		2, 2,
	};
	/**
	 * Replaces animFrames for the effect when effectKind is 7; it has only four entries, so
	 * animStep must stay below 4 in that case.
	 */
	public byte[] animFrameTable = {
		0, 0,
		1, 1,
	};
	public byte currentLevel2 = 0;
	/**
	 * Per floor; a value above 0 draws slot 11 with frame value-1, and a value of 2 also shifts
	 * that sprite right by levelData[66] - levelData[80].
	 */
	public byte[] floorCounts;
	/**
	 * Per floor row: [0] outer door frame, [1] inner door frame, [2] light frame or -1 for none,
	 * [3] an extra slot or 0 for none, [4] that extra slot's frame.
	 */
	public byte[][] doorData;
	/**
	 * Entry 0 counts five each and entry 1 counts one each toward the displayed money total, e.g.
	 * {3, 2} shows 17.
	 */
	public byte[] gravityBuffer;
	/**
	 * Above 2000 it selects counter icon frame 3, unless an action or the intro takes priority.
	 */
	public int fuelCount = 0;
	/**
	 * Any nonzero value draws the effect sprite; the value 10 with effectKind 7, 8 or 9 adds layer
	 * slots 48 and 49 around it.
	 */
	public int actionState = 0;
	public int doorCount = 0;
	public  int coinCount = 0;
	public  int effectSprite = 0;
	public int deathCount = 0;
	public int bonusCount2 = 0;
	public  int effectParamB = 0;
	public int cameraX = 0;
	public int cameraY = 0;
	public int effectX = 0;
	public int effectY = 0;
	public int animStep = 0;
	public int effectTone = 0;
	public  int effectKind = 0;
	public  int effectPhase = 0;
	/**
	 * Maps to the counter keyframe: 0 and 6 give 1, 2 and 4 give 2, and every other value,
	 * including the starting 3, gives 0.
	 */
	public int phase = 3;
	/**
	 * Indexes doorData; the displayed floor is currentFloor + 1, plus one more once choice reaches
	 * half of levelData[32].
	 */
	public  int currentFloor = 0;
	public  int choice = 0;
	/**
	 * Nonzero draws the floor's doors and carried vehicle; it is also the pixel distance each car
	 * door panel slides away from the centre.
	 */
	public  int delayTimer = 0;
	/**
	 * Only floors whose flag equals 1 get a marker in the side gauge.
	 */
	public byte[] floorFlags;

	public int animFrame = 0;
	/**
	 * Eight x/y jitter pairs indexed by animFrame; applied to slots 32 and 75 only while
	 * introTimer > 0 and alertFrame is 7.
	 */
	public  int[][] dirOffsets =
		{
				{0, 0},
				{0, 0},
				{1, -1},
				{1, -1},
				{0, 0},
				{0, 0},
				{-1, -1},
				{-1, -1}
			};
	public int animTick = 0;
	/**
	 * X offsets for the rising money sprite, indexed by the same value as its frame, e.g. animTick
	 * 11 gives (17-11)/3 = 2, so an offset of 2.
	 */
	public int[] bounceOffsets =
	{3, -3, 2, -2, 0, 0};
	/**
	 * -1 is idle; 1 shakes the scene and draws slot 22 on both sides, 2 animates slot 13, and 3
	 * turns on lights, lightning, bubbles and special counter frames.
	 */
	public int actionType = -1;

	public int actionTicks = 0;;

	/**
	 * While true, offsetX/offsetY are not recomputed, so the last shake offset stays frozen, and
	 * the game-over dialog is hidden.
	 */
	public  boolean paused;

	public  boolean flagA = false;

	/**
	 * Together with carryFloor, decides whether the vehicle is drawn at the current floor's doors.
	 */
	public boolean carrying = false;

	public  int carryFloor = 0;

	public  int animFrame2 = 0;

	/**
	 * Eight sway steps indexed by animFrame2; animFrame2/2 also selects wheel frames 0 to 3.
	 */
	public byte[] swayOffsets =
	{0, 1, 2, 3, 4, 3, 2, 1};

	/**
	 * Entity indexes, with -1 marking an empty slot; read by the bubble loop and the mood average.
	 */
	public  byte[] activeSlots;
	/**
	 * The fixed part covers slots 0 to 86, which includes every constant slot paintScene2 draws
	 * (the highest is 75); slots taken from doorData or debris must also fit.
	 */
	public byte[] frameIndexes =
		new byte[(12 + 3 + 72) + 4 * (palette.length / colorTable.length)];
	public short[] spriteX =
		new short[(12 + 3 + 72) + 4 * (palette.length / colorTable.length)];
	public short[] spriteY =
		new short[(12 + 3 + 72) + 4 * (palette.length / colorTable.length)];

	/**
	 * Rows: [0] x, where only values above 0 are drawn, [1] y, [2] slot, [3] frame.
	 */
	public short[][] debris;
	/**
	 * Nonzero only between setting them and a draw whose clip flag is true; paintScene2 zeroes
	 * both after its clipped draws so later draws are unaffected.
	 */
	int clipShiftX = 0;
	int clipExtraW = 0;
	public int screenWidth;
	public int screenHeight;
	public Font font;
	/**
	 * (viewWidth - panelWidth) / 2 is the left edge of the shaft area that most scene positions
	 * are measured from.
	 */
	public int viewWidth = 0;
	public int columns = 0;
	public int panelWidth = 0;
	public  Image backWall;
	public  Image doorFrame;
	public Image sideLeft;
	public Image fontImage;
	public Image buttonImage;

	/**
	 * Scroll offset for the wall layers, applied at 1x, 2x and 3x so the layers move at different
	 * speeds.
	 */
	public int counterA = 0;


	/**
	 * Vertical scroll added to every floor row; it also drives the position gauge and the
	 * floor-dial needle.
	 */
	public int comboCount = 0;


	/**
	 * counterC scrolls the stripes vertically and counterD is the frame of the two outer slot-12
	 * sprites.
	 */
	public int counterC = 0, counterD = 0;
	public int animationPhase = 0;;

	/**
	 * At 0, slot 36 + eventType is drawn at (eventTimer, eventTarget).
	 */
	public int eventCountdown = 15;
	public int eventType = -1;
	public  int eventTarget = -1;
	public int eventTimer = -1;
	public int offsetX = 0;
	public  int offsetY = 0;
	/**
	 * One array of lines per message; messageIndex picks the message and bannerIndex is the first
	 * visible line.
	 */
	public String[][] dialogLines;
	public int bannerIndex = 0;
	public int messageIndex = 0;
	public boolean gameOver = false;
	public boolean dialogCentered = false;
	/**
	 * Both are reset to 0 before each entity's drawSprites call.
	 */
	public int primaryAnim = 0;
	public int secondaryAnim = 0;
	public int alertFrame = 0;

	public int introTimer = 0;

	/**
	 * Paints in layer order: background, parallax walls, floor numbers, car body and walls, doors
	 * and vehicle, car doors and dial, particles, effect, entities, bubbles, counter, gauge,
	 * dialog and money counter. Each later draw covers the earlier ones.
	 */
	public void paintScene2(Graphics g)
	{
		// first painting frames that layers behind other sprites
		g.setColor(0x27AFFF);
		// Fills the area to the right of viewWidth with one solid colour before anything else is
		// drawn.
		g.fillRect (viewWidth, 0, screenWidth -viewWidth, screenHeight);
		if(eventCountdown == 0)
		{
			frameIndexes[36 + eventType] = 0;
			spriteX[36 + eventType] = (short)(eventTimer);
			spriteY[36 + eventType] = (short)(eventTarget);

			if(36 + eventType != -1)drawSprite(g, 36 + eventType, false);
		}
		
		// background painting, stacked upwards from the bottom
		int bY2 = screenHeight - levelData[214];

		frameIndexes[30] = 0;
		spriteX[30] = (short)(screenWidth - levelData[213]);
		spriteY[30] = (short)bY2;
		drawSprite(g, 30, false);

		bY2 -= levelData[207];

		frameIndexes[29] = 0;
		spriteX[29] = (short)(screenWidth - levelData[206]);
		spriteY[29] = (short)bY2;
		drawSprite(g, 29, false);

		bY2 -= levelData[200];

		frameIndexes[28] = 0;
		spriteX[28] = (short)(screenWidth - levelData[199]);
		spriteY[28] = (short)bY2;
		drawSprite(g, 28, false);

		bY2 -= levelData[193];

		frameIndexes[27] = 0;
		spriteX[27] = (short)(screenWidth - levelData[192]);
		spriteY[27] = (short)bY2;
		drawSprite(g, 27, false);
		
		
		// draw walls
		for(int i = -levelData[151]; i <= screenHeight+levelData[151]; i += backWall.getHeight())
			g.drawImage(backWall, toScreenX(0), toScreenY(i+counterA), Graphics.LEFT|Graphics.TOP);
		
		// Second layer at twice the scroll speed; the margin doubles with the speed so coverage
		// still holds; sideLeft and fontImage sit mirrored at the two edges.
		for(int i = -levelData[151]*2; i <= screenHeight+(levelData[151]*2); i += sideLeft.getHeight())
		{
			g.drawImage(sideLeft, toScreenX(levelData[150]), toScreenY(i+(counterA*2)), Graphics.LEFT|Graphics.TOP);
			g.drawImage(fontImage, toScreenX(viewWidth - levelData[150]*2), toScreenY(i+(counterA*2)), Graphics.LEFT|Graphics.TOP);
		}
		
		// Third and fastest layer, scrolled at three times counterA with a margin of three steps.
		for(int i = -levelData[151]*3; i <= screenHeight+(levelData[151]*3); i += doorFrame.getHeight())
		{
			g.drawImage(doorFrame, toScreenX(0), toScreenY(i+(counterA*3)), Graphics.LEFT|Graphics.TOP);
			g.drawImage(buttonImage, toScreenX(viewWidth - levelData[150]), toScreenY(i+(counterA*3)), Graphics.LEFT|Graphics.TOP);
		}
		
		// The step is levelData[151], which must be positive or the loop never ends; unlike the
		// image loops, y is not passed through toScreenY.
		for(int i = -levelData[151]*3; i <= screenHeight + (levelData[151] * 3); i += levelData[151])
		{
			frameIndexes[21] = 6;
			spriteX[21] = (short)(toScreenX(viewWidth));
			spriteY[21] = (short)(i+(counterA*3));
			drawSprite(g, 21, false);
		}
		
		// numbers
		final int nY = (viewWidth - panelWidth) / 2 + panelWidth / 2 - levelData[66] / 2,
		bY3 = (screenHeight - levelData[32]) / 2;

		// Each floor sits levelData[32] above the previous one, shifted down by comboCount. For
		// example, bY3 100, comboCount 0 and levelData[32] 60 put floors 0, 1 and 2 at y 113, 53
		// and -7.
		for (int col = 0; col < levelParams[currentLevel2][0]; col++)
		{
			int numberY = bY3 + comboCount - (levelData[32] * col) + 13;
			
			// Rows outside the screen, allowing a margin of levelData[67], are skipped.
			if(numberY > -levelData[67] && numberY < screenHeight+levelData[67])
			{
				frameIndexes[9] = 0;
				spriteX[9] = (short)(nY);
				spriteY[9] = (short)numberY;
				drawSprite(g, 9, false);
			}
			
			int numberX = numberY + levelData[81] + 5;
			if(numberX > -levelData[74] && numberX < screenHeight+levelData[74])
			{
				// number of floor
				frameIndexes[10] = (byte)(((((col + 1) / 10) + 9) % 10) % 10);
				spriteX[10] = (short)(nY + 3 + 18);
				spriteY[10] = (short)numberX;
				drawSprite(g, 10, false);
				
				frameIndexes[10] = (byte)(((((col + 1) % 10) + 9) % 10) % 10);
				spriteX[10] = (short)(nY + 3 + 18 + levelData[73] + 10);
				spriteY[10] = (short)numberX;
				drawSprite(g, 10, false);
			}
			// Floor 0 never shows a state sprite.
			if(col > 0)
			{
				int stateY = bY3 + comboCount - (levelData[32] * col) + 13 + levelData[67];
				
				// floor state
				if(stateY > -levelData[81] && stateY < screenHeight+levelData[81] && floorCounts[col] > 0)
				{
					frameIndexes[11] = (byte)(floorCounts[col] - 1);
					spriteX[11] = (short)(nY + (floorCounts[col] == 2?(levelData[66] - levelData[80]):0));
					spriteY[11] = (short)stateY;
					drawSprite(g, 11, false);
				}
			}
		}
		
		// shake while action type 1 runs
		if(!paused)
		{
			offsetX = 0;
			offsetY = 0;
			if(actionType == 1) {
				offsetX = randomRange(-3, 3);
				offsetY = randomRange(-3, 3);
			}
		}
		
		// cX is the centre of the wall strip drawn below, which spans columns + 2 pieces of width
		// levelData[31]. For example, left edge 40, levelData[31] 20 and columns 4 give 40 + 20 +
		// 40 = 100.
		final int cX = (viewWidth - panelWidth) / 2  + levelData[31] + (levelData[31] * columns / 2);
		
		frameIndexes[7] = 0;
		spriteX[7] = (short)(cX - (levelData[52] - (levelData[171] / 2)));
		spriteY[7] = (short)(bY3 - levelData[53]);
		spriteX[7] += offsetX;
		spriteY[7] += offsetY;
		drawSprite(g, 7, false);
		
		if(actionType == 1)
		{
			// left side
			frameIndexes[22] = (byte)(actionTicks % 4);
			spriteX[22] = (short)((viewWidth - panelWidth) / 2);
			spriteY[22] = (short)(bY3 - levelData[158]);
			spriteX[22] += 0;
			spriteY[22] += offsetY;
			drawSprite(g, 22, false);
			
			// right side
			frameIndexes[22] = (byte)(actionTicks % 4);
			spriteX[22] = (short)(((viewWidth - panelWidth)  / 2) + panelWidth - levelData[157]);
			spriteY[22] = (short)(bY3 - levelData[158]);
			spriteX[22] += 0;
			spriteY[22] += offsetY;
			drawSprite(g, 22, false);
		}
		
		// center cable
		frameIndexes[8] = 0;
		spriteX[8] = (short)(cX - levelData[59] / 2);
		spriteY[8] = (short)(bY3 + levelData[32]);
		spriteX[8] += offsetX;
		spriteY[8] += offsetY;
		drawSprite(g, 8, false);
		if(flagA || actionType == 3)
		{
			// lights
			frameIndexes[6] = (byte)(actionTicks % 4);
			spriteX[6] = (short)(cX -  levelData[59] / 2);
			spriteY[6] = (short)(bY3 + levelData[32]);
			drawSprite(g, 6, false);
		}
		
		// Slot 12 is drawn four times: the outer pair uses counterD and the inner pair
		// animationPhase, placed at fixed multiples of levelData[164] and levelData[87] from cX.
		frameIndexes[12] = (byte)counterD;
		spriteX[12] = (short)(cX + levelData[164]);
		spriteY[12] = (short)(bY3 - ((levelData[88] * 3) / 4));
		spriteX[12] += offsetX;
		spriteY[12] += offsetY;
		drawSprite(g, 12, false);

		frameIndexes[12] = (byte)animationPhase;
		spriteX[12] = (short)(cX + ((levelData[164] * 2) + levelData[87]));
		spriteY[12] = (short)(bY3 - ((levelData[88] * 3) / 4));
		spriteX[12] += offsetX;
		spriteY[12] += offsetY;
		drawSprite(g, 12, false);

		frameIndexes[12] = (byte)animationPhase;
		spriteX[12] = (short)(cX - ((levelData[164] + levelData[87])));
		spriteY[12] = (short)(bY3 - ((levelData[88] * 3) / 4));
		spriteX[12] += offsetX;
		spriteY[12] += offsetY;
		drawSprite(g, 12, false);

		frameIndexes[12] = (byte)counterD;
		spriteX[12] = (short)(cX - ((levelData[164] * 2) + (levelData[87] * 2)));
		spriteY[12] = (short)(bY3 - ((levelData[88] * 3) / 4));
		spriteX[12] += offsetX;
		spriteY[12] += offsetY;
		drawSprite(g, 12, false);

		// Stripes repeat every levelData[165] from above the top down to the car box, scrolled by
		// counterC; the step must be positive or the loop never ends.
		for(int i = -levelData[165]; i <= bY3 + levelData[165]; i += levelData[165])
		{
			// stripes
			frameIndexes[23] = 0;
			spriteX[23] = (short)(cX + (levelData[164] + levelData[87]));
			spriteY[23] = (short)(i + counterC);
			spriteX[23] += offsetX;
			spriteY[23] += offsetY;
			drawSprite(g, 23, false);

			frameIndexes[23] = 0;
			spriteX[23] = (short)(cX - ((levelData[164] * 2) + levelData[87]));
			spriteY[23] = (short)(i + counterC);
			spriteX[23] += offsetX;
			spriteY[23] += offsetY;
			drawSprite(g, 23, false);
		}
		
		if(actionType == 2)
		{
			// (actionTicks % 8) / 2 gives frames 0 to 3, changing every two ticks; the second
			// sprite runs two ticks ahead, e.g. tick 5 gives frames 2 and 3.
			frameIndexes[13] = (byte)((actionTicks % 8) / 2);
			spriteX[13] = (short)(cX + levelData[164]);
			spriteY[13] = (short)(bY3 - ((levelData[88] * 3) / 4));
			drawSprite(g, 13, false);

			frameIndexes[13] = (byte)((actionTicks + 2) % 8 / 2);
			spriteX[13] = (short)(cX - ((levelData[164] * 2) + (levelData[87] * 2)));
			spriteY[13] = (short)(bY3 - ((levelData[88] * 3) / 4));
			drawSprite(g, 13, false);
		}

		// left wall
		int bX3 = (viewWidth - panelWidth) / 2;
		frameIndexes[4] = 0;
		spriteX[4] = (short)bX3;
		spriteY[4] = (short)bY3;
		spriteX[4] += offsetX;
		spriteY[4] += offsetY;
		drawSprite(g, 4, false);

		// lights
		if(flagA)
		{
			// True on the first two of every four ticks, so the light blinks.
			if(actionTicks % 4 / 2 == 0)
			{
				frameIndexes[5] = 0;
				spriteX[5] = (short)bX3;
				spriteY[5] = (short)bY3;
				drawSprite(g, 5, false);
			}
		}
		
		// center walls
		bX3 += levelData[31];
		frameIndexes[4] = 1;
		spriteX[4] = (short)bX3;
		spriteY[4] = (short)bY3;
		spriteX[4] += offsetX;
		spriteY[4] += offsetY;
		drawSprite(g, 4, false);
		bX3 += levelData[31];
		for(int i = 0; i < columns - 2; i++)
		{
			frameIndexes[4] = 2;
			spriteX[4] = (short)bX3;
			spriteY[4] = (short)bY3;
			spriteX[4] += offsetX;
			spriteY[4] += offsetY;
			drawSprite(g, 4, false);
			bX3 += levelData[31];
		}
		
		// right wall
		frameIndexes[4] = 3;
		spriteX[4] = (short)bX3;
		spriteY[4] = (short)bY3;
		spriteX[4] += offsetX;
		spriteY[4] += offsetY;
		drawSprite(g, 4, false);
		bX3 += levelData[31];
		
		frameIndexes[4] = 4;
		spriteX[4] = (short)bX3;
		spriteY[4] = (short)bY3;
		spriteX[4] += offsetX;
		spriteY[4] += offsetY;
		drawSprite(g, 4, false);
		
		// lights
		if(flagA)
		{
			if(actionTicks % 4 / 2 == 0)
			{
				frameIndexes[5] = 1;
				spriteX[5] = (short)(bX3 + 1);
				spriteY[5] = (short)bY3;
				drawSprite(g, 5, false);
			}
		}

		// Doors
		final int cX1 = (viewWidth - panelWidth) / 2  + levelData[31] + (levelData[31] * columns / 2);

		final int nd_t = bY3 + (levelData[137]) - 25;
	
		if(delayTimer != 0)
		{
			// out doors
			frameIndexes[14] = doorData[currentFloor][0];
			spriteX[14] = (short)(cX1 - (levelData[101] / 2));
			spriteY[14] = (short)nd_t;
			drawSprite(g, 14, false);
			
			// in doors
			frameIndexes[15] = doorData[currentFloor][1];
			spriteX[15] = (short)(cX1 - (levelData[101] / 2));
			spriteY[15] = (short)nd_t;
			drawSprite(g, 15, false);
			
			// light
			if(doorData[currentFloor][2] != -1)
			{
				frameIndexes[16] = doorData[currentFloor][2];
				spriteX[16] = (short)(cX1 - (levelData[101] / 2));
				spriteY[16] = (short)nd_t;
				drawSprite(g, 16, false);
			}
			
			// extra
			if(doorData[currentFloor][3] != 0)
			{
				// The extra slot number comes from the floor data, and 0 means no extra sprite.
				frameIndexes[doorData[currentFloor][3]] = doorData[currentFloor][4];
				spriteX[doorData[currentFloor][3]] = (short)(cX1 - (levelData[101] / 2));
				spriteY[doorData[currentFloor][3]] = (short)nd_t;
				if(doorData[currentFloor][3] != -1)
					drawSprite(g, doorData[currentFloor][3], false);
			}

			// Body and back layer move by +sway and the wheel layer by -sway. clipShiftX always
			// cancels it, so spriteX + clipShiftX stays at the base x + 4 in all three draws.
			if(carrying && carryFloor == currentFloor)
			{
				// back car
				frameIndexes[54] = 2;
				spriteX[54] = (short)(cX1 - (levelData[101] / 2) + swayOffsets[animFrame2]);
				spriteY[54] = (short)(nd_t + 6);
				clipShiftX = 4 - swayOffsets[animFrame2];
				clipExtraW = -(levelData[381] - levelData[101]);
				drawSprite(g, 54, true);
				
				// 2 wheel
				frameIndexes[54] = 1;
				spriteX[54] = (short)(cX1 - (levelData[101] / 2) - swayOffsets[animFrame2]);
				spriteY[54] = (short)(nd_t + 3);
				clipShiftX = 4 + swayOffsets[animFrame2];
				clipExtraW = -(levelData[381] - levelData[101]);
				drawSprite(g, 54, true);

				// car body
				frameIndexes[54] = 0;
				spriteX[54] = (short)(cX1 - (levelData[101] / 2) + swayOffsets[animFrame2]);
				spriteY[54] = (short)nd_t;
				clipShiftX = 4 - swayOffsets[animFrame2];
				clipExtraW = -(levelData[381] - levelData[101]);
				drawSprite(g, 54, true);

				// Reset before the unclipped wheel draws so they are not cut.
				clipShiftX = 0;
				clipExtraW = 0;

				// 1 wheel
				frameIndexes[52] = (byte)(animFrame2 / 2);
				spriteX[52] = (short)(cX1 - (levelData[101] / 2));
				spriteY[52] = (short)nd_t;
				drawSprite(g, 52, false);

				// 3 wheel
				frameIndexes[53] = (byte)(3 - (animFrame2 / 2));
				spriteX[53] = (short)(cX1 - (levelData[101] / 2));
				spriteY[53] = (short)nd_t;
				drawSprite(g, 53, false);
			}
		}
		
		// elevator post
		int cX3 = (viewWidth - panelWidth) / 2 + levelData[31] + (levelData[31] * columns / 2);
		int bY4 = nd_t;
		
		frameIndexes[20] = 0;
		spriteX[20] = (short)(cX3 - (levelData[143] / 2));
		spriteY[20] = (short)bY4;
		spriteX[20] += offsetX;
		spriteY[20] += offsetY;
		drawSprite(g, 20, false);
		
		// Doors
		frameIndexes[19] = 0;
		// The left panel moves left by delayTimer while clipShiftX moves by the same amount, so x
		// + clipShiftX stays fixed. Both panels lose delayTimer of width, e.g. delayTimer 5 opens
		// a gap 10 pixels wide.
		spriteX[19] = (short)(cX3 - delayTimer - (levelData[143] / 2));
		spriteY[19] = (short)bY4;
		spriteX[19] += offsetX;
		spriteY[19] += offsetY;
		clipShiftX = delayTimer;
		clipExtraW = -delayTimer;
		drawSprite(g, 19, true);
		
		frameIndexes[19] = 1;
		spriteX[19] = (short)(cX3 + delayTimer - ((levelData[143] / 2) - levelData[136]));
		spriteY[19] = (short)bY4;
		spriteX[19] += offsetX;
		spriteY[19] += offsetY;
		clipShiftX = 0;
		clipExtraW = -delayTimer;
		drawSprite(g, 19, true);
		// clipShiftX is already 0 from the right panel, so only clipExtraW needs resetting.
		clipExtraW = 0;
		
		// floor number
		int x_top = cX3 - (levelData[171] / 2);
		int y_top = bY4 - levelData[172];
		int number = currentFloor + 1;
		// The shown floor rounds up once choice passes the midpoint, e.g. currentFloor 2 with
		// levelData[32] 60 and choice 30 shows 4.
		if(choice >= levelData[32] / 2)number ++;
		
		frameIndexes[24] = 0;
		spriteX[24] = (short)x_top;
		spriteY[24] = (short)y_top;
		spriteX[24] += offsetX;
		spriteY[24] += offsetY;
		drawSprite(g, 24, false);
		
		g.setColor(0);
		
		int ni = 0;
		
		if(comboCount > 0)
		{
			// Picks a jumpOffsets entry in proportion to number out of the floor count, e.g. 8
			// entries, number 3 and 6 floors give 24/6 - 1 = 3; it stays 0 while comboCount is 0.
			ni = (jumpOffsets.length * number) / levelParams[currentLevel2][0] - 1;
			if(ni < 0)ni = 0;
		}
		
		
		// Drawn in black (set just above) from the chosen offset point to the horizontal centre of
		// the dial sprite, as a needle.
		g.drawLine(x_top + 1 + jumpOffsets[ni][0] + offsetX, y_top + 9 + jumpOffsets[ni][1] + offsetY,
		x_top + 1 + levelData[171] / 2 - 1 + offsetX, y_top + 9 + offsetY);
		
		// main floor numbers
		int X_TOP = toScreenX(viewWidth);
		int Y_TOP = toScreenY(0);
		
		frameIndexes[25] = 0;
		spriteX[25] = (short)X_TOP;
		spriteY[25] = (short)Y_TOP;
		drawSprite(g, 25, false);
		
		// Panel floor display in two digits, using the same digit-frame mapping as the floor
		// numbers.
		frameIndexes[26] =(byte)(((((number) / 10) + 9) % 10) % 10);
		spriteX[26] = (short)(X_TOP + levelData[185]);
		spriteY[26] = (short)(Y_TOP + (levelData[185] / 2));
		drawSprite(g, 26, false);
		
		frameIndexes[26] = (byte)(((((number) % 10) + 9) % 10) % 10);
		spriteX[26] = (short)(X_TOP + levelData[185] + ((levelData[185] / 3 ) * 2) + levelData[185]);
		spriteY[26] = (short)(Y_TOP + (levelData[185] / 2));
		drawSprite(g, 26, false);
		
		// Draw particles
		for(int i = 0; i < debris.length; i ++)
			if(debris[i][0] > 0)
			{
				frameIndexes[debris[i][2]] = (byte)debris[i][3];
				spriteX[debris[i][2]] = debris[i][0];
				spriteY[debris[i][2]] = debris[i][1];
				spriteX[debris[i][2]] += offsetX;
				spriteY[debris[i][2]] += offsetY;
				if(debris[i][2] != -1)
					drawSprite(g, debris[i][2], false);
			}
			// effect sprite, with extra layers for kinds 7 to 9
			if(actionState != 0)
			{
				// The effect frame is coinCount plus a step from animFrames, or from
				// animFrameTable for kind 7.
				byte frameStep= animFrames[animStep];
  if(effectKind==7)frameStep= animFrameTable[animStep];
				// For kinds 7 to 9 in state 10, layer 48 goes under the drawSprites output and
				// layer 49 over it.
				if((effectKind == 7 || effectKind == 8 || effectKind == 9) && actionState == 10)
				{
					frameIndexes[48] = 0;
					spriteX[48] = (short)(effectX);
					spriteY[48] = (short)(effectY);
					drawSprite(g, 48, false);
				}
				
				drawSprites(g, -2, effectX, effectY, bY4,
						doorCount, coinCount + frameStep, effectSprite,
						deathCount, bonusCount2, effectParamB, cameraX, cameraY, effectKind, 0, -1,0);

				if((effectKind == 7 || effectKind == 8 || effectKind == 9) && actionState == 10)
				{
					frameIndexes[49] = (byte)effectTone;
					spriteX[49] = (short)(effectX);
					spriteY[49] = (short)(effectY);
					drawSprite(g, 49, false);
				}
				if(effectKind == 7)
				{
					// effectPhase % 4 / 2 toggles between frames 0 and 1 every two steps.
					frameIndexes[50] = (byte)(effectPhase % 4 / 2);
					spriteX[50] = (short)(effectX);
					spriteY[50] = (short)(effectY);
					drawSprite(g, 50, false);
				}
			}
			
			
			// draw npc's
			for(int i = 0; i < entities.length; i++)
			{
				// Only entity kinds 2, 3 and 4 are drawn here.
				if(entities[i][0] != 3 && entities[i][0] != 2 && entities[i][0] != 4)continue;
				primaryAnim = 0;
				secondaryAnim = 0;
				drawSprites(g, i, entities[i][3], entities[i][4], bY4, entities[i][6],
								entities[i][7] + animFrames[entities[i][5]], entities[i][8], entities[i][9], entities[i][12], entities[i][13],
								entities[i][10], entities[i][11], entities[i][0], entities[i][22], entities[i][14], entities[i][15]);
			}
			
			// bubble text
			if(actionTicks == 0 || (actionTicks > 0 && actionType == 3))
			for(int i = activeSlots.length - 1; i >= 0; i--)
			{
				if(activeSlots[i] == -1 || entities[activeSlots[i]][0] != 3 || entities[activeSlots[i]][14] == -1)continue;
				short se_x = entities[activeSlots[i]][3],
				se_y =  entities[activeSlots[i]][4];

				frameIndexes[41] = (byte)entities[activeSlots[i]][14];
				spriteX[41] = se_x;
				spriteY[41] = se_y;
				spriteX[41] += offsetX;
				spriteY[41] += offsetY;
				drawSprite(g, 41, false);
				
				// Bubble frame 8 shows entities[][2] + 1 in two digits, e.g. 14 shows 15 as frames
				// 0 and 4.
				if(entities[activeSlots[i]][14] == 8)
				{
					// draw money text
					frameIndexes[42] =(byte)(((((entities[activeSlots[i]][2] + 1) / 10) + 9) % 10) % 10);
					spriteX[42] = (short)se_x;
					spriteY[42] = (short)se_y;
					spriteX[42] += offsetX;
					spriteY[42] += offsetY;
					drawSprite(g, 42, false);
					
					frameIndexes[42] =(byte)(((((entities[activeSlots[i]][2] + 1) % 10) + 9) % 10) % 10);
					spriteX[42] = (short)(se_x + levelData[297] + 2);
					spriteY[42] = (short)se_y;
					spriteX[42] += offsetX;
					spriteY[42] += offsetY;
					drawSprite(g, 42, false);
				}
			}

		// game counter
		final int limitX2 = (viewWidth - panelWidth)  / 2 + 4,
		limitY2 = (screenHeight - levelData[32]) / 2 + (levelData[32]) - levelData[221] - 6;
		
		int keyframe = 0;
		switch(phase)
		{
			case 0:
			case 6:
				keyframe = 1;
				break;
			case 2:
			case 4:
				keyframe = 2;
				break;
		}

		// During action 3 the counter frame cycles 0, 1, 2, changing every two ticks; otherwise it
		// uses the phase keyframe.
		if(actionType == 3)
			frameIndexes[31] = (byte)((actionTicks % 6) / 2);
		else frameIndexes[31] = (byte)keyframe;
		spriteX[31] = (short)limitX2;
		spriteY[31] = (short)limitY2;
		spriteX[31] += offsetX;
		spriteY[31] += offsetY;
		drawSprite(g, 31, false);

		frameIndexes[32] = 0;
		spriteX[32] = (short)limitX2;
		spriteY[32] = (short)limitY2;
		spriteX[32] += offsetX;
		spriteY[32] += offsetY;

		if(introTimer > 0 && alertFrame == 7)
		{
			spriteX[32] += dirOffsets[animFrame][0];
			spriteY[32] += dirOffsets[animFrame][1];
		}
		drawSprite(g, 32, false);

		// Icon priority: action 3, any other running action, alert, intro blink (frames 1 and 5
		// every two ticks), more than 2000 fuel, then mood.
		if(actionType == 3)
			frameIndexes[75] = 6;
		else
		if(actionTicks > 0)
			frameIndexes[75] = 4;
		else
		if(introTimer > 0 && alertFrame == 7)
			frameIndexes[75] = 6;
		else
		if(introTimer > 0)
			frameIndexes[75] = (byte)((introTimer % 4) / 2 == 0?1:5);
		else
		if(fuelCount > 2000)
			frameIndexes[75] = 3;
		else
		{
			// init counter icon
			int sum = 0;
			int i2 = 0;
			for(int i = 0; i < activeSlots.length; i ++)
			{
				if(activeSlots[i] != -1)
				{
					sum += entities[activeSlots[i]][19];
					i2++;
				}
			}
			int mood = 1;
			if(i2 > 0)
			{
				if(sum / i2 >= 80)
					mood = 0;
			}
			frameIndexes[75] = (byte)mood;
		}
		spriteX[75] = (short)(limitX2 + 8 + 5);
		spriteY[75] = (short)(limitY2 + 28);
		spriteX[75] += offsetX;
		spriteY[75] += offsetY;

		if(introTimer > 0 && alertFrame == 7)
		{
			spriteX[75] += dirOffsets[animFrame][0];
			spriteY[75] += dirOffsets[animFrame][1];
		}
		drawSprite(g, 75, false);

		if(actionType == 3)
		{
			// lightning
			frameIndexes[6] = (byte)((actionTicks + 2) % 4);
			spriteX[6] = (short)(limitX2 - 29);
			spriteY[6] = (short)(limitY2 - 3);
			drawSprite(g, 6, false);
		}

	   // The plus-money sprite is drawn animTick pixels above the counter, so it sinks as animTick
	   // falls; frame and x offset share ((17 - animTick) / 3) % 6, e.g. animTick 8 gives frame 3
	   // and offset -2.
	   if(animTick > 0)
	   {
			// plus money
			frameIndexes[51] = (byte)(((17 - animTick) / 3) % 6);
			spriteX[51] = (short)(limitX2 + bounceOffsets[(((17 - animTick) / 3) % 6)]);
			spriteY[51] = (short)(limitY2 - animTick);
			drawSprite(g, 51, false);
	   }

		// Counters
		for(int i = 0; i < floorFlags.length; i++)
		{
			if(floorFlags[i] != 1)continue;
			
			// marker height for this floor
			int AL_Y = 0;
			
			// Roughly 164 * i / (floors - 1), so the top floor sits 164 pixels up. For example,
			// levelData[32] 60, 6 floors and i 2 give 30000 / 120 = 250, then 16400 / 250 = 65.
			if(i > 0)AL_Y = 16400 / (levelData[32] * (levelParams[currentLevel2][0] - 1) * 100 / (levelData[32] * i));
			
			final int AL_x =  screenWidth - levelData[241] - 2,
			AL_y = screenHeight - levelData[235] - 21 - AL_Y - 1;
			
			// type 1 entity on this floor below 50
			int an = 0;
			for(int i2 = 0; i2 < entities.length; i2 ++)
			{
				if(entities[i2][1] == i && entities[i2][0] == 1 && entities[i2][19] < 50)
				{
					an = 1;
				}
			}
			
			// draw frame
			frameIndexes[34] = (byte)an;
			spriteX[34] = (short)AL_x;
			spriteY[34] = (short)AL_y;
			drawSprite(g, 34, false);
			
			// draw number
			frameIndexes[35] = (byte)(((((i + 1) / 10) + 9) % 10) % 10);
			spriteX[35] = (short)(AL_x + 2);
			spriteY[35] = (short)(AL_y + 2);
			drawSprite(g, 35, false);
			
			frameIndexes[35] = (byte)(((((i + 1) % 10) + 9) % 10) % 10);
			spriteX[35] = (short)(AL_x + 4 + levelData[248]);
			spriteY[35] = (short)(AL_y + 2);
			drawSprite(g, 35, false);
		}
		
		int A_Y = 0;
		// Same scale as the floor markers, so comboCount equal to i * levelData[32] puts the bar
		// level with marker i (the marker sits one pixel higher).
		if(comboCount > 0)A_Y = 16400 / (levelData[32] * (levelParams[currentLevel2][0] - 1) * 100 / comboCount);
		
		final int A_x =  screenWidth - levelData[234] - 2,
		A_y = screenHeight - levelData[235] - 21 - A_Y;
		
		// draw bar
		frameIndexes[33] = 0;
		spriteX[33] = (short)A_x;
		spriteY[33] = (short)A_y;
		drawSprite(g, 33, false);
		
		// c_h_ is half the space above the car's middle, minus the vertical borders, rounded down
		// to whole lines. For example, 320 high, levelData[32] 60, levelData[389] 5 and font 14
		// give 135 / 14 = 9 lines, so 126.
		if(gameOver && !paused)
	   {
		   // draw dialog
		   final int c_w_ = screenWidth  - (levelData[388] * 2) - 2,
			c_h_ = (((screenHeight - (levelData[32] / 2)) / 2) - (levelData[389] * 2)) / font.getHeight() * font.getHeight();
		   
		   final int c_x_ = 1 + levelData[388],
		   c_y_ = screenHeight / 2 + (levelData[32] / 2) - 4 - 49 - (levelData[389] * 3) - c_h_;
		   
		   // bg
		   g.setColor(0xFFFFFF);
		   // Two overlapping rectangles, one inset vertically and one horizontally, leave the
		   // corners open for the slot 55 corner frames.
		   g.fillRect(c_x_ - levelData[388], c_y_, c_w_ + (levelData[388] * 2), c_h_);
		   g.fillRect(c_x_, c_y_ - levelData[389], c_w_, c_h_ + (levelData[389] * 2));
		   
		   // border
		   g.setColor(0);
		   g.drawLine(c_x_, c_y_ - levelData[389], c_x_ + c_w_, c_y_ - levelData[389]);
		   g.drawLine(c_x_, c_y_ + c_h_ + levelData[389] - 1, c_x_ + c_w_, c_y_ + c_h_ + levelData[389] - 1);
		   g.drawLine(c_x_ - levelData[388], c_y_, c_x_ - levelData[388], c_y_ + c_h_);
		   g.drawLine(c_x_ + c_w_ + levelData[388] - 1, c_y_, c_x_ + c_w_ + levelData[388] - 1, c_y_ + c_h_);
		   
		   // corner
		   frameIndexes[55] = 0;
		   spriteX[55] = (short)(c_x_ - levelData[388]);
		   spriteY[55] = (short)(c_y_ - levelData[389]);
		   drawSprite(g, 55, false);
		   
		   frameIndexes[55] = 1;
		   spriteX[55] = (short)(c_x_ + c_w_);
		   spriteY[55] = (short)(c_y_ - levelData[389]);
		   drawSprite(g, 55, false);
		   
		   frameIndexes[55] = 3;
		   spriteX[55] = (short)(c_x_ - levelData[388]);
		   spriteY[55] = (short)(c_y_ + c_h_);
		   drawSprite(g, 55, false);
		   
		   frameIndexes[55] = 2;
		   spriteX[55] = (short)(c_x_ + c_w_);
		   spriteY[55] = (short)(c_y_ + c_h_);
		   drawSprite(g, 55, false);
		   
		   // The tail marker sits under the counter: centred mode uses half of levelData[220] and
		   // the other mode all of it.
		   if(dialogCentered)
		   {
			   // marker below the box
				frameIndexes[55] = 4;
				spriteX[55] = (short)((viewWidth - panelWidth) / 2 + 4 + (levelData[220] / 2) + (levelData[584] / 2) - (levelData[388] / 2));
				spriteY[55] = (short)(c_y_ + c_h_ + levelData[389] - 1);
				drawSprite(g, 55, false);

				frameIndexes[55] = 5;
				spriteX[55] = (short)((viewWidth - panelWidth) / 2 + 4 + (levelData[220] / 2) + (levelData[584] / 2) - (levelData[388] / 2));
				spriteY[55] = (short)(c_y_ + c_h_ + (levelData[389] * 2) - 1);
				drawSprite(g, 55, false);
		   }
			else
			{
				// marker below the box
				frameIndexes[55] = 4;
				spriteX[55] = (short)((viewWidth - panelWidth) / 2 + 4 + levelData[220] + (levelData[584] / 2) - (levelData[388] / 2));
				spriteY[55] = (short)(c_y_ + c_h_ + levelData[389] - 1);
				drawSprite(g, 55, false);

				frameIndexes[55] = 5;
				spriteX[55] = (short)((viewWidth - panelWidth) / 2 + 4 + levelData[220] + (levelData[584] / 2) - (levelData[388] / 2));
				spriteY[55] = (short)(c_y_ + c_h_ + (levelData[389] * 2) - 1);
				drawSprite(g, 55, false);
			}
		   
		   // The up arrow shows when scrolled past the first line; the down arrow shows while
		   // lines remain beyond the visible count, which is computed as in c_h_.
		   if(bannerIndex > 0)
		   {
			   // up arrow
				frameIndexes[55] = 6;
				spriteX[55] = (short)(c_x_ + c_w_);
				spriteY[55] = (short)(c_y_ - levelData[389]);
				drawSprite(g, 55, false);
		   }
		   if(bannerIndex < dialogLines[messageIndex].length - (((screenHeight - (levelData[32] / 2)) / 2) - (levelData[389] * 2)) / font.getHeight())
		   {
				// down arrow
				frameIndexes[55] = 7;
				spriteX[55] = (short)(c_x_ + c_w_);
				spriteY[55] = (short)(c_y_ + c_h_);
				drawSprite(g, 55, false);
			}
		   
		   // text
		   for(int i = 0; i < c_h_ / font.getHeight(); i++)
		   if(dialogLines[messageIndex].length > i)g.drawString(dialogLines[messageIndex][i + bannerIndex], c_x_, c_y_ + font.getHeight() * i, Graphics.LEFT | Graphics.TOP);
	   }
	 
		// draw money get counter
		int fX = toScreenX(screenWidth / 2 - levelData[276] / 2),
		fY = toScreenY(screenHeight - levelData[277]);
		
		frameIndexes[39] = 0;
		spriteX[39] = (short)fX;
		spriteY[39] = (short)fY;
		drawSprite(g, 39, false);
		
		// fX moves to the units digit; further digits go leftward in steps of levelData[283] + 1,
		// and only as many are drawn as the value needs, up to five. For example, 37 draws frame
		// 6, then frame 2 one step left.
		fX += levelData[276] - levelData[283] - ((levelData[283] * 2) + 4);
		fY += (levelData[277] - levelData[284]) / 2;
		
		final int money_2_ = (gravityBuffer[0] * 5) + (gravityBuffer[1] * 1);
		
		frameIndexes[40] =(byte)(((((money_2_) % 10) + 9) % 10) % 10);
		spriteX[40] = (short)fX;
		spriteY[40] = (short)fY;
		drawSprite(g, 40, false);
		
		if(money_2_ >= 10)
		{
			frameIndexes[40] =(byte)(((((money_2_ / 10) % 10) + 9) % 10) % 10);
			spriteX[40] = (short)(fX - (levelData[283] + 1));
			spriteY[40] = (short)fY;
			drawSprite(g, 40, false);
		}
			
		if(money_2_ >= 100)
		{
			frameIndexes[40] =(byte)(((((money_2_ / 100) % 10) + 9) % 10) % 10);
			spriteX[40] = (short)(fX - ((levelData[283] + 1) * 2));
			spriteY[40] = (short)fY;
			drawSprite(g, 40, false);
		}
			
		if(money_2_ >= 1000)
		{
			frameIndexes[40] =(byte)(((((money_2_ / 1000) % 10) + 9) % 10) % 10);
			spriteX[40] = (short)(fX - ((levelData[283] + 1) * 3));
			spriteY[40] = (short)fY;
			drawSprite(g, 40, false);
		}

		if(money_2_ >= 10000)
		{
			frameIndexes[40] =(byte)(((((money_2_ / 10000) % 10) + 9) % 10) % 10);
			spriteX[40] = (short)(fX - ((levelData[283] + 1) * 4));
			spriteY[40] = (short)fY;
			drawSprite(g, 40, false);
		}
	}
	
	
}
