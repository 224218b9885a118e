/*
 * Runs a three-entry pause menu drawn over a background image. init must run before paint or
 * onCommand because both read the background image it loads. Keys and touches move the selected
 * index, and paint highlights that entry. Activating an entry goes to selectItem, which acts on
 * the parent screen, the sound manager or the screen state.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InGameMenu extends Core.Screen {

    private Core.SoundManager sound = Core.SoundManager.instance;

    private boolean initPending = true;

    private Image background = null;

    private Image speakerIcon;

    private Image[] itemImages = null;

    private Image[] selectedItemImages = null;

    /**
     * Index of the highlighted entry; keyPressed and onCommand keep it within 0..itemCount-1.
     */
    private int selected = 0;

    private int itemHeight = 30;

    private int itemCount = 3;

    /**
     * Y of the first row's top edge; layoutButtons sets it, and paint and onCommand read it.
     */
    private int menuTop = 0;

    /**
     * Images load only on the first call because initPending is cleared. Every call still
     * reselects entry 0, stops all sound and lays out again, which needs background to be loaded
     * already.
     */
    @Override
    public final void init() {
        try {
            if (initPending) {
                initPending = false;
                System.out.println("InGameMenu Init");
                background = Image.createImage("/bgingame.png");
                speakerIcon = Image.createImage("/loa.png");
                itemImages = new Image[itemCount];
                itemImages[0] = Image.createImage("/menu/m_choitiep.png");
                itemImages[1] = Image.createImage("/menu/m_amthanh.png");
                itemImages[2] = Image.createImage("/menu/m_thoat.png");

                selectedItemImages = new Image[itemCount];
                selectedItemImages[0] = Image.createImage("/menu/m_choitiep1.png");
                selectedItemImages[1] = Image.createImage("/menu/m_amthanh1.png");
                selectedItemImages[2] = Image.createImage("/menu/m_thoat1.png");
            }
            selected = 0;
            sound.stopAll();
            layoutButtons();
        } catch (IOException e) {
        }
    }

    public final void releaseImages() {
        background = null;
        speakerIcon = null;
        for (int i = 0; i < itemCount; i++) {
            if (itemImages[i] != null) {
                itemImages[i] = null;
            }
            if (selectedItemImages[i] != null) {
                selectedItemImages[i] = null;
            }
        }
        itemImages = null;
        selectedItemImages = null;
    }

    /**
     * Touches outside the background's centred width or below or above the rows are ignored. A tap
     * on the highlighted row activates it through keyPressed(18); a tap on any other row only
     * highlights it.
     */
    public final void onCommand(int area, int x, int y) {
        if (x < (Core.GameCore.screenWidth - background.getWidth()) >> 1
                || x > (Core.GameCore.screenWidth + background.getWidth()) >> 1
                || y < menuTop || y > menuTop + itemCount
                * itemHeight) {
            return;
        }
        // With menuTop 74, y 120 gives 46 / 30 = 1. A y of exactly menuTop + 90 passes the bounds
        // test but gives 3, which the index < itemCount check rejects.
        int index = (y - menuTop) / itemHeight;
        if (index == selected) {
            keyPressed(18);
        } else if (index < itemCount) {
            selected = index;
        }
    }

    /**
     * Adds the background's top edge, when vertically centred, to (118 - 90) / 2 = 14. For
     * example, a screen 320 high and a background 200 high give 60 + 14 = 74.
     */
    public final void layoutButtons() {
        menuTop = ((Core.GameCore.screenHeight - background.getHeight()) / 2)
                + ((118 - itemCount * itemHeight) / 2);
    }

    public final void paint(Graphics g) {
        // Draw menu background texture image
        g.drawImage(background, Core.GameCore.screenWidth >> 1,
                (Core.GameCore.screenHeight >> 1) + 5, 3);
        // Anchor 3 is HCENTER | VCENTER, so each entry is centred on its row middle, menuTop + i *
        // itemHeight + itemHeight / 2.
        for (int i = 0; i < itemCount; i++) {
            g.drawImage(((selected == i) ? selectedItemImages[i] : itemImages[i]),
                    Core.GameCore.screenWidth >> 1, menuTop + i * itemHeight
                    + (itemHeight >> 1), 3);
        }
        // Anchor 6 is VCENTER | LEFT: the icon's left edge sits 50 pixels right of centre, 5
        // pixels below the middle of the second row.
        if (sound.isEnabled())
            g.drawImage(speakerIcon,
                    (Core.GameCore.screenWidth >> 1) + 50, menuTop + 1 * itemHeight
                    + (itemHeight >> 1)
                    + 5, 6);
    }

    /**
     * Codes 12 and 13 step up and down with wrap-around, so 12 at entry 0 gives entry 2. Code 17
     * jumps to entry 0 and activates it, 18 activates the current entry, and other codes are
     * ignored.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case 12: {
                if (selected > 0) {
                    selected--;
                } else {
                    selected = itemCount - 1;
                }
            }
            break;
            case 13: {
                if (selected < (itemCount - 1)) {
                    selected++;
                } else {
                    selected = 0;
                }

            }
            break;
            case 17: {
                selected = 0;
                selectItem();
            }
            break;
            case 18: {
                if (selected >= 0) {
                    selectItem();
                }
            }
            break;
        }
    }

    // Runs the action of the currently selected menu entry
    private void selectItem() {
        switch (selected) {
            // Returns control to the parent, clears its bumpRequested flag and resumes the looped
            // sound; the cast expects a FootprintScreen parent.
            case 0: {
                if (parent != null) {
                    Core.GameCore.instance.setState(parent, false);
                }
                ((FootprintScreen) parent).bumpRequested = false;
                sound.resumeLoop();
            }
            break;

            // Flips sound and plays sound 1 only when it ends up enabled.
            case 1: {
                sound.toggle(false);
                if (sound.isEnabled()) {
                    sound.play(1);
                }
            }
            break;
            // Saves through the parent before switching to state 2.
            case 2: {
                ((FootprintScreen) parent).saveGame();
                switchState((short) 2);
            }
            break;
        }
    }
}
