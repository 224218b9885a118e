/*
 * Title menu screen with three modes held in screenMode: 0 is the scrollable option list, 1 the
 * high score panel and 2 the auto-scrolling about text. init loads the art, uses the save to
 * decide whether the Continue row is shown, and builds the ScrollList that layoutButtons then
 * sizes. Picking high scores or about sets transition to 1, and update slides scrollX left until
 * the panel is in place, then switches mode and loads its data; back sets transition to 2 and
 * slides home. Key, touch and paint code share selectedIndex, counted from the first shown row,
 * and add firstItem to map it to menuKeys.
 */
package unnamed;

import Core.GMain;
import Core.GameCore;
import Core.Screen;
import Core.GameData;
import Core.ScrollList;
import Core.SoundManager;
import Core.TouchInput;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends Screen {

    private SoundManager sound = SoundManager.instance;

    /**
     * Each key maps to /menu/<key>.png and to the highlighted /menu/<key>1.png; init swaps in the
     * shorter list when hasOtherGames is false.
     */
    private String[] menuKeys =
            new String[]{
        "m_choitiep", "m_choi", "m_amthanh", "m_diemcao", "m_gamekhac", "m_gioithieu", "m_thoat"
    };//All the images is on menu folder
    /**
     * Must stay no longer than menuKeys, because the constructor sizes both image arrays from the
     * longer list before init may swap this one in.
     */
    private final String[] menuKeysNoOtherGames =
            new String[]{
        "m_choitiep", "m_choi", "m_amthanh", "m_diemcao", "m_gioithieu", "m_thoat"
    };
    private Image bgImage;
    private Image speakerIcon;
    private Image focusImage;
    private Image introImage;
    private Image highScoreImage;
    private Image[] menuImages;
    private Image[] menuHighlightImages;
    private Image backImage;
    /**
     * Besides choosing the row list, when false it lowers by one the select indices of the rows
     * that follow the other-games entry.
     */
    public static boolean hasOtherGames = false;
    /**
     * Static, so the highlighted row carries over to new instances of this screen; it counts from
     * the first shown row, not from menuKeys.
     */
    private static int selectedIndex = 0;
    private int itemHeight;
    private int itemCount;
    private int menuTop;
    /**
     * 1 when Continue is hidden, else 0; a shown row index plus firstItem gives its menuKeys
     * index.
     */
    private int firstItem;
    /**
     * Zero for the list and negative while a panel is shown; panels are drawn 200 or 187 pixels
     * right of it, so they slide in as the list slides out.
     */
    private int scrollX;
    /**
     * 0 when idle, 1 while sliding out to a panel, 2 while sliding back to the list.
     */
    private int transition;
    private short screenMode;
    private int[] scores;         // high score list
    private String[] playerNames; // high score player names
    /**
     * Number of high score rows drawn, set by layoutButtons and never more than the six stored
     * scores.
     */
    private int visibleRows;
    private int scrollY;          // for intro scroll
    private boolean helpPaused;
    /**
     * Title and body pairs; layoutButtons wraps each body into wrappedText at the same index,
     * while paint draws the titles unwrapped.
     */
    private String[][] aboutText =
            {
                {
                    "TREASURE HUNT",
                    "Version" + GameCore.instance.version
                },
                {
                    "About and help",
                    "Treasure hunt in the dark. Not an easy task to navigate "
                    + "the dark cave, but the successful search for great treasures"
                    + " and rewards."
                },
                {
                    "Controls",
                    "Use the arrows to highlight the path and start the player!"
                    + " Collect the treasure and take back to the starting point."
                },
                {
                    "Example Games",
                    "Cracked:\nA.B.C.D.E.\n\n"
                    + "Moded and translated :\nSample Translators\n\n"
                    + "Graphics moded:\nSample Artists\n\n"
                    + "FREE NEW GAMES:\nfreegames.\nexample\n\n"
                    + "Founded in 2010 from a division of Northwind Holdings, "
                    + "Example Games was born with the goal of providing "
                    + "gaming products and applications on mobile phones, Flash-based game, "
                    + "wap serve the entertainment needs of the Vietnamese people. With a "
                    + "constantly growing team of quality as well as quantity, Example Games "
                    + "choose their own direction prior to the growing markets unit jump into "
                    + "the game, building game that is tied to cultural traditions, history "
                    + "society of Vietnam. So far, Example Games has risen to become one of the "
                    + "game and provide top applications for the telecommunications company "
                    + "Example Telecom in Vietnam, Sample Mobile ...."
                },
                {
                    "Music",
                    "John Doe"
                },
                {
                    "Programming",
                    "Jane Roe\nRichard Miles"
                },
                {
                    "Tester",
                    "Mary Major\nJohn Public"
                },
                {
                    "Graphics",
                    "Joe Bloggs\nFred Nerk\nJane Smith"
                },
                {
                    "Created",
                    "Acme Interactive Ltd."
                }
            };
    private String[][] wrappedText;
    private Image leafImage;
    private Image[] backgroundImages;
    /**
     * Intro counter that update advances every fifth frame up to 10: steps 0 to 2 draw the parting
     * leaves, steps from 2 the title art, and steps above 7 the list.
     */
    private int animStep;
    private int animTimer;
    private ScrollList list;

    public MainMenu() {
        itemHeight = 40;
        itemCount = 0;
        menuTop = 110;
        firstItem = 0;
        scrollX = 0;
        transition = 0;
        scores = new int[6];
        playerNames = new String[6];
        visibleRows = 6;
        scrollY = 0;
        helpPaused = false;
        wrappedText = null;
        menuImages = new Image[menuKeys.length];
        menuHighlightImages = new Image[menuKeys.length];
        backImage = null;
    }

    public final void init() {
        System.out.println("MainMenu Init");
        GameData rms;
        boolean finished;
        int hasContinue;

        try {
            bgImage = Image.createImage("/bg/main_bg.png");
            //Image Load Background, Logo, Highscore and introduction
            backgroundImages = new Image[4];
            backgroundImages[0] = Image.createImage("/bg/main_1.png");
            backgroundImages[1] = Image.createImage("/bg/main_2.png");
            backgroundImages[2] = Image.createImage("/bg/main_3.png");
            backgroundImages[3] = Image.createImage("/bg/main_4.png");
            leafImage = Image.createImage("/bg/main_leaf.png");
            introImage = Image.createImage("/bg/gioithieu.png");
            highScoreImage = Image.createImage("/bg/diemcao.png");
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }

        try {
            focusImage = Image.createImage("/focusmenu.png");
            //load image select menu, speaker (loa), return (bt_back) 
            speakerIcon = Image.createImage("/loa.png");
            backImage = Image.createImage("/bt_back.png");
            if (!hasOtherGames) {
                menuKeys = menuKeysNoOtherGames;
            }
            
            // A readable save starts with a finished flag and a level byte; a level of -1 means
            // nothing was saved, and only an unfinished save keeps Continue.
            if ((rms = GameCore.instance.gameData).open(false)) {

                finished = rms.readBoolean();
                byte level = rms.readByte();

                if (level == -1) { //Main Menu Option if no continue menu will hiden
                    System.out.println("RecordErr: Run your first game!");
                    hasContinue = 0;
                } else {
                    System.out.println("Game is finish: " + finished);
                    hasContinue = finished ? 0 : 1;
                }
            } else {
                System.out.println("-Run your first game!");
                hasContinue = 0;
            }
            // Hiding Continue shifts every row: with other games listed, 7 keys and firstItem 1
            // give itemCount 6, and row 0 becomes New game.
            if (hasContinue == 0) {
                firstItem = 1;
            }

            itemCount = menuKeys.length - firstItem;
            // Images are loaded for every key, the hidden Continue included, because paint indexes
            // them by row plus firstItem.
            for (int i = 0; i < menuKeys.length; i++) { //load menu image from /menu folder
                menuImages[i] = Image.createImage("/menu/" + menuKeys[i] + ".png");
            }
            for (int i = 0; i < menuKeys.length; i++) { //load menu highlight image from /menu folder
                menuHighlightImages[i] = Image.createImage("/menu/" + menuKeys[i] + "1.png");
            }

            // The list must exist before layoutButtons runs, since layoutButtons sets its bounds
            // and content height in list mode.
            list = new ScrollList(GameCore.screenWidth, 0, 2);
            list.setListener(null);
            layoutButtons();
            sound.playLoop(0, -1);
        }
        catch (IOException e) {
        }
        return;
    }

    public final void onCommand(int event, int x, int y) {
        // Event 17 is the back area that drawButtons registers; it is handled like the back key.
        if (event == 17) {
            keyPressed(17);
            return;
        }
        // -1 is a tap: it pauses or resumes the about text, or picks a row in the list.
        if (event == -1) {
            if (screenMode == 2) { // Box Introduction
                helpPaused = !helpPaused;
                return;
            }
            if (screenMode == 0) { // Box Menu option
                // Taps outside the row column, 24 to 150 pixels from the left edge, or below the
                // last row are ignored.
                if (x < this.x + 24 || x > this.x + 150 || y < menuTop || y > menuTop + itemCount * itemHeight) {
                    return;
                }
                int p;
                // Screen y is converted to list content y so that scrolling is counted; for
                // example, content y 95 with 40-pixel rows gives row 2.
                p = list.toContentY(y) / itemHeight;
                // A tap on the highlighted row activates it like the select key; a tap on any
                // other row only moves the highlight.
                if (p == selectedIndex) {
                    keyPressed(18);
                    return;
                }
                if (p < itemCount) {
                    selectedIndex = p;
                    // Keeps the row in view with 20 pixels of margin above and below.
                    list.ensureVisible(p * itemHeight - 20, itemHeight + 40);
                }
            }
        }
    }

    /**
     * Registers touch area id 17, the id that onCommand forwards to keyPressed and that the panels
     * treat as back.
     */
    public final void drawButtons() {
        // back button in the bottom right corner
        TouchInput.addArea(17, this.x + width - 50, this.y + height - 50, 50, 50);
    }

    public final void keyPressed(int event) {
        if (screenMode == 0) {//Use arrow to select option
            
            switch (event) {
                // 12 moves up and 13 moves down, both wrapping; for example, with itemCount 6, up
                // from row 0 goes to row 5.
                case 12:
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    } else {
                        selectedIndex = itemCount - 1;
                    }
                    break;

                case 13:
                    if (selectedIndex < itemCount - 1) {
                        selectedIndex++;
                    } else {
                        selectedIndex = 0;
                    }
                    break;
                case 18: // Select Option
                    // Rows are matched by position from firstItem: with Continue shown, New is row
                    // 1 and Sound row 2; with it hidden, each is one lower. Rows after the
                    // other-games entry drop one more when hasOtherGames is false.
                    if (selectedIndex >= 0) 
                    {
                        if (selectedIndex == 0 && firstItem == 0) 
                        {
                            System.out.println("Continue");
                            // WorldMap.mode is the state the world map switches to after its
                            // animation; 32 also makes it read the saved stage and level, while 30
                            // does not.
                            WorldMap.mode = 32;
                            switchState((short) 12);
                        }
                        else if (selectedIndex == 1 - firstItem) 
                        {
                            System.out.println("New");
                            WorldMap.mode = 30;
                            switchState((short) 12);
                        }
                        else if (selectedIndex == 1 + (1 - firstItem)) 
                        {
                            sound.toggle(true);
                        }
                        else     if (selectedIndex == 2 + (1 - firstItem)) {
                            // Starts the slide-out; update opens the high score panel because
                            // selectedIndex still points at this row.
                            transition = 1;
                        }
                        else     if (selectedIndex == 3 + (1 - firstItem) && hasOtherGames) 
                        {
                            sound.stopAll();
                            switchState((short) 9);
                        }
                        else if (selectedIndex == 4 + (1 - firstItem) + (hasOtherGames ? 0 : -1)) {
                            transition = 1;
                        } else if (selectedIndex == 5 + (1 - firstItem) + (hasOtherGames ? 0 : -1)) {
                            GMain.gMidlet.destroyApp(true);
                        }
                    }
                    break;
            }
            // Moving keeps the new row in view, while selecting leaves the scroll position alone.
            if (event != 18) {
                list.ensureVisible(selectedIndex * itemHeight, itemHeight);
            }
        } else {//Event of High Score and Box Introduction 
            // In the panels, 17 and 20 start the slide back to the list.
            switch (event) {
                case 17:
                case 20:
                    transition = 2;
                    return;

                case 18:
                    if (screenMode == 2) { // pause or resume the scrolling text
                        helpPaused = !helpPaused;
                        return;
                    }
                    break;
            }
        }
        return;
    }

    /**
     * Drag and fling go to the ScrollList only in list mode; the panels ignore them.
     */
    public final void pointerPressed(int event, int x, int y) {
        if (screenMode == 0) {
            list.startDrag(x, y);
        }
    }

    public final void pointerDragged(int x, int y) {
        if (screenMode == 0) {
            list.drag(x, y);
        }
    }

    public final void pointerSwiped(int area, int x, int y, int duration, int startX, int startY) {
        if (screenMode == 0) {
            list.fling(x, y, duration, startX, startY);
        }
    }

    /**
     * Clears the image, score and text references and disposes the list; scores, playerNames and
     * aboutText are created only at construction, not by init.
     */
    public final void releaseImages() {
        bgImage = null;
        highScoreImage = null;
        introImage = null;

        for (int i = 0; i < 4; i++) {
            backgroundImages[i] = null;
        }
        leafImage = null;

        for (int i = 0; i < menuImages.length; i++) {
            menuImages[i] = null;
            menuHighlightImages[i] = null;
        }
        menuImages = null;
        menuHighlightImages = null;
        focusImage = null;
        speakerIcon = null;
        backImage = null;
        list.dispose();
        scores = null;
        playerNames = null;
        aboutText = null;
        if (wrappedText != null) {
            for (int i = 0; i < wrappedText.length; i++) {
                wrappedText[i] = null;
            }
        }
        return;
    }

    public final void layoutButtons() {
        // Screens 240 pixels high or less use 30-pixel rows instead of 40.
        if (GameCore.screenHeight <= 240) {
            itemHeight = 30;
        }
        menuTop = this.y + 115;
        if (screenMode == 0) {
            // The list spans from menuTop to the bottom, with one itemHeight of content per shown
            // row; for example, 6 rows of 40 give 240.
            list.setBounds(0, menuTop, GameCore.screenWidth, this.y + height - menuTop);
            list.contentHeight = itemCount * itemHeight;
        }
        if (screenMode == 1) {//high score screen
            // For example, height 200 gives (200 - 50) / 30 = 5 rows, and height 320 gives 9,
            // capped at the 6 stored scores.
            visibleRows = (height - 50) / 30;
            if (visibleRows > 6) {
                visibleRows = 6;
            }
        }
        if (screenMode == 2) { //introduction text
            // Bodies are wrapped to the width less 40 pixels in the medium font, and are rebuilt
            // each time the about panel opens.
            wrappedText = new String[aboutText.length][];
            for (int i = 0; i < wrappedText.length; i++) {
                wrappedText[i] = GameCore.instance.mediumFont.wrapText(aboutText[i][1], width - 40);
            }
        }
    }

    public final void paint(Graphics g) {
        int pos_y = 0;
        g.setColor(0);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        g.drawImage(screenMode == 2 ? introImage 
                : bgImage, this.x, this.y, 0);
        // Once a panel has settled, the title art and list are skipped; in list mode or during a
        // slide they are drawn.
        if (transition == 0 && screenMode != 0) {
            
        } else {
            if (animStep > 1) { // show title background frames
                // Steps 2 to 5 show title images 0 to 3 in turn, after which image 2 stays; anchor
                // 17 is top centre.
                g.drawImage(backgroundImages[animStep < 6 ? animStep - 2 : 2], GameCore.screenWidth >> 1, this.y, 17);
            }
            if (animStep > 7) {
                pos_y = list.getTop();
                list.paint(g);
                for (int i = 0; i < itemCount; i++) {
                    // Each shown row draws the image of menuKeys[i + firstItem], highlighted when
                    // selected; anchor 6 is left edge, vertical centre.
                    g.drawImage((selectedIndex == i) ? menuHighlightImages[i + firstItem] : menuImages[i + firstItem], scrollX + this.x + 35, pos_y + i * itemHeight + (itemHeight >> 1), 6);
                }
                if (sound.isEnabled()) {
                    // The speaker sits after the sound row, which is shown at index 2 - firstItem;
                    // its image index works out to 2 either way, the sound key in both lists.
                    g.drawImage(speakerIcon, scrollX + this.x + 35 + menuImages[1 + (1 - firstItem) + firstItem].getWidth() + 5, pos_y + (1 + (1 - firstItem)) * itemHeight + (itemHeight >> 1), 6);
                }
                g.drawImage(focusImage, scrollX + this.x + 5, pos_y + selectedIndex * itemHeight + (itemHeight >> 1), 6);
            } else if (animStep < 3) { //show leaf anim
                // Steps 0 to 2 slide the leaf and its mirrored copy (transform 2) outward from the
                // left and right edges by 70 pixels per step.
                g.drawImage(leafImage, this.x - 70 * animStep, this.y + height, 36);
                g.drawRegion(leafImage, 0, 0, leafImage.getWidth(), leafImage.getHeight(), 2, (this.x + width) + 70 * animStep, this.y + height, 40);
            }
            g.setClip(this.x, this.y, width, height);
        }
        if (screenMode == 1) {
            g.drawImage(highScoreImage, scrollX + this.x + 200, this.y, 0);
            for (int i = 0; i < visibleRows; i++) {
                // Only positive scores are drawn, so empty slots leave gaps; names are clipped to
                // a 110-pixel column so long ones cannot run into the score.
                if (scores[i] > 0) {
                    g.setClip(scrollX + this.x + 200, 0, 110, GameCore.screenHeight);
                    drawBigText(g, playerNames[i], scrollX + 200 + this.x + 25, this.y + 50 + i * 39, 0, 6238770);
                    resetClip(g);
                    NumberRenderer.drawNumber(g, scores[i], scrollX + 200 + this.x + width - 45, this.y + 47 + i * 39, 24, 1);
                }
            }
        }
        if (screenMode == 2) {
            // Each entry takes a title line plus 10 pixels, one medium line per wrapped line, and
            // one blank line; only lines between 30 pixels from the top and 50 from the bottom are
            // drawn.
            pos_y = scrollY;
            for (int i = 0; i < aboutText.length; i++) {
                if (pos_y > this.y + 30 && pos_y < (this.y + height) - 50) {
                    drawBigText(g, aboutText[i][0], scrollX + 187 + this.x + (width >> 1), pos_y, 2, 13373781);
                }
                pos_y += GameCore.instance.bigFont.height + 10;
                for (int j = 0; j < wrappedText[i].length; j++) {
                    if (pos_y > this.y + 30 && pos_y < (this.y + height) - 50) {
                        drawText(g, wrappedText[i][j], scrollX + 187 + this.x + (width >> 1), pos_y, 2, 16777215);
                    }
                    pos_y += GameCore.instance.mediumFont.height;
                }

                pos_y += GameCore.instance.mediumFont.height;
            }
            // While unpaused, the text rises one pixel per frame; once its end passes 20 pixels
            // below the top, it restarts 20 pixels above the bottom.
            if (!helpPaused) {
                if (pos_y < this.y + 20) {
                    scrollY = (this.y + height) - 20;
                } else {
                    scrollY--;
                }
            }
        }
        // The back icon, anchored bottom right, appears only once a panel has settled.
        if (transition == 0 && (screenMode == 1 || screenMode == 2)) {
            g.drawImage(backImage, (this.x + width) - 5, (this.y + height) - 5, 40);
        }
    }

    public final void update() {
        if (screenMode == 0) {
            list.update();
        }
        // animStep rises once every 5 updates until it reaches 10; for example, after 40 updates
        // it is 8, the first step that draws the list. Returning from a panel resets only
        // animTimer.
        if (screenMode == 0 && animStep < 10) {
            animTimer++;
            if (animTimer % 5 == 0) {
                animStep++;
            }
        }
        if (transition == 1) {
            // The target is width - 426, approached each update by about a quarter of the
            // remaining gap plus one; for example, width 240 gives target -186 and a first step of
            // (186 + 0 + 4) >> 2 = 47.
            if (scrollX > width - 426) // slide the menu out
            {
                scrollX -= (Math.abs(width - 426) + scrollX + 4) >> 2;
            } else {
                // The panel to open follows the row that is still selected.
                if (selectedIndex == 2 + (1 - firstItem)) {
                    screenMode = 1; //high score screen
                    // The table is cleared first so that an unreadable save shows an empty table.
                    for (int i = 0; i < scores.length; i++) {
                        playerNames[i] = "";
                        scores[i] = 0;
                    }

                    GameData rms;
                    // Reads six name and score pairs after the seek; a stored -1 becomes 0, which
                    // paint then leaves out.
                    if ((rms = GameCore.instance.gameData).open(false)) {
                        rms.seek(3, (byte) 7);
                        for (int i = 0; i < scores.length; i++) {
                            playerNames[i] = rms.readString();
                            scores[i] = rms.readInt();
                            if (scores[i] == -1) {
                                scores[i] = 0;
                            }
                        }

                    }
                    layoutButtons();
                } else if (selectedIndex == 4 + (1 - firstItem) + (hasOtherGames ? 0 : -1)) {
                    screenMode = 2;
                    // The about text starts 70 pixels below the top with scrolling unpaused.
                    scrollY = y + 70;
                    helpPaused = false;
                    layoutButtons();
                }
                transition = 0;
            }
        } else if (transition == 2) {// slide back to the menu
            if (scrollX < 0) {
                // Closes about a quarter of the gap each update; for example, -186 moves to -186 +
                // 47 = -139. When scrollX reaches 0, list mode returns.
                scrollX += (-scrollX + 4) >> 2;
            } else {
                transition = 0;
                screenMode = 0;
                animTimer = 0;
            }
        }
    }
}
