/*
 * Runs one game screen made of numbered rounds on a scrolling map: init loads images and saved
 * progress, update runs once per frame to handle input, the per-second countdown, the shop and
 * item panels and round or level changes, and paint draws everything from the same fields. The
 * flags shopOpen, usingOpen, messageShown and confirmingPurchase decide both where input goes and
 * what is drawn, and drawButtons rebuilds the touch regions whenever a panel opens or closes.
 * Saved data is laid out as a finished flag, a level byte, a round byte, six high-score entries
 * and then a block of round state, so saveGame, saveHighScores and loadGame must keep that order.
 * init must run before update or paint, because it creates board and cameraView.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Core.Camera;
import Core.GameCore;
import Core.KeyInput;
import Core.GameData;
import Core.Screen;
import Core.SmsSender;
import Core.TouchInput;

public final class FootprintScreen extends Screen {

    /**
     * Counts update calls and goes back to 0 once past 100000. paint uses it to switch the focus
     * frame (frameTick % 2) and to blink messages, and update uses it to time when a message
     * expires.
     */
    public static int frameTick = 0;
    private boolean won;
    public boolean lost;
    public boolean levelCleared;
    /**
     * When roundNumber equals this value, clearing the level moves to the next level instead of
     * the next round.
     */
    public int maxRounds = 15;
    private boolean messageShown = false;
    private boolean shopOpen = false;
    private boolean confirmingPurchase = false;
    private boolean usingOpen = false;

    private Image homeIcon;
    private Image goIcon;
    private Image buyIcon;
    private Image usingIcon;
    private Image startIcon;
    private Image goMenuIcon;
    private Image closeMenuIcon;
    private Image menuIcon;
    private Image buyMenuIcon;
    private Image useMenuIcon;
    private Image infoImage;
    private Image backgroundImage;
    private Image decorImage;
    private Image timeTabImage;
    private Image shopImage;
    private Image[] focusImages;
    private Image usingBgImage;
    private Image closeButton;
    private Image checkButton;

    /**
     * The tool images, counts, prices and descriptions all use the same shop slot index, 0 to 6.
     * itemCounts.length also sets how far shop navigation goes before it wraps.
     */
    private Image[] toolImages = new Image[7];
    public short[] itemCounts = new short[7];
    private int[] itemPrices = new int[] { 100, 600, 900, 150, 500, 300, 1500 };
    private String[] itemDescriptions = new String[] { "Length visible footprint!", "Wall bumper!", "Hope. +1 Chance!", "Light in the dark!", "Shining footprints!", "+ 60 seconds!", "Go to the next level!" };
    /**
     * The two use-panel options. Option 0 becomes action 20, which uses slot 3, and option 1
     * becomes action 21, which uses slot 0 (see useItem).
     */
    private String[] optionNames = new String[] { "Map 10 seconds!", "Footprints 5+ seconds!" };

    public int levelIndex = 0;
    private int stepCount;
    public int money = 1000;
    /**
     * Static, and reset to 1 both in the constructor and in init.
     */
    public static int roundNumber = 1;
    /**
     * Set to 3 when the pass-level overlay starts. The round advances once it is 0, which happens
     * on a tap, on key 18, or when dayFrame reaches 20.
     */
    private int passCountdown;
    private int dayFrame;
    /**
     * Number of frames the time-out image stays up. It is set to 12 when timeLeft runs out, and
     * lost is set when it counts back down to 0.
     */
    private int timeOutCounter;
    private Image timeOutImage;
    private Image passLevelImage;
    private Image[] dayImages = null;
    private boolean passShowing;
    private MapView board;
    public Camera cameraView = null;

    private int[] highScores;
    private String[] highScoreNames;
    private short startMode;
    private long lastTickMillis;
    /**
     * Start of the current second for effectTimer.
     */
    private long effectStartMillis;

    /**
     * Seconds left in the round. Each round starts at 300 and shop item 5 adds 60.
     */
    private int timeLeft = 0;
    /**
     * Seconds left in the full-map reveal. When it reaches 0, update calls board.renderMap(true).
     */
    private int effectTimer = 0;
    private int messageTick = -1;
    private int selectedIndex = 0;
    public boolean bumpRequested = false;
    /**
     * Number of times item 2 was bought this round. buyItem refuses a third purchase, and the
     * counter is reset when a new round starts.
     */
    private int networkSales = 0;
    private String messageText = null;
    /**
     * How many pixels the shop panel is still pushed down. It starts at the shop image height and
     * shrinks every frame until it reaches 0.
     */
    private int slideOffset = 0;
    public static String buySyntax;
    /**
     * Indexed by selectedIndex. An empty entry makes the confirm step show an error instead of
     * sending.
     */
    public static String[] buyNumbers;
    
    /**
     * mode is later read by loadGame: 30 starts a fresh game, 32 also restores time, position and
     * effects, and 33 raises saved lives to at least 5.
     */
    public FootprintScreen(short mode) {
    	
        startMode = mode;
        roundNumber = 1;
        stepCount = 0;

        // The third argument is 20 on key phones and 0 on touch phones. updateLayout replaces this
        // size during init.
        setScreenSize(500, 450, !GameCore.isTouchPhone ? 20 : 0);
    }

    /**
     * Resets the round state, then loads images. A failed load leaves that image field null. It
     * picks touch icons or softkey icons depending on the device, then reads saved progress and
     * centres the camera on the cursor.
     */
    public final void init() {
        KeyInput.clear();
        stepCount = 0;
        networkSales = 0;
        timeLeft = 300;
        roundNumber = 1;
        won = false;
        lost = false;
        levelCleared = false;
        frameTick = 0;
        passShowing = false;
        try {
            infoImage = Image.createImage("/info.png");
            timeTabImage = Image.createImage("/timetab.png");
            decorImage = Image.createImage("/trangtri.png");
            timeOutImage = Image.createImage("/het_gio.png");
        } catch (IOException e) {
            System.out.println("[@Dev] Load image background error:" + e.toString());
        }

        // Allocated only once, with empty names rather than nulls, because saveGame adds up the
        // name lengths.
        if (highScores == null) {
            highScores = new int[6];
            highScoreNames = new String[6];
            for (int i = 0; i < highScores.length; i++) {
                highScoreNames[i] = "";
                highScores[i] = 0;
            }
        }

        if (GameCore.isTouchPhone) {
            try {
                homeIcon = Image.createImage("/iHome.png");
                goIcon = Image.createImage("/iGo.png");
                buyIcon = Image.createImage("/iBuy.png");
                usingIcon = Image.createImage("/iUsing.png");
            } catch (Exception e) {
            }
        } else {
            try {
                startIcon = Image.createImage("/menu/mp_batdau.png");
                goMenuIcon = Image.createImage("/menu/mp_di.png");
                closeMenuIcon = Image.createImage("/menu/mp_dong.png");
                menuIcon = Image.createImage("/menu/mp_menu.png");
                buyMenuIcon = Image.createImage("/menu/mp_mua.png");
                useMenuIcon = Image.createImage("/menu/mp_sudung.png");
            } catch (Exception e) {
            }
        }

        // The board must exist before loadGame, which calls board.load and writes to board.player
        // and board.cursor.
        board = new MapView(this);
        loadGame();
        try {
            // levelIndex is known only after loadGame: 0 gives the cave background, 1 the forest,
            // and any other value the frozen one.
            backgroundImage = Image.createImage("/" + (levelIndex == 0 ? "backgr_cave" : levelIndex == 1 ? "backgr_forest" : "backgr_frozen") + ".png");
        } catch (Exception e) {
        }
        // Restarting the second timer here makes the first tick of the countdown happen one second
        // from now.
        lastTickMillis = System.currentTimeMillis();
        cameraView = new Camera(board.mapImage, 0);
        // updateLayout calls cameraView.setViewport, so the camera must already exist.
        updateLayout();
        cameraView.centerOn(board.cursor.getX() + (board.cursor.getWidth() / 2), board.cursor.getY() + (board.cursor.getHeight() / 2));
        transition.start(0, -1);
        SavePointScreen.startTime = System.currentTimeMillis();
    }

    /**
     * The viewport begins 50 pixels below the screen origin, which leaves a band for the HUD that
     * paint draws between y+7 and about y+32.
     */
    public final void updateLayout() {
        setScreenSize(360, 410, !GameCore.isTouchPhone ? 20 : 0);
        cameraView.setViewport(x, y + 50, width, height - 50);
    }

    /**
     * Must be the last call on this screen. Besides the images, it clears itemCounts, itemPrices
     * and the text tables that paint, update and saveGame read.
     */
    public final void releaseImages() {
        for (int i = 0; i < toolImages.length; i++) {
            toolImages[i] = null;
        }
        homeIcon = null;
        goIcon = null;
        buyIcon = null;
        usingIcon = null;
        startIcon = null;
        goMenuIcon = null;
        closeMenuIcon = null;
        menuIcon = null;
        buyMenuIcon = null;
        useMenuIcon = null;
        infoImage = null;
        backgroundImage = null;
        decorImage = null;
        timeTabImage = null;
        shopImage = null;
        if (focusImages != null) {
            for (int i = 0; i < focusImages.length; i++) {
                focusImages[i] = null;
            }
        }
        usingBgImage = null;
        closeButton = null;
        checkButton = null;
        itemCounts = null;
        itemPrices = null;
        itemDescriptions = null;
        optionNames = null;
        timeOutImage = null;
        passLevelImage = null;
        if (dayImages != null) {
            for (int i = 0; i < dayImages.length; i++) {
                dayImages[i] = null;
            }
        }
        board.mapImage = null;
        board.release();
        cameraView.release();
    }

    public final void pointerDragged(int x, int y) {
        cameraView.drag(x, y);
    }

    /**
     * A camera drag starts only for event -1, a press on no registered region, while no panel or
     * message is showing. Every other press cancels any drag in progress.
     */
    public final void pointerPressed(int event, int x, int y) {
        if (event != -1 || shopOpen || messageShown || usingOpen) {
            cameraView.dragging = false;
            return;
        }
        cameraView.startDrag(x, y);
    }

    public final void pointerSwiped(int area, int x, int y, int duration, int startX, int startY) {
        cameraView.fling(x, y, duration, startX, startY);
    }

    /**
     * Turns touch-region ids from drawButtons and the setup methods into key presses or direct
     * actions. For shop slots and use options, the first tap selects and a second tap on the same
     * entry acts. For example, with selectedIndex 0, tapping 21 selects option 1 and tapping 21
     * again calls useItem(21).
     */
    public final void onCommand(int event, int x, int y) {
        switch (event) {
        case 20:
        case 21:
            if (selectedIndex == event - 20) {
                useItem(event);
            } else {
                selectedIndex = event - 20;
            }
            return;
        // Ids 12 and 14 are the buy and use buttons. They press key 19, which update treats as
        // opening or closing the shop or the use panel.
        case 12:
        case 14:
            KeyInput.pressKey(19);
            return;
        // The close button (18) also presses key 19, which closes the open panel. The check button
        // (19) presses key 18, which confirms.
        case 18:
            KeyInput.pressKey(19);
            return;
        case 19:
            KeyInput.pressKey(18);
            return;
        // The go button closes the shop first, so key 18 then starts play or moves the player
        // instead of buying.
        case 15:
            if (shopOpen) {
                shopOpen = false;
            }
            KeyInput.pressKey(18);
            return;
        case 17:
            KeyInput.pressKey(20);
            return;
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            if (selectedIndex == event) {
                buyItem(event);
            } else {
                selectedIndex = event;
            }
            return;
        // Id -1 is a tap on the map. During play it moves the cursor so that its centre sits under
        // the tap in map coordinates, x - offsetX. For example, x 100 with offsetX -40 gives 140,
        // and a 16-pixel cursor is placed at 132.
        case -1:
            if (shopOpen || messageShown || usingOpen) {
                return;
            }
            if (board.controlEnabled) {
                int centerX = x - cameraView.getOffsetX();
                int centerY = y - cameraView.getOffsetY();
                board.cursor.setX(centerX - (board.cursor.getWidth() >> 1));
                board.cursor.setY(centerY - (board.cursor.getHeight() >> 1));
                cameraView.centerOn(centerX, centerY);
                return;
            }
            // If the map is not under control but the pass overlay is counting, a tap skips the
            // overlay.
            if (levelCleared && passCountdown > 0) {
                passCountdown = 0;
                return;
            }
            return;
        }
    }

    /**
     * toolImages[3] marks whether this batch has been loaded. If any load throws, the images after
     * it stay null and, as long as slot 3 is still null, the whole batch is tried again on the
     * next call.
     */
    private void loadShopImages() {
        try {
            if (toolImages[3] == null) {
                focusImages = new Image[2];
                focusImages[0] = Image.createImage("/focus_items.png");
                focusImages[1] = Image.createImage("/focus_items1.png");
                closeButton = Image.createImage("/bt_Close.png");
                checkButton = Image.createImage("/bt_check.png");
                toolImages[0] = Image.createImage("/tool_luuvet.png");
                toolImages[1] = Image.createImage("/tool_dungtuong.png");
                toolImages[2] = Image.createImage("/tool_mang.png");
                toolImages[3] = Image.createImage("/tool_denpin.png");
                toolImages[4] = Image.createImage("/tool_luuvetAll.png");
                toolImages[5] = Image.createImage("/tool_time.png");
                toolImages[6] = Image.createImage("/tool_nextLevel.png");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Items sit in a grid of 4 columns with rows 50 pixels apart, and region ids 0 to 6 match the
     * item indexes handled by onCommand. In confirm mode the item regions are left out, so only
     * check (19) and close (18) respond.
     */
    private void setupShopTouchRegions() {
        if (!GameCore.isTouchPhone) return;
        TouchInput.clearAreas();
        // The subtraction binds tighter than the shift, so this centres the shop image. For
        // example, (360 - 300) >> 1 = 30.
        int offsetX = GameCore.screenWidth - shopImage.getWidth() >> 1;
        int i;
        if (!confirmingPurchase) {
            for (i = 0; i < toolImages.length; i++) {
                TouchInput.addArea(0 + i, offsetX + 45 + ((toolImages[i].getWidth() + 10) * (i % 4)), GameCore.screenHeight - y - 200 + (50 * (i / 4)), toolImages[i].getWidth(), toolImages[i].getHeight());
            }
        }
        if (confirmingPurchase) {
            TouchInput.addArea(19, offsetX + 10, y + height - 43, 32, 32);
        }
        TouchInput.addArea(18, GameCore.screenWidth - offsetX - 35, y + height - 43, 32, 32);
    }

    /**
     * Regions 20 and 21 are stacked 40 pixels apart and sized from toolImages[0], so
     * loadShopImages must have run first.
     */
    private void setupUsingTouchRegions() {
        if (!GameCore.isTouchPhone) return;
        TouchInput.clearAreas();
        for (int i = 0; i < optionNames.length; i++) {
            TouchInput.addArea(20 + i, x + 10, y + height - 80 + (i * 40), toolImages[0].getWidth(), toolImages[0].getHeight());
        }
        TouchInput.addArea(18, x + usingBgImage.getWidth() + 5, y + height - 45, 32, 32);
    }

    /**
     * Only registers touch regions and draws nothing: go (15), home (17), and either buy (12)
     * before play or use (14) during play in the same spot. The panel setup methods clear all
     * areas first, so while a panel is open only its own regions respond.
     */
    public final void drawButtons() {
        if (!GameCore.isTouchPhone) return;
        TouchInput.clearAreas();
        TouchInput.addArea(15, x + 10, GameCore.screenHeight - y - 10 - 40, 40, 40);
        TouchInput.addArea(17, x + width - 40 - 5, y + 50 + 5, 40, 40);
        TouchInput.addArea(!board.controlEnabled ? 12 : 14, x + 10, GameCore.screenHeight - y - 20 - 80, 40, 40);
        if (shopOpen) {
            setupShopTouchRegions();
        }
        if (usingOpen) {
            setupUsingTouchRegions();
        }
    }

    /**
     * Loads the images once per overlay. update sets passLevelImage back to null after the round
     * advances, so the next clear loads them again and resets dayFrame.
     */
    private void loadPassLevelImages() {
        if (passLevelImage == null) {
            try {
                passLevelImage = Image.createImage("/passLevel.png");
                dayImages = new Image[3];
                for (int i = 0; i < 3; i++) {
                    dayImages[i] = Image.createImage("/day-" + (i + 1) + ".png");
                }
            } catch (IOException e) {
                System.out.println("Load imgPassLevel error: " + e.toString());
            }
            dayFrame = 0;
            return;
        }
    }

    /**
     * Draws in this order: a black fill, then either the time-out image alone, or the board, the
     * clipped panels, the HUD, the overlay, the buttons, any message and the pass overlay.
     */
    public final void paint(Graphics graphics) {
        int shopX;
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        // While the time-out counter runs, nothing else is drawn.
        if (timeOutCounter > 0) {
            graphics.drawImage(timeOutImage, x + (width >> 1), y + (height >> 1), 3);
            return;
        }
        board.paint(graphics);
        graphics.setClip(x, y, width, height);
        if (shopOpen) {
            shopX = GameCore.screenWidth - shopImage.getWidth() >> 1;
            int shopY = y + height - 200 + slideOffset;
            // Anchor 36 is Graphics.BOTTOM | LEFT, so the panel's bottom edge sits at y + height +
            // slideOffset and it slides up as slideOffset shrinks.
            graphics.drawImage(shopImage, shopX, y + height + slideOffset, 36);
            if (!confirmingPurchase) {
                // The focus frame uses the same grid formula as the icons, shifted 2 pixels up and
                // left so it surrounds the selected icon. It switches between its two images every
                // frame.
                graphics.drawImage(focusImages[frameTick % 2], shopX + 45 + ((toolImages[selectedIndex].getWidth() + 10) * (selectedIndex % 4)) - 2, shopY + (50 * (selectedIndex / 4)) - 2, 0);
                for (int i = 0; i < toolImages.length; i++) {
                    graphics.drawImage(toolImages[i], shopX + 45 + ((toolImages[i].getWidth() + 10) * (i % 4)), shopY + (50 * (i / 4)), 0);
                    // The price is drawn under each icon: at shopY + 32 for row 0 and at shopY +
                    // 82 (32*2 + 18) for row 1.
                    drawText(graphics, "" + itemPrices[i], (shopX + 45 + ((toolImages[i].getWidth() + 10) * (i % 4))) + 15, shopY + (32 * ((i / 4) + 1)) + (18 * (i / 4)), 2, 0xffffff);
                }
            } else {
                // In confirm mode only the selected item is shown, along with the SMS text and
                // number for its index.
                graphics.drawImage(toolImages[selectedIndex], shopX + 45, shopY, 0);
                drawText(graphics, buySyntax + " gửi " + buyNumbers[selectedIndex], shopX + 45 + toolImages[selectedIndex].getWidth() + 10, shopY + 10, 0, 0xff0000);
                drawText(graphics, "Not enough money!Buy FREE!", shopX + 30, shopY + toolImages[selectedIndex].getHeight() + 10, 0, 0xffffff);
                drawText(graphics, "Do you want to activate it?", shopX + 30, shopY + toolImages[selectedIndex].getHeight() + 35, 0, 0xffffff);
            }
            drawText(graphics, itemDescriptions[selectedIndex], x + (width >> 1), shopY + 90 + 20, 2, 0xffff00);
            drawBigText(graphics, "YOUR MONEY:", x + (width >> 1), (y + height - 50 + slideOffset), 2, 0);
            NumberRenderer.drawNumber(graphics, money, x + (width >> 1), y + height - 10 + slideOffset, 33, 1);
            if (GameCore.isTouchPhone) {
                if (confirmingPurchase) graphics.drawImage(checkButton, (GameCore.screenWidth - shopImage.getWidth() >> 1) + 10 + 5, y + height - 35 + slideOffset, 0);
                graphics.drawImage(closeButton, GameCore.screenWidth - (GameCore.screenWidth - shopImage.getWidth() >> 1) - 35, y + height - 35 + slideOffset, 0);
            }
        } else if (usingOpen) {
            paintUsingPanel(graphics);
        }
        // The HUD is hidden only while the shop is open, its image is taller than height - 35, and
        // the panel has slid to within 35 pixels of its resting place.
        if (!shopOpen || shopImage.getHeight() <= height - 35 || slideOffset >= 35) {
            graphics.drawImage(backgroundImage, x + 2, y + 7, 0);
            graphics.drawImage(decorImage, x, y + 3, 0);
            graphics.drawImage(timeTabImage, x + 43, y + 7, 0);
            graphics.drawImage(infoImage, x + 118, y + 8, 0);
            // Anchor 17 is TOP | HCENTER. The HUD shows the round, the time, the counts of slots
            // 0, 1 and 3, and the player's lives.
            NumberRenderer.drawPaddedNumber(graphics, roundNumber, 2, x + 28, y + 32, 17, 0);
            NumberRenderer.drawPaddedNumber(graphics, timeLeft, 2, x + 73, y + 14, 17, 1);
            NumberRenderer.drawPaddedNumber(graphics, itemCounts[0], 2, x + 128, y + 32, 17, 0);
            NumberRenderer.drawPaddedNumber(graphics, itemCounts[1], 2, x + 158, y + 32, 17, 0);
            NumberRenderer.drawPaddedNumber(graphics, itemCounts[3], 2, x + 188, y + 32, 17, 0);
            NumberRenderer.drawPaddedNumber(graphics, board.player.getLives(), 2, x + 218, y + 32, 17, 0);
        }
        paintOverlay(graphics);
        if (GameCore.isTouchPhone) {
            TouchInput.drawButton(graphics, 17, homeIcon);
            TouchInput.drawButton(graphics, 15, goIcon);
            if (!board.controlEnabled) {
                TouchInput.drawButton(graphics, 12, buyIcon);
            } else {
                TouchInput.drawButton(graphics, 14, usingIcon);
            }
        } else if (!bumpRequested && !levelCleared) {
            if (!board.controlEnabled) {
                graphics.drawImage(shopOpen ? closeMenuIcon : buyMenuIcon, 5, GameCore.screenHeight - 5, 36);
                graphics.drawImage(shopOpen ? buyMenuIcon : startIcon, GameCore.screenWidth >> 1, GameCore.screenHeight - 5, 33);
            } else {
                graphics.drawImage(usingOpen ? closeMenuIcon : useMenuIcon, 5, GameCore.screenHeight - 5, 36);
                graphics.drawImage(usingOpen ? useMenuIcon : goMenuIcon, GameCore.screenWidth >> 1, GameCore.screenHeight - 5, 33);
            }
            graphics.drawImage(menuIcon, GameCore.screenWidth - 5, GameCore.screenHeight - 5, 40);
        }
        if (messageShown) {
            graphics.setColor(0x1100);
            graphics.fillRect(GameCore.screenWidth - 220 >> 1, GameCore.screenHeight - 60 >> 1, 220, 60);
            graphics.setColor(0xffaa99);
            graphics.drawRect(GameCore.screenWidth - 220 >> 1, GameCore.screenHeight - 60 >> 1, 220, 60);
            // The text is hidden on 4 out of every 15 frames (frameTick % 15 from 0 to 3), which
            // makes it blink.
            if (frameTick % 15 > 3) {
                drawText(graphics, messageText, GameCore.screenWidth >> 1, (GameCore.screenHeight >> 1) - 10, 2, 0xffaa11);
            }
        }
        // Drawn last so that it covers everything. The day image cycles with dayFrame % 3.
        if (levelCleared && passCountdown > 0) {
            if (passLevelImage != null) {
                graphics.drawImage(passLevelImage, GameCore.screenWidth >> 1, (GameCore.screenHeight >> 1) + 40, 33);
                graphics.drawImage(dayImages[dayFrame % 3], GameCore.screenWidth >> 1, (GameCore.screenHeight >> 1) + 40, 33);
            }
            return;
        }
    }

    /**
     * Stamps the current tick so that update can hide the message after more than 25 ticks.
     */
    private void showMessage(String message) {
        messageText = message;
        messageShown = true;
        messageTick = frameTick;
    }

    /**
     * Action 20 spends slot 3 and action 21 spends slot 0. Any other action returns without
     * effect, and a count of 0 shows a message and closes the panel instead.
     */
    private void useItem(int action) {
        int slot = -1;
        if (action == 20) {
            slot = 3;
        } else if (action == 21) {
            slot = 0;
        }
        if (slot == -1) return;
        if (itemCounts[slot] <= 0) {
            showMessage("Not function fairly.");
            usingOpen = false;
            drawButtons();
            return;
        }
        switch (action) {
        case 20:
            // Shows the map fully for 10 seconds. Setting darkenCount to -1 stops the periodic
            // re-darkening in update until the reveal ends.
            board.renderMap(false);
            effectTimer = 10;
            effectStartMillis = System.currentTimeMillis();
            board.darkenCount = -1;
            break;
        case 21:
            board.addFootprints(3);
            break;
        }
        itemCounts[slot]--;
        usingOpen = false;
        drawButtons();
    }

    /**
     * itemIndex chooses the item's special case, while the price and count use selectedIndex.
     * onCommand and key 18 call this only with itemIndex equal to selectedIndex. A negative index
     * skips both the money check and the charge. For example, with money 1000, buying item 1 (600)
     * sets count[1] to 1 and money to 400, and a second buy turns on SMS confirm mode.
     */
    private void buyItem(int itemIndex) {
        // Item 4 cannot be bought while its trail is already permanent.
        if (itemIndex == 4 && board.permanentTrail) {
            showMessage("It is now active!");
            shopOpen = false;
            drawButtons();
            return;
        }
        if (itemIndex == 2 && networkSales >= 2) {
            showMessage("Sale 2 network.");
            shopOpen = false;
            drawButtons();
            return;
        }
        // Too little money does not end the purchase: it switches the shop into SMS confirm mode.
        if (itemIndex >= 0 && money < itemPrices[selectedIndex]) {
            confirmingPurchase = true;
            setupShopTouchRegions();
            return;
        }
        switch (itemIndex) {
        case 2:
            networkSales++;
            board.player.setLives(board.player.getLives() + 1);
            break;
        case 4:
            board.useLongTrail();
            break;
        case 5:
            timeLeft += 60;
            break;
        case 6:
            // Item 6 clears the level at once, and update then runs the pass sequence.
            shopOpen = false;
            levelCleared = true;
            break;
        }
        if (itemIndex >= 0) {
            // The count is raised for every item, including those that take effect immediately.
            // Only slots 0, 1 and 3 are shown and saved.
            itemCounts[selectedIndex]++;
            money -= itemPrices[selectedIndex];
        }
        System.out.println("money-BUY=" + money);
    }

    private void cancelPurchase() {
        confirmingPurchase = false;
        setupShopTouchRegions();
    }

    /**
     * Runs once per frame. Cheats come first, then the camera, timers, panel and movement input,
     * and finally the change of round or level or the end of the game.
     */
    public final void update() {
        // Hidden gesture or key combination adds money while the shop is open
        if (shopOpen) {
            if (GameCore.isTouchPhone) {
                if (TouchInput.pressDuration > 0 && TouchInput.startX < 50 && TouchInput.endX > GameCore.screenWidth - 50 && TouchInput.startY < 50 && TouchInput.endY < 50) {
                    money += 1000;
                    TouchInput.reset();
                }
            } else if (KeyInput.isPressed((short) 11) && KeyInput.isPressed((short) 10)) {
                money += 1000;
                KeyInput.release((short) 11);
                KeyInput.release((short) 10);
            }
        }
        // Hidden gesture or key combination clears the level before it starts
        if (!shopOpen && !board.controlEnabled) {
            if (GameCore.isTouchPhone) {
                if (TouchInput.pressDuration > 0 && TouchInput.pressDuration < 500 && TouchInput.startX < 100 && TouchInput.endX > GameCore.screenWidth - 100 && TouchInput.startY < y + 50 && TouchInput.endY < 50 && TouchInput.startY > y) {
                    levelCleared = true;
                    TouchInput.reset();
                }
            } else if (KeyInput.getHoldTime((short) 11) > 30 && KeyInput.getHoldTime((short) 10) > 10 && KeyInput.getHoldTime((short) 10) < 15) {
                levelCleared = true;
                KeyInput.release((short) 11);
                KeyInput.release((short) 10);
            }
        }
        // MapView reads the camera offset through static fields, so they are copied here every
        // frame before the board updates.
        cameraView.update();
        MapView.cameraX = cameraView.getOffsetX();
        MapView.cameraY = cameraView.getOffsetY();
        long currentTime = System.currentTimeMillis();
        int i;
        // The timer ticks at most once per update and only during play, with no pass overlay.
        // Because lastTickMillis is set to the current time, any lateness is not carried over. For
        // example, a tick seen at 1300 ms starts the next second from there.
        if (board.controlEnabled && timeLeft > 0 && currentTime - lastTickMillis > 1000 && !passShowing) {
            lastTickMillis = currentTime;
            timeLeft--;
            if (timeLeft <= 0) {
                timeOutCounter = 12;
            }
        }
        // dayFrame counts frames of the pass overlay. Reaching 20 ends its countdown.
        if (passShowing) {
            dayFrame++;
            if (dayFrame == 20) {
                passCountdown = 0;
            }
        }
        if (timeOutCounter > 0) {
            timeOutCounter--;
            if (timeOutCounter <= 0) {
                lost = true;
            }
        }
        if (frameTick > 100000) {
            frameTick = 0;
        }
        if (effectTimer > 0) {
            if (currentTime - effectStartMillis > 1000) {
                effectTimer--;
                if (effectTimer == 0) {
                    board.renderMap(true);
                }
                effectStartMillis = currentTime;
            }
        }
        // Runs every 10th frame. During play the board is re-rendered and darkenCount lowered
        // until it falls below 0.
        if (frameTick % 10 == 0) {
            if (board.controlEnabled && board.darkenCount >= 0) {
                if (!levelCleared) {
                    board.renderMap(true);
                    board.darkenCount--;
                }
            }
            if (messageShown) {
                // For example, a message shown at tick 40 is hidden when tick 70 is checked (30 >
                // 25). The second test catches frameTick having been reset below the stamp.
                if (frameTick - messageTick > 25 || frameTick < messageTick) {
                    messageShown = false;
                }
            }
        }
        frameTick++;
        if (slideOffset > 0) {
            // The step grows as the gap between slideOffset and the panel height grows, so the
            // panel starts slowly. With height 200 the offsets go 199, 198, 197, 196 and then 194,
            // and the steps keep growing until the offset is clamped to 0.
            slideOffset -= (shopImage.getHeight() - slideOffset + 4) >> 2;
            if (slideOffset < 0) {
                slideOffset = 0;
            }
        }
        // Panel and movement input is read only while the round is still running.
        if (!lost && !won && !levelCleared && timeOutCounter <= 0) {
            // Before play, key 19 cancels a confirmation, closes the shop or opens it. During play
            // it toggles the use panel.
            if (KeyInput.isPressed((short) 19)) {
                if (!board.controlEnabled) {
                    if (confirmingPurchase) {
                        cancelPurchase();
                    } else if (shopOpen) {
                        shopOpen = false;
                        drawButtons();
                    } else {
                        shopOpen = true;
                        try {
                            if (shopImage == null) {
                                shopImage = Image.createImage("/bg/shop.png");
                            }
                            loadShopImages();
                            setupShopTouchRegions();
                            // Starting the slide at the full image height makes the panel rise
                            // from below the screen.
                            slideOffset = shopImage.getHeight();
                            selectedIndex = 0;
                        } catch (Exception e) {
                        }
                    }
                    confirmingPurchase = false;
                } else {
                    usingOpen = !usingOpen;
                    if (usingOpen) {
                        try {
                            if (usingBgImage == null) {
                                usingBgImage = Image.createImage("/bg/bgUsing.png");
                            }
                            loadShopImages();
                            setupUsingTouchRegions();
                            selectedIndex = 0;
                        } catch (Exception e) {
                        }
                    } else {
                        drawButtons();
                    }
                }
                // Clearing all keys after handling one makes each press trigger only one action.
                KeyInput.clear();
            } else if (KeyInput.isPressed((short) 20)) {
                // bumpRequested hides the key-phone softkey labels in paint.
                bumpRequested = true;
                pushState((short) 3);
                KeyInput.clear();
            } else if (KeyInput.isPressed((short) 18)) {
                if (usingOpen) {
                    useItem(selectedIndex + 20);
                } else if (shopOpen) {
                    if (!confirmingPurchase) {
                        buyItem(selectedIndex);
                    } else {
                        if (buyNumbers[selectedIndex].length() == 0) {
                            showMessage("Error your game! What will not find!");
                            cancelPurchase();
                        } else {
                            System.out.println(buySyntax + " " + "HS0016" + " >> " + buyNumbers[selectedIndex]);
                            // The send callbacks are given this screen. The static accessors at
                            // the end of the class can reach its private purchase state.
                            SmsSender.send(buySyntax + " " + "HS0016", buyNumbers[selectedIndex],  new BuyAction(this), new DoNotSendAction(this));
                        }
                    }
                } else if (!board.controlEnabled) {
                    // The countdown in update runs only after this flag is set.
                    board.controlEnabled = true;
                    SavePointScreen.startTime = System.currentTimeMillis();
                    drawButtons();
                } else {
                    board.player.moveTowards(board.cursor.getX() + 3, board.cursor.getY());
                    cameraView.centerOn(board.player.getX() + (board.player.getWidth() / 2), board.player.getY() + (board.player.getHeight() / 2));
                    stepCount++;
                }
                KeyInput.clear();
            } else if (!levelCleared) {
                // The board updates only on frames where none of the action keys 19, 20 or 18 was
                // pressed.
                board.update();
                if (KeyInput.isPressed((short) 15)) {
                    if (shopOpen) {
                        // Right and left move through slots 0 to 6 and wrap at both ends.
                        selectedIndex = selectedIndex >= itemCounts.length - 1 ? 0 : selectedIndex + 1;
                        KeyInput.release((short) 15);
                    } else if (usingOpen) {
                        KeyInput.release((short) 15);
                    } else if (!board.controlEnabled) {
                        cameraView.scrollRight();
                    } else if (!usingOpen) {
                        cameraView.centerOn(board.cursor.getX() + (board.cursor.getWidth() / 2), board.cursor.getY() + (board.cursor.getHeight() / 2));
                    }
                } else if (KeyInput.isPressed((short) 14)) {
                    if (shopOpen) {
                        selectedIndex = selectedIndex <= 0 ? itemCounts.length - 1 : selectedIndex - 1;
                        KeyInput.release((short) 14);
                    } else if (usingOpen) {
                        KeyInput.release((short) 14);
                    } else if (!board.controlEnabled) {
                        cameraView.scrollLeft();
                    } else if (!usingOpen) {
                        cameraView.centerOn(board.cursor.getX() + (board.cursor.getWidth() / 2), board.cursor.getY() + (board.cursor.getHeight() / 2));
                    }
                } else if (KeyInput.isPressed((short) 13)) {
                    if (shopOpen) {
                        // Down adds 4 when that stays in range, and otherwise returns to row 0 of
                        // the same column, since (s + 4) % 4 equals s % 4. For example, 2 goes to
                        // 6, 5 goes to 1, and 3 stays at 3.
                        selectedIndex = (selectedIndex + 4) <= itemCounts.length - 1 ? selectedIndex + 4 : ((selectedIndex + 4) % 4);
                        KeyInput.release((short) 13);
                    } else if (usingOpen) {
                        selectedIndex = selectedIndex >= optionNames.length - 1 ? 0 : selectedIndex + 1;
                        KeyInput.release((short) 13);
                    } else if (!board.controlEnabled) {
                        cameraView.scrollDown();
                    } else if (!usingOpen) {
                        cameraView.centerOn(board.cursor.getX() + (board.cursor.getWidth() / 2), board.cursor.getY() + (board.cursor.getHeight() / 2));
                    }
                } else if (KeyInput.isPressed((short) 12)) {
                    if (shopOpen) {
                        // Up subtracts 4 when possible. Otherwise, a column with no second-row
                        // item (s >= 7 % 4 = 3) stays put, and the others jump to row 1 at 4 + s.
                        // For example, 1 goes to 5, 0 goes to 4, and 3 stays.
                        selectedIndex = (selectedIndex - 4) >= 0 ? selectedIndex - 4 : itemCounts.length % 4 <= selectedIndex ? selectedIndex : ((itemCounts.length - 1) / 4 << 2) + selectedIndex;
                        KeyInput.release((short) 12);
                    } else if (usingOpen) {
                        selectedIndex = selectedIndex <= 0 ? optionNames.length - 1 : selectedIndex - 1;
                        KeyInput.release((short) 12);
                    } else if (!board.controlEnabled) {
                        cameraView.scrollUp();
                    } else if (!usingOpen) {
                        cameraView.centerOn(board.cursor.getX() + (board.cursor.getWidth() / 2), board.cursor.getY() + (board.cursor.getHeight() / 2));
                    }
                }
            }
        }
        if (!lost && !won) {
            if (levelCleared) {
                if (KeyInput.isPressed((short) 18) && passCountdown > 0) {
                    passCountdown = 0;
                }
                // Below the last round, the first frame after a clear starts the overlay. Once
                // passCountdown is 0, the remaining seconds are added to money and the round
                // advances.
                if (roundNumber != maxRounds) {
                    if (!passShowing) {
                        passShowing = true;
                        passCountdown = 3;
                        loadPassLevelImages();
                    } else if (passCountdown == 0) {
                        money += timeLeft;
                        roundNumber++;
                        if (roundNumber > maxRounds) {
                            won = true;
                        } else {
                            networkSales = 0;
                            effectTimer = 0;
                            timeLeft = 300;
                            lastTickMillis = System.currentTimeMillis();
                            won = false;
                            lost = false;
                            levelCleared = false;
                            frameTick = 0;
                            passShowing = false;
                            // Lives are kept across board.load only when above 5. Otherwise the
                            // value left by board.load stands.
                            i = board.player.getLives();
                            board.load();
                            if (i > 5) {
                                board.player.setLives(i);
                            }
                            cameraView.centerOn(board.cursor.getX() + (board.cursor.getWidth() / 2), board.cursor.getY() + (board.cursor.getHeight() / 2));
                            drawButtons();
                        }
                        levelCleared = false;
                        passLevelImage = null;
                        passShowing = false;
                    }
                } else if (levelIndex == 2) {
                    won = true;
                } else {
                    roundNumber = 1;
                    levelIndex++;
                    saveGame();
                    // The world-map mode and state 12 are set after saving, so the saved level and
                    // round already point to the new level.
                    WorldMap.mode = 33;
                    switchState((short) 12);
                }
                KeyInput.clear();
            }
        } else {
            // A win earns the remaining seconds. Saving now writes the finished flag and skips the
            // round-state block. switchState must come before the cast, because the result screen
            // is expected to be current afterwards.
            if (won) {
                money += timeLeft;
            }
            saveGame();
            switchState((short) 4);
            if (lost) {
                ((SavePointScreen) GameCore.instance.currentState).showResult(0, money);
            } else if (won) {
                ((SavePointScreen) GameCore.instance.currentState).showResult(1, money);
            }
            KeyInput.clear();
        }
    }

    /**
     * Row 0 shows slot 3 and row 1 shows slot 0, matching useItem(selectedIndex + 20).
     */
    private void paintUsingPanel(Graphics graphics) {
        graphics.drawImage(usingBgImage, x, y + height, 36);
        if (selectedIndex < optionNames.length) {
            graphics.drawImage(focusImages[frameTick % 2], x + 8, (y + height) - 82 + (40 * selectedIndex), 0);
        }
        graphics.drawImage(toolImages[3], x + 10, (y + height) - 80, 0);
        graphics.drawImage(toolImages[0], x + 10, (y + height) - 40, 0);
        for (int i = 0; i < optionNames.length; i++) {
            drawText(graphics, optionNames[i], x + 50, (y + height) - 70 + (i * 40), 0, selectedIndex == i ? 0xffffff : 0xbbbbbb);
        }
        if (GameCore.isTouchPhone) {
            graphics.drawImage(closeButton, x + usingBgImage.getWidth() + 5, y + height - 45, 0);
        }
    }

    /**
     * Inserts at the first entry whose score is at or below the new one, shifting the rest down
     * and dropping the last. A tie puts the new entry first. For example, adding 40 to
     * [50,40,30,0,0,0] gives [50,40,40,30,0,0]. Nothing is stored until saveHighScores runs.
     */
    public final void addHighScore(int score, String playerName) {
        for (int i = 0; i < highScores.length; i++) {
            if (score >= highScores[i]) {
                for (int j = highScores.length - 1; j > i; j--) {
                    highScores[j] = highScores[j - 1];
                    highScoreNames[j] = highScoreNames[j - 1];
                }
                highScores[i] = score;
                highScoreNames[i] = playerName;
                return;
            }
        }
    }

    /**
     * Each entry is written as a name and then a score, the same order loadGame reads them in.
     */
    public final void saveHighScores() {
        GameData store = GameCore.instance.gameData;
        if (store.open(true)) {
            // High scores follow the finished flag, level and round bytes
            store.seek(3, (byte) 7);
            for (int i = 0; i < highScores.length; i++) {
                store.writeString(highScoreNames[i]);
                store.writeInt(highScores[i]);
            }
            store.commit();
        }
    }

    /**
     * Writes the header, skips the high-score area and writes the round state only while the game
     * is unfinished.
     */
    public final void saveGame() {
        GameData store = GameCore.instance.gameData;
        if (store.open(true)) {
            boolean gameFinished = won || lost;
            System.out.println("Save: Game finish: " + gameFinished);
            store.writeBoolean(gameFinished);
            // A finished game stores level 0 and round 1, so the next start begins from the
            // beginning.
            store.writeByte(gameFinished ? (byte) 0 : (byte) levelIndex);
            store.writeByte(gameFinished ? (byte) 1 : (byte) roundNumber);
            System.out.println("--------B---");
            // Counts 6 bytes per entry plus one per name character. This skip must match how
            // writeString and writeInt store each entry.
            int len = 0;
            for (int i = 0; i < highScores.length; i++) {
                len += 6 + highScoreNames[i].length();
            }
            System.out.println("--------A---");
            // Skip over the stored high scores
            store.seek(len, (byte) 8);
            if (!gameFinished) {
                store.writeInt(money);
                // loadGame restores this count through board.addFootprints(count - 2).
                store.writeInt(board.normalTrail.size());
                store.writeShort(itemCounts[0]);
                store.writeShort(itemCounts[1]);
                store.writeShort(itemCounts[3]);
                store.writeInt(board.player.getLives());
                store.writeInt(timeLeft);
                store.writeInt(board.player.getX());
                store.writeInt(board.player.getY());
                store.writeBoolean(board.controlEnabled);
                store.writeBoolean(board.carrying);
                store.writeInt(effectTimer);
                // Stored as a flag. On load, true calls board.useLongTrail().
                store.writeBoolean(board.trailMode == 1);
            }
            System.out.println("-----------D---");
            store.commit();
        }
        System.out.println("-------------E---");
    }

    /**
     * Reads in the same order saveGame writes. If the store cannot open, only the board is loaded,
     * and the current level, round and values set by init are kept.
     */
    private void loadGame() {
        GameData store = GameCore.instance.gameData;
        if (store.open(false)) {
            boolean gameFinished = store.readBoolean();
            // Mode 30 marks the saved game as finished, resets the level and round, and then seeks
            // past them to the high scores.
            if (startMode == 30) {
                levelIndex = 0;
                roundNumber = 1;
                store.seek(0, (byte) 7);
                store.writeBoolean(true);
                store.commit();
                store.seek(3, (byte) 7);
            } else {
                levelIndex = store.readByte();
                roundNumber = store.readByte();
            }
            for (int i = 0; i < highScores.length; i++) {
                highScoreNames[i] = store.readString();
                highScores[i] = store.readInt();
            }
            // board.load runs after levelIndex and roundNumber are set and before the board's
            // footprints, player and cursor are restored.
            board.load();
            if (!gameFinished && startMode != 30) {
                money = store.readInt();
                int footprintCount = store.readInt();
                board.addFootprints(footprintCount - 2);
                itemCounts[0] = store.readShort();
                itemCounts[1] = store.readShort();
                itemCounts[3] = store.readShort();
                int lives = store.readInt();
                // In mode 33, saved lives of 3 become 5, while 7 stays 7.
                board.player.setLives(startMode == 33 && lives <= 5 ? 5 : lives);
                // Only mode 32 restores time, position, control and effects. The other modes keep
                // timeLeft at the 300 set by init.
                if (startMode == 32) {
                    timeLeft = store.readInt();
                    board.player.setX(store.readInt());
                    board.player.setY(store.readInt());
                    board.cursor.setX(board.player.getX());
                    board.cursor.setY(board.player.getY());
                    board.controlEnabled = store.readBoolean();
                    if (board.controlEnabled) {
                        // Resuming mid-play re-renders the map on nine of the following tenth
                        // frames, as darkenCount counts from 8 down to 0.
                        board.darkenCount = 8;
                    }
                    board.carrying = store.readBoolean();
                    board.player.setShowMarker(board.carrying);
                    effectTimer = store.readInt();
                    if (effectTimer > 0) {
                        effectStartMillis = System.currentTimeMillis();
                    }
                    if (store.readBoolean()) {
                        board.useLongTrail();
                    }
                }
            }
            return;
        }
        board.load();
    }

    /**
     * Package-level static accessors that let other classes in this package reach this screen's
     * private members, such as code that is handed the screen the way the SMS callbacks are.
     */
    static void accessShowMessage(FootprintScreen screen, String message) {
        screen.showMessage(message);
    }

    static int[] accessItemPrices(FootprintScreen screen) {
        return screen.itemPrices;
    }

    static int accessSelectedIndex(FootprintScreen screen) {
        return screen.selectedIndex;
    }

    static void accessBuyItem(FootprintScreen screen, int itemIndex) {
        screen.buyItem(itemIndex);
    }

    static void accessCancelPurchase(FootprintScreen screen) {
        screen.cancelPurchase();
    }
}
