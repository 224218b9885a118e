package Core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The touch soft-key bar along the bottom of the screen: the left image in the bottom-left corner,
// the right one in the bottom-right corner, an optional middle image centred; a tap runs the
// left or right Callback.
public final class ButtonBar {

    private Image[] images = new Image[3];
    private Callback left, right;
    private boolean visible;
    private int baseX = -1, baseWidth = -1;
    private int barX, barY, barWidth, barHeight, gap;
    private int pressed = -1;

    // x, width: the bar's span (-1: the whole screen width); visible: shown from the start.
    public void setup(int x, int width, boolean visible) {
        baseX = x;
        baseWidth = width;
        this.visible = visible;
    }

    public void setImages(Image left, Image middle, Image right) {
        images[0] = left;
        images[1] = middle;
        images[2] = right;
    }

    public void setActions(Callback left, Callback right) {
        this.left = left;
        this.right = right;
    }

    // x, width: -1 keeps setup's span; height: -1 fits the tallest image; the bar sits at the bottom
    // of the screen but never above minY; gap: pixels between the images and the screen edges.
    public void layout(int x, int width, int height, int minY, byte gap) {
        this.gap = gap;
        if (x < 0) x = baseX < 0 ? 0 : baseX;
        if (width < 0) width = baseWidth < 0 ? GameCore.screenWidth - x : baseWidth;
        if (height < 0) {
            height = 0;
            for (int i = 0; i < 3; i++) {
                if (images[i] != null && images[i].getHeight() > height) height = images[i].getHeight();
            }
            height += gap * 2;
        }
        barX = x;
        barWidth = width;
        barHeight = height;
        barY = Math.max(minY, GameCore.screenHeight - height);
    }

    public boolean isVisible() {
        return visible;
    }

    public void hide() {
        visible = false;
        pressed = -1;
    }

    public int getHeight() {
        return barHeight;
    }

    public void paint(Graphics g) {
        if (!visible) return;
        int bottom = barY + barHeight - gap;
        for (int i = 0; i < 3; i++) {
            if (images[i] == null) continue;
            int d = pressed == i ? 1 : 0;
            int ix = i == 0 ? barX + gap : i == 2 ? barX + barWidth - gap : barX + barWidth / 2;
            int anchor = i == 0 ? Graphics.LEFT : i == 2 ? Graphics.RIGHT : Graphics.HCENTER;
            g.drawImage(images[i], ix + d, bottom + d, anchor | Graphics.BOTTOM);
        }
    }

    public void pointerPressed(int x, int y) {
        pressed = -1;
        if (!visible || y < barY || y >= barY + barHeight) return;
        if (images[0] != null && x >= barX && x < barX + gap * 2 + images[0].getWidth()) {
            pressed = 0;
        } else if (images[2] != null && x >= barX + barWidth - gap * 2 - images[2].getWidth() && x < barX + barWidth) {
            pressed = 2;
        }
    }

    public void pointerReleased() {
        int button = pressed;
        pressed = -1;
        if (!visible) return;
        if (button == 0 && left != null) {
            left.invoke();
        } else if (button == 2 && right != null) {
            right.invoke();
        }
    }
}
