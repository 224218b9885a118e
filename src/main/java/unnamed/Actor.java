package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One footprint of the player's trail, placed at a map position for a number of update() ticks
 * (Integer.MAX_VALUE: for good). direction is the footprint's own foot (0/1, alternating along the
 * trail: shifts it sideways); foot is the player's facing when placed (0 left: the print is mirrored).
 */
public final class Actor
{
  private int startX, startY;
  private int direction;
  private int life;
  private int foot;

  public Actor(int x, int y, int direction, int life, int foot)
  {
    reset(x, y, direction, life, foot);
  }

  public final void reset(int x, int y, int direction, int life, int foot)
  {
    this.startX = x;
    this.startY = y;
    this.direction = direction;
    this.life = life;
    this.foot = foot;
  }

  /** Sets the life left (0 hides it). */
  public final void stop(int life)
  {
    this.life = life;
  }

  public final int getDirection()
  {
    return direction;
  }

  public final int getStartX()
  {
    return startX;
  }

  public final int getStartY()
  {
    return startY;
  }

  public final void update()
  {
    if ((life > 0) && (life != Integer.MAX_VALUE)) life--;
  }

  /** trailMode 0: the normal print (MapView.stepImage); 1: the long trail's small print. */
  public final void paint(Graphics g, int trailMode)
  {
    if (life <= 0) return;
    Image image = trailMode == 1 ? MapView.smallStepImage : MapView.stepImage;
    if (image == null) return;
    int px = startX + MapView.cameraX + (direction == 0 ? 0 : 5);
    int py = startY + MapView.cameraY + (direction == 0 ? 3 : 0);
    if (foot == 0) g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, px, py, Graphics.TOP | Graphics.LEFT);
    else g.drawImage(image, px, py, Graphics.TOP | Graphics.LEFT);
  }
}
