/*
 * Runs a MIDlet's per-tick logic, key input and menu commands, all steered by the static
 * currentLevel screen number. Key presses go to onKeyPressed, which stores keyCode for the next
 * updateGame tick or switches screens at once. Menu choices go to handleCommand, which either
 * opens a screen and pushes a value with pushValue, or pops stateStack to go back. Screen 3 runs
 * the gameplay tick: actor and lift updates, a random side event, vibration driven by flagE, and
 * the end-of-level sequence. The options bytes are shared by all three paths: options[2] gates
 * every vibrate call, and options[0] and options[1] gate sound.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * Acts as both the MIDlet and a PlayerListener; the static instance is what Display.getDisplay
 * receives whenever the code vibrates.
 */
public class Liftboy extends MIDlet implements PlayerListener {
    /**
     * Screen selector for both updateGame and onKeyPressed; 3 is the gameplay screen, and any
     * value other than 0, 1 and 3 takes the default branch.
     */
    public static int currentLevel;
    /**
     * Holds the screen that was active when key -7 was pressed on screen 3; command 15 returns to
     * it.
     */
    public int currentState;
    public boolean paused;
    public boolean finished;
    public int keyCode = 0;
    public Image bannerImage;
    /**
     * Tick countdown on screen 1; at one update per tick the screen advances after 60 updates
     * unless a key is pressed first.
     */
    public int timer = 60;
    public int colorIndex = 0;
    /**
     * Back stack read by handleCommand when its flag is true; an empty stack makes going back do
     * nothing.
     */
    private Vector stateStack;
    private boolean goingBack;
    public static byte[] options;
    /**
     * Command 12 copies these values over options, so both arrays must have at least
     * options.length entries.
     */
    public static byte[] defaultOptions;
    public int lives;
    public long stateTime;
    public boolean busy = false;
    /**
     * A value of -1 marks an empty entry; every other value counts toward alertTimer.
     */
    public byte[] activeSlots;
    /**
     * Entries whose first value is positive count toward overloadCount.
     */
    public short[][] debris;
    public int[] palette = {16772823, 16759419, 14458985, 8398080};
    public int[] colorTable = {15641177, 12549166, 9919252, 6101760, 13125908, 10565902, 6299911, 65536};
    public byte currentLevel2 = 0;
    public int jumpTimer = 0;
    public byte deliveredCount = 0;
    public byte bonus2 = 0;
    public byte[] gravityBuffer;
    public boolean isJumping = false;
    public int countdown = 0;
    public int actionState = 0;
    public int effectKind = 0;
    public int animFrame = 0;
    /**
     * animFrame steps through these 8 rows and wraps to 0 after the last one.
     */
    public int[][] dirOffsets = {{0, 0}, {0, 0}, {1, -1}, {1, -1}, {0, 0}, {0, 0}, {-1, -1}, {-1, -1}};
    public int animTick = 0;
    public int actionType = -1;
    public int actionTicks = 0;
    public boolean flagE = false;
    public int screenWidth;
    public int screenHeight;
    public Font font;
    public int liftHeight = 0;
    public int difficulty = 2;
    public int dirX = randomRange(0, 1);
    /**
     * The bound is 8 / 4 + 1 - 1 = 2, so frameIndex starts between 0 and 2.
     */
    public int frameIndex = randomRange(0, colorTable.length / palette.length + 1 - 1);
    /**
     * Multiplying by 3 always gives a multiple of 3, which matches the /3*3 rounding used when
     * faceIndex is picked again in updateGame.
     */
    public int faceIndex = randomRange(0, 9) * 3;
    public int hairIndex = randomRange(0, 5);
    public int shoeIndex = randomRange(0, 4);
    public int eventStartX = 0;
    public int messageTimer = 0;
    public int bonusTimer = 0;
    public int comboCount = 0;
    /**
     * Ticks to wait before a new side event starts; eventType, eventTarget and eventTimer are -1
     * whenever no event is running.
     */
    public int eventCountdown = 15;
    public int eventType = -1;
    public int eventTarget = -1;
    public int eventTimer = -1;
    public boolean gameOver = false;
    public int introTimer = 0;
    public int pauseLock = 0;
    public int alertTimer = 0;
    public int overloadCount = 0;
    int cloudFrame = 0;
    int cloudOffset = 0;
    int cloudSpeed = 0;
    public int bestScore = 0;
    public static byte[] data;
    public static Liftboy instance = null;
    public boolean firstRun = true;
    public boolean musicOff = true;
    /**
     * Each row is a digit sequence compared with strOpts; the row index chooses the effect in
     * handleCheatInput.
     */
    static byte[][] cheatCodes = {{7, 5, 4, 7}};
    /**
     * Digits typed while paused; it is null whenever nothing has been typed since the last match.
     */
    public byte[] strOpts;

    static void invokeClearImage(Liftboy liftboy, int i) {
        liftboy.clearImage(i);
    }

    static void invokeApplyState(Liftboy liftboy, int i) {
        liftboy.applyState(i);
    }

    /**
     * Advances one tick for the current screen, then checks whether music should restart. Screen 0
     * moves a bouncing offset, screen 1 counts down to the next screen, screen 3 plays the game,
     * and every other screen scrolls liftHeight.
     */
    public void updateGame() {

        switch (currentLevel) {
            case 0:
                cloudOffset += cloudSpeed;
                // The offset bounces between 0 and screenWidth*2/3 - screenWidth/4 at a speed of
                // screenWidth/16. For width 240 the limit is 160 - 60 = 100 and the step is plus
                // or minus 15.
                if (cloudOffset + screenWidth / 4 >= screenWidth * 2 / 3) {
                    cloudOffset = screenWidth * 2 / 3 - screenWidth / 4;
                    cloudSpeed = -(screenWidth / 16);
                } else if (cloudOffset <= 0) {
                    cloudOffset = 0;
                    cloudSpeed = screenWidth / 16;
                }
                cloudFrame++;
                if (cloudFrame > 3) cloudFrame = 0;
                // Clearing keyCode here means each press is seen for one tick only.
                keyCode = 0;
                break;
            case 1:
                // With no banner image the screen is skipped at once; stateTime is -1 while
                // startGame runs and 0 afterwards.
                if (bannerImage == null) {
                    stateTime = -1L;
                    startGame(2);
                    stateTime = 0L;
                }else{
                    timer--;
                    if(timer <= 0){
                        // When the timer runs out, colorIndex 1 leads to screen 14; any other
                        // value restarts screen 1.
                        if(colorIndex == 1){
                            stateTime = -1L;
                            startGame(14);
                            stateTime = 0L;
                        }else if (timer <= 0) startGame(1);
                    }
                }
                break;
            case 3:
                    // Both input handlers run before the paused check, so a cheat sequence can be
                    // typed while paused.
                    handleCheatInput();
                    handleKey2();
                    if (!paused && !gameOver) {
                        // Once isJumping is set the world stops updating; only the bonus,
                        // countdown and message timers below keep running.
                        if (!isJumping) {
                            if(introTimer > 0){
                                introTimer--;
                                animFrame++;
                                animFrame %= dirOffsets.length;
                            }
                            if (animTick > 0) animTick--;
                            // The order is fixed: game state, actors and state first, then floor
                            // counts, doors and finally the car, so each step sees the results of
                            // the one before.
                            updateGame2();
                            tickActors();
                            updateState();
                            countFloorOccupancy();
                            updateDoors();
                            moveCar();
                            alertTimer = 0;
                            for (int i = 0; i < activeSlots.length; i++) {
                                if (activeSlots[i] != -1) alertTimer++;
                            }
                            // percentage of entries whose first value is positive
                            overloadCount = 0;
                            for (int i = 0; i < debris.length; i++) {
                                if (debris[i][0] > 0) overloadCount++;
                            }
                            // Turns the count into a whole-number percentage. For example, 3 of 12
                            // gives 300 / 12 = 25. debris must not be empty here.
                            overloadCount = overloadCount * 100 / debris.length;
                            if (eventCountdown > 0) eventCountdown--;
                            else {
                                // When the countdown ends, an event is chosen: a type from 0 to 2
                                // and a vertical target kept inside screenHeight minus two
                                // levelData margins. It then advances one step per tick from
                                // eventStartX - levelData[262] until it passes screenWidth, and a
                                // new wait of 0 to 15 ticks is drawn.
                                if (eventTarget == -1) {
                                    eventType = randomRange(0, 2);
                                    eventTarget = randomRange(0, screenHeight - levelData[214] - levelData[263]);
                                    eventTimer = eventStartX - levelData[262];
                                }
                                eventTimer++;
                                if (eventTimer > screenWidth) {
                                    eventCountdown = randomRange(0, 15);
                                    eventType = -1;
                                    eventTarget = -1;
                                    eventTimer = -1;
                                }
                            }
                            // actionType chooses the vibration pattern: 0 and 3 vibrate steadily,
                            // 1 switches on for ticks 5 to 9 of every 10 and off (vibrate(0)) for
                            // ticks 0 to 4, and 2 vibrates while actionTicks is under 10 or
                            // comboCount is under 80.
                            if (flagE) {
                                switch (actionType) {
                                    case 0:
                                        if (options[2] == 1) Display.getDisplay(instance).vibrate(1000);
                                        break;
                                    case 1:
                                        if (actionTicks % 10 >= 5) {
                                            if (options[2] == 1) Display.getDisplay(instance).vibrate(1000);
                                        } else {
                                            if (options[2] == 1) Display.getDisplay(instance).vibrate(0);
                                        }
                                        break;
                                    case 2:
                                        if (actionTicks < 10 || comboCount < 80) {
                                            if (options[2] == 1) Display.getDisplay(instance).vibrate(1000);
                                        }
                                        break;
                                    case 3:
                                        if (options[2] == 1) Display.getDisplay(instance).vibrate(1000);
                                        break;
                                }
                                // Effect kind 7 under action state 10 also vibrates, in addition
                                // to any actionType pattern.
                                switch (actionState) {
                                    case 10:
                                        switch (effectKind) {
                                            case 7:
                                                if (options[2] == 1) Display.getDisplay(instance).vibrate(1000);
                                                break;
                                        }
                                        break;
                                }
                            }
                        }
                        if (bonusTimer > 0) {
                            bonusTimer--;
                            // The level ends when this timer reaches zero and the target
                            // levelParams[currentLevel2][1] + bonus2 has been met. This sets
                            // isJumping, starts an 80-tick countdown and shows a message for three
                            // font heights of ticks.
                            if (bonusTimer <= 0 && !isJumping && deliveredCount >= levelParams[currentLevel2][1] + bonus2) {
                                isJumping = true;
                                countdown = 80;
                                messageTimer = font.getHeight() * 3;
                                // The sound depends on a weighted sum. For buffer {1, 0, 2} it is
                                // 5 + 0 - 10 = -5, which is below 0, so sound 7 plays. Otherwise
                                // the last level plays sound 0 and every other level plays sound
                                // 6.
                                if (gravityBuffer[0] * 5 + gravityBuffer[1] * 1 + gravityBuffer[2] * -5 < 0) {
                                    playSound(7);
                                } else if (currentLevel2 >= levelParams.length - 1) {
                                    playSound(0);
                                } else {
                                    playSound(6);
                                }
                            }
                        }
                        if (countdown > 0) {
                            // paused is forced off for every tick of the countdown, so a pause
                            // cannot take effect during it.
                            paused = false;
                            countdown--;
                        } else {
                            // Once the target is met this starts the closing chain: messageTimer
                            // counts down, then sets bonusTimer to 10, and when that reaches zero
                            // the level ends above.
                            if (messageTimer == 0 && bonusTimer == 0 && !isJumping && deliveredCount >= levelParams[currentLevel2][1] + bonus2) {
                                messageTimer = font.getHeight() * 3;
                            }
                        }
                        if (messageTimer > 0) {
                            messageTimer--;
                            if (messageTimer <= 0){
                                bonusTimer = 10;
                            }
                        }
                    }
                break;
            default:
                // On all other screens, liftHeight moves by difficulty each tick. Once it leaves
                // the area between -(levelData[18] + levelData[305] + 2) and screenHeight, a new
                // random look is drawn and the direction reverses.
                handleKey();
                if (!finished) {
                    liftHeight += difficulty;
                    if (liftHeight > screenHeight || liftHeight < -levelData[18] - (levelData[305] + 2)) {
                        dirX = randomRange(0,1);
                        frameIndex = randomRange(0,( colorTable.length / palette.length)+1-1);
                        // levelData is read as records of 7 values; entries 1 and 2 of record 85 +
                        // dirX + 4*frameIndex are multiplied to give the range. For a product of
                        // 12, a draw of 8 gives 8 / 3 * 3 = 6.
                        faceIndex = randomRange(0, levelData[(85 + dirX + ( 4 * frameIndex )) * 7 + 1] * levelData[(85 + dirX + ( 4 * frameIndex )) * 7 + 2] - 1) / 3 * 3;
                        hairIndex = randomRange(0, ( levelData[(83 + dirX + ( 4 * frameIndex )) * 7 + 1] * levelData[(83 + dirX + ( 4 * frameIndex )) * 7 + 2] - 1));
                        shoeIndex = randomRange(0, 4);
                        // Flipping the sign reverses the movement, so the next new look is drawn
                        // at the opposite edge.
                        difficulty *= -1;
                    }
                }
                break;
        }

        // restart music playback outside the game screen
        if (!finished) {
            if (!musicOff) {
                if (currentLevel != 3) {
                    if (options[0] == 1) {
                        // Music restarts only when data[0] is 2; updateAllPlayers runs before
                        // playSound(1).
                        if (data[0] == 2) {
                            updateAllPlayers();
                            playSound(1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Works only while paused. Number keys 1 to 9 add a digit and all other keys are ignored. The
     * digits are checked against each code from the first position, so typing 7, 5, 4, 7 matches
     * code 0. A match sets deliveredCount to the level target, which meets the end-of-level
     * condition, and then clears the digits.
     */
    public void handleCheatInput() {
        int kCode = keyCode;
        if (paused) {
            int dig = 0;
            switch (kCode) {
                case Canvas.KEY_NUM1:
                    dig = 1;
                    break;
                case Canvas.KEY_NUM2:
                    dig = 2;
                    break;
                case Canvas.KEY_NUM3:
                    dig = 3;
                    break;
                case Canvas.KEY_NUM4:
                    dig = 4;
                    break;
                case Canvas.KEY_NUM5:
                    dig = 5;
                    break;
                case Canvas.KEY_NUM6:
                    dig = 6;
                    break;
                case Canvas.KEY_NUM7:
                    dig = 7;
                    break;
                case Canvas.KEY_NUM8:
                    dig = 8;
                    break;
                case Canvas.KEY_NUM9:
                    dig = 9;
                    break;
            }
            if (dig != 0) {
                // append the digit to the entered sequence
                if (strOpts == null) {
                    strOpts = new byte[1];
                    strOpts[0] = (byte) dig;
                } else {
                    // Appends by copying into a new array one longer than the old one; strOpts
                    // itself is never resized.
                    byte[] nStr = new byte[strOpts.length + 1];
                    for (int i = 0; i < strOpts.length; i++) {
                        nStr[i] = strOpts[i];
                    }
                    nStr[strOpts.length] = (byte) dig;
                    strOpts = nStr;
                }
                // compare the entered sequence with each cheat code
                for (int x = 0; x < cheatCodes.length; x++) {
                    boolean m = true;
                    for (int i = 0; i < cheatCodes[x].length; i++) {
                        // Only the code's length is compared, so extra digits after a full match
                        // do not stop it from matching.
                        if (i >= strOpts.length || cheatCodes[x][i] != strOpts[i]) {
                            m = false;
                            break;
                        }
                    }
                    if (m) {
                        switch (x) {
                            case 0:
                                // The target is stored as a byte, so it has to fit in a byte.
                                deliveredCount = (byte) (levelParams[currentLevel2][1] + bonus2);
                                break;
                        }
                        strOpts = null;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Ignored while busy is set. On screen 1 any key leaves early, with the same choice the timer
     * makes. On screen 3, key -7 pauses when pauseLock is 0, and every other key is stored in
     * keyCode for the next tick.
     */
    public void onKeyPressed(int i) {
        if (!busy) {
            switch (currentLevel) {
                case 1:
                    if(colorIndex == 1) {
                        stateTime = -1L;
                        startGame(14);
                        stateTime = 0L;
                    }else{
                        stateTime = -1L;
                        startGame(2);
                        stateTime = 0L;
                    }
                    break;
                case 3:
                    if (pauseLock == 0) {
                        if (i == -7) {
                            // Stores the current screen so command 15 can return to it. Vibration
                            // is stopped before screen 10 opens, and lives is pushed after it.
                            currentState = currentLevel;
                            updateAllPlayers();
                            if (options[2] == 1) Display.getDisplay(instance).vibrate(0);
                            firstRun = true;
                            startGame(10);
                            pushValue(lives);
                            break;
                        }
                    }
                    keyCode = i;
                    break;
                default:
                    keyCode = i;
                    break;
            }
        }
    }

    public void onKeyReleased(int i) {
    }

    /**
     * When b is true this goes back by popping stateStack, and goingBack is set before startGame
     * runs. Otherwise a screen number other than -1 is opened and lives is pushed; with i equal to
     * -1, i1 picks a command.
     */
    public void handleCommand(int i, int i1, boolean b) {
        if (!b) {
            if (i != -1) {
                startGame(i);
                pushValue(lives);
                return;
            }

            switch (i1) {
                case 1:
                    destroyApp(true);
                    break;
                case 2:
                    // Whether record store 4 exists decides between screen 8 and screen 17.
                    if (recordStoreExists(4)) startGame(8);
                    else startGame(17);
                    pushValue(lives);
                    return;
                case 3:
                    initLevel(false);
                    break;
                case 4:
                    bestScore = 0;
                    resetProgress();
                    // After the progress reset, this calls itself in back mode to return to the
                    // previous screen.
                    handleCommand(-1, -1, true);
                    break;
                case 5:
                    saveState();
                    startGame(2);
                    idle();
                    break;
                case 6:
                    // Turning options[0] on clears options[1] and plays sound 1; command 7 does
                    // the same the other way round. As a result these commands never leave both
                    // flags set.
                    if (options[0] == 1) {
                        options[0] = 0;
                        updateAllPlayers();
                    } else {
                        options[0] = 1;
                        playSound(1);
                        options[1] = 0;
                    }
                    break;
                case 7:
                    if (options[1] == 1) {
                        options[1] = 0;
                    } else {
                        options[1] = 1;
                        options[0] = 0;
                    }
                    updateAllPlayers();
                    break;
                case 8:
                    options[0] = 0;
                    options[1] = 0;
                    updateAllPlayers();
                    break;
                case 10:
                    if (options[2] == 1) options[2] = 0;
                    else options[2] = 1;
                    break;
                case 12:
                    // Falls through to case 11, so the restored defaults are saved too. Sound 1
                    // plays only if options[0] is 1 and data[1] is not zero.
                    System.arraycopy(defaultOptions,0,options,0,options.length);
                case 11:
                    saveSlot();
                    if (options[0] == 1) {
                        if (data[1] != 0) playSound(1);
                    } else updateAllPlayers();
                    break;
                case 13:
                    startGame(9);
                    pushValue(4);
                    return;
                case 14:
                    deleteRecordStore(4);
                    startGame(17);
                    pushValue(2);
                    return;
                case 15:
                    stateTime = -1L;
                    startGame(currentState);
                    stateTime = 0L;
                    // Returning to the saved screen plays a random sound from 2 to 5, unless the
                    // game is paused.
                    if (!paused) playSound(randomRange(2, 5));
                    else updateAllPlayers();
                    break;
                case 16:
                    // Sound is switched on and saved only when options[1] is not 1; screen 1 opens
                    // either way.
                    if (options[1] != 1) {
                        options[0] = 1;
                        saveSlot();
                    }
                    startGame(1);
                    break;
                case 17:
                    options[0] = 0;
                    options[1] = 0;
                    saveSlot();
                    startGame(1);
                    break;
                case 18:
                    // Unlike command 19, this also resets currentLevel2 to 0 before the level
                    // starts.
                    currentLevel2 = 0;
                    jumpTimer = 0;
                    initLevel(true);
                    break;
                case 19:
                    jumpTimer = 0;
                    initLevel(true);
                    break;
            }
        } else {
            if (stateStack.size() > 0) {
                goingBack = true;
                startGame(popValue());
            }
        }
    }

}
