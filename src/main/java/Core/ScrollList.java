package Core;

import javax.microedition.lcdui.Graphics;

// A vertical list that scrolls: by keys (ensureVisible), by dragging, and by a fling that eases out.
public final class ScrollList {

    public int contentHeight = 0;
    private int barX;
    private int barWidth;
    private int top;
    private int height;
    private int scroll = 0;
    private int target = 0;
    private int velocity = 0;
    private int dragY;
    private boolean dragging = false;
    private Callback listener = null;

    public ScrollList(int barX, int padding, int barWidth) {
        // The bar's left edge is the given x minus padding and bar width, e.g. 360, 5 and 6 give
        // 349.
        this.barX = barX - padding - barWidth;
        this.barWidth = barWidth;
    }

    public final void setListener(Callback listener) {
        this.listener = listener;
    }

    public final void setBounds(int x, int y, int w, int h) {
        top = y;
        height = h;
    }

    /**
     * Zero when the content fits, so clamp then pins every scroll to 0.
     */
    private int maxScroll() {
        return Math.max(0, contentHeight - height);
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(maxScroll(), value));
    }

    public final int getTop() {
        return top - scroll;
    }

    public final int toContentY(int screenY) {
        return screenY - top + scroll;
    }

    // Scrolls so that the content from y to y + h is in view.
    public final void ensureVisible(int y, int h) {
        // Dropping the fling stops update() from carrying the target away from the item just
        // shown.
        velocity = 0;
        // Nothing moves while the range is already in view. A range taller than the view, starting
        // in view, gets its bottom aligned.
        if (y < target) {
            target = clamp(y);
        } else if (y + h > target + height) {
            target = clamp(y + h - height);
        }
    }

    public final void startDrag(int x, int y) {
        dragging = true;
        velocity = 0;
        dragY = y;
    }

    public final void drag(int x, int y) {
        if (!dragging) {
            return;
        }
        // Moving the finger down (y grows) scrolls back toward the top. The target follows so that
        // update() does not ease the list back.
        scroll = clamp(scroll - (y - dragY));
        // The target follows the scroll so that update() does not ease the list back.
        target = scroll;
        dragY = y;
    }

    // The finger left the screen after moving from (startX, startY) to (x, y) in duration ms.
    public final void fling(int x, int y, int duration, int startX, int startY) {
        dragging = false;
        // Only releases under 400 ms fling. The speed is pixels per 50 ms, e.g. 100 px up in 50 ms
        // gives 100.
        if (duration > 0 && duration < 400) {
            velocity = (startY - y) * 50 / duration;
        }
    }

    public final void update() {
        int before = scroll;
        if (velocity != 0) {
            // Each frame pushes the target by the speed and keeps 3/4 of it: 100, 75, 56, 42 ...
            // Integer truncation toward zero always ends at 0, for negative speeds too.
            target = clamp(target + velocity);
            velocity = velocity * 3 / 4;
        }
        if (scroll != target) {
            // Eases a third of the gap per frame, e.g. 30 px moves 10. Under 3 px the step is 0,
            // so it snaps onto the target.
            int step = (target - scroll) / 3;
            scroll = step == 0 ? target : scroll + step;
        }
        // The listener hears only real changes of the scroll, not frames where the list stood
        // still.
        if (scroll != before && listener != null) {
            listener.invoke();
        }
    }

    // Draws the scroll bar, then leaves the clip on the list for its items.
    public final void paint(Graphics g) {
        // The clip is set before the early return so that items are clipped even when no bar is
        // drawn.
        g.setClip(0, top, GameCore.screenWidth, height);
        // With the content fitting, maxScroll() is 0, so this return also keeps the division below
        // from dividing by zero.
        if (contentHeight <= height || height <= 0) {
            return;
        }
        // The thumb is proportional with a 10 px minimum, e.g. a 200 px view of 400 px content
        // gives 100.
        int barHeight = Math.max(10, height * height / contentHeight);
        int barY = top + (height - barHeight) * scroll / maxScroll();
        g.setColor(0x555555);
        g.fillRect(barX, top, barWidth, height);
        g.setColor(0xdddddd);
        g.fillRect(barX, barY, barWidth, barHeight);
    }

    public final void dispose() {
        listener = null;
        velocity = 0;
        dragging = false;
    }
}
