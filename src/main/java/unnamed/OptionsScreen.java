/*
 * Asks at start-up whether to play sound, turning it on for yes, and then switches to the main
 * menu (state 2) either way.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import Core.GameCore;
import Core.Screen;
import Core.SoundManager;
import Core.TouchInput;

// Asks whether to play sound (left soft key or fire: yes, right soft key: no), then opens the main menu.
public final class OptionsScreen extends Screen {

    public final void drawButtons() {
        // Touch areas 19 and 20 sit at the bottom corners under the "Yes" and "No" labels.
        TouchInput.addArea(19, 0, GameCore.screenHeight - 50, 100, 50);
        TouchInput.addArea(20, GameCore.screenWidth - 100, GameCore.screenHeight - 50, 100, 50);
    }

    public final void keyPressed(int action) {
        if (action == 18 || action == 19) {
            SoundManager.instance.setEnabled(true);
            switchState((short) 2);
        } else if (action == 20) {
            switchState((short) 2);
        }
    }

    public final void onCommand(int area, int x, int y) {
        // Touch area ids match key actions, so a tap works the same as the matching key.
        keyPressed(area);
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        drawBigText(g, "Play sound?", GameCore.screenWidth >> 1, (GameCore.screenHeight >> 1) - 20, 2, 0xffffff);
        drawBigText(g, "Yes", 10, GameCore.screenHeight - 35, 0, 0x66ff66);
        drawBigText(g, "No", GameCore.screenWidth - 10, GameCore.screenHeight - 35, 1, 0xff6666);
    }
}
