package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite on the 360 x 360 map drawn with MapView.kindImages[kind]: the player, the cursor, home, the
 * treasure and its glow. It walks in a straight line toward a target (moveTowards/step), carries a stun
 * timer, the player's lives and the "carries the treasure" marker. Positions are map pixels; it is drawn
 * at the camera offset (MapView.cameraX/Y).
 */
public final class Walker
{
  private static final int MAP_SIZE = 360;
  private double x, y;
  private double previousX, previousY;
  private int targetX, targetY;
  private double angle;
  private boolean moving;
  private final int kind;
  private int width, height;
  private int speed;
  private int timer;
  private int lives;
  private boolean showMarker;

  public Walker(int x, int y, int kind)
  {
    this.kind = kind;
    setX(x);
    setY(y);
    Image image = image();
    // Without a loaded image for the kind, the size defaults to 10 x 10.
    this.width = image != null ? image.getWidth() : 10;
    this.height = image != null ? image.getHeight() : 10;
    this.speed = 1;
    this.lives = 5;
  }

  public final int getX()
  {
    // Rounds halves upward: 2.5 gives 3, -2.5 gives -2.
    return (int)Math.floor(x + 0.5D);
  }

  public final int getY()
  {
    return (int)Math.floor(y + 0.5D);
  }

  public final void setX(int x)
  {
    this.x = x;
    this.previousX = x;
  }

  public final void setY(int y)
  {
    this.y = y;
    this.previousY = y;
  }

  public final int getWidth()
  {
    return width;
  }

  public final int getHeight()
  {
    return height;
  }

  public final void setWidth(int width)
  {
    this.width = width;
  }

  public final void setHeight(int height)
  {
    this.height = height;
  }

  public final void setSpeed(int speed)
  {
    this.speed = speed;
  }

  /** Starts a straight walk toward the point (kept inside the map); ignored while stunned. */
  public final void moveTowards(int targetX, int targetY)
  {
    if (timer > 0) return;
    // Keeps the whole sprite inside the map, e.g. width 10 allows x from 0 to 349.
    targetX = Math.max(0, Math.min(MAP_SIZE - 1 - width, targetX));
    targetY = Math.max(0, Math.min(MAP_SIZE - 1 - height, targetY));
    double dx = targetX - x;
    double dy = targetY - y;
    // A walk to its own position stops instead of taking the angle of 0 / 0.
    if ((dx == 0.0D) && (dy == 0.0D))
    {
      moving = false;
      return;
    }
    this.targetX = targetX;
    this.targetY = targetY;
    // The angle changes only when a walk starts, so getDirection keeps the last facing after it
    // stops.
    this.angle = angleOf(dx, dy);
    this.moving = true;
  }

  /** Degrees of the walk: 0 right, 90 down, 180 left, 270 up, in [0, 360). */
  public final double getAngle()
  {
    return angle;
  }

  /** One step of the walk by the speed; lands exactly on the target instead of passing it. */
  public final void step()
  {
    if (!moving) return;
    previousX = x;
    previousY = y;
    double dx = targetX - x;
    double dy = targetY - y;
    double distance = Math.sqrt(dx * dx + dy * dy);
    // The last step lands exactly on the target rather than overshooting and oscillating around
    // it.
    if (distance <= speed)
    {
      x = targetX;
      y = targetY;
      moving = false;
    }
    else
    {
      // A unit vector times the speed: dx 30, dy 40, distance 50 and speed 1 move 0.6 and 0.8.
      x += dx * speed / distance;
      y += dy * speed / distance;
    }
  }

  public final boolean isMoving()
  {
    return moving;
  }

  /** Stops the walk. keepPosition false: back to where the last step started (out of the wall it hit);
   *  setX/setY count as that start, so a teleport followed by stopMoving(false) stays put. */
  public final void stopMoving(boolean keepPosition)
  {
    moving = false;
    if (!keepPosition)
    {
      x = previousX;
      y = previousY;
    }
  }

  public final int getTimer()
  {
    return timer;
  }

  public final void resetTimer(int timer)
  {
    this.timer = timer;
  }

  public final int getLives()
  {
    return lives;
  }

  public final void setLives(int lives)
  {
    this.lives = lives;
  }

  public final void setShowMarker(boolean showMarker)
  {
    this.showMarker = showMarker;
  }

  public final boolean isShowMarker()
  {
    return showMarker;
  }

  /** The facing for the footprints: 0 walking left-ish, 1 right-ish (and straight up or down). */
  public final int getDirection()
  {
    // Exactly 90 and 270 fall outside the open range, so straight up or down counts as 1.
    return (angle > 90.0D) && (angle < 270.0D) ? 0 : 1;
  }

  public final void moveLeft()
  {
    setX(Math.max(0, getX() - speed));
  }

  public final void moveRight()
  {
    setX(Math.min(MAP_SIZE - width, getX() + speed));
  }

  public final void moveUp()
  {
    setY(Math.max(0, getY() - speed));
  }

  public final void moveDown()
  {
    setY(Math.min(MAP_SIZE - height, getY() + speed));
  }

  /** Counts the stun timer down. */
  public final void update()
  {
    // Stops at 0; moveTowards ignores walks until it gets there.
    if (timer > 0) timer--;
  }

  public final void paint(Graphics g)
  {
    paintOffset(g, 0, 0);
  }

  /** Draws the kind image at the camera offset + (dx, dy), with the small treasure above it when carried. */
  public final void paintOffset(Graphics g, int dx, int dy)
  {
    int px = getX() + MapView.cameraX + dx;
    int py = getY() + MapView.cameraY + dy;
    Image image = image();
    if (image != null) g.drawImage(image, px, py, Graphics.TOP | Graphics.LEFT);
    if (showMarker)
    {
      Image marker = MapView.boxSmallImage;
      // Without the small treasure image, the kind-1 image is drawn instead.
      if ((marker == null) && (MapView.kindImages != null)) marker = MapView.kindImages[1];
      int imageWidth = image != null ? image.getWidth() : width;
      // Centred on the sprite, with its bottom edge on the sprite's top, so it sits above it.
      if (marker != null) g.drawImage(marker, px + imageWidth / 2, py, Graphics.BOTTOM | Graphics.HCENTER);
    }
  }

  private Image image()
  {
    Image[] images = MapView.kindImages;
    // An unknown kind or images not yet loaded give null, and nothing is drawn.
    return (images != null) && (kind >= 0) && (kind < images.length) ? images[kind] : null;
  }

  // atan2 in degrees (CLDC 1.1 has no atan): atan(t) ~ pi/4 t - t (t - 1)(0.2447 + 0.0663 t) on [0, 1]
  private static double angleOf(double dx, double dy)
  {
    double ax = Math.abs(dx);
    double ay = Math.abs(dy);
    boolean steep = ay > ax;
    // The smaller over the larger side keeps t in [0, 1], the range the formula holds on. Both
    // being 0 is excluded by moveTowards.
    double t = steep ? ax / ay : ay / ax;
    // t = 0 gives 0 and t = 1 gives 45 exactly, since the correction term vanishes at both ends.
    double a = 45.0D * t - Math.toDegrees(t * (t - 1.0D) * (0.2447D + 0.0663D * t));
    // Mirrors the first-octant angle into the quadrant of dx and dy, e.g. (0, -1) gives 0, then
    // 90, then 270.
    if (steep) a = 90.0D - a;
    if (dx < 0.0D) a = 180.0D - a;
    if (dy < 0.0D) a = 360.0D - a;
    // Keeps the result in [0, 360).
    return a >= 360.0D ? a - 360.0D : a;
  }
}
