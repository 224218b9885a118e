/*
 * Runs one footprint level. It loads per-level images and a 36 by 36 colour-coded collision map
 * into the shared tiles grid, then renders a 360 by 360 background image. Each frame it moves the
 * player, probes the tile under the leading corner of its box for walls and portals, and recycles
 * a fixed pool of footprint Actors. The player picks up the item by overlapping it and clears the
 * level by carrying it into home. Call load before update, paint or release, because home, item,
 * player, cursor and the trail are created there.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapView
{
  private FootprintScreen screen;
  /**
   * Shared tile kinds indexed [row][col] and filled by loadCollisionMap. One tile is 10 pixels, so
   * the grid spans the 360 by 360 map image.
   */
  private static int[][] tiles;
  public Image mapImage;
  private Image tileImage;
  public int darkenCount;
  public boolean controlEnabled;
  public int trailMode;
  public boolean permanentTrail;
  public Walker player;
  private Walker home;
  public Walker cursor;
  private Walker item;
  private Walker itemGlow;
  public boolean carrying;
  public static Image stepImage;
  public static Image smallStepImage;
  private Vector trail;
  public Vector normalTrail;
  private Vector longTrail;
  private Image[] obstacleImages;
  private Image levelImage;
  private Image portalImage;
  /**
   * Two portal positions packed as row << 16 | col, and entry m leads to entry 1 - m. Example: row
   * 5, col 12 packs to 327692 and decodes back through the 0xFF masks.
   */
  private int[] portals;
  private int portalCount;
  private String mapPath;
  /**
   * Level type whose tile and obstacle images are loaded. The value -1 makes the first load read
   * them.
   */
  private int loadedMapType;
  /**
   * Set after a teleport and cleared once the probed tile is not a portal, so landing next to the
   * destination portal does not send the player straight back.
   */
  private boolean teleported;
  public static Image[] kindImages;
  public static Image boxSmallImage;
  public static int maxPoints;
  public static int tileSize;
  public static int cameraX;
  public static int cameraY;
  
  public MapView(FootprintScreen screen)
  {
    this.screen = screen;
    this.loadedMapType = -1;
    this.obstacleImages = new Image[2];
    this.portals = new int[2];
  }
  
  public final void load()
  {
    // Folder per level type: levelIndex 0 gives /map/cave/, 1 gives /map/forest/, and any other
    // value gives /map/frozen/. The round number then picks files inside it.
    this.mapPath = new StringBuffer().append("/map/").append(this.screen.levelIndex == 0 ? "cave" : this.screen.levelIndex == 1 ? "forest" : "frozen").append("/").toString();
    try
    {
      // Shared static images load once and are kept by later calls. A failing createImage skips
      // the rest of this try block, including the tile images and mapImage.
      if (boxSmallImage == null) boxSmallImage = Image.createImage("/boxSmall.png");
      if (stepImage == null) stepImage = Image.createImage("/step.png");
      if (smallStepImage == null) smallStepImage = Image.createImage("/stepS.png");
      if (tiles == null) tiles = new int[36][36];
      if (portalImage == null) portalImage = Image.createImage("/effect/por_1.png");
      this.levelImage = Image.createImage(new StringBuffer().append(this.mapPath).append(FootprintScreen.roundNumber).append(".png").toString());
      // Rounds of the same level type reuse the tile and obstacle images already loaded.
      if (this.loadedMapType != this.screen.levelIndex)
      {
        this.tileImage = Image.createImage(new StringBuffer().append(this.mapPath).append("tile.png").toString());
        this.obstacleImages[0] = Image.createImage(new StringBuffer().append(this.mapPath).append("x1.png").toString());
        this.obstacleImages[1] = Image.createImage(new StringBuffer().append(this.mapPath).append("x2.png").toString());
        this.loadedMapType = this.screen.levelIndex;
      }
      if (this.mapImage == null) this.mapImage = Image.createImage(360, 360);
    }
    catch (Exception e)
    {
      System.out.println(new StringBuffer().append("Load Image error: ").append(e.toString()).toString());
    }
    if (kindImages == null)
    {
      // Slots 1 to 20 are filled and slot 0 stays null. Each image loads in its own try, so one
      // missing file does not stop the others.
      kindImages = new Image[21];
      for (int i = 1; i < kindImages.length; i++)
      {
        if (kindImages[i] == null) try
        {
          kindImages[i] = Image.createImage(new StringBuffer().append("/kind").append(i).append(".png").toString());
        }
        catch (IOException e)
        {
          System.out.println(new StringBuffer().append("Load imgKind error: ").append(e.toString()).toString());
        }
      }
    }
    if (this.player != null) this.player = null;
    if (this.cursor != null) this.cursor = null;
    if (this.home != null) this.home = null;
    if (this.itemGlow != null) this.itemGlow = null;
    if (this.item != null) this.item = null;
    try
    {
      // Also creates home and item from the colour map. Both are dereferenced below, so the map
      // must contain their colours.
      loadCollisionMap();
    }
    catch (IOException e)
    {
      System.out.println(new StringBuffer().append("Load map error: ").append(e.toString()).toString());
    }
    renderMap(false);
    this.carrying = false;
    this.darkenCount = 3;
    this.controlEnabled = false;
    this.trailMode = 0;
    this.permanentTrail = false;
    // Both trail vectors are created only on the first load and kept afterwards, so normalTrail
    // keeps its footprints between levels.
    if (this.trail == null)
    {
      this.normalTrail = new Vector();
      this.longTrail = new Vector();
    }
    this.trail = this.normalTrail;
    // Calls stop(0) on every footprint already in the pool before two more are appended.
    for (int i = 0; i < this.trail.size(); i++)
    {
      Actor footprint = (Actor)this.trail.elementAt(i);
      footprint.stop(0);
    }
    // The wall-hit handling in update reads trail element 1, so at least two footprints must
    // exist.
    addFootprints(2);
    // The player starts 9 pixels right and down of home's corner, inside the 30 by 30 home box.
    this.player = new Walker(this.home.getX() + 9, this.home.getY() + 9, 5);
    this.player.setSpeed(10);
    this.player.setShowMarker(this.carrying);
    this.player.setWidth(15);
    this.player.setHeight(15);
    this.cursor = new Walker(this.home.getX() + 7, this.home.getY() + 8, 17);
    this.cursor.setSpeed(5);
    this.itemGlow = new Walker(this.item.getX() - 20, this.item.getY() - 20, 2);
  }
  
  public final void addFootprints(int count)
  {
    if (count <= 0) return;
    // footprints alternate between the two feet
    int direction = 1 - (this.trail.size() > 0 ? ((Actor)this.trail.lastElement()).getDirection() : 1);
    int added = 0;
    while (added < count)
    {
      this.trail.addElement(new Actor(0, 0, direction, 0, 1));
      added++;
      direction = 1 - direction;
    }
  }
  
  public final void useLongTrail()
  {
    // Switches to the 300-footprint pool, which is built on first use. permanentTrail makes update
    // pass Integer.MAX_VALUE instead of 10 when it recycles a footprint.
    this.trailMode = 1;
    this.permanentTrail = true;
    this.trail = this.longTrail;
    if (this.longTrail.size() == 0) addFootprints(300);
    for (int i = 0; i < this.trail.size(); i++)
    {
      Actor footprint = (Actor)this.trail.elementAt(i);
      footprint.stop(0);
    }
  }
  
  public final void paint(Graphics graphics)
  {
    // Draw order sets the layering: background, home, footprints, item, cursor, and the player on
    // top.
    this.screen.cameraView.paintBackground(graphics);
    this.home.paintOffset(graphics, -20, -20);
    for (int i = 0; i < this.trail.size(); i++)
    {
      Actor footprint = (Actor)this.trail.elementAt(i);
      footprint.paint(graphics, this.trailMode);
    }
    // The item and its glow are drawn only while the item lies on the map, and the glow is also
    // hidden once the level is cleared.
    if (!this.carrying)
    {
      if (!this.screen.levelCleared) this.itemGlow.paint(graphics);
      this.item.paintOffset(graphics, -12, -15);
    }
    this.cursor.paintOffset(graphics, 0, -5);
    this.player.paintOffset(graphics, -3, -16);
  }
  
  public final void update()
  {
    this.player.update();
    this.home.update();
    this.cursor.update();
    if (!this.carrying)
    {
      this.item.update();
      this.itemGlow.update();
    }
    for (int i = 0; i < this.trail.size(); i++)
    {
      Actor footprint = (Actor)this.trail.elementAt(i);
      footprint.update();
    }
    if (this.player.isMoving())
    {
      // probe the corner of the player's box that faces the direction of travel
      int probeX;
      int probeY;
      // 0 to 90 degrees probes the bottom right corner, 90 to 180 the bottom left, 180 to 270 the
      // top left and 270 to 360 the top right. Any other angle probes the centre.
      if ((0.0D <= this.player.getAngle()) && (this.player.getAngle() < 90.0D))
      {
        probeX = this.player.getX() + this.player.getWidth() - 1;
        probeY = this.player.getY() + this.player.getHeight() - 1;
      }
      else if ((90.0D <= this.player.getAngle()) && (this.player.getAngle() < 180.0D))
      {
        probeX = this.player.getX();
        probeY = this.player.getY() + this.player.getHeight() - 1;
      }
      else if ((180.0D <= this.player.getAngle()) && (this.player.getAngle() < 270.0D))
      {
        probeX = this.player.getX();
        probeY = this.player.getY();
      }
      else if ((270.0D <= this.player.getAngle()) && (this.player.getAngle() < 360.0D))
      {
        probeX = this.player.getX() + this.player.getWidth() - 1;
        probeY = this.player.getY();
      }
      else
      {
        probeX = this.player.getX() + this.player.getWidth() / 2;
        probeY = this.player.getY() + this.player.getHeight() / 2;
      }
      // Example: a player at (45, 30) with size 15 and angle 45 probes (59, 44), which gives row
      // 4, col 5.
      int row = probeY / 10;
      int col = probeX / 10;
      // Portal and wall checks run only while the timer is 0, so after resetTimer(20) they are
      // skipped until getTimer() reads 0 again.
      if (this.player.getTimer() == 0)
      {
        // Kinds 7 and 17 both start the search, but only kind 7 positions are stored in portals. A
        // stored portal within one tile of the probe sends the player to the other one.
        if ((tiles[row][col] == 7) || (tiles[row][col] == 17))
        {
          if (!this.teleported)
          {
            System.out.println("Teleport...");
            for (int m = 0; m < 2; m++)
            {
              int portalCol = this.portals[m] & 0xFF;
              int portalRow = this.portals[m] >> 16 & 0xFF;
              if ((Math.abs(portalCol - col) < 2) && (Math.abs(portalRow - row) < 2))
              {
                int destCol = this.portals[(1 - m)] & 0xFF;
                int destRow = this.portals[(1 - m)] >> 16 & 0xFF;
                // The player lands one tile up and left of the destination portal, the cursor on
                // it, and the camera recentres at once.
                this.player.setX(destCol * 10 - 10);
                this.player.setY(destRow * 10 - 10);
                this.player.stopMoving(false);
                this.cursor.setX(destCol * 10);
                this.cursor.setY(destRow * 10);
                this.screen.cameraView.centerOn(this.player.getX() + this.player.getWidth() / 2, this.player.getY() + this.player.getHeight() / 2);
                this.teleported = true;
                break;
              }
            }
          }
        }
        else this.teleported = false;
        int x = this.player.getX();
        int y = this.player.getY();
        int width = this.player.getWidth();
        int height = this.player.getHeight();
        int tileTop = row * 10;
        int tileLeft = col * 10;
        // the player touches a wall tile
        if ((((tileLeft <= x) && (x < tileLeft + 10)) || ((x <= tileLeft) && (tileLeft < x + width))) && (((tileTop <= y) && (y < tileTop + 10)) || ((y <= tileTop) && (tileTop < y + height))) && (tiles[row][col] == 3))
        {
          this.player.resetTimer(20);
          this.player.stopMoving(false);
          // Each hit uses up one itemCounts[1] if any remain, otherwise one life. With no lives
          // left, the screen's lost flag is set instead.
          if (this.screen.itemCounts[1] <= 0)
          {
            if (this.player.getLives() > 0)
            {
              this.player.setLives(this.player.getLives() - 1);
            }
            else {
              this.screen.lost = true;
            }
          }
          else --this.screen.itemCounts[1];
          // A hit while carrying drops the item where the second-newest footprint started and
          // restores speed 10.
          if (this.player.isShowMarker())
          {
            Actor marker = (Actor)this.trail.elementAt(1);
            this.item.setX(marker.getStartX());
            this.item.setY(marker.getStartY());
            this.itemGlow.setX(this.item.getX() - 20);
            this.itemGlow.setY(this.item.getY() - 20);
            this.player.setShowMarker(false);
            this.carrying = false;
            this.player.setSpeed(10);
          }
        }
      }
      if (this.player.isMoving())
      {
        this.player.step();
        this.screen.cameraView.centerOn(this.player.getX() + this.player.getWidth() / 2, this.player.getY() + this.player.getHeight() / 2);
        // Runs every fifth frameTick. Inserting at 0 and then removing the last entry keeps the
        // pool size fixed, so index 0 is always the newest print.
        if (FootprintScreen.frameTick % 5 == 0)
        {
          // reuse the oldest footprint as the newest one
          Actor oldest = (Actor)this.trail.lastElement();
          oldest.reset(this.player.getX() - 3, this.player.getY(), oldest.getDirection(), this.permanentTrail ? Integer.MAX_VALUE : 10, this.player.getDirection());
          this.trail.insertElementAt(oldest, 0);
          this.trail.removeElementAt(this.trail.size() - 1);
        }
      }
    }
    // Pick-up also needs the timer at 0 or below, so a wall hit that dropped the item blocks
    // grabbing it again during the pause. Carrying slows the player to speed 8.
    if (!this.player.isShowMarker() && this.player.getTimer() <= 0)
    {
      if ((((this.player.getX() <= this.item.getX()) && (this.item.getX() < this.player.getX() + this.player.getWidth())) || ((this.item.getX() <= this.player.getX()) && (this.player.getX() < this.item.getX() + this.item.getWidth()))) && (((this.player.getY() <= this.item.getY()) && (this.item.getY() < this.player.getY() + this.player.getHeight())) || ((this.item.getY() <= this.player.getY()) && (this.player.getY() < this.item.getY() + this.item.getHeight()))))
      {
        this.carrying = true;
        this.player.setShowMarker(this.carrying);
        this.player.setSpeed(8);
      }
    }
    else if (this.player.isShowMarker())
    {
      // Delivery puts the item at home and redraws the map image unless this is the final round.
      // It then marks the level cleared.
      if ((((this.player.getX() <= this.home.getX()) && (this.home.getX() < this.player.getX() + this.player.getWidth())) || ((this.home.getX() <= this.player.getX()) && (this.player.getX() < this.home.getX() + this.home.getWidth()))) && (((this.player.getY() <= this.home.getY()) && (this.home.getY() < this.player.getY() + this.player.getHeight())) || ((this.home.getY() <= this.player.getY()) && (this.player.getY() < this.home.getY() + this.home.getHeight()))))
      {
        this.player.setShowMarker(false);
        this.item.setX(this.home.getX());
        this.item.setY(this.home.getY());
        this.carrying = false;
        if (FootprintScreen.roundNumber != this.screen.maxRounds) renderMap(false);
        this.screen.levelCleared = true;
      }
    }
    if (this.controlEnabled)
    {
      // Keys 15, 14, 13 and 12 move the cursor right, left, down and up. The else chain applies
      // only one direction per frame, with right checked first.
      if (Core.KeyInput.isPressed((short)15))
      {
        this.cursor.moveRight();
      }
      else if (Core.KeyInput.isPressed((short)14))
      {
        this.cursor.moveLeft();
      }
      else if (Core.KeyInput.isPressed((short)13))
      {
        this.cursor.moveDown();
      }
      else if (Core.KeyInput.isPressed((short)12)) this.cursor.moveUp();
    }
  }
  
  public final void release()
  {
    // Only the current trail is emptied. kindImages, stepImage and boxSmallImage are read again by
    // the next load because it checks them for null.
    this.mapImage = null;
    for (int i = 0; i < kindImages.length; i++) kindImages[i] = null;
    kindImages = null;
    this.tileImage = null;
    stepImage = null;
    boxSmallImage = null;
    this.trail.removeAllElements();
  }
  
  private void loadCollisionMap() throws IOException
  {
    this.portalCount = 0;
    // Reads c<round>.png from the level folder, where each of the 36 by 36 pixels is one tile.
    Image collisionImage = Image.createImage(new StringBuffer().append(this.mapPath).append("c").append(FootprintScreen.roundNumber).append(".png").toString());
    int[] pixels = new int[1296];
    collisionImage.getRGB(pixels, 0, 36, 0, 0, 36, 36);
    int i = 0;
    for (int row = 0; row < 36; row++) for (int col = 0; col < 36; col++)
      {
        // A green channel of exactly 251 is raised to 255. For example, 0x00FB00 becomes 0x00FF00
        // and so maps to kind 6.
        if ((pixels[i] >> 8 & 0xFF) == 251) pixels[i] |= 65280;
        int rgb = pixels[i] & 0xFFFFFF;
        // each pixel colour marks the kind of its tile
        tiles[row][col] = ((rgb == 0) | (pixels[i] == 16777215) ? 3 : rgb == 16711680 ? 4 : rgb == 65280 ? 6 : rgb == 255 ? 5 : rgb == 16711935 ? 7 : rgb == 65535 ? 17 : 1);
        // Kinds by colour: 0 or exactly 0xFFFFFF gives 3, 0xFF0000 gives home 4, 0x00FF00 gives 6,
        // 0x0000FF gives item 5, 0xFF00FF gives portal 7, 0x00FFFF gives 17, and anything else
        // gives 1. A later home or item pixel replaces the earlier one.
        if (tiles[row][col] == 4)
          this.home = new Walker(col * 10 - 10, row * 10 - 10, 2);
        else if (tiles[row][col] == 5)
          this.item = new Walker(col * 10 - 10, row * 10 - 10, 1);
        else if (tiles[row][col] == 7) this.portals[(this.portalCount++)] = (row << 16 | col);
        i++;
      }
    // Home and item start one tile up and left of their pixel, so at size 30 they cover the 3 by 3
    // tiles around it. For example, col 5, row 8 gives (40, 70).
    this.home.setWidth(30);
    this.home.setHeight(30);
    this.item.setWidth(30);
    this.item.setHeight(30);
  }
  
  public final void renderMap(boolean blank)
  {
    if ((this.mapImage == null) || (this.tileImage == null)) return;
    Graphics graphics = this.mapImage.getGraphics();
    graphics.setColor(0);
    graphics.fillRect(0, 0, 360, 360);
    // When blank is set, only obstacles, portals and the grid are drawn over black.
    if (!blank)
    {
      for (int i = 0; i < this.mapImage.getHeight(); i += this.tileImage.getHeight()) for (int j = 0; j < this.mapImage.getWidth(); j += this.tileImage.getWidth()) graphics.drawImage(this.tileImage, j, i, 0);
      graphics.drawImage(this.levelImage, 0, 0, 0);
    }
    for (int i = 0; i < 36; i++) for (int j = 0; j < 36; j++)
      {
        int tile = tiles[i][j];
        // Obstacle images alternate in a checkerboard by (row + col) % 2 and are drawn one tile
        // left and two tiles up of their cell.
        if (tile == 6) graphics.drawImage(this.obstacleImages[((j + i) % 2)], j * 10 - 10, i * 10 - 20, 0);
        // Anchor 3 is HCENTER|VCENTER, so the portal image is centred on the tile's top-left
        // corner.
        if (tile == 7) graphics.drawImage(portalImage, j * 10, i * 10, 3);
      }
    graphics.setColor(3369779);
    // Lines every 36 pixels, from 35 to 359, ten each way, plus the top and left edges, divide the
    // map into 10 by 10 cells of 36 pixels.
    for (int i = 35; i < 360; i += 36) graphics.drawLine(0, i, 360, i);
    for (int i = 35; i < 360; i += 36) graphics.drawLine(i, 0, i, 360);
    graphics.drawLine(0, 0, 360, 0);
    graphics.drawLine(0, 0, 0, 360);
  }
  
  static
  {
    // tileSize records the 10-pixel tile, but the methods above use the literal 10, so changing
    // this field alone does not change the layout.
    maxPoints = 50;
    tileSize = 10;
  }
}
