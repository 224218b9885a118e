/*
 * Base class for game states: subclasses override the empty hooks for update, paint, input and
 * buttons, while the final helpers change state through GameCore.instance, draw text in its medium
 * or big font and paint the fade. Each state keeps its own play rectangle, recomputed from the
 * screen size by updateBounds.
 */
package Core;

import javax.microedition.lcdui.Graphics;

import unnamed.ScreenSize;

public abstract class Screen {

    public int x;
    public int y;
    public int width;
    public int height;
    public short stateId;
    public Screen parent = null;
    public Screen child = null;
    protected Fade transition = new Fade();
    private int areaWidth = ScreenSize.SIZE[0];
    private int areaHeight = ScreenSize.SIZE[1];
    private int bottomMargin = 0;

    public void init() {
    }

    public void update() {
    }

    public void paint(Graphics g) {
    }

    public void keyPressed(int action) {
    }

    public void keyReleased() {
    }

    public void pointerPressed(int area, int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }

    public void onCommand(int area, int x, int y) {
    }

    public void pointerSwiped(int area, int x, int y, int duration, int startX, int startY) {
    }

    public void drawButtons() {
    }

    public void layoutButtons() {
    }

    public void releaseImages() {
    }

    // The play area: the wanted size, no larger than the screen, centred above the bottom margin.
    public void updateBounds() {
        width = Math.min(areaWidth, GameCore.screenWidth);
        // Example: a wanted 240x320 on a 320x480 screen with a 40-pixel margin gives 240x320 at x
        // 40, y 60.
        height = Math.min(areaHeight, GameCore.screenHeight - bottomMargin);
        x = (GameCore.screenWidth - width) >> 1;
        y = (GameCore.screenHeight - bottomMargin - height) >> 1;
    }

    public final void setScreenSize(int w, int h, int margin) {
        areaWidth = w;
        areaHeight = h;
        bottomMargin = margin;
        updateBounds();
    }

    public final void switchState(short id) {
        GameCore.instance.changeState(id, false);
    }

    /**
     * Differs from switchState only in passing true to changeState.
     */
    public final void pushState(short id) {
        GameCore.instance.changeState(id, true);
    }

    public final void drawText(Graphics g, String text, int x, int y, int align, int color) {
        GameCore.instance.mediumFont.drawString(g, text, x, y, align, color);
    }

    public final void drawBigText(Graphics g, String text, int x, int y, int align, int color) {
        GameCore.instance.bigFont.drawString(g, text, x, y, align, color);
    }

    public final void resetClip(Graphics g) {
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    public final void paintOverlay(Graphics g) {
        // Best called last in a paint, so the fade covers what was drawn before it; it resets the
        // clip to the full screen.
        transition.paint(g);
    }

    // A fade over the screen: black bands that close (direction 1) or open (direction -1).
    public static final class Fade {

        private int level = 0;
        private int direction = 0;

        public final void start(int from, int dir) {
            direction = dir;
            // level is the band height in pixels: closing starts at from, opening at 8 minus from,
            // so start(0, -1) begins fully black.
            level = dir < 0 ? 8 - from : from;
        }

        final void paint(Graphics g) {
            if (direction == 0) {
                return;
            }
            g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            g.setColor(0);
            // One band per 8-pixel row, so a band of height 8 covers the whole screen.
            for (int i = 0; i < GameCore.screenHeight; i += 8) {
                g.fillRect(0, i, GameCore.screenWidth, level);
            }
            // Each paint changes the band height by one; once it reaches 0 or 8 the fade ends and
            // later paints draw nothing.
            level += direction;
            if (level <= 0 || level >= 8) {
                direction = 0;
            }
        }
    }
}
