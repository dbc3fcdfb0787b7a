/*
 * Runs timed in-game events, loads and recolors sprite sheets, and dispatches screen painting for
 * a MIDP midlet. updateActions is called repeatedly: between events it counts bonus down, then
 * picks a random event type allowed by a level bitmask, may append three rows to entities, plays a
 * sound, and counts actionTicks down until resetAction clears the event flags. Sprites share a
 * layout of seven shorts per sprite in levelData, which loadImages fills with frame sizes and
 * drawSprite reads to clip one frame out of a sheet. Recolored sheets are built by rewriting
 * matching palette entries in the PNG bytes and refreshing that chunk's CRC before decoding.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Liftboy extends MIDlet
  implements PlayerListener
{
  /**
   * Selects what paintState draws: -1 draws nothing, 0, 1 and 3 have their own screens, and any
   * other value falls to the default branch.
   */
  public static int currentLevel;
  public boolean finished = false;
  public boolean paused = false;
  public Image bannerImage;
  public int colorIndex = 0;
  /**
   * Indexed by colorIndex when paintSplash fills the background.
   */
  public int[] backgroundColors = { 16777215, 0xffffff, 8243445 };

  static String statusText = "";

  /**
   * options[2] equal to 1 makes resetAction call vibrate(0), which stops any vibration in
   * progress.
   */
  public static byte[] options;

  /**
   * Each entry is -1 or an index into entities; starting a type 4 event sets field 2 of every
   * entity named here to the floor in use.
   */
  public byte[] activeSlots;
  /**
   * One row of shorts per entity; rows appended by updateActions fill fields 0 to 22 and take
   * their width from entities[0], so at least one row must exist before an event appends.
   */
  public short[][] entities;

  /**
   * colorTable lists the colors to find in a palette chunk; palette holds palette.length /
   * colorTable.length groups of replacements, so 8 / 4 gives two variants, with group k starting
   * at palette[4 * k].
   */
  public int[] colorTable = { 16772823, 16759419, 14458985, 8398080 };
  public int[] palette = { 15641177, 12549166, 9919252, 6101760, 13125908, 10565902, 6299911, 65536 };

  /**
   * Row 0 is indexed by an appended entity's field 11, and a 0 entry there makes updateActions
   * re-roll that field.
   */
  byte[][] collisionMasks = { { 0, 0, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 1, 0, 0, 0, 0, 0, 1 }, { 0, 0, 0, 0, 0, 1, 0, 0, 1, 1 } };

  public byte currentLevel2 = 0;
  public byte bonus2 = 0;
  public boolean isJumping = false;

  /**
   * Types 1 to 5 are cancelled while phase is 1, 3 or 5; starting type 4 or 5 moves phase 0 or 2
   * to 1 and 4 or 6 to 5.
   */
  public int phase = 3;
  public int currentFloor = 0;
  public int delayTimer = 0;

  /**
   * Countdown between events, refilled by resetAction from levelParams fields 8 and 9 whenever it
   * is zero.
   */
  public int bonus = 0;

  /**
   * -1 means no event; 0 to 5 index actionDurations and the bits of levelParams field 7.
   */
  public int actionType = -1;
  public int actionTicks = 0;
  /**
   * Types 4 and 5 have 0 ticks, so once carrying or alarmActive is cleared the next update goes
   * straight to resetAction.
   */
  public int[] actionDurations = { 50, 20, 20, 30, 0, 0 };

  public boolean actionStarted = false;

  public boolean flagA = false;

  public boolean dropped = false;
  public boolean carrying = false;
  public boolean alarmActive = false;
  /**
   * Exit floor shared by the three rows a type 4 event appends.
   */
  public int carryFloor = 0;

  public int animFrame2 = 0;

  public boolean flagE = false;
  /**
   * Sized 87 + 4 * (8 / 4) = 95: sheets 0 to 86 plus, for each palette group, four recolored
   * copies of sheets 83 to 86 at 87 to 90 and 91 to 94.
   */
  public Image[] images = new Image[87 + 4 * (this.palette.length / this.colorTable.length)];
  public boolean[] imageLoaded = new boolean[87 + 4 * (this.palette.length / this.colorTable.length)];
  public byte[] frameIndexes = new byte[87 + 4 * (this.palette.length / this.colorTable.length)];

  public short[] spriteX = new short[87 + 4 * (this.palette.length / this.colorTable.length)];
  public short[] spriteY = new short[87 + 4 * (this.palette.length / this.colorTable.length)];
  public boolean imagesLoaded = false;
  /**
   * Scratch values overwritten by every drawSprite call.
   */
  int spriteWidth = 0;
  int spriteHeight = 0;
  int frameCols = 0;
  int frameRows = 0;
  int drawX = 0;
  int drawY = 0;
  int frameCol = 0;
  int frameRow = 0;
  /**
   * Applied to the clip x and width only when drawSprite gets allowOutOfBounds true.
   */
  int clipShiftX = 0;
  int clipExtraW = 0;

  public int screenWidth;
  public int screenHeight;
  public Font font;
  public int viewWidth = 0;
  public int columns = 0;
  public int panelWidth = 0;
  public int usedSlots = 0;
  public static Liftboy instance = null;

  public void updateActions()
  {
    // Event logic runs only while no delay, jump, carry or alarm is active; during a carry only
    // the animation counter advances.
    if ((this.delayTimer == 0) && (!this.isJumping) && (!this.carrying) && (!this.alarmActive))
    {
      if (this.bonus > 0)
      {
        // The bonus countdown pauses when the level enables no event types.
        if (this.levelParams[this.currentLevel2][7] > 0)
        {
          this.bonus -= 1;
        }
      }
      else if (this.actionType == -1)
      {
        int minNextActionType = -1;
        int maxNextActionType = -1;
        short activeActions = this.levelParams[this.currentLevel2][7];
        // Scanning down from bit 5 leaves the lowest set bit; the next loop, scanning up, leaves
        // the highest. With mask 20 (bits 2 and 4) the bounds are 2 and 4.
        for (int i = 5; i >= 0; i--)
        {
          if ((activeActions >> i & 0x1) == 1)
          {
            minNextActionType = i;
          }
        }
        for (int i = 0; i < 6; i++)
        {
          if ((activeActions >> i & 0x1) == 1)
          {
            maxNextActionType = i;
          }
        }
        boolean done = false;
        // Re-rolls inside the bounds until the chosen type's bit is set, so with mask 20 a roll of
        // 3 is rejected.
        do
        {
          this.actionType = randomRange(minNextActionType, maxNextActionType);
          if ((activeActions >> this.actionType & 0x1) == 1)
          {
            done = true;
          }
        }
        while (!done);
        this.actionTicks = this.actionDurations[this.actionType];
        // Type 0 skips this block and only plays its sound below.
        switch (this.actionType)
        {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
          // Entities are matched on currentFloor + 1 in phases 0 and 2 and on currentFloor
          // otherwise.
          int carryFloor = 0;
          switch (this.phase)
          {
          case 0:
          case 2:
            carryFloor = 1;
          }

          short countAtCurrent = 0;
          for (int i = 0; i < this.entities.length; i++)
          {
            if ((this.entities[i][0] == 1) && (this.entities[i][1] == this.currentFloor + carryFloor))
            {
              countAtCurrent = (short)(countAtCurrent + 1);
            }
          }

          // Cancelling also leaves actionType -1, so the sound switch below plays nothing. Type 5
          // needs three free slots after used and waiting entities: 6 slots, 2 used and 2 waiting
          // leave 2, so it is cancelled.
          if ((this.phase == 3) || (this.phase == 1) || (this.phase == 5) || ((this.actionType == 5) && (this.activeSlots.length - this.usedSlots - countAtCurrent < 3)))
          {
            this.actionTicks = 0;
            this.actionType = -1;

            break;
          }

          if (this.actionType == 4)
          {
            this.actionStarted = true;
            switch (this.phase)
            {
            case 0:
            case 2:
              this.phase = 1;
              break;
            case 4:
            case 6:
              this.phase = 5;
            }

            // Active entities get the current floor in field 2 before the rows are copied, so the
            // copies keep it.
            for (int i = 0; i < this.activeSlots.length; i++)
            {
              if (this.activeSlots[i] != -1)
              {
                this.entities[this.activeSlots[i]][2] = (short)(this.currentFloor + carryFloor);
              }
            }

            // Three rows are appended by copying every old row into a larger array; bonus2 grows
            // by the same three.
            short[][] newEntities = new short[this.entities.length + 3][this.entities[0].length];
            this.bonus2 = (byte)(this.bonus2 + 3);

            // One random exit floor is shared by all three new rows.
            int randomExitIndex = randomRange(0, this.levelParams[this.currentLevel2][0] - 1);

            for (int i = 0; i < newEntities.length; i++)
            {
              if (i < this.entities.length)
              {
                for (int j = 0; j < newEntities[i].length; j++)
                {
                  newEntities[i][j] = this.entities[i][j];
                }

              }
              else
              {
                newEntities[i][0] = 1;
                newEntities[i][1] = (short)(this.currentFloor + carryFloor);
                newEntities[i][2] = (short)randomExitIndex;
                // An exit equal to the start floor moves one floor toward the middle: with five
                // floors the threshold is (5 - 1) / 2 = 2, so start and exit 1 become exit 2. The
                // shared index moves too, so later rows already differ and are not adjusted again.
                if (newEntities[i][1] == newEntities[i][2])
                {
                  if (newEntities[i][1] < (this.levelParams[this.currentLevel2][0] - 1) / 2)
                  {
                    newEntities[i][2] = (short)(newEntities[i][2] + 1);
                    randomExitIndex++;
                  }
                  else
                  {
                    newEntities[i][2] = (short)(newEntities[i][2] - 1);
                    randomExitIndex--;
                  }

                }

                // Fields 3 and 4 place every new row at one fixed point derived from the view
                // size, the panel width and levelData 31 and 32.
                newEntities[i][3] = (short)((this.viewWidth - this.panelWidth) / 2 + this.levelData[31] + this.levelData[31] * this.columns / 2 - 1 - 40);
                newEntities[i][4] = (short)((this.screenHeight - this.levelData[32]) / 2 + this.levelData[32] - 4 - 10);
                newEntities[i][5] = 0;
                // Picks one of palette.length / colorTable.length + 1 character sheets, so field 6
                // is 85, 89 or 93 and field 8 is 83, 87 or 91, the base and recolored sheets.
                int randomCharacterIndex = randomRange(0, this.palette.length / this.colorTable.length + 1 - 1);

                newEntities[i][6] = (short)(85 + 4 * randomCharacterIndex);
                newEntities[i][7] = 30;
                newEntities[i][8] = (short)(83 + 4 * randomCharacterIndex);
                // Random start frame within sheet field 8, whose frame count is columns times rows
                // from levelData.
                newEntities[i][9] = (short)randomRange(0, this.levelData[(newEntities[i][8] * 7 + 1)] * this.levelData[(newEntities[i][8] * 7 + 2)] - 1);
                newEntities[i][10] = 77;
                newEntities[i][11] = (short)(newEntities[i][7] / 3);

                if (this.collisionMasks[0][newEntities[i][11]] == 0)
                {
                  done = false;
                  do
                  {
                    newEntities[i][11] = (short)randomRange(0, this.levelData[(newEntities[i][10] * 7 + 1)] * this.levelData[(newEntities[i][10] * 7 + 2)] - 1);

                    if (this.collisionMasks[0][newEntities[i][11]] == 0)
                    {
                      done = true;
                    }
                  }
                  while (!done);
                }

                newEntities[i][12] = 75;
                newEntities[i][13] = 0;
                newEntities[i][14] = -1;
                newEntities[i][15] = 0;
                newEntities[i][16] = (short)randomRange(150, 450);
                // Compares a roll of 0 to 99 against levelParams field 5; below it both fields are
                // -1, otherwise each is drawn separately from 0 to 3.
                if (randomRange(0, 99) < this.levelParams[this.currentLevel2][5])
                {
                  newEntities[i][17] = -1;
                  newEntities[i][18] = -1;
                }
                else
                {
                  newEntities[i][17] = (short)randomRange(0, 3);
                  newEntities[i][18] = (short)randomRange(0, 3);
                }

                newEntities[i][19] = 100;
                newEntities[i][20] = this.levelParams[this.currentLevel2][3];
                newEntities[i][21] = 100;
                newEntities[i][22] = 0;
              }
            }

            this.entities = newEntities;

            // Setting carrying blocks further event logic until it is cleared, and carryFloor
            // keeps the exit chosen above.
            this.carrying = true;
            this.carryFloor = randomExitIndex;
          }
          else
          {
            // Only type 5 appends rows here; types 1 to 3 go straight to their sounds.
            if (this.actionType != 5)
              break;
            this.alarmActive = true;
            this.actionStarted = true;
            switch (this.phase)
            {
            case 0:
            case 2:
              this.phase = 1;
              break;
            case 4:
            case 6:
              this.phase = 5;
              break;
            }

            // Like type 4, three rows are appended, but each has exit -1 and fixed sheets chosen
            // by its position k among the new rows.
            short[][] newEntities = new short[this.entities.length + 3][this.entities[0].length];
            for (int i = 0; i < newEntities.length; i++)
            {
              if (i < this.entities.length)
              {
                for (int j = 0; j < newEntities[i].length; j++)
                {
                  newEntities[i][j] = this.entities[i][j];
                }

              }
              else
              {
                newEntities[i][0] = 1;
                newEntities[i][1] = (short)(this.currentFloor + carryFloor);
                newEntities[i][2] = -1;
                newEntities[i][3] = (short)((this.viewWidth - this.panelWidth) / 2 + this.levelData[31] + this.levelData[31] * this.columns / 2 - 1 - 40);
                newEntities[i][4] = (short)((this.screenHeight - this.levelData[32]) / 2 + this.levelData[32] - 4 - 10);
                newEntities[i][5] = 0;
                newEntities[i][6] = 74;
                // k = i - entities.length is 0, 1 or 2, giving field 7 values 9, 12 and 15 and
                // field 17 values 0, 4 and 2.
                newEntities[i][7] = (short)((3 + i - this.entities.length) * 3);
                newEntities[i][8] = (short)(68 + i - this.entities.length);
                newEntities[i][9] = 0;
                newEntities[i][10] = 77;
                newEntities[i][11] = 1;
                newEntities[i][12] = (short)(59 + i - this.entities.length);
                newEntities[i][13] = 0;
                newEntities[i][14] = -1;
                newEntities[i][15] = 0;
                newEntities[i][16] = (short)randomRange(150, 450);

                switch (i - this.entities.length)
                {
                case 0:
                  newEntities[i][17] = 0;
                  break;
                case 1:
                  newEntities[i][17] = 4;
                  break;
                case 2:
                  newEntities[i][17] = 2;
                }
                newEntities[i][18] = 5;
                newEntities[i][19] = 100;
                newEntities[i][20] = this.levelParams[this.currentLevel2][3];
                newEntities[i][21] = 100;
                newEntities[i][22] = 0;
              }

            }

            this.entities = newEntities;

          }

          break;
        }

        // Types 0 to 3 also set flagE, which resetAction clears.
        switch (this.actionType)
        {
        case 0:
          playSound(10);
          this.flagE = true;
          break;
        case 1:
          playSound(11);
          this.flagE = true;
          break;
        case 2:
          playSound(9);
          this.flagE = true;
          break;
        case 3:
          playSound(12);
          this.flagE = true;
          break;
        case 4:
          playSound(8);
          break;
        case 5:
          playSound(13);
        }

      }
      else if (this.actionTicks > 0)
      {
        // Each tick re-asserts the flags of the running type; when the count reaches zero, the
        // next call resets.
        this.actionTicks -= 1;
        switch (this.actionType)
        {
        case 0:
          this.flagA = true;
          this.actionStarted = true;
          break;
        case 1:
          this.actionStarted = true;
          break;
        case 2:
          this.dropped = true;
          this.actionStarted = true;
          break;
        case 3:
          this.actionStarted = true;
        }

      }
      else
      {
        resetAction();
      }
    }
    else if (this.carrying)
    {
      // Cycles the carry animation frame through 0 to 7.
      this.animFrame2 += 1;
      this.animFrame2 %= 8;
    }
  }

  /**
   * Clears every per-event flag so the next updateActions call can roll a new type.
   */
  public void resetAction()
  {
    this.flagE = false;
    if (options[2] == 1)
    {
      Display.getDisplay(instance).vibrate(0);
    }

    this.actionTicks = 0;
    this.flagA = false;
    this.dropped = false;
    this.actionStarted = false;
    this.actionType = -1;
    // A bonus still running is kept; only an exhausted one is refilled with a random value between
    // levelParams fields 8 and 9.
    if (this.bonus == 0)
    {
      this.bonus = randomRange(this.levelParams[this.currentLevel2][8], this.levelParams[this.currentLevel2][9]);
    }
  }

  /**
   * Runs once: after the first pass, imagesLoaded makes later calls return at once, so flags
   * marked later load nothing.
   */
  public void loadImages()
  {
    if (this.imagesLoaded)
    {
      return;
    }
    int last = -1;
    for (int i = 0; i < 87 + 4 * (this.palette.length / this.colorTable.length); i++)
    {
      // Unmarked slots are released, and last records the highest slot marked but not yet loaded,
      // which bounds the loading loop.
      if (!this.imageLoaded[i])
      {
        this.images[i] = null;
      }
      else if (this.images[i] == null)
      {
        last = i;
      }

    }

    int j;
    if (last >= 0)
    {
      for (j = 0; j <= last; j++)
      {
        if ((!this.imageLoaded[j]) || (this.images[j] != null)) {
          continue;
        }
        try
        {
          // resource names are zero-padded to three digits: /i000.png, /i010.png, /i100.png
          String imageDir = "/";
          if (j < 10)
          {
            imageDir = new StringBuffer().append("/").append("i00").toString();
          }
          else if (j < 100)
          {
            imageDir = new StringBuffer().append("/").append("i0").toString();
          }
          String name = new StringBuffer().append(imageDir).append(j).append(".png").toString();
          this.images[j] = Image.createImage(name);
          // Fields 3 and 4 become one frame's width and height: a sheet 128 wide with 4 columns
          // gives frames 32 wide.
          this.levelData[(j * 7 + 3)] = (short)(this.images[j].getWidth() / this.levelData[(j * 7 + 1)]);
          this.levelData[(j * 7 + 4)] = (short)(this.images[j].getHeight() / this.levelData[(j * 7 + 2)]);
          // Only sheets 83 to 86 get recolored copies, stored four slots apart per palette group,
          // so sheet 84 yields 88 and 92.
          if ((j < 83) || (j > 86))
            continue;
          for (int k = 0; k < this.palette.length / this.colorTable.length; k++)
          {
            this.images[(j + 4 * (k + 1))] = loadRecoloredImage(name, k, this.colorTable, this.palette);
            // Frame sizes for a copy come from the base sheet's pixel size, since recoloring keeps
            // the dimensions.
            this.levelData[((j + 4 * (k + 1)) * 7 + 3)] = (short)(this.images[j].getWidth() / this.levelData[((j + 4 * (k + 1)) * 7 + 1)]);
            this.levelData[((j + 4 * (k + 1)) * 7 + 4)] = (short)(this.images[j].getHeight() / this.levelData[((j + 4 * (k + 1)) * 7 + 2)]);
          }
        }
        catch (Exception localException)
        {
        }
      }
    }

    this.imagesLoaded = true;
  }

  /**
   * Marks every sheet before loading, so a first call loads all 95 slots.
   */
  public void markAllImages(byte[] onOff)
  {
    for (int i = 0; i < 87 + 4 * (this.palette.length / this.colorTable.length); i++)
    {
      this.imageLoaded[i] = true;
    }

    loadImages();
  }

  /**
   * Draws one frame of a sheet by clipping to a frame-sized box and offsetting the whole sheet
   * behind it.
   */
  public void drawSprite(Graphics g, int source, boolean allowOutOfBounds)
  {
    if (this.images[this.levelData[(source * 7 + 0)]] == null)
    {
      return;
    }

    this.spriteWidth = this.levelData[(source * 7 + 3)];
    this.spriteHeight = this.levelData[(source * 7 + 4)];
    this.frameCols = this.levelData[(source * 7 + 1)];
    this.frameRows = this.levelData[(source * 7 + 2)];
    this.drawX = (this.spriteX[source] + this.levelData[(source * 7 + 5)]);
    this.drawY = (this.spriteY[source] + this.levelData[(source * 7 + 6)]);
    // Frame index 6 on a sheet with 4 columns and 2 rows gives column 6 % 4 = 2 and row 6 / 4 % 2
    // = 1.
    this.frameCol = (this.frameIndexes[source] % this.frameCols);
    this.frameRow = (this.frameIndexes[source] / this.frameCols % this.frameRows);
    if (!allowOutOfBounds)
    {
      // Without allowOutOfBounds, the clip is first clamped to the left and top screen edges, then
      // trimmed at the right and bottom.
      g.setClip(this.drawX > toScreenX(0) ? this.drawX : toScreenX(0), this.drawY > toScreenY(0) ? this.drawY : toScreenY(0), this.drawX > toScreenX(0) ? this.spriteWidth : this.spriteWidth - (toScreenX(0) - this.drawX), this.drawY > toScreenY(0) ? this.spriteHeight : this.spriteHeight - (toScreenY(0) - this.drawY));

      g.setClip(g.getClipX(), g.getClipY(), g.getClipX() + g.getClipWidth() > toScreenX(this.screenWidth) ? toScreenX(this.screenWidth) - g.getClipX() : g.getClipWidth(), g.getClipY() + g.getClipHeight() > toScreenY(this.screenHeight) ? toScreenY(this.screenHeight) - g.getClipY() : g.getClipHeight());
    }
    else
    {
      g.setClip(this.drawX + this.clipShiftX, this.drawY, this.spriteWidth + this.clipExtraW, this.spriteHeight);
    }

    // Anchor 20 is TOP | LEFT, so shifting the sheet by 2 frame widths and 1 frame height puts
    // frame (2, 1) inside the clip.
    g.drawImage(this.images[source], this.drawX - this.frameCol * this.spriteWidth, this.drawY - this.frameRow * this.spriteHeight, 20);

    // Restoring the full-screen clip keeps later drawing unaffected.
    g.setClip(0, 0, this.screenWidth, this.screenHeight);
  }

  /**
   * Returns false at the first byte that differs from the eight-byte PNG signature; the array must
   * hold at least eight bytes.
   */
  private static boolean isPngSignature(byte[] png)
  {
    byte[] kPNGSignature = {
      -119, 80, 78, 71, 13, 10, 26, 10 };
    for (int i = 0; i < kPNGSignature.length; i++)
    {
      if (kPNGSignature[i] != png[i])
      {
        return false;
      }
    }
    return true;
  }

  private static int readBigEndianInt(byte[] chunk, int offset)
  {
    // Adding 256 and taking modulo 256 turns each signed byte into 0 to 255 before shifting.
    int value = ((chunk[(offset + 0)] + 256) % 256 << 24 | (chunk[(offset + 1)] + 256) % 256 << 16 | (chunk[(offset + 2)] + 256) % 256 << 8 | (chunk[(offset + 3)] + 256) % 256);

    // Lengths with the top bit set become 0, so createRecoloredImage skips that chunk and steps 12
    // bytes on.
    if (value < 0)
    {
      value = 0;
    }
    return value;
  }

  // case-insensitive check of the chunk type for "PLTE"
  private static boolean isPlteChunk(byte[] chunk, int offset)
  {
    // Masking clears bit 5, the ASCII case bit, so both letter cases of each type byte compare
    // equal.
    if ((chunk[(offset + 4 + 0)] & 0xFFFFFFDF) != 80)
    {
      return false;
    }
    if ((chunk[(offset + 4 + 1)] & 0xFFFFFFDF) != 76)
    {
      return false;
    }
    if ((chunk[(offset + 4 + 2)] & 0xFFFFFFDF) != 84)
    {
      return false;
    }
    if ((chunk[(offset + 4 + 3)] & 0xFFFFFFDF) != 69)
    {
      return false;
    }
    return true;
  }

  static int[] crcTable = null;

  // CRC-32 as used for PNG chunks
  private static int crc32(byte[] chunk, int offset, int size)
  {
    // Builds the 256-entry lookup table lazily on the first call and reuses it afterwards.
    if (crcTable == null)
    {
      crcTable = new int[256];
      for (int n = 0; n < 256; n++)
      {
        int c = n;
        for (int k = 0; k < 8; k++)
        {
          if ((c & 0x1) == 1)
          {
            c = -306674912 ^ c >>> 1;
          }
          else
          {
            c >>>= 1;
          }
        }
        crcTable[n] = c;
      }
    }
    // Starts from all ones, folds in one byte per step through the table, and inverts the result.
    int crc = -1;
    for (int pos = offset; pos < offset + size; )
    {
      crc = crcTable[(crc ^ chunk[(pos++)]) & 0xFF] ^ crc >>> 8;
    }

    return ~crc;
  }

  private static boolean verifyChunkCrc(byte[] chunk, int offset)
  {
    int chunkSize = readBigEndianInt(chunk, offset);
    int actualCrc = (chunk[(8 + offset + chunkSize + 0)] + 256) % 256 << 24 | (chunk[(8 + offset + chunkSize + 1)] + 256) % 256 << 16 | (chunk[(8 + offset + chunkSize + 2)] + 256) % 256 << 8 | (chunk[(8 + offset + chunkSize + 3)] + 256) % 256;

    // The CRC covers the 4 type bytes plus the data and is stored right after the data, at offset
    // + 8 + length.
    int requiredCrc = crc32(chunk, offset + 4, chunkSize + 4);
    return actualCrc == requiredCrc;
  }

  private static void writeChunkCrc(byte[] chunk, int offset)
  {
    // Reads the length without the negative clamp of readBigEndianInt.
    int chunkSize = (chunk[(offset + 0)] + 256) % 256 << 24 | (chunk[(offset + 1)] + 256) % 256 << 16 | (chunk[(offset + 2)] + 256) % 256 << 8 | (chunk[(offset + 3)] + 256) % 256;

    int requiredCrc = crc32(chunk, offset + 4, chunkSize + 4);

    // Writes the new CRC big-endian into the four bytes that follow the data.
    chunk[(8 + offset + chunkSize + 0)] = ((byte)(requiredCrc >>> 24 & 0xFF));
    chunk[(8 + offset + chunkSize + 1)] = ((byte)(requiredCrc >>> 16 & 0xFF));
    chunk[(8 + offset + chunkSize + 2)] = ((byte)(requiredCrc >>> 8 & 0xFF));
    chunk[(8 + offset + chunkSize + 3)] = ((byte)(requiredCrc >>> 0 & 0xFF));
  }

  public Image loadRecoloredImage(String pngFileName, int index, int[] oldColors, int[] newColors)
  {
    try
    {
      InputStream is = null;
      int size = 0;
      byte[] data = (byte[])null;
      try
      {
        is = getClass().getResourceAsStream(pngFileName);
        // When available() reports nothing, the stream is read once just to count bytes, then
        // reopened to read for real.
        size = is.available();
        if (size <= 0)
        {
          size = 0;
          try
          {
            while (is.read() >= 0)
              size++;
          }
          catch (Exception ex)
          {
            return null;
          }
          is.close();
          is = getClass().getResourceAsStream(pngFileName);
        }
        data = new byte[size];

        is.read(data);
        is.close();
      }
      catch (Exception ex)
      {
        return null;
      }

      // Any failure before this point returns null rather than an image.
      return createRecoloredImage(data, size, index, oldColors, newColors);
    }
    catch (Exception ex) {
    }
    return null;
  }

  public Image createRecoloredImage(byte[] data, int png_size, int index, int[] oldColors, int[] newColors)
  {
    try
    {
      if (!isPngSignature(data))
      {
        return null;
      }
      // Walks the chunks after the 8-byte signature; each chunk spans 4 length, 4 type, data and 4
      // CRC bytes, hence length + 12.
      for (int i = 8; i < png_size; )
      {
        int chunkSize = readBigEndianInt(data, i);
        if (chunkSize > 0)
        {
          // Only chunks whose stored CRC matches and whose type is PLTE are recolored, and their
          // CRC is rewritten so the decoder still accepts the bytes.
          if (verifyChunkCrc(data, i))
          {
            if (isPlteChunk(data, i))
            {
              recolorPixels(data, i + 8, chunkSize, index, oldColors, newColors);

              writeChunkCrc(data, i);
            }
          }
        }

        i += chunkSize + 12;
      }

      // Decodes the modified bytes in place; data is changed, so the same buffer cannot be reused
      // for another variant.
      Image newImage = Image.createImage(data, 0, png_size);

      return newImage; }
    catch (Exception ex) {
    }
    return null;
  }

  // replaces matching RGB palette entries with the colors of the given palette index
  private static void recolorPixels(byte[] PLTE_PixelData, int start_pos, int data_size, int index, int[] oldColors, int[] newColors)
  {
    try
    {
      int nrOfPixels = 0;
      int colorCount = 0;

      // Palette entries are RGB triples, so i advances by three per entry with the extra 2 added
      // at the end of the loop.
      for (int i = start_pos; i < start_pos + data_size; i++)
      {
        boolean newColorFound = false;
        for (int oldColor = 0; oldColor < oldColors.length; oldColor++)
        {
          if (!newColorFound)
          {
            if ((PLTE_PixelData[(i + 0)] & 0xFF) != (oldColors[oldColor] >> 16 & 0xFF) || (PLTE_PixelData[(i + 1)] & 0xFF) != (oldColors[oldColor] >> 8 & 0xFF) || (PLTE_PixelData[(i + 2)] & 0xFF) != (oldColors[oldColor] >> 0 & 0xFF)) {
              continue;
            }
            // Replacement index is group start plus position: index 1 and colorTable entry 2 give
            // 4 * 1 + 2 = palette[6].
            int newColor = oldColors.length * index + oldColor;

            newColorFound = true;
            colorCount++;

            PLTE_PixelData[(i + 0)] = ((byte)(newColors[newColor] >> 16 & 0xFF));
            PLTE_PixelData[(i + 1)] = ((byte)(newColors[newColor] >> 8 & 0xFF));
            PLTE_PixelData[(i + 2)] = ((byte)(newColors[newColor] >> 0 & 0xFF));
          }

        }

        nrOfPixels++; i += 2;
      }
    }
    catch (Exception e)
    {
    }
  }

  public void paint(Graphics g)
  {
    g.setFont(this.font);
    // Resets the clip to the whole screen before any state is painted.
    g.setClip(0, 0, this.screenWidth, this.screenHeight);
    paintState(g);
  }

  public int toScreenX(int x)
  {
    // Adds a zero offset, so screen coordinates equal game coordinates.
    return x + (0 - 0);
  }

  public int toScreenY(int y)
  {
    return y + (0 - 0);
  }

  private void paintState(Graphics g)
  {
    // In state 3, drawResultScreen is drawn over the frame while paused is set; in the default
    // state, finished chooses the menu over the scene.
    switch (currentLevel)
    {
    case -1:
      break;
    case 1:
      paintSplash(g, backgroundColors[colorIndex]);
      break;
    case 3:
      paintFrame(g);
      if (paused)
      {
        drawResultScreen(g);
      }
      break;
    case 0:
      drawMessageBox(g);
      break;
    default:
      if (finished)
        drawMenuScreen(g);
      else
        paintScene(g);
      break;
    }
  }

  public void paintSplash(Graphics g, int backgroundColor)
  {
    g.setColor(backgroundColor);
    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    if (this.bannerImage != null)
    {
      // Anchor 3 is HCENTER | VCENTER, centering the banner on the screen.
      g.drawImage(this.bannerImage, toScreenX(this.screenWidth / 2), toScreenY(this.screenHeight / 2), 3);
    }
  }

  public void drawText(Graphics g, String str, int x, int y, int paintMode, int X, int Y, int maxWidth, int maxHeight)
  {
    // Outlined text is used only when paintMode equals both X and Y; otherwise the clipped variant
    // receives X and Y.
    if ((paintMode == X) && (paintMode == Y))
    {
      drawOutlinedText(g, str, x, y, paintMode, maxWidth, maxHeight);
    }
    else
      drawClippedText(g, str, x, y, paintMode, X, Y, maxWidth, maxHeight);
  }
}
