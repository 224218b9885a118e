package Core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The view of a map image inside a screen rectangle (the viewport). The view eases toward the target that
 * centerOn sets, follows the finger (startDrag/drag), keeps gliding after a swipe (fling) and scrolls by
 * keys. It is clamped so that a map larger than the viewport keeps covering it; a smaller map is centred.
 * mode 0 eases toward the target; any other mode jumps there at once.
 */
public final class Camera
{
  private static final int SCROLL_STEP = 8;
  private static final int FRAME_MS = 50;
  private static final int MAX_SPEED = 40;
  public boolean dragging;
  private Image map;
  private final int mode;
  private final int mapWidth;
  private final int mapHeight;
  private int viewportX, viewportY, viewportWidth, viewportHeight;
  private int viewX, viewY, targetX, targetY;
  private int lastX, lastY, speedX, speedY;

  public Camera(Image map, int mode)
  {
    this.map = map;
    this.mode = mode;
    this.mapWidth = map != null ? map.getWidth() : 0;
    this.mapHeight = map != null ? map.getHeight() : 0;
  }

  public final void setViewport(int x, int y, int width, int height)
  {
    viewportX = x;
    viewportY = y;
    viewportWidth = width;
    viewportHeight = height;
    viewX = clamp(viewX, mapWidth, width);
    viewY = clamp(viewY, mapHeight, height);
    targetX = clamp(targetX, mapWidth, width);
    targetY = clamp(targetY, mapHeight, height);
  }

  public final void centerOn(int mapX, int mapY)
  {
    targetX = clamp(mapX - viewportWidth / 2, mapWidth, viewportWidth);
    targetY = clamp(mapY - viewportHeight / 2, mapHeight, viewportHeight);
    if (mode != 0)
    {
      viewX = targetX;
      viewY = targetY;
    }
  }

  public final void startDrag(int x, int y)
  {
    dragging = true;
    lastX = x;
    lastY = y;
    speedX = 0;
    speedY = 0;
  }

  public final void drag(int x, int y)
  {
    if (!dragging) return;
    moveTo(viewX + lastX - x, viewY + lastY - y);
    lastX = x;
    lastY = y;
  }

  /** The swipe from (startX, startY) to (x, y) in duration ms: the view keeps its speed, which decays in update(). */
  public final void fling(int x, int y, int duration, int startX, int startY)
  {
    if (!dragging) return;
    dragging = false;
    if (duration <= 0) duration = 1;
    speedX = Math.max(-MAX_SPEED, Math.min(MAX_SPEED, (startX - x) * FRAME_MS / duration));
    speedY = Math.max(-MAX_SPEED, Math.min(MAX_SPEED, (startY - y) * FRAME_MS / duration));
  }

  public final void scrollLeft()
  {
    moveTo(viewX - SCROLL_STEP, viewY);
  }

  public final void scrollRight()
  {
    moveTo(viewX + SCROLL_STEP, viewY);
  }

  public final void scrollUp()
  {
    moveTo(viewX, viewY - SCROLL_STEP);
  }

  public final void scrollDown()
  {
    moveTo(viewX, viewY + SCROLL_STEP);
  }

  public final void update()
  {
    if ((speedX != 0) || (speedY != 0))
    {
      moveTo(viewX + speedX, viewY + speedY);
      speedX = speedX * 4 / 5;
      speedY = speedY * 4 / 5;
      return;
    }
    viewX += easeStep(targetX - viewX);
    viewY += easeStep(targetY - viewY);
  }

  public final int getOffsetX()
  {
    return viewportX - viewX;
  }

  public final int getOffsetY()
  {
    return viewportY - viewY;
  }

  /** Clips to the viewport (left set for the sprites drawn after it) and draws the map at the offset. */
  public final void paintBackground(Graphics g)
  {
    g.setClip(viewportX, viewportY, viewportWidth, viewportHeight);
    if (map != null) g.drawImage(map, getOffsetX(), getOffsetY(), Graphics.TOP | Graphics.LEFT);
  }

  public final void release()
  {
    map = null;
  }

  // moves the view at once (the target follows), clamped
  private void moveTo(int x, int y)
  {
    viewX = clamp(x, mapWidth, viewportWidth);
    viewY = clamp(y, mapHeight, viewportHeight);
    targetX = viewX;
    targetY = viewY;
  }

  private static int easeStep(int distance)
  {
    if (distance == 0) return 0;
    int step = distance / 3;
    if (step == 0) step = distance > 0 ? 1 : -1;
    return step;
  }

  private static int clamp(int view, int mapSize, int viewportSize)
  {
    if (mapSize <= viewportSize) return -((viewportSize - mapSize) / 2);
    if (view < 0) return 0;
    if (view > mapSize - viewportSize) return mapSize - viewportSize;
    return view;
  }
}
