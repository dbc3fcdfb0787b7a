/*
 * Draws the game's text screens (a start screen with growing dots and a sliding bar, and two
 * framed panels for stage-clear and menu text) and right-aligned numbers made from digit sprites.
 * Each sprite is drawn by setting its entry in the spriteFrames, spriteX and spriteY slot arrays
 * and then calling drawSprite. The high score, best time and a full game-state snapshot are kept
 * in numbered records through loadRecord and saveRecord. Snapshots are encoded with
 * DataOutputStream. The length-prefixed array and matrix helpers must be called in the same order
 * on save and on load.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * Holds all game, drawing and persistence state in public fields; the load and save methods copy a
 * fixed subset of them to and from records.
 */
public class Liftboy extends MIDlet implements PlayerListener {
    public short[][] shortGrid;
    public boolean enabled;
    public int counter;
    public Image image;
    public int timer;
    public String[] strings;
    public int frame;
    public int ticks;
    public byte[] credits;
    public byte[] lifts;
    public int[] itemSpawnTimer;
    public short[][] columns;
    public short[][] lamps;
    public byte[] buffer;
    public byte levelIndex;
    public int bonusOffset;
    public byte[] floors;
    public byte[][] boxes;
    public byte difficulty;
    public byte fxCounter;
    public byte[] animSpeeds;
    public boolean activeAnim;
    public int activeElevators;
    public int jumpsLeft;
    public int fxCount;
    public int animCount;
    public int animFrame;
    public int jumpCount;
    public int soundTimer;
    public int musicLoop;
    public int itemGrowTimer;
    public int itemDelay;
    public int passwordInput;
    public int introPhase;
    public int liftGrowTimer;
    public int liftTimer;
    public int rivetCount;
    public int rivetMaxY;
    public int rivetMinY;
    public int currentBackground;
    public int itemTimer;
    public int rivetCapacity;
    public int particleIntroPhase;
    public int rivetMaxX;
    public int spawnTimer;
    public int liftSpeed;
    public boolean rivetPlayerSide;
    public boolean rivetFalling;
    public byte[] randomSeed;
    public boolean rivetShaking;
    public int trampolineIndex;
    public int bonusTime;
    public int musicTimer;
    public boolean rivetRising;
    public int itemCooldown;
    public int rivetBeam;
    public int rivetLift;
    public int cakeState;
    public int sparkleState;
    public int trampolinePhase;
    public boolean showLevelSelect;
    public boolean showDifficultyMenu;
    public boolean showScoreMenu;
    public boolean rivetChangeDir;
    public boolean rivetPlaced;
    public int robotState;
    public int columnFuel;
    public byte[] spriteFrames;
    public short[] spriteX;
    public short[] spriteY;
    public int screenWidth;
    public int screenHeight;
    public Font font;
    public int baseX;
    public int levelWidth;
    public int comboCount;
    public int cableOffset;
    public int ballSpeed;
    public int bounceCount;
    public int bounceSpeed;
    public int effectIndex;
    public int effectY;
    public int effectX;
    public int mapIndex;
    public int escapes;
    public boolean ratInPlace;
    public int enemyCount;
    public boolean rivetChangePos;
    public int enemySpeed;
    public int bossSpawnTimer;
    public int robotHealth;
    public int bossSpawnDelay;
    public int sparkleParam;
    public int titleX;
    public int titleY;
    public int clockAnimState;
    public int dotCount;
    public int barOffset;
    public String[] titleLines;
    public String[] infoText;
    /**
     * Kept across runs as a single four-byte big-endian int by loadHighScore and saveHighScore.
     */
    public int highScore;
    /**
     * Kept across runs as a single four-byte big-endian int by loadBestTime and saveBestTime.
     */
    public int bonusTimer3;

	// Draws the number right-aligned at x, one digit at a time with sprite 81;
	// digit frames are shifted by one (frame 9 is the zero), frame 10 is the minus sign.
	public void drawNumber2(Graphics g, int number, int x, int y) {
		// The sign is stripped so the digit arithmetic works on the magnitude; the minus glyph is
		// drawn last, to the left of the highest digit drawn.
		boolean neg = false;
		if (number < 0){
			neg = true;
			number *= -1;
		}
		int i = 0;
		// Slot 81 is reused for every glyph: each step overwrites its frame and position and draws
		// it at once, so afterwards the slot holds the last glyph drawn.
		spriteFrames[81] = (byte)((number%10+9)%10);
		// i counts glyphs already drawn, and each one moves left by spriteTable[570]+1 pixels;
		// with an entry of 7, glyphs land at x, x-8, x-16 and so on.
		spriteX[81] = (short)(x-(spriteTable[570]+1)*i);
		// The glyph is moved down by half the difference between spriteTable entries 564 and 571,
		// using the same offset for every glyph.
		spriteY[81] = (short)(y+(spriteTable[564]-spriteTable[571])/2);
		drawSprite(g, 81, false);
		i++;
		// At most five digit positions are drawn, each added only when the magnitude reaches the
		// next power of ten.
		if (number >= 10){
			spriteFrames[81] = (byte)((number/10+9)%10);
			spriteX[81] = (short)(x-(spriteTable[570]+1)*i);
			spriteY[81] = (short)(y+(spriteTable[564]-spriteTable[571])/2);
			drawSprite(g, 81, false);
			i++;
		}
		if (number >= 100){
			spriteFrames[81] = (byte)((number/100+9)%10);
			spriteX[81] = (short)(x-(spriteTable[570]+1)*i);
			spriteY[81] = (short)(y+(spriteTable[564]-spriteTable[571])/2);
			drawSprite(g, 81, false);
			i++;
		}
		if (number >= 1000){
			spriteFrames[81] = (byte)((number/1000+9)%10);
			spriteX[81] = (short)(x-(spriteTable[570]+1)*i);
			spriteY[81] = (short)(y+(spriteTable[564]-spriteTable[571])/2);
			drawSprite(g, 81, false);
			i++;
		}
		if (number >= 10000){
			spriteFrames[81] = (byte)((number/10000+9)%10);
			spriteX[81] = (short)(x-(spriteTable[570]+1)*i);
			spriteY[81] = (short)(y+(spriteTable[564]-spriteTable[571])/2);
			drawSprite(g, 81, false);
			i++;
		}
		// i now points one step past the last digit, so the minus sits directly left of it.
		if (neg){
			spriteFrames[81] = (byte)(10);
			spriteX[81] = (short)(x-(spriteTable[570]+1)*i);
			spriteY[81] = (short)(y+(spriteTable[564]-spriteTable[571])/2);
			drawSprite(g, 81, false);
		}
	}
    
	public void drawStartScreen(Graphics g) {
		g.setColor(0x7dc8f5);
    	g.fillRect(0, 0, screenWidth, screenHeight);
		String p = "";
		// dotCount sets the dot suffix; zero gives an empty suffix.
		for (int i = 0; i < dotCount; i++) p+=".";
		if (titleLines.length > 1){
			for (int i = 0; i < titleLines.length-1; i++) {
				drawText(g, titleLines[i], offsetX(screenWidth/2-textWidth(titleLines[i], font)/2), 
						offsetY(screenHeight/2-font.getHeight()/2-font.getHeight()*(titleLines.length-1-i)), 0xf7dd1e, 0xf7dd1e, 0xf7dd1e, 0, 20);
			}
		}
		// The width is measured without the dots, so the line's start stays fixed while the dots
		// extend it to the right.
		drawText(g, titleLines[titleLines.length-1]+p, offsetX(screenWidth/2-textWidth(titleLines[titleLines.length-1], font)/2), 
				offsetY(screenHeight/2-font.getHeight()/2), 0xf7dd1e, 0xf7dd1e, 0xf7dd1e, 0, 20);
		g.setColor(0);
		// The black backing is two-thirds of the screen width and centred; on a 240-pixel screen
		// it is 160 wide with its left edge at 40, plus one extra pixel on each side.
		g.fillRect(offsetX((screenWidth-screenWidth*2/3)/2-1), offsetY(screenHeight/2+(font.getHeight()*2)/2-1), screenWidth*2/3+2, font.getHeight()/2+2);
		g.setColor(0);
		// The outline is drawn one pixel outside the filled backing.
		g.drawRect(offsetX((screenWidth-screenWidth*2/3)/2-2), offsetY(screenHeight/2+(font.getHeight()*2)/2-2), screenWidth*2/3+3, font.getHeight()/2+3);
		g.setColor(0xf7dd1e);
		// The yellow block is a quarter of the screen width and starts barOffset pixels from the
		// frame's left edge; on a 240-pixel screen it is 60 wide starting at 40+barOffset.
		g.fillRect(offsetX((screenWidth-screenWidth*2/3)/2+barOffset), offsetY(screenHeight/2+(font.getHeight()*2)/2), screenWidth/4, font.getHeight()/2);
	}
	
    public void drawStageClear(Graphics g) {
    	// Four filled strips form a 6-pixel brown frame around the screen edge.
    	g.setColor(0x644500);
    	g.fillRect(0, 0, screenWidth, 6);
    	g.fillRect(0, screenHeight-6, screenWidth, 6);
    	g.fillRect(0, 0, 6, screenHeight);
    	g.fillRect(screenWidth-6, 0, 6, screenHeight);
    	// A 2-pixel light line runs along the frame's inner edge, covering pixels 5 and 6 from
    	// each side.
    	g.setColor(0xe8d075);
    	g.fillRect(6, 5, screenWidth-12, 2);
    	g.fillRect(6, screenHeight-6-1, screenWidth-12, 2);
    	g.fillRect(5, 6, 2, screenHeight-12);
    	g.fillRect(screenWidth-6-1, 6, 2, screenHeight-12);
    	// Frame 3 of sprite 43 is pinned to the bottom-right corner, moved in by spriteTable
    	// entries 304 and 305 plus one pixel.
    	spriteFrames[43] = 3;
    	spriteX[43] = (short)(offsetX(screenWidth)-spriteTable[304]-1);
    	spriteY[43] = (short)(offsetY(screenHeight)-spriteTable[305]-1);
		drawSprite(g, 43, false);

    	// The text block is centred on a quarter of the height left after subtracting
    	// spriteTable[32], and each line takes font height plus one pixel.
    	int y = offsetY((screenHeight-spriteTable[32])/4) - (infoText.length*(font.getHeight()+1))/2; 
    	for (int i = 0; i < infoText.length; i++){
	        // Lines are centred on baseX/2 rather than on the screen centre.
	        drawText(g, infoText[i], offsetX(baseX/2)-font.stringWidth(infoText[i])/2, y, 0xffffbe, 0xffffff, 0xf9af6c, 0, 20);
	        y += font.getHeight()+1;
        }
    	// y is already past the last info line, so the level label goes on the next line; level 0
    	// shows text 76 instead of a number.
    	String s = getText(44)+" "+levelIndex;
    	if (levelIndex == 0) s = getText(76);
        drawText(g, s, offsetX(baseX/2)-font.stringWidth(s)/2, y, 0xffffbe, 0xffffff, 0xf9af6c, 0, 20);
    }
	
	public void drawMenuScreen(Graphics g) {
    	// Unlike drawStageClear, this clears the whole screen to black before drawing the same
    	// frame.
    	g.setColor(0);
    	g.fillRect(0, 0, screenWidth, screenHeight);
    	g.setColor(0x644500);
    	g.fillRect(0, 0, screenWidth, 6);
    	g.fillRect(0, screenHeight-6, screenWidth, 6);
    	g.fillRect(0, 0, 6, screenHeight);
    	g.fillRect(screenWidth-6, 0, 6, screenHeight);
    	g.setColor(0xe8d075);
    	g.fillRect(6, 5, screenWidth-12, 2);
    	g.fillRect(6, screenHeight-6-1, screenWidth-12, 2);
    	g.fillRect(5, 6, 2, screenHeight-12);
    	g.fillRect(screenWidth-6-1, 6, 2, screenHeight-12);

		// The block is centred vertically; with 3 lines and a 15-pixel font it is 48 high and
		// starts 24 above the middle.
		int y = offsetY(screenHeight/2)-(infoText.length*(font.getHeight()+1))/2; 
		for (int i = 0; i < infoText.length; i++){
			drawText(g, infoText[i], offsetX(screenWidth/2)-font.stringWidth(infoText[i])/2, y, 0xffffbe, 0xffffff, 0xf9af6c, 0, 20);
			y += font.getHeight()+1;
		}
	}
   
	// Record 2 holds the high score.
	public void loadHighScore() {
    	// If the record is empty or short, the exception is swallowed and highScore keeps its
    	// previous value.
    	byte[] bytes = loadRecord(2);
    	ByteArrayInputStream bais = null;
    	DataInputStream dis = null;
    	try {
    		bais= new ByteArrayInputStream(bytes);
    		dis= new DataInputStream(bais);
    		highScore = dis.readInt();
    	} catch (Exception ex) {
    	} finally { 
    		// If stream creation failed, dis is null, so its close call throws and is swallowed
    		// before bais.close runs.
    		try {
    			dis.close();
    			bais.close();
    		} catch (Exception ex) { 
    		}
    	}   
    }
	public void saveHighScore() {
    	ByteArrayOutputStream baos = null;
    	DataOutputStream dos = null;
    	try {
    		baos = new ByteArrayOutputStream();
    		dos= new DataOutputStream(baos);
    		dos.writeInt(highScore);
			// The record is written only when every write has succeeded; any exception is dropped,
			// so callers cannot detect a failed save.
			saveRecord(2, baos.toByteArray());
    	} catch (Exception ex) { 
    	} finally { 
    		try {
    			dos.close();
    			baos.close();
    		} catch (Exception ex) { 
    		}
    	}   
    }
	// Record 3 holds the best time.
	public void loadBestTime() {
    	byte[] bytes = loadRecord(3);
    	ByteArrayInputStream bais = null;
    	DataInputStream dis = null;
    	try {
    		bais= new ByteArrayInputStream(bytes);
    		dis= new DataInputStream(bais);
    		// As with the high score, a failed read leaves bonusTimer3 unchanged.
    		bonusTimer3 = dis.readInt();
    	} catch (Exception ex) {
    	} finally { 
    		try {
    			dis.close();
    			bais.close();
    		} catch (Exception ex) { 
    		}
    	}   
    }
	public void saveBestTime() {
    	ByteArrayOutputStream baos = null;
    	DataOutputStream dos = null;
    	try {
    		baos = new ByteArrayOutputStream();
    		dos= new DataOutputStream(baos);
    		dos.writeInt(bonusTimer3);
			saveRecord(3, baos.toByteArray());
    	} catch (Exception ex) { 
    	} finally { 
    		try {
    			dos.close();
    			baos.close();
    		} catch (Exception ex) { 
    		}
    	}   
    }
	
	// Record 4 holds the saved game state; the field order must match saveState.
	public void loadState() {
    	// Fields are assigned as they are read, so a truncated record leaves the early fields
    	// updated and the later ones at their previous values.
    	byte[] bytes = loadRecord(4);
    	ByteArrayInputStream bais = null;
    	DataInputStream dis = null;
    	try {
    		bais= new ByteArrayInputStream(bytes);
    		dis= new DataInputStream(bais);
    		// Widths matter: levelIndex, difficulty and fxCounter take one byte each, while most
    		// other numbers take four.
    		levelIndex = dis.readByte();
    		bonusOffset = dis.readInt();
    		difficulty = dis.readByte();
    		fxCounter = dis.readByte();
    		levelWidth = dis.readInt();
    		comboCount = dis.readInt();
    		cableOffset = dis.readInt();
    		ballSpeed = dis.readInt();
    		bounceCount = dis.readInt();
    		bounceSpeed = dis.readInt();
    		effectIndex = dis.readInt();
    		effectY = dis.readInt();
    		effectX = dis.readInt();
    		mapIndex = dis.readInt();
    		escapes = dis.readInt();
    		ratInPlace = dis.readBoolean();
    		enemyCount = dis.readInt();
    		rivetChangePos = dis.readBoolean();
    		enemySpeed = dis.readInt();
    		bossSpawnTimer = dis.readInt();
    		robotHealth = dis.readInt();
    		bossSpawnDelay = dis.readInt();
    		sparkleParam = dis.readInt();
    		titleX = dis.readInt();
    		titleY = dis.readInt();
    		clockAnimState = dis.readInt();
    		// The array helpers return null when the stored length is zero, so these fields can
    		// come back null even if they were empty arrays when saved.
    		lifts = readByteArray(dis);
    		itemSpawnTimer = readIntArray(dis);
    		columns = readShortMatrix(dis);
    		lamps = readShortMatrix(dis);
    		floors = readByteArray(dis);
    		boxes = readByteMatrix(dis);
    		animSpeeds = readByteArray(dis);
    		credits = readByteArray(dis);
    		activeAnim = dis.readBoolean();
    		activeElevators = dis.readInt();
    		jumpsLeft = dis.readInt();
    		fxCount = dis.readInt();
    		animCount = dis.readInt();
    		animFrame = dis.readInt();
    		jumpCount = dis.readInt();
    		soundTimer = dis.readInt();
    		musicLoop = dis.readInt();
    		itemGrowTimer = dis.readInt();
    		itemDelay = dis.readInt();
    		passwordInput = dis.readInt();
    		introPhase = dis.readInt();
    		liftGrowTimer = dis.readInt();
    		liftTimer = dis.readInt();
    		rivetCount = dis.readInt();
    		rivetMaxY = dis.readInt();
    		rivetMinY = dis.readInt();
    		currentBackground = dis.readInt();
    		itemTimer = dis.readInt();
    		rivetCapacity = dis.readInt();
    		particleIntroPhase = dis.readInt();
    		rivetMaxX = dis.readInt();
    		spawnTimer = dis.readInt();
    		liftSpeed = dis.readInt();
    		rivetPlayerSide = dis.readBoolean();
    		rivetFalling = dis.readBoolean();
    		// randomSeed is stored in the middle of the stream, so its length prefix shifts every
    		// field after it.
    		randomSeed = readByteArray(dis);
    		rivetShaking = dis.readBoolean();
    		trampolineIndex = dis.readInt();
    		bonusTime = dis.readInt();
    		musicTimer = dis.readInt();
    		rivetRising = dis.readBoolean();
    		itemCooldown = dis.readInt();
    		rivetBeam = dis.readInt();
    		rivetLift = dis.readInt();
    		cakeState = dis.readInt();
    		sparkleState = dis.readInt();
    		trampolinePhase = dis.readInt();
    		showLevelSelect = dis.readBoolean();
    		showDifficultyMenu = dis.readBoolean();
    		showScoreMenu = dis.readBoolean();
    		rivetChangeDir = dis.readBoolean();
    		rivetPlaced = dis.readBoolean();
    		robotState = dis.readInt();
    		columnFuel = dis.readInt();
    	} catch (Exception ex) { 
    	} finally { 
    		try {
    			dis.close();
    			bais.close();
    		} catch (Exception ex) { 
    		}
    	}   
	}
	
	/**
	 * Each write pairs with the read at the same position in loadState; adding a field means
	 * adding both, or records written with the old layout will be misread. Fields such as
	 * shortGrid, counter, timer, frame, ticks and buffer are not saved, and the two scores have
	 * their own records.
	 */
	public void saveState() {
    	ByteArrayOutputStream baos = null;
    	DataOutputStream dos = null;
    	try {
    		baos = new ByteArrayOutputStream();
    		dos= new DataOutputStream(baos);

    		dos.writeByte(levelIndex);
    		dos.writeInt(bonusOffset);
    		dos.writeByte(difficulty);
    		dos.writeByte(fxCounter);
    		dos.writeInt(levelWidth);
    		dos.writeInt(comboCount);
    		dos.writeInt(cableOffset);
    		dos.writeInt(ballSpeed);
    		dos.writeInt(bounceCount);
    		dos.writeInt(bounceSpeed);
    		dos.writeInt(effectIndex);
    		dos.writeInt(effectY);
    		dos.writeInt(effectX);
    		dos.writeInt(mapIndex);
    		dos.writeInt(escapes);
    		dos.writeBoolean(ratInPlace);
    		dos.writeInt(enemyCount);
    		dos.writeBoolean(rivetChangePos);
    		dos.writeInt(enemySpeed);
    		dos.writeInt(bossSpawnTimer);
    		dos.writeInt(robotHealth);
    		dos.writeInt(bossSpawnDelay);
    		dos.writeInt(sparkleParam);
    		dos.writeInt(titleX);
    		dos.writeInt(titleY);
    		dos.writeInt(clockAnimState);
    		writeByteArray(lifts, dos);
    		writeIntArray(itemSpawnTimer, dos);
    		writeShortMatrix(columns, dos);
    		writeShortMatrix(lamps, dos);
    		writeByteArray(floors, dos);
    		writeByteMatrix(boxes, dos);
    		writeByteArray(animSpeeds, dos);
    		writeByteArray(credits, dos);
    		dos.writeBoolean(activeAnim);
    		dos.writeInt(activeElevators);
    		dos.writeInt(jumpsLeft);
    		dos.writeInt(fxCount);
    		dos.writeInt(animCount);
    		dos.writeInt(animFrame);
    		dos.writeInt(jumpCount);
    		dos.writeInt(soundTimer);
    		dos.writeInt(musicLoop);
    		dos.writeInt(itemGrowTimer);
    		dos.writeInt(itemDelay);
    		dos.writeInt(passwordInput);
    		dos.writeInt(introPhase);
    		dos.writeInt(liftGrowTimer);
    		dos.writeInt(liftTimer);
    		dos.writeInt(rivetCount);
    		dos.writeInt(rivetMaxY);
    		dos.writeInt(rivetMinY);
    		dos.writeInt(currentBackground);
    		dos.writeInt(itemTimer);
    		dos.writeInt(rivetCapacity);
    		dos.writeInt(particleIntroPhase);
    		dos.writeInt(rivetMaxX);
    		dos.writeInt(spawnTimer);
    		dos.writeInt(liftSpeed);
    		dos.writeBoolean(rivetPlayerSide);
    		dos.writeBoolean(rivetFalling);
			writeByteArray(randomSeed, dos);
    		dos.writeBoolean(rivetShaking);
    		dos.writeInt(trampolineIndex);
    		dos.writeInt(bonusTime);
    		dos.writeInt(musicTimer);
    		dos.writeBoolean(rivetRising);
    		dos.writeInt(itemCooldown);
    		dos.writeInt(rivetBeam);
    		dos.writeInt(rivetLift);
    		dos.writeInt(cakeState);
    		dos.writeInt(sparkleState);
    		dos.writeInt(trampolinePhase);
    		dos.writeBoolean(showLevelSelect);
    		dos.writeBoolean(showDifficultyMenu);
    		dos.writeBoolean(showScoreMenu);
    		dos.writeBoolean(rivetChangeDir);
    		dos.writeBoolean(rivetPlaced);
    		dos.writeInt(robotState);
    		dos.writeInt(columnFuel);
			
    		// The whole snapshot is buffered in memory and stored as one record only after every
    		// field has been written.
    		saveRecord(4, baos.toByteArray());
    	} catch (Exception ex) { 
    	} finally { 
    		try {
    			dos.close();
    			baos.close();
    		} catch (Exception ex) { 
    		}
    	}   

	}
	
	// Arrays are stored with a one-byte length; a null array is stored as length 0.
	public void writeByteArray(byte[] array, DataOutputStream dos) throws Exception {
		// writeByte keeps only the low 8 bits of the length and the reader treats it as signed, so
		// only lengths 1 to 127 round-trip; a length of 200 would be read back as negative and
		// give null.
		if (array != null){
			dos.writeByte(array.length);
			for (int i = 0; i < array.length; i++) {
				dos.writeByte(array[i]);
			}
		}else {
			dos.writeByte(0);
		}
	}
	public byte[] readByteArray(DataInputStream dis) throws Exception {
		byte length = dis.readByte();
		// A zero or negative length returns null without reading any more bytes, which matches the
		// null case of the writer.
		if (length > 0){
			byte[] array = new byte[length];
			for (int i = 0; i < array.length; i++) {
				array[i] = dis.readByte();
			}
			return array;
		}
		return null;
	}
	public void writeIntArray(int[] array, DataOutputStream dos) throws Exception {
		if (array != null){
			// The int prefix has no 127 limit, but an empty array still comes back as null from
			// readIntArray.
			dos.writeInt(array.length);
			for (int i = 0; i < array.length; i++) {
				dos.writeInt(array[i]);
			}
		}else {
			dos.writeInt(0);
		}
	}
	public int[] readIntArray(DataInputStream dis) throws Exception {
		int length = dis.readInt();
		if (length > 0){
			int[] array = new int[length];
			for (int i = 0; i < array.length; i++) {
				array[i] = dis.readInt();
			}
			return array;
		}
		return null;
	}
	
	public void writeByteMatrix(byte[][] matrix, DataOutputStream dos) throws Exception {
   		// matrix must have at least one row, and the column count is taken from row 0, so every
   		// row must be as long as row 0 to be read back correctly; lengths are also limited to 1 to
   		// 127.
   		if (matrix != null){
   			dos.writeByte(matrix.length);
   			dos.writeByte(matrix[0].length);
   		  	for (int i = 0; i < matrix.length; i++) {
   		  		for (int j = 0; j < matrix[i].length; j++) {
   		  			dos.writeByte(matrix[i][j]);
   		  		}
   		  	}
   		}else {
   			// A null matrix is written as two zero bytes with no elements, which the reader turns
   			// back into null.
   			dos.writeByte(0);
   			dos.writeByte(0);
   		}
	}
    public byte[][] readByteMatrix(DataInputStream dis) throws Exception {
    	byte m = (byte)(dis.readByte());
    	byte n = (byte)(dis.readByte());
    	// Both dimensions must be positive; otherwise no elements are read. A matrix with
    	// zero-length rows was written with no elements either, so the stream stays aligned.
    	if (m > 0 && n > 0){
    		byte[][] matrix = new byte[m][n];
    		for (int i = 0; i < matrix.length; i++) {
    			for (int j = 0; j < matrix[i].length; j++) {
    				matrix[i][j] = (byte)(dis.readByte());
    			}
    		}
    		return matrix;
    	}
    	return null;
    }   
}
