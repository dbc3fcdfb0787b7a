package unnamed;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Liftboy extends MIDlet implements PlayerListener {

  public static byte[] settings;

  public int frameCounter;
  /**
   * Per-level rows read here: [0] is the floor count, [2] caps waiting plus active actors, [3]
   * reloads the patience tick, [4] reloads the spawn delay, [7] carries a flag in bit 5, [10] is a
   * percent chance and [11] is compared with bonusTimer; on the last level [1] plus bonus2 decides
   * when the final actor appears.
   */
  public short[][] levelConfig;
  /**
   * Lift slots, each holding an index into actors or -1 when free; first-half and second-half
   * slots are walked to different x and y targets, and these indices must be patched whenever
   * actors is reordered.
   */
  public byte[] blockStates;
  public int[] floorX;
  /**
   * Indexed by lift slot, not by actor; a row whose [0] is zero may be filled when a rider leaves
   * from that slot.
   */
  public short[][] columnData;
  /**
   * One short[] row per actor; column 0 is its state (0 unused, 1 waiting on floor [1], 2
   * boarding, 3 riding, 4 leaving, 5 out of the car, 6 done), [2] the destination or -1, [3] and
   * [4] x and y, [13] a mood from 0 to 3 derived from [19].
   */
  public short[][] actors;

  public byte[] animFrames;
  public byte[] altAnimFrames;

  public byte levelIndex;
  public byte[] buttonStates;
  public byte difficulty;
  public byte bonus2;
  public byte[] accelValues;
  /**
   * Boarding and leaving only run while this is 0.
   */
  public int count;
  public int menuPhase;
  /**
   * Modes 0, 1 and 2 raise comboCount, modes 4, 5 and 6 lower it, and 3 means stopped with the
   * doors run by updateDoors.
   */
  public int direction;
  public int baseFloor;
  public int boxHeight;
  public int cameraX;
  /**
   * Door opening from 0 (closed) to constants[136] (fully open), stepped by countG on each call of
   * updateDoors.
   */
  public int actionDelay;
  /**
   * Door step: 0 means start opening on the next call, 1 opening, -1 closing.
   */
  public int countG;
  /**
   * Ticks to hold the doors at their current opening; updateGame sets it back to 20 while anyone
   * walks through.
   */
  public int countH;
  /**
   * Set when the doors finish closing at a stop and cleared by moveLift on each arrival, so
   * updateDoors runs one door cycle per stop.
   */
  public boolean flagE;
  /**
   * True only from the moment the doors are fully open until the hold ends; updateGame lets actors
   * board or leave only then.
   */
  public boolean active;
  public byte[] floorHasButton;
  /**
   * When false, recountPassengers rebuilds floorHasButton, facing and activeCount; callers clear
   * it just before calling.
   */
  public boolean countsValid;
  /**
   * Countdown between spawns, reloaded from levelConfig[levelIndex][4].
   */
  public int indexI;
  public int facing;
  public int activeCount;
  public boolean isMoving;
  public int colorCycle;
  public int[][] colorTable;
  public int maxFall;
  public int bonus;
  public int currentAction;
  public boolean flagJ;
  public boolean dropRequested;
  public boolean building;
  public boolean autoMode;
  public int screenHeight;
  public int baseX;
  public int cameraZoom;
  public int bgRightEdge;
  public int levelWidth;
  /**
   * Lift position in units; floor n begins at n * constants[32].
   */
  public int comboCount;
  public int cableOffset;
  public int ballSpeed;
  public int bounceCount;
  public int[] exitTargets;
  public int mapIndex;
  public int escapes;
  public boolean autoFire;
  public int fireDelay;
  public boolean dialogCentered;
  public int dialogMode;
  public int bonusTimer;

  /* Moves the lift car one step in the current direction */
  public void moveLift() {
    // Movement goes ahead only while comboCount stays between 0 and the top position constants[32]
    // * (floors - 1): anywhere strictly between them, at the bottom with an upward mode, or at the
    // top with a downward mode; otherwise the lift stops.
    if ((comboCount > 0 && comboCount < constants[32] * (levelConfig[levelIndex][0] - 1))
        || (comboCount == 0 && direction < 3)
        || (comboCount == constants[32] * (levelConfig[levelIndex][0] - 1) && direction > 3)) {
      // Normal speed is 2 units per call; flagJ freezes the lift, and dropRequested forces a fast
      // descent of 8 toward the bottom whatever direction holds.
      int step = 2;
      int mode = direction;
      if (flagJ) {
        step = 0;
      } else if (dropRequested) {
        step = 8;
        mode = 4;
      }
      switch (mode) {
        case 0:
          // Within 10 units of the top the step is halved for a slower approach; mode 0 ends on
          // >=, so an overshoot still counts as arrival.
          if (constants[32] * (levelConfig[levelIndex][0] - 1) - comboCount <= 10)
            step /= 2;
          levelWidth += step;
          comboCount += step;
          cableOffset += step;
          ballSpeed += step / 1;
          bounceCount -= step / 1;
          // Arrival: stop and clear flagE so updateDoors opens the doors at this floor.
          if (comboCount >= constants[32] * (levelConfig[levelIndex][0] - 1)) {
            resetPlan();
            direction = 3;
            flagE = false;
          }
          break;
        case 1:
          // Mode 1 runs to the next floor boundary; dropping to a step of 1 near it means the
          // exact test below is met rather than stepped over, e.g. from 3 units short the lift
          // lands after three calls.
          if (constants[32] - comboCount % constants[32] <= 10)
            step /= 2;
          levelWidth += step;
          comboCount += step;
          cableOffset += step;
          ballSpeed += step / 1;
          bounceCount -= step / 1;
          if (comboCount % constants[32] == 0) {
            resetPlan();
            direction = 3;
            flagE = false;
          }
          break;
        case 2:
          // Mode 2 always creeps at half speed (1, or 0 under flagJ) so the equality with cameraX
          // + 10 can be met exactly; on a match the lift reverses into mode 4 and each occupied
          // slot's actor loses 5 from column 21.
          step /= 2;
          levelWidth += step;
          comboCount += step;
          cableOffset += step;
          ballSpeed += step / 1;
          bounceCount -= step / 1;
          if (comboCount % constants[32] == (cameraX + 10) % constants[32]) {
            direction = 4;
            for (int i = 0; i < blockStates.length; i++)
              if (blockStates[i] != -1)
                actors[blockStates[i]][21] -= 5;
          }
          break;
        case 4:
          // Mode 4 runs to the bottom; with dropRequested the step of 8 halves to 4 in the last 10
          // units, and the <= test with a clamp to 0 absorbs any overshoot.
          if (comboCount <= 10)
            step /= 2;
          levelWidth -= step;
          comboCount -= step;
          cableOffset -= step;
          ballSpeed -= step / 1;
          bounceCount += step / 1;
          if (comboCount <= 0) {
            comboCount = 0;
            resetPlan();
            direction = 3;
            flagE = false;
          }
          break;
        case 5:
          // Mode 5 descends to the floor boundary below, slowing to 1 in its last 10 units so the
          // modulo test lands exactly.
          if (comboCount % constants[32] <= 10)
            step /= 2;
          levelWidth -= step;
          comboCount -= step;
          cableOffset -= step;
          ballSpeed -= step / 1;
          bounceCount += step / 1;
          if (comboCount % constants[32] == 0) {
            resetPlan();
            direction = 3;
            flagE = false;
          }
          break;
        case 6:
          step /= 2;
          levelWidth -= step;
          comboCount -= step;
          cableOffset -= step;
          ballSpeed -= step / 1;
          bounceCount += step / 1;
          // Mode 6 mirrors mode 2 with target cameraX - 10 wrapped into range: a negative value
          // such as -4 becomes constants[32] - 4. On a match the lift reverses into mode 0.
          int k = cameraX - 10;
          if (k < 0)
            k = constants[32] + k;
          if (comboCount % constants[32] == k % constants[32]) {
            direction = 0;
            for (int i = 0; i < blockStates.length; i++)
              if (blockStates[i] != -1)
                actors[blockStates[i]][21] -= 5;
          }
          break;
        default:
          break;
      }
      // ballSpeed and bounceCount are kept in 0..3: a negative value becomes 3, anything else is
      // reduced modulo 4.
      if (ballSpeed < 0)
        ballSpeed = 3;
      ballSpeed %= 4;
      if (bounceCount < 0)
        bounceCount = 3;
      bounceCount %= 4;
      // levelWidth and cableOffset are reset to 0 once their magnitude reaches constants[151] or
      // constants[165], keeping each strictly inside its bound.
      if (levelWidth <= -constants[151] || levelWidth >= constants[151])
        levelWidth = 0;
      if (cableOffset <= -constants[165] || cableOffset >= constants[165])
        cableOffset = 0;
      // Floor index and offset within it; e.g. if constants[32] were 40, comboCount 95 would give
      // baseFloor 2 and boxHeight 15.
      baseFloor = comboCount / constants[32];
      boxHeight = comboCount % constants[32];
    } else {
      // Out of range: drop any current plan and stop.
      if (currentAction != -1)
        resetPlan();
      direction = 3;
    }
  }

    public void updateDoors() {
      // Runs only while stopped and before this stop's cycle of open, hold and close has finished;
      // afterwards flagE blocks it until moveLift clears it on the next arrival.
      if (direction == 3 && !flagE) {
    	  // While countH is positive the doors keep their current opening and only the counter
    	  // runs down.
    	  if (countH <= 0) {
    	        // The hold has just ended on fully open doors, so the track plays again as closing
    	        // begins.
    	        if ((actionDelay == constants[136]) && (countG == -1))
    	          requestTrack(14);

    	        // active is dropped on every moving step, so boarding only happens during the hold
    	        // after full opening.
    	        active = false;

    	        // First call at a stop: start opening.
    	        if (countG == 0) {
    	          dialogMode = 0;
    	          countG=1;
    	          requestTrack(14);
    	        }
    	        

    	        actionDelay += countG;

    	        // Fully open: clamp, switch to closing, hold for 20 ticks and allow boarding and
    	        // leaving.
    	        if (actionDelay >= constants[136]) {
    	          actionDelay = constants[136];
    	          countG = -1;
    	          countH = 20;
    	          active = true;
    	        } else if (actionDelay <= 0) {
    	          actionDelay = 0;
    	          countG = 0;
    	          flagE = true;

    	          for (int i = 0; i < actors.length; i++)
    	            if (actors[i][0] == 5) {
    	              // The actor with column 6 at 85 and column 7 at 30 clears building when it
    	              // leaves, which lets others board again.
    	              if (((actors[i][6] == 85) || (actors[i][6] == 85) || (actors[i][6] == 85))
    	                  && (actors[i][7] == 30))
    	                building = false;

    	              actors[i][0] = 6;
    	              // difficulty counts finished actors; the only one not counted is a 74 actor
    	              // with column 7 of 9, 12 or 15 on a level whose levelConfig[7] has bit 5
    	              // set.
    	              if (((levelConfig[levelIndex][7] >> 5 & 0x1) != 1)
    	                  || (actors[i][6] != 74)
    	                  || ((actors[i][7] != 9) && (actors[i][7] != 12) && (actors[i][7] != 15)))
    	                difficulty++;
    	            }
    	        }
    	      } else {
    	        countH--;
    	      }
      }
    }

  /**
   * Rebuilds the cached counts only when countsValid is false: facing counts waiting actors and
   * marks their floors in floorHasButton, and activeCount counts boarding, riding or leaving
   * actors whose destination is not -1.
   */
  public void recountPassengers() {
    if (!countsValid) {
      // A fresh array on each recount, so floors with no waiting actor read 0; actors[i][1] must
      // be below the floor count.
      floorHasButton = new byte[levelConfig[levelIndex][0]];
      facing = 0;
      activeCount = 0;

      for (int i = 0; i < actors.length; i++)
        if (actors[i][0] == 1) {
          floorHasButton[actors[i][1]] = 1;
          facing++;
        } else if (((actors[i][0] == 3) || (actors[i][0] == 2) || (actors[i][0] == 4))
            && (actors[i][2] != -1)) {
          activeCount++;
        }

      countsValid = true;
    }
  }

  /**
   * Advances one tick: per-actor timers and moods first, then, during the open-door hold, one
   * actor leaving or boarding at a time, then spawning.
   */
  public void updateGame() {
    // Lets colorCycle advance at most once per tick even when several riders show code 7.
    boolean flag = false;
    
    for (int pass = 0; pass < actors.length; pass++) {
      if (actors[pass][0] == 3) {
        // Columns 14 and 15 are a shown code and its remaining ticks; at zero the code is cleared
        // to -1.
        if (actors[pass][15] > 0) {
          actors[pass][15]--;
          if (!flag && (actors[pass][14] == 7)) {
            colorCycle++;
            colorCycle %= colorTable.length;
            flag = true;
          }
        } else {
          actors[pass][14] = -1;
          actors[pass][15] = 0;
        }
        // Column 16 is a cooldown. At zero a rider with alternatives in both 17 and 18 may, on a
        // draw below 25 and from the second level on, show one of them; otherwise a rider with a
        // destination shows code 8 briefly. If neither applies the cooldown stays at zero and is
        // tested again next tick.
        if (actors[pass][16] <= 0) {
          if ((actors[pass][17] != -1) && (actors[pass][18] != -1)
              && (randomInt(0, 99) < 25) && (levelIndex > 0)) {
            actors[pass][14] = actors[pass][(17 + randomInt(0, 1))];
            if (actors[pass][14] == 7)
              colorCycle = 0;
            actors[pass][15] = (short) randomInt(50, 75);
            actors[pass][16] = (short) randomInt(150, 450);
            updateWaiting(actors[pass][14]);
          } else if (actors[pass][2] >= 0) {
            actors[pass][14] = 8;
            actors[pass][15] = 20;
            actors[pass][16] = (short) randomInt(150, 450);
          } else if ((actors[pass][6] != 74) && (actors[pass][7] == 39)) {
            escapes++;
            if (escapes < exitTargets.length) {
              autoFire = true;
              fireDelay = 10;
              mapIndex = 0;
              actors[pass][16] = (short) randomInt(75, 225);
            } else {
              actors[pass][2] = 0;
            }
          }
        } else {
          actors[pass][16]--;
        }
      }

      if (actors[pass][0] == 3) {
        // Column 22 is a cooldown for column 21. When it has run out and 21 is at or below 0,
        // every rider in a slot whose cooldown is 0, this one included, loses 20 from column 21;
        // this rider then resets to 21 = 20, patience 0 and cooldown 30.
        if (actors[pass][22] > 0)
          actors[pass][22]--;
        else if (actors[pass][21] <= 0) {
          for (int j = 0; j < blockStates.length; j++) {
            if ((blockStates[j] == -1)
                || (actors[blockStates[j]][22] != 0))
              continue;
            actors[blockStates[j]][21] -= 20;
          }

          actors[pass][21] = 20;
          actors[pass][19] = 0;
          actors[pass][22] = 30;
        }
      }

      // Update the mood of waiting and riding passengers
      if ((actors[pass][0] == 1) || (actors[pass][0] == 3)) {
        // Column 20 counts ticks to the next patience drop; riders count down by 2, so they lose
        // patience twice as fast as waiting actors.
        if (actors[pass][20] > 0) {
          if (actors[pass][0] == 1)
            actors[pass][20]--;
          else
            actors[pass][20] -= 2;
        } else {
          actors[pass][19]--;
          if (actors[pass][19] < 0)
            actors[pass][19] = 0;
          // Mood from patience: 80 and up gives 0, 50 to 79 gives 1, 20 to 49 gives 2, below 20
          // gives 3; e.g. patience 50 drops to 49 and yields mood 2.
          if (actors[pass][19] >= 80)
            actors[pass][13] = 0;
          else if (actors[pass][19] >= 50)
            actors[pass][13] = 1;
          else if (actors[pass][19] >= 20)
            actors[pass][13] = 2;
          else {
            actors[pass][13] = 3;
            // A waiting actor at mood 3 gives up, but only while the doors are fully shut, so it
            // never vanishes during a stop.
            if ((actors[pass][0] == 1) && (actionDelay == 0)) {
              actors[pass][0] = 6;
              accelValues[2]++;
              difficulty++;
              countsValid = false;
              recountPassengers();
            }
          }
          actors[pass][20] = levelConfig[levelIndex][3];
        }
      }
    }

    // Passengers leave and board while the doors are open
    if ((direction == 3) && active && (count == 0)) { 
      // byte0 is the actor in the highest-numbered slot that is already leaving; leaving has
      // priority and runs one actor at a time.
      byte byte0 = -1;  
      for (int l = blockStates.length - 1; l >= 0; l--)
        if ((blockStates[l] != -1) && (actors[blockStates[l]][0] == 4)) {
          byte0 = blockStates[l];
          break;
        }  
      // k2 is the first actor still boarding; a new leaver or boarder is chosen only when neither
      // exists.
      int k2 = -1;
      for (int l2 = 0; l2 < actors.length; l2++)
        if (actors[l2][0] == 2) {
          k2 = l2;
          break;
        } 
      // Scan slots from the end for a rider whose destination is this floor or whose mood is 3; an
      // angry rider is made to leave here by rewriting its destination.
      if ((byte0 == -1) && (k2 == -1))
        for (int i1 = blockStates.length - 1; i1 >= 0; i1--)
          if ((blockStates[i1] != -1)
              && ((actors[blockStates[i1]][2] == baseFloor) || (actors[blockStates[i1]][13] == 3))) {
            actors[blockStates[i1]][2] = (short) baseFloor;
            actors[blockStates[i1]][0] = 4;
            byte0 = blockStates[i1];
            // With percent chance levelConfig[10], record where the rider stood in this slot's
            // columnData row if that row is free.
            if (randomInt(0, 99) < levelConfig[levelIndex][10]
                && (columnData[i1][0] == 0)) {
              columnData[i1][0] = actors[blockStates[i1]][3];
              columnData[i1][1] = actors[blockStates[i1]][4];
              columnData[i1][2] = 45;
              columnData[i1][3] = (short) randomInt(0, 5);
            }
            // Count the exit by mood unless it is the 85/30 actor: mood 0 goes to accelValues[0]
            // and moods 1 and 2 to accelValues[1], both setting maxFall to 17; mood 3 goes to
            // accelValues[2] with a track chosen by column 12.
            if ((actors[blockStates[i1]][6] != 85)
                && (actors[blockStates[i1]][6] != 85)
                && (actors[blockStates[i1]][6] != 85)
                || (actors[blockStates[i1]][7] != 30))
              switch (actors[blockStates[i1]][13]) {
                case 0:
                  accelValues[0]++;
                  maxFall = 17;
                  requestTrack(15);
                  break;
                case 1:
                case 2:
                  accelValues[1]++;
                  maxFall = 17;
                  requestTrack(15);
                  break;
                case 3:
                  accelValues[2]++;
                  if (actors[blockStates[i1]][12] == 76)
                    requestTrack(17);
                  else
                    requestTrack(18);
                  break;
              }
            // Only one rider starts leaving per tick.
            break;
          } 
      // Otherwise board the first actor waiting on this floor into the first free slot; nobody
      // boards when the car is full, and while building is true only the 85/30 actor may.
      if ((byte0 == -1) && (k2 == -1))
        for (int j1 = 0; j1 < actors.length; j1++) {
          int j2 = -1;
          for (int i3 = 0; i3 < blockStates.length; i3++)
            if (blockStates[i3] == -1) {
              j2 = i3;
              break;
            } 
          if ((actors[j1][0] != 1) || (actors[j1][1] != baseFloor)
              || (j2 == -1)
              || building
              && ((actors[j1][6] != 85)
                  && (actors[j1][6] != 85)
                  && (actors[j1][6] != 85) || (actors[j1][7] != 30)))
            continue;
          blockStates[j2] = (byte) j1;
          actors[j1][0] = 2;
          // isMoving makes the new boarder walk right to the door before stepping down into the
          // car.
          isMoving = true;
          break;
        } 
      // k1 records the last actor moved this tick so the list can be re-sorted by y.
      int k1 = -1;
      for (int l1 = 0; l1 < actors.length; l1++) {
        int k3 = -1;
        for (int i4 = 0; i4 < blockStates.length; i4++)
          if (blockStates[i4] == l1) {
            k3 = i4;
            break;
          } 
        switch (actors[l1][0]) {
          case 2:
            // Boarders move only when nobody is leaving; each step resets countH to 20 so the
            // doors stay open while someone walks.
            if (byte0 == -1) {
              k1 = l1;
              countH = 20;
              actors[l1][5]++;
              actors[l1][5] %= animFrames.length;
              // Path: along x to the door, down to the car floor, then to the slot; first-half
              // slots end at floorX[slot] at full depth, second-half slots at floorX[slot - half]
              // - 10 and 5 units higher. Reaching the end makes the actor a rider.
              if (isMoving
                  && (actors[l1][3] < (baseX - bgRightEdge) / 2 + constants[31]
                      + constants[31] * cameraZoom / 2 - 1 - 20))
                actors[l1][3]++;
              else if (actors[l1][4] < (screenHeight - constants[32]) / 2 + constants[32]
                  - 4 - 7) {
                actors[l1][4]++;
                isMoving = false;
              } else if (k3 < blockStates.length / 2) {
                if (actors[l1][4] < (screenHeight - constants[32]) / 2 + constants[32]
                    - 4 - 2)
                  actors[l1][4]++;
                else if (actors[l1][3] < floorX[k3])
                  actors[l1][3]++;
                else if (actors[l1][3] > floorX[k3])
                  actors[l1][3]--;
                else if (actors[l1][4] < (screenHeight - constants[32]) / 2 + constants[32]
                    - 4)
                  actors[l1][4]++;
                else {
                  actors[l1][0] = 3;
                  actors[l1][5] = 0;
                }
              } else if (actors[l1][3] < floorX[k3 - blockStates.length / 2] - 10)
                actors[l1][3]++;
              else if (actors[l1][3] > floorX[k3 - blockStates.length / 2] - 10)
                actors[l1][3]--;
              else if (actors[l1][4] < (screenHeight - constants[32]) / 2 + constants[32]
                  - 4 - 5)
                actors[l1][4]++;
              else {
                actors[l1][0] = 3;
                actors[l1][5] = 0;
              }
              // On arrival a rider with a destination shows code 8 for 80 ticks and loses 10
              // patience once bonusTimer has reached levelConfig[11]; dialogCentered or an
              // escaping rider restarts the autoFire sequence with escapes at 0.
              if (actors[l1][0] == 3)
                if (actors[l1][2] >= 0) {
                  actors[l1][14] = 8;
                  actors[l1][15] = 80;
                  if (bonusTimer >= levelConfig[levelIndex][11])
                    actors[l1][19] -= 10;
                  if (dialogCentered) {
                    autoFire = true;
                    fireDelay = 10;
                    escapes = 0;
                    mapIndex = 0;
                  }
                } else if ((actors[l1][6] != 74) && (actors[l1][7] == 39)) {
                  autoFire = true;
                  fireDelay = 10;
                  escapes = 0;
                  mapIndex = 0;
                }
            } 
            break;
          case 4:
            // Only the chosen leaver moves, holding the doors open as a boarder does.
            if (byte0 == l1) {
              k1 = l1;
              countH = 20;
              actors[l1][14] = -1;
              actors[l1][15] = 0;
              actors[l1][5]++;
              actors[l1][5] %= animFrames.length;
              // Reverse path: up out of the slot, across to the door column, up to the corridor,
              // then right to the exit x, where it becomes state 5 and frees its slot; updateDoors
              // later marks it done.
              if (actors[l1][4] > (screenHeight - constants[32]) / 2 + constants[32] - 4
                  - 2)
                actors[l1][4]--;
              else if (actors[l1][3] < (baseX - bgRightEdge) / 2 + constants[31]
                  + constants[31] * cameraZoom / 2 - 1) {
                actors[l1][3]++;
              } else if ((actors[l1][3] > (baseX - bgRightEdge) / 2 + constants[31]
                  + constants[31] * cameraZoom / 2 - 1)
                  && (actors[l1][4] > (screenHeight - constants[32]) / 2 + constants[32] - 4
                      - 10))
                actors[l1][3]--;
              else if (actors[l1][4] > (screenHeight - constants[32]) / 2 + constants[32] - 4
                  - 10)
                actors[l1][4]--;
              else if (actors[l1][3] < (baseX - bgRightEdge) / 2 + constants[31]
                  + constants[31] * cameraZoom / 2 - constants[143] / 2 + 3 + constants[136]
                  * 2)
                actors[l1][3]++;
              else {
                actors[l1][0] = 5;
                actors[l1][5] = 0;
                blockStates[k3] = -1;
              }
              // autoMode stays on only while a 74 actor rides in the car or a 74 actor with column
              // 7 of 9, 12 or 15 is still waiting.
              if (autoMode) {
                boolean flag2 = false;
                for (int l3 = 0; l3 < blockStates.length; l3++)
                  if ((blockStates[l3] != -1)
                      && (actors[blockStates[l3]][6] == 74))
                    flag2 = true;

                for (int i6 = 0; i6 < actors.length; i6++)
                  if ((actors[i6][0] == 1)
                      && (actors[i6][6] == 74)
                      && ((actors[i6][7] == 9) || (actors[i6][7] == 12) || (actors[i6][7] == 15))) {
                    flag2 = true;
                    break;
                  }

                if (!flag2)
                  autoMode = false;
              }
            } 
            break;
        }
      } 
      // Keep the actor list sorted by vertical position, updating the slot references
      if (k1 != -1) {
        boolean flag1 = false;
        do {
          // Bubble the moved actor up or down until its neighbours' y values bracket it; ties move
          // it up.
          if ((k1 > 0) && (actors[k1][4] <= actors[(k1 - 1)][4])) {
            short[] as = actors[k1];
            actors[k1] = actors[(k1 - 1)];
            actors[(k1 - 1)] = as;
            // The slot pointing at the neighbour is found before renumbering, because once the
            // mover's slot holds k1 - 1 the two could not be told apart; both references then
            // shift to follow the swap.
            int l4 = -1;
            for (int j6 = 0; j6 < blockStates.length; j6++)
              if (blockStates[j6] == k1 - 1)
                l4 = j6;

            for (int k4 = 0; k4 < blockStates.length; k4++)
              if (blockStates[k4] == k1) {
                blockStates[k4]--;
                break;
              } 
            if (l4 != -1)
              blockStates[l4]++;
            k1--;
          } else if ((k1 < actors.length - 1)
              && (actors[k1][4] > actors[(k1 + 1)][4])) {
            short[] as1 = actors[k1];
            actors[k1] = actors[(k1 + 1)];
            actors[(k1 + 1)] = as1;
            int i5 = -1;
            for (int k6 = 0; k6 < blockStates.length; k6++)
              if (blockStates[k6] == k1 + 1)
                i5 = k6;

            for (int l5 = 0; l5 < blockStates.length; l5++)
              if (blockStates[l5] == k1) {
                blockStates[l5]++;
                break;
              } 
            if (i5 != -1)
              blockStates[i5]--;
            k1++;
          } else {
            flag1 = true;
          }
        } while (!flag1);
      }
      // Boarding and leaving changed states, so the counts are rebuilt.
      countsValid = false;
      recountPassengers();
    }
    // Spawn new waiting passengers
    if ((facing + activeCount < levelConfig[levelIndex][2])
        && !active && (actionDelay == 0))
      if (indexI > 0)
        indexI--;
      else {
        // Spawning needs room under levelConfig[2], shut and inactive doors, and indexI run down
        // to 0. On the last level, when difficulty + 1 + facing + activeCount equals
        // levelConfig[1] + bonus2, the special actor is due instead and appears only once nobody
        // waits or rides; e.g. with a target of 20 it appears at difficulty 19 with no one left.
        if ((levelIndex != levelConfig.length - 1)
            || (difficulty + 1 + facing + activeCount != levelConfig[levelIndex][1]
                + bonus2)) {
          // Activates the first unused row; its other fields are not set here.
          for (int i2 = 0; i2 < actors.length; i2++)
            if (actors[i2][0] == 0) {
              actors[i2][0] = 1;
              countsValid = false;
              recountPassengers();
              requestTrack(16);
              break;
            }

        } else if (facing + activeCount == 0) {
          // The final actor starts on the top floor bound for floor 0 with fixed appearance values
          // and patience 30000, and sets dialogCentered so its boarding triggers the autoFire
          // sequence.
          for (int l = 0; l < actors.length; l++)
            if (actors[l][0] == 0) {
              actors[l][0] = 1;
              actors[l][1] = (short) (levelConfig[levelIndex][0] - 1);
              actors[l][2] = 0;
              actors[l][6] = 74;
              actors[l][7] = 18;
              actors[l][8] = 71;
              actors[l][9] = 0;
              actors[l][10] = 77;
              actors[l][11] = 13;
              actors[l][12] = 62;
              actors[l][17] = (short) randomInt(0, 3);
              actors[l][18] = (short) randomInt(0, 3);
              actors[l][19] = 30000;
              actors[l][20] = 30000;
              actors[l][21] = 30000;
              dialogCentered = true;
              bonus = 30000;
              countsValid = false;
              recountPassengers();
              requestTrack(16);
              break;
            }

        }
        // The delay is reloaded even when no unused row was found.
        indexI = levelConfig[levelIndex][4];
      }  
    } 
  }
