package Core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The touch screen: the screen's touch areas (ids as the key actions) and the last press and release.
public final class TouchInput {

    public static boolean pressed = false;
    public static int startX;
    public static int startY;
    public static int endX;
    public static int endY;
    public static int pressedArea = -1;
    public static int releasedArea = -1;
    public static int pressDuration = 0;
    private static int[] areas = new int[5 * 32];
    private static int areaCount = 0;

    public static void reset() {
        pressed = false;
        startX = startY = endX = endY = 0;
        pressedArea = releasedArea = -1;
        pressDuration = 0;
    }

    public static void clearAreas() {
        areaCount = 0;
    }

    public static void addArea(int id, int x, int y, int w, int h) {
        if (areaCount * 5 >= areas.length) {
            int[] grown = new int[areas.length * 2];
            System.arraycopy(areas, 0, grown, 0, areas.length);
            areas = grown;
        }
        int i = areaCount * 5;
        areas[i] = id;
        areas[i + 1] = x;
        areas[i + 2] = y;
        areas[i + 3] = w;
        areas[i + 4] = h;
        areaCount++;
    }

    // The area under the point, the last added first; -1 outside every area.
    public static int findArea(int x, int y) {
        for (int i = (areaCount - 1) * 5; i >= 0; i -= 5) {
            if (x >= areas[i + 1] && x < areas[i + 1] + areas[i + 3] && y >= areas[i + 2] && y < areas[i + 2] + areas[i + 4]) {
                return areas[i];
            }
        }
        return -1;
    }

    // Draws the image centred in the area of that id, if the screen has one.
    public static void drawButton(Graphics g, int id, Image image) {
        if (image == null) {
            return;
        }
        for (int i = (areaCount - 1) * 5; i >= 0; i -= 5) {
            if (areas[i] == id) {
                g.drawImage(image, areas[i + 1] + (areas[i + 3] >> 1), areas[i + 2] + (areas[i + 4] >> 1), Graphics.HCENTER | Graphics.VCENTER);
                return;
            }
        }
    }
}
