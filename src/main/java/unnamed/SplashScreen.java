/*
 * Shows a title screen, counting update ticks down to switch to state 1; any key or tap skips the
 * wait.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import Core.GameCore;
import Core.Screen;

// The opening screen: loads the number art, shows the game's name for two seconds, then the sound question.
public final class SplashScreen extends Screen {

    /**
     * Update ticks left; keys and taps set it to 0, so the next update() switches.
     */
    private int timer = 40;

    public final void init() {
        NumberRenderer.load();
    }

    public final void update() {
        if (--timer <= 0) {
            switchState((short) 1);
        }
    }

    public final void keyPressed(int action) {
        timer = 0;
    }

    public final void onCommand(int area, int x, int y) {
        timer = 0;
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        drawBigText(g, "TREASURE HUNT", GameCore.screenWidth >> 1, (GameCore.screenHeight >> 1) - 20, 2, 0xffcc33);
        drawText(g, GameCore.instance.gameName + " " + GameCore.instance.version, GameCore.screenWidth >> 1, (GameCore.screenHeight >> 1) + 20, 2, 0x999999);
    }
}
