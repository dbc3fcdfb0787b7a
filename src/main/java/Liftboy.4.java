/*
 * Runs the per-tick logic of a lift game: a car moving up and down a shaft of floors, its doors,
 * and passengers who wait, board, ride, get off and leave. All methods share the public fields,
 * above all the rows of entities (state in index 0) and activeSlots, which maps car places to
 * entity rows. moveCar changes the car position comboCount and sets phase 3 on arrival at a floor.
 * updateDoors then opens the doors, holds them and closes them, and sets doorsOpen while they are
 * open. tickActors reads doorsOpen, phase and currentFloor to move one passenger in or out at a
 * time, ages moods, and spawns new waiting passengers. countFloorOccupancy caches the counts the
 * spawner needs.
 */
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * The game state lives in the fields below. Entity state codes as used here: 0 free row, 1 waiting
 * on a floor, 2 getting on, 3 riding, 4 getting off, 5 out of the car, 6 gone.
 */
public class Liftboy extends MIDlet implements PlayerListener {
    static byte[] indexTable = {0, 1, 2, 4, 8, 12, 21, 23, 30, 43, 31, 55, 75, 76, 77, 78, 83, 87, 91, 84, 88, 92, 85, 89, 93,
            86, 90, 94};
    public boolean ready;
    /**
     * One byte per place in the car, holding an entity row index or -1 when free. The first half
     * of the places is the front row and the second half the back row.
     */
    public byte[] activeSlots;
    public int[] columnX;
    public short[][] debris;
    /**
     * One row per passenger. [0] state, [1] floor waited on, [2] destination floor or -1, [3] and
     * [4] screen x and y, [5] animation step, [13] mood class 0 to 3, [14] current behaviour, [15]
     * its remaining ticks, [16] ticks to the next behaviour, [17] and [18] the two preferred
     * behaviours or -1, [19] mood, [20] mood decay timer, [22] delay after value 21 runs out.
     */
    public short[][] entities;
    /**
     * Indexed by entities[i][5], which tickActors wraps modulo this length of 6 while a passenger
     * walks.
     */
    public byte[] animFrames = {0, 0, 1, 1, 2, 2};
    public byte currentLevel = 0;
    public byte deliveredCount = 0;
    public byte extraPassengers = 0;
    /**
     * Delivery tallies: [0] happy, [1] content or middling, [2] unhappy, including waiting
     * passengers who gave up.
     */
    public byte[] gravityBuffer;
    public int actionState = 0;
    /**
     * Car phase: 0 up to the top, 1 up to the next floor, 2 up slowly then turn, 3 standing, 4
     * down to the ground, 5 down to the next floor, 6 down slowly then turn.
     */
    public int phase = 3;
    public int currentFloor = 0;
    public int choice = 0;
    /**
     * Position within a floor used as the turning point of phases 2 and 6, shifted by 10 units in
     * each direction.
     */
    public int fadeLevel = 0;
    /**
     * Door opening, from 0 (shut) up to constants[136] (fully open), stepped by doorDirection.
     */
    public int delayTimer = 0;
    public int doorDirection = 0;
    /**
     * Ticks the doors stay fully open. tickActors resets it to 20 while a passenger walks, so the
     * doors never close on someone moving.
     */
    public int holdTimer = 0;
    public boolean idle = false;
    public boolean doorsOpen = false;
    public byte[] floorFlags;
    /**
     * True while floorFlags, floorCount and actorsInShaft are up to date. Callers clear it and
     * then call countFloorOccupancy to force a recount.
     */
    public boolean dirty = false;
    public int count = 0;
    public int floorCount = 0;
    public int actorsInShaft = 0;
    public boolean dropped = false;
    public int dirIndex = 0;
    /**
     * Eight offset pairs stepped through by dirIndex, which tickActors advances once per tick
     * while a rider shows behaviour 7.
     */
    public int[][] dirOffsets = {{0, 0}, {0, 0}, {1, -1}, {1, -1}, {0, 0}, {0, 0}, {-1, -1}, {-1, -1}};
    public int animTick = 0;
    public int bonus = 0;
    public int actionType = -1;
    public boolean actionStarted = false;
    public boolean liftStopped = false;
    public boolean expressDown = false;
    public boolean carrying = false;
    public boolean alarmActive = false;
    public int screenHeight;
    public int viewWidth = 0;
    public int columns = 0;
    public int panelWidth = 0;
    public int scrollFast = 0;
    /**
     * Car position in the shaft. The ground is 0 and the top floor is constants[32] * (floor count
     * - 1), so constants[32] is the span of one floor.
     */
    public int comboCount = 0;
    public int scrollSlow = 0;
    public int spinFrame = 0;
    public int animationPhase = 0;
    /**
     * tickActors uses the length of this array, 19, as the number of messages one passenger steps
     * through.
     */
    public int[] keyCodes = {77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95};
    public int bannerIndex = 0;
    public int messageIndex = 0;
    public boolean gameOver = false;
    public int bannerTimer = 0;
    public boolean dialogCentered = false;
    public int cursorOn = 0;
    public int overloadCount = 0;

    /**
     * Lets every rider react to newState, a behaviour another rider has just started. A rider who
     * prefers it gains 5 to 20 mood and takes it up for 50 to 75 ticks. A rider with no
     * preferences loses mood and switches to behaviour 9. Anyone else takes it up one time in
     * four.
     */
    public void updateActorStates(int newState) {

        // Loop counters and the floor offset for the passengers sent on.
        int i, j;
        int offset;

        // Iterate through the passengers in the car, changing states as necessary.
        for (i = 0; i < activeSlots.length; i++) {

            // Occupied slot?
            if (activeSlots[i] != -1) {

                // The state is one of the passenger's two choices: the mood goes up.
                if (entities[activeSlots[i]][17] == newState || entities[activeSlots[i]][18] == newState) {

                    // Behaviour, its duration and the mood gain all go together, so tickActors
                    // counts the new behaviour down from [15].
                    entities[activeSlots[i]][19] += randomRange(5, 20);
                    entities[activeSlots[i]][14] = (short) newState;
                    entities[activeSlots[i]][15] = (short) randomRange(50, 75);

                } else {
                    // A single -1 in either choice is enough to count as having no preferences.
                    if (entities[activeSlots[i]][17] == -1 || entities[activeSlots[i]][18] == -1) {
                        // No choices at all: the mood goes down.
                        entities[activeSlots[i]][19] -= randomRange(5, 20);
                        entities[activeSlots[i]][14] = (short) 9;
                        entities[activeSlots[i]][15] = (short) randomRange(50, 75);
                    } else {
                        // The mood rises here only on the 25% roll. Otherwise the rider is left
                        // unchanged.
                        if (randomRange(0, 99) < 25) {

                            // Sometimes the passenger takes to it anyway.
                            entities[activeSlots[i]][19] += randomRange(5, 20);
                            entities[activeSlots[i]][14] = (short) newState;
                            entities[activeSlots[i]][15] = (short) randomRange(50, 75);
                        }
                    }
                }

                // While the alarm is active, state 5 on one of these sprites stops the car at the nearest floor.
                if (alarmActive)
                    if (entities[activeSlots[i]][14] == 5)
                        if (entities[activeSlots[i]][6] == 86 || entities[activeSlots[i]][6] == 90 || entities[activeSlots[i]][6] == 94) {

                            // Marks the car as acting so the alarm stop is not repeated. Only the
                            // phase 3 case clears it again, because the doors reopen at once.
                            actionStarted = true;
                            offset = 0;

                            // Example with a floor span of 40 and comboCount 95: currentFloor is
                            // 2. Going up, offset 1 makes the stop floor 3 and phase 1 halts at
                            // 120. Going down, offset 0 keeps floor 2 and phase 5 halts at 80.
                            // Phases 1 and 5 are left as they are.
                            switch (phase) {

                                // Moving up: stop at the next floor above.
                                case 0:
                                case 2:
                                    phase = 1;
                                    offset = 1;
                                    break;

                                // Standing: open the doors again.
                                case 3:
                                    idle = false;
                                    doorDirection = 1;
                                    actionStarted = false;
                                    break;

                                // Moving down: stop at the next floor below.
                                case 4:
                                case 6:
                                    phase = 5;
                                    break;
                                default:
                                    break;
                            }

                            // This passenger gets off at that floor.
                            entities[activeSlots[i]][2] = (short) (currentFloor + offset);

                            // Passengers without a destination get off there too.
                            for (j = 0; j < activeSlots.length; j++)
                                if (activeSlots[j] != -1)
                                    if (entities[activeSlots[j]][2] == -1 && entities[activeSlots[j]][6] < 85) {
                                        // Only riders with a sprite below 85 are given the alarm
                                        // floor. The others keep a destination of -1.
                                        entities[activeSlots[j]][2] = entities[activeSlots[i]][2];
                                    }
                        }

                // Bound the mood.
                if (entities[activeSlots[i]][19] > 100)
                    entities[activeSlots[i]][19] = 100;

                // Map the mood onto its class.
                if (entities[activeSlots[i]][19] >= 80) {
                    // The cap of 100 applies only upward. Below 20 the class is left as it was,
                    // and tickActors sets class 3 when it next lowers the mood.
                    entities[activeSlots[i]][13] = 0;
                } else if (entities[activeSlots[i]][19] >= 50) {
                    entities[activeSlots[i]][13] = 1;
                } else if (entities[activeSlots[i]][19] >= 20) {
                    entities[activeSlots[i]][13] = 2;

                }
            }
        }
    }

    /**
     * Moves the car one tick along its current phase and derives currentFloor from the new
     * position. It moves only inside the shaft, or when leaving the ground in phase 0 or the top
     * in phase 4. In any other case, such as phase 1 at the top, it cancels the pending action and
     * forces phase 3. The scroll and spin counters move with the car so the view scrolls in step.
     */
    public void moveCar() {

        // Move rate and the phase to run.
        int move = 2;
        // Local copy so that an express ride can run the downward case without changing the stored
        // phase before arrival.
        int phase = this.phase;

        // Only move while the car is inside the shaft or leaving one of its ends.
        if ((comboCount > 0 && comboCount < constants[32] * (levelParams[currentLevel][0] - 1)) || (comboCount == 0 && this.phase == 0) || (comboCount == constants[32] * (levelParams[currentLevel][0] - 1) && this.phase == 4)) {

            // Car held in place?
            if (liftStopped)
                move = 0;

                // Fast ride down?
            else if (expressDown) {
                // The express speed of 8 still halves to 4 within 10 units of the ground in case
                // 4.
                move = 8;
                phase = 4;
            }

            switch (phase) {

                // Moving up to the top floor, slowing down near it.
                case 0:
                    // Slowdown example with a floor span of 40 and 4 floors: the top is at 120, so
                    // from comboCount 110 on the car moves 1 per tick instead of 2.
                    if ((constants[32] * (levelParams[currentLevel][0] - 1)) - comboCount <= 10)
                        move /= 2;

                    scrollFast += move;
                    comboCount += move;
                    scrollSlow += move;
                    spinFrame += move / 1;
                    animationPhase -= move / 1;

                    // Arrival goes back to standing with the doors not yet idle, which starts
                    // updateDoors on its open and close cycle.
                    if (comboCount >= constants[32] * (levelParams[currentLevel][0] - 1)) {
                        resetAction();
                        this.phase = 3;
                        idle = false;
                    }
                    break;

                // Moving up to the next floor, slowing down near it.
                case 1:
                    // Remaining distance to the next floor. With span 40 and comboCount 75 that is
                    // 40 - 35 = 5, so the step is halved.
                    if (constants[32] - (comboCount % constants[32]) <= 10)
                        move /= 2;

                    scrollFast += move;
                    comboCount += move;
                    scrollSlow += move;
                    spinFrame += move / 1;
                    animationPhase -= move / 1;

                    // Arrival is detected only when the position lands exactly on a floor
                    // multiple.
                    if (comboCount % constants[32] == 0) {
                        resetAction();
                        this.phase = 3;
                        idle = false;
                    }
                    break;

                // Moving up slowly, then turning down.
                case 2:
                    // Half speed for the whole of this phase, 1 unit per tick when not held.
                    move /= 2;

                    scrollFast += move;
                    comboCount += move;
                    scrollSlow += move;
                    spinFrame += move / 1;
                    animationPhase -= move / 1;

                    // Turns 10 units past fadeLevel within the floor and switches to the downward
                    // run to the ground, at a cost of 5 to value 21 of each rider.
                    if (comboCount % constants[32] == (fadeLevel + 10) % constants[32]) {
                        this.phase = 4;

                        // Lower value 21 of everyone in the car.
                        for (int i = 0; i < activeSlots.length; i++)
                            if (activeSlots[i] != -1)
                                entities[activeSlots[i]][21] -= 5;
                    }
                    break;


                // Moving down to the ground floor, slowing down near it.
                case 4:
                    // Near the ground the step halves, so the express 8 becomes 4.
                    if (comboCount <= 10)
                        move /= 2;
                    scrollFast -= move;
                    comboCount -= move;
                    scrollSlow -= move;
                    spinFrame -= move / 1;
                    animationPhase += move / 1;

                    // Clamped, because a step of 2 or 8 can overshoot below zero.
                    if (comboCount <= 0) {
                        comboCount = 0;
                        resetAction();
                        this.phase = 3;
                        idle = false;
                    }
                    break;

                // Moving down to the next floor, slowing down near it.
                case 5:
                    // Within 10 units above a floor line the step halves, for example at
                    // comboCount 85 with span 40 (85 % 40 = 5).
                    if (comboCount % constants[32] <= 10)
                        move /= 2;

                    scrollFast -= move;
                    comboCount -= move;
                    scrollSlow -= move;
                    spinFrame -= move / 1;
                    animationPhase += move / 1;

                    if (comboCount % constants[32] == 0) {
                        resetAction();
                        this.phase = 3;
                        idle = false;
                    }
                    break;

                // Moving down slowly, then turning up.
                case 6:
                    move /= 2;

                    scrollFast -= move;
                    comboCount -= move;
                    scrollSlow -= move;
                    spinFrame -= move / 1;
                    animationPhase += move / 1;

                    // Example with span 40 and fadeLevel 5: the target is -5, wrapped to 35, so
                    // the car turns 10 units below the fadeLevel point.
                    int target = fadeLevel - 10;
                    if (target < 0) target = constants[32] + target;
                    if (comboCount % constants[32] == target % constants[32]) {
                        this.phase = 0;

                        // Lower value 21 of everyone in the car.
                        for (int i = 0; i < activeSlots.length; i++)
                            if (activeSlots[i] != -1)
                                entities[activeSlots[i]][21] -= 5;
                    }
                    break;
            }

            // Both frame counters are kept in 0 to 3. Any negative value restarts at 3.
            if (spinFrame < 0) spinFrame = 3;
            spinFrame %= 4;

            if (animationPhase < 0) animationPhase = 3;
            animationPhase %= 4;

            // Wrap the fast scroll counter.
            if (scrollFast <= -constants[151] || scrollFast >= constants[151])
                scrollFast = 0;

            // Wrap the slow scroll counter.
            if (scrollSlow <= -constants[165] || scrollSlow >= constants[165])
                scrollSlow = 0;

            // Update current lift state.
            currentFloor = comboCount / constants[32];
            // Offset within the current floor, 0 when level with it. With span 40 and comboCount
            // 95, currentFloor is 2 and choice is 15.
            choice = comboCount % constants[32];
        } else {
            // Cancel any pending actions.
            if (actionType != -1)
                resetAction();

            // Outside the allowed range the car just stands. This is also how a move request at a
            // shaft end is refused.
            this.phase = 3;
        }
    }

    /**
     * Runs the door cycle while the car stands (phase 3) and is not idle. The doors open by one
     * step per tick up to constants[136], stay open for holdTimer ticks, then close to 0. Closing
     * sets idle and removes the passengers who have got off. doorsOpen is true from full opening
     * until the hold ends, which is the window in which tickActors moves passengers.
     */
    public void updateDoors() {
        if (phase == 3 && !idle) {
            // Wait while the doors are held open.
            if (holdTimer > 0) {
                // During the hold the rest of the method is skipped, so doorsOpen stays true.
                holdTimer--;

            } else {
                // Doors fully open and about to close.
                if (delayTimer == constants[136] && (doorDirection == -1)) {
                    // Sound 14 plays once at the start of closing and once at the start of
                    // opening.
                    playSound(14);
                }

                // Set again once the doors are fully open.
                doorsOpen = false;

                // Doors start opening.
                if (doorDirection == 0) {
                    cursorOn = 0;
                    doorDirection = 1;
                    playSound(14);
                }

                // Move the doors one step.
                delayTimer += doorDirection;

                // Clip the doors at maximum position.
                if (delayTimer >= constants[136]) {
                    // Reaching full opening reverses the direction at once, so closing starts as
                    // soon as the 20-tick hold, or any longer one set by tickActors, runs out.
                    delayTimer = constants[136];
                    doorDirection = -1;
                    holdTimer = 20;
                    doorsOpen = true;

                    // Clip the doors at minimum position.
                } else if (delayTimer <= 0) {

                    // Fully shut: the car becomes idle until something outside this method clears
                    // idle again.
                    delayTimer = 0;
                    doorDirection = 0;
                    idle = true;

                    // Passengers who got off are gone.
                    for (int i = 0; i < entities.length; i++) {
                        // Every passenger who walked out (state 5) is retired as gone (state 6)
                        // and normally counted as delivered.
                        if (entities[i][0] == 5) {
                            if (entities[i][6] == 85 || entities[i][6] == 89 || entities[i][6] == 93)
                                if (entities[i][7] == 30)
                                    carrying = false;
                            entities[i][0] = 6;
                            // With bit 5 of level parameter 7 set, passengers with sprite 74 and
                            // [7] of 9, 12 or 15 are retired without counting.
                            if ((levelParams[currentLevel][7] >> 5 & 1) == 1 && entities[i][6] == 74 && (entities[i][7] == 9 || entities[i][7] == 12 || entities[i][7] == 15)) {

                            } else
                                deliveredCount++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Recounts, only when dirty is false, the waiting passengers per floor and the passengers
     * bound somewhere who are boarding, riding or leaving.
     */
    public void countFloorOccupancy() {
        if (!dirty) {
            // A fresh array per recount, sized to the level's floor count, so flags from floors
            // emptied earlier do not linger.
            floorFlags = new byte[levelParams[currentLevel][0]];
            floorCount = 0;
            actorsInShaft = 0;
            for (int i = 0; i < entities.length; i++) {
                if (entities[i][0] == 1) {
                    floorFlags[entities[i][1]] = 1;
                    floorCount++;
                } else if (entities[i][0] == 3 || entities[i][0] == 2 || entities[i][0] == 4) {
                    // Passengers in the car without a destination are not counted toward
                    // actorsInShaft.
                    if (entities[i][2] != -1)
                        actorsInShaft++;
                }
            }
            // Marked current, so later calls do nothing until a caller clears dirty.
            dirty = true;
        }
    }

    /**
     * Advances every passenger one tick. Riders run and switch behaviours, value 21 runs down, and
     * moods decay. While the doors are open with actionState 0, exactly one passenger at a time
     * walks in or out. The walker is then moved within entities to keep the rows ordered by y, and
     * activeSlots is renumbered to match. Finally, with the doors shut, a new waiting passenger
     * may be spawned.
     */
    public void tickActors() {
        int i, j, k;
        int temp;
        boolean done;

        // Flag so that dirIndex advances only once per tick, however many riders are in behaviour
        // 7.
        k = 0;

        for (i = 0; i < entities.length; i++) {
            if (entities[i][0] == 3) {

                // Count down the current behaviour.
                if (entities[i][15] > 0) {
                    entities[i][15]--;

                    // Step the shared direction once per tick.
                    if (k == 0 && entities[i][14] == 7) {
                        // Wraps over the 8 pairs of dirOffsets.
                        dirIndex++;
                        dirIndex %= dirOffsets.length;
                        k = 1;
                    }
                } else {
                    // When the behaviour runs out it is cleared to -1.
                    entities[i][14] = -1;
                    entities[i][15] = 0;
                }

                // Count down to the next behaviour.
                if (entities[i][16] > 0)
                    entities[i][16]--;
                else {
                    // A preferred behaviour is tried only when both preferences exist, on a 25%
                    // roll, and never on level 0.
                    if (entities[i][17] != -1 && entities[i][18] != -1 && randomRange(0, 99) < 25 && currentLevel > 0) {
                        // Pick one of the passenger's two choices.
                        entities[i][14] = entities[i][17 + randomRange(0, 1)];
                        if (entities[i][14] == 7)
                            dirIndex = 0;
                        // Duration of the behaviour.
                        entities[i][15] = (short) randomRange(50, 75);
                        // Delay before the next one.
                        entities[i][16] = (short) randomRange(150, 450);
                        // Starting a behaviour also lets every other rider react to it.
                        updateActorStates(entities[i][14]);
                    } else {
                        // General behaviour is to try to get to the destination floor.
                        if (entities[i][2] >= 0) {
                            // Behaviour 8 for 20 ticks is the default when the passenger has a
                            // destination.
                            entities[i][14] = 8;
                            entities[i][15] = 20;
                            entities[i][16] = (short) randomRange(150, 450);
                        }

                        // No destination: show the next message.
                        else {
                            // A passenger with [7] of 39 and no destination steps messageIndex
                            // forward each time its delay runs out. It raises the banner fields
                            // and rearms the delay at 75 to 225 ticks.
                            if (entities[i][7] == 39) {
                                messageIndex++;
                                if (messageIndex < keyCodes.length) {
                                    gameOver = true;
                                    bannerTimer = 10;
                                    bannerIndex = 0;
                                    entities[i][16] = (short) randomRange(75, 225);
                                } else {
                                    // After the last message the passenger is given the ground
                                    // floor as its destination, so it later gets off there.
                                    entities[i][2] = 0;
                                }
                            }
                        }
                    }
                }
            }

            if (entities[i][0] == 3) {

                // Skip while the delay is running.
                if (entities[i][22] > 0) {
                    entities[i][22]--;

                } else {
                    // When value 21 is used up, every rider whose delay [22] is zero loses 20 from
                    // value 21. That includes this passenger, whose own value is reset just after.
                    // The drop can push others to zero on their next turn.
                    if (entities[i][21] <= 0) {
                        // Lower value 21 of everyone else in the car.
                        for (j = 0; j < activeSlots.length; j++)
                            if (activeSlots[j] != -1)
                                if (entities[activeSlots[j]][22] == 0)
                                    entities[activeSlots[j]][21] -= 20;

                        // Mood drops to 0, and the 30-tick delay keeps this passenger from firing
                        // again straight away.
                        entities[i][21] = 20;
                        entities[i][19] = 0;
                        entities[i][22] = 30;
                    }
                }
            }

            // Waiting and riding passengers slowly lose their mood.
            if (entities[i][0] == 1 || entities[i][0] == 3) {
                // Waiting passengers count their decay timer down by 1 and riders by 2, so riders
                // lose mood twice as fast. Example with a reset value of 30: a waiting passenger
                // loses 1 mood every 31 ticks, a rider every 16.
                if (entities[i][20] > 0) {
                    if (entities[i][0] == 1)
                        entities[i][20]--;
                    else
                        entities[i][20] -= 2;

                } else {
                    entities[i][19]--;

                    if (entities[i][19] < 0)
                        entities[i][19] = 0;

                    if (entities[i][19] >= 80) {
                        entities[i][13] = 0;
                    } else if (entities[i][19] >= 50) {
                        entities[i][13] = 1;
                    } else if (entities[i][19] >= 20) {
                        entities[i][13] = 2;

                    } else {
                        entities[i][13] = 3;

                        // A waiting passenger gives up and leaves while the doors are shut.
                        if (entities[i][0] == 1 && delayTimer == 0) {
                            // A waiting passenger whose mood falls below 20 leaves, but only while
                            // the doors are fully shut. It counts as an unhappy delivery, and the
                            // occupancy is recounted at once.
                            entities[i][0] = 6;
                            gravityBuffer[2]++;
                            deliveredCount++;
                            dirty = false;
                            countFloorOccupancy();
                        }
                    }

                    // The timer restarts from the level's decay period after each mood drop.
                    entities[i][20] = levelParams[currentLevel][3];
                }
            }
        }

        // Doors open at a floor: let passengers out and in.
        if (phase == 3 && doorsOpen && actionState == 0) {

            // Find a passenger already getting off.
            int closestActor = -1;
            // Searching from the last place, any rider already in state 4 keeps its turn until it
            // is out.
            for (i = activeSlots.length - 1; i >= 0; i--)
                if (activeSlots[i] != -1) {
                    if (entities[activeSlots[i]][0] == 4) {
                        closestActor = activeSlots[i];
                        break;
                    }
                }

            // Find a passenger already getting on.
            int closestDecoy = -1;
            // Any passenger mid-boarding also blocks starting someone new. Only one passenger
            // walks at a time.
            for (i = 0; i < entities.length; i++) {
                if (entities[i][0] == 2) {
                    closestDecoy = i;
                    break;
                }
            }

            // Let the next passenger off.
            if (closestActor == -1 && closestDecoy == -1) {
                for (i = activeSlots.length - 1; i >= 0; i--)
                    if (activeSlots[i] != -1)

                        // Getting off here, or too unhappy to stay.
                        if (entities[activeSlots[i]][2] == currentFloor || entities[activeSlots[i]][13] == 3) {

                            // A class 3 rider is turned out on this floor whatever its
                            // destination, and its destination is rewritten to match.
                            entities[activeSlots[i]][2] = (short) currentFloor;
                            entities[activeSlots[i]][0] = 4;
                            closestActor = activeSlots[i];

                            // Randomly leave debris behind, depending on the level.
                            if (randomRange(0, 99) < levelParams[currentLevel][10] && debris[i][0] == 0) {
                                // Debris is dropped only where the debris row is empty, and it
                                // takes the passenger's current screen position.
                                debris[i][0] = entities[activeSlots[i]][3];
                                debris[i][1] = entities[activeSlots[i]][4];
                                debris[i][2] = 45;
                                debris[i][3] = (short) randomRange(0, 5);
                            }

                            // The carried passenger (sprite 85, 89 or 93 with [7] of 30) gets off
                            // without being scored.
                            if (entities[activeSlots[i]][6] == 85 || entities[activeSlots[i]][6] == 89 || entities[activeSlots[i]][6] == 93)
                                if (entities[activeSlots[i]][7] == 30)
                                    break;

                            // Count the delivery by the passenger's mood.
                            switch (entities[activeSlots[i]][13]) {

                                // Happy passenger.
                                case 0:
                                    // Happy deliveries and class 1 or 2 deliveries both set
                                    // animTick to 17 and play sound 15. Only the tally differs.
                                    gravityBuffer[0]++;
                                    animTick = 17;
                                    playSound(15);
                                    break;

                                // Content passenger.
                                case 1:
                                case 2:
                                    gravityBuffer[1]++;
                                    animTick = 17;
                                    playSound(15);
                                    break;

                                // Unhappy passenger.
                                case 3:
                                    gravityBuffer[2]++;

                                    // The unhappy sound depends on whether [12] is 76.
                                    if (entities[activeSlots[i]][12] == 76)

                                        playSound(17);
                                    else
                                        playSound(18);
                                    break;
                            }
                            // Only one rider starts getting off per tick.
                            break;
                        }
            }

            // Nobody left to get off: take on a passenger waiting on this floor.
            if (closestActor == -1 && closestDecoy == -1) {
                // Boarding runs only when nobody is getting off. It takes the first waiting
                // passenger on this floor, placed in the lowest free car place.
                for (i = 0; i < entities.length; i++) {
                    byte closestSlot;

                    // Find a free slot in the car.
                    closestSlot = -1;
                    // The free place is searched again for each candidate. When the car is full,
                    // no passenger boards.
                    for (k = 0; k < activeSlots.length; k++)
                        if (activeSlots[k] == -1) {
                            closestSlot = (byte) k;
                            break;
                        }

                    // Waiting passenger?
                    if (entities[i][0] == 1)
                        // Is this the floor at which we're parked?
                        if (entities[i][1] == currentFloor)
                            // Is there a free slot?
                            if (closestSlot != -1)
                                if (!carrying || (carrying && (entities[i][6] == 85 || entities[i][6] == 89 || entities[i][6] == 93) && entities[i][7] == 30)) {
                                    // While carrying, only the carried passenger type may board.
                                    // Everyone else waits.
                                    activeSlots[closestSlot] = (byte) i;
                                    entities[i][0] = 2;
                                    // The first walking steps go sideways toward the car. The
                                    // first vertical step clears dropped, so the walk does not
                                    // drift sideways again.
                                    dropped = true;
                                    break;
                                }
                }
            }

            // Index of the passenger who moved this tick.
            int closestEntity = -1;

            // Walk the passengers getting on and off.
            for (i = 0; i < entities.length; i++) {
                // k is the walker's car place, or -1 when it has none.
                k = -1;

                // Find the passenger's slot in the car.
                for (j = 0; j < activeSlots.length; j++)
                    if (activeSlots[j] == i) {
                        k = j;
                        break;
                    }

                switch (entities[i][0]) {
                    // Getting on.
                    case 2:
                        // Boarders move only when no rider is getting off.
                        if (closestActor == -1) {
                            closestEntity = i;
                            // Each step rearms the hold, which keeps updateDoors from closing on a
                            // walker.
                            holdTimer = 20;

                            // Step the walking animation.
                            entities[i][5]++;
                            entities[i][5] %= animFrames.length;

                            // Walk into the car, then to the slot's place.
                            if (dropped && entities[i][3] < ((viewWidth - panelWidth) / 2 + constants[31] + (constants[31] * columns) / 2 - 1 - 20))
                                entities[i][3]++;
                            else if (entities[i][4] < ((screenHeight - constants[32]) / 2 + constants[32] - 4 - 7)) {
                                // Dropping to the boarding line clears dropped, so from here on
                                // the x steps only align with the place.
                                entities[i][4]++;
                                dropped = false;
                            } else {
                                // Front row or back row.
                                if (k < activeSlots.length / 2) {
                                    // Front row example with 8 places: places 0 to 3 walk down,
                                    // align x with columnX[k], then step down to the front line.
                                    if (entities[i][4] < ((screenHeight - constants[32]) / 2 + constants[32] - 4 - 2))
                                        entities[i][4]++;
                                    else {
                                        if (entities[i][3] < columnX[k])
                                            entities[i][3]++;
                                        else {
                                            if (entities[i][3] > columnX[k])
                                                entities[i][3]--;
                                            else {
                                                if (entities[i][4] < ((screenHeight - constants[32]) / 2 + constants[32] - 4))
                                                    entities[i][4]++;
                                                else {
                                                    // In place: now riding.
                                                    entities[i][0] = 3;
                                                    entities[i][5] = 0;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (entities[i][3] < (columnX[k - activeSlots.length / 2] - 10))
                                        entities[i][3]++;
                                    else if (entities[i][3] > (columnX[k - activeSlots.length / 2] - 10))
                                        entities[i][3]--;
                                    else if (entities[i][4] < ((screenHeight - constants[32]) / 2 + constants[32] - 4 - 5))
                                        entities[i][4]++;
                                    else {
                                        // In place: now riding.
                                        entities[i][0] = 3;
                                        entities[i][5] = 0;
                                    }
                                }
                            }

                            // Just started riding.
                            if (entities[i][0] == 3) {

                                // A new rider with a destination starts behaviour 8 for 80 ticks.
                                // It loses 10 mood when overloadCount has reached the level limit
                                // in parameter 11.
                                if (entities[i][2] >= 0) {
                                    entities[i][14] = 8;
                                    entities[i][15] = 80;
                                    if (overloadCount >= levelParams[currentLevel][11])
                                        entities[i][19] -= 10;

                                    // dialogCentered is set only by the special last passenger, so
                                    // its boarding raises the banner and restarts the messages at
                                    // 0.
                                    if (dialogCentered) {
                                        gameOver = true;
                                        bannerTimer = 10;
                                        messageIndex = 0;
                                        bannerIndex = 0;
                                    }

                                } else {
                                    // A passenger with [7] of 39 and no destination starts its
                                    // messages on boarding, and tickActors steps them on later.
                                    if (entities[i][7] == 39) {
                                        gameOver = true;
                                        bannerTimer = 10;
                                        messageIndex = 0;
                                        bannerIndex = 0;
                                    }
                                }
                            }
                        }
                        break;

                    // Getting off.
                    case 4:
                        // Only the rider chosen this tick walks out.
                        if (closestActor == i) {
                            closestEntity = i;
                            holdTimer = 20;
                            entities[i][14] = -1;
                            entities[i][15] = 0;

                            // Step the walking animation.
                            entities[i][5]++;
                            entities[i][5] %= animFrames.length;

                            // Walk out of the car.
                            if (entities[i][4] > ((screenHeight - constants[32]) / 2 + constants[32] - 4 - 2))
                                entities[i][4]--;
                            else {
                                // The walk out goes up to the aisle line, right to the door
                                // column, back left if past it, then up 10 units.
                                if (entities[i][3] < (((viewWidth - panelWidth) / 2 + constants[31] + (constants[31] * columns) / 2 - 1)))
                                    entities[i][3]++;
                                else {
                                    if (entities[i][3] > (((viewWidth - panelWidth) / 2 + constants[31] + (constants[31] * columns) / 2 - 1)) && entities[i][4] > ((screenHeight - constants[32]) / 2 + constants[32] - 4 - 10)) {
                                        entities[i][3]--;
                                    } else {
                                        if (entities[i][4] > ((screenHeight - constants[32]) / 2 + constants[32] - 4 - 10))
                                            entities[i][4]--;
                                        else {
                                            // The final step is to the right, past a point set by
                                            // constants[143] and twice the full door opening,
                                            // before the passenger counts as out.
                                            if (entities[i][3] < ((viewWidth - panelWidth) / 2 + constants[31] + (constants[31] * columns) / 2 - (constants[143] / 2) + 3 + constants[136] * 2)) {
                                                entities[i][3]++;
                                            } else {
                                                // Out of the car.
                                                entities[i][0] = 5;
                                                entities[i][5] = 0;

                                                // Free the slot.
                                                activeSlots[k] = -1;
                                            }
                                        }
                                    }
                                }
                            }

                            // The alarm ends once no sprite-74 passenger is riding or waiting.
                            if (alarmActive) {
                                // This is checked after each step out, so the alarm clears as soon
                                // as the last matching passenger has left the car.
                                done = false;
                                for (j = 0; j < activeSlots.length; j++)
                                    if (activeSlots[j] != -1)
                                        if (entities[activeSlots[j]][6] == 74)
                                            done = true;
                                for (j = 0; j < entities.length; j++)
                                    if (entities[j][0] == 1)
                                        if (entities[j][6] == 74 && (entities[j][7] == 9 || entities[j][7] == 12 || entities[j][7] == 15)) {
                                            done = true;
                                            break;
                                        }

                                if (done == false) {
                                    alarmActive = false;
                                }
                            }
                        }
                        break;
                }
            }

            // Keep the entities sorted by their y position after one has moved.
            if (closestEntity != -1) {
                // Bubbles the walker one row per swap until its y is ordered against its
                // neighbours, so rows stay in y order. An equal y moves it toward the front.
                done = false;
                while (done == false) {
                    // Swap with the entity before it.
                    if (closestEntity > 0 && entities[closestEntity][4] <= entities[closestEntity - 1][4]) {
                        short[] backup;

                        // The row arrays are swapped by reference, so each passenger keeps all its
                        // data.
                        backup = entities[closestEntity];

                        entities[closestEntity] = entities[closestEntity - 1];

                        // Keep the car slots pointing at the same entities.
                        temp = -1;
                        // The place of the neighbour must be found before the walker's place is
                        // renumbered. Otherwise the search would find the walker's new index and
                        // undo the swap. Example: walker 4 and neighbour 3 swap, the place holding
                        // 4 becomes 3 and the place holding 3 becomes 4.
                        for (k = 0; k < activeSlots.length; k++)
                            if (activeSlots[k] == closestEntity - 1)
                                temp = k;
                        for (k = 0; k < activeSlots.length; k++)
                            if (activeSlots[k] == closestEntity) {
                                activeSlots[k]--;
                                break;
                            }
                        if (temp != -1)
                            activeSlots[temp]++;

                        entities[closestEntity - 1] = backup;;

                        // The walker's index follows it, so the loop tests its new neighbours
                        // next.
                        closestEntity--;

                        // Swap with the entity after it.
                    } else {
                        // Moving toward the back renumbers the places the other way: the walker's
                        // place rises by 1 and the neighbour's falls by 1.
                        if (closestEntity < entities.length - 1 && entities[closestEntity][4] > entities[closestEntity + 1][4]) {
                            short[] backup;

                            backup = entities[closestEntity];

                            entities[closestEntity] = entities[closestEntity + 1];

                            // Keep the car slots pointing at the same entities.
                            temp = -1;
                            for (k = 0; k < activeSlots.length; k++)
                                if (activeSlots[k] == closestEntity + 1)
                                    temp = k;
                            for (k = 0; k < activeSlots.length; k++)
                                if (activeSlots[k] == closestEntity) {
                                    activeSlots[k]++;
                                    break;
                                }
                            if (temp != -1)
                                activeSlots[temp]--;

                            entities[closestEntity + 1] = backup;

                            closestEntity++;
                        } else {
                            // Stops once the walker sits between neighbours with y no greater
                            // before and no less after.
                            done = true;
                        }
                    }
                }
            }
            // States changed this tick, so the counts are forced stale and rebuilt.
            dirty = false;
            countFloorOccupancy();
        }

        // Spawn new waiting passengers while there is room.
        if (floorCount + actorsInShaft < levelParams[currentLevel][2] && !doorsOpen && delayTimer == 0) {
            // Count down to the next spawn.
            if (count > 0)
                count--;

                // Otherwise try to spawn an entity.
            else {
                // A normal spawn happens unless this is the last level and one more passenger
                // would make the delivered and present passengers add up to the level total plus
                // extraPassengers. That final place is kept for the special passenger.
                if (currentLevel != levelParams.length - 1 || deliveredCount + 1 + floorCount + actorsInShaft != levelParams[currentLevel][1] + extraPassengers) {
                    for (i = 0; i < entities.length; i++)
                        // Select a free slot.
                        if (entities[i][0] == 0) {
                            // Only the state is set here, on the first free row. If no row is
                            // free, nothing spawns but the delay below is rearmed anyway.
                            entities[i][0] = 1;
                            dirty = false;
                            countFloorOccupancy();
                            playSound(16);
                            break;
                        }
                } else {
                    // Last passenger of the last level, once everybody else is gone.
                    if (floorCount + actorsInShaft == 0) {
                        // The final passenger appears only once nobody waits or rides.
                        for (i = 0; i < entities.length; i++)
                            // Select a free slot.
                            if (entities[i][0] == 0) {
                                // Waiting on the highest floor, going to the ground floor.
                                entities[i][0] = 1;
                                // It waits on the top floor and is bound for the ground floor.
                                entities[i][1] = (short) (levelParams[currentLevel][0] - 1);
                                entities[i][2] = 0;

                                entities[i][6] = 74;
                                entities[i][7] = 18;
                                entities[i][8] = 71;
                                entities[i][9] = 0;
                                entities[i][10] = 77;
                                entities[i][11] = 13;
                                entities[i][12] = 62;
                                entities[i][17] = (short) randomRange(0, 3);
                                entities[i][18] = (short) randomRange(0, 3);

                                // Values of 30000 keep its mood, decay timer and value 21 far from
                                // any limit tested above.
                                entities[i][19] = 30000;
                                entities[i][20] = 30000;
                                entities[i][21] = 30000;

                                // This flag makes the banner show when this passenger boards, and
                                // bonus is set to 30000.
                                dialogCentered = true;
                                bonus = 30000;

                                dirty = false;
                                countFloorOccupancy();
                                playSound(16);
                                break;
                            }
                    }
                }
                // The spawn delay restarts from level parameter 4 after every attempt.
                count = levelParams[currentLevel][4];
            }
        }
    }
}
