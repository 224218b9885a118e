/*
 * End-of-round screen: shows the win or lose image chosen by showResult, counts the displayed
 * score up toward the final score, and, when the score is nonzero, lets the player type a name and
 * submit it. Submitting trims the name, records the previous FootprintScreen's money in its
 * high-score table and saves that table. It then encrypts a record of timestamps, score, round and
 * name with TeaCipher and sends it by SMS to scoreNumber, prefixed with scoreSyntax. phase tracks
 * progress, and the automatic return to the main menu and the name field's update wait until timer
 * reaches 0.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Core.ButtonBar;
import Core.GameCore;
import Core.Screen;
import Core.SmsSender;
import Core.TextInput;
import Core.TouchInput;

public final class SavePointScreen extends Screen {

    private Image saveImage = null;
    private Image turnImage = null;
    private Image resultImage = null;
    private Image textBoxImage = null;
    private Image frameImage = null;
    private Image backgroundImage = null;
    /**
     * Eases toward 111 in update.
     */
    private int slide = 0;
    private int score;
    /**
     * Counts up to score in steps of 200 for display.
     */
    private int displayedScore = 0;
    /**
     * Ticks left before update acts; it also drives the blinking text in paint.
     */
    private int timer = 100;
    /**
     * 0 while the name is being entered, 1 after the score was submitted, 2 while a result message
     * shows.
     */
    private int phase = 0;
    private String message = "";
    private TextInput nameField;
    private ButtonBar softKeys;
    /**
     * Set elsewhere; together with scoreNumber it forms the SMS text prefix and destination, and
     * an empty scoreNumber makes a save end with a failure message.
     */
    public static String scoreSyntax;
    public static String scoreNumber;
    public static long startTime = 0;

    /**
     * A losing zero-score result gets 30 ticks instead of 100, so update returns to the main menu
     * sooner. If the image fails to load, resultImage keeps its previous value.
     */
    public final void showResult(int result, int finalScore) {
        this.score = finalScore;
        if (result == 0 && finalScore == 0) {
            this.timer = 30;
        } else {
            this.timer = 100;
        }
        try {
            if (result == 0) {
                this.resultImage = Image.createImage("/lose.png");
            } else {
                this.resultImage = Image.createImage("/win.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after GameCore.prepareState has set active to true, so the deactivate call here leaves
     * the game inactive while this screen runs. An IOException skips all setup after the failing
     * load, including layoutButtons.
     */
    public final void init() {
        System.out.println("++++++++++ 0");
        try {
            this.backgroundImage = Image.createImage("/bg/main_bg.png");
            this.saveImage = Image.createImage("/IGP/save.png");
            this.turnImage = Image.createImage("/IGP/turn.png");
            this.textBoxImage = Image.createImage("/textbox.png");
            this.frameImage = Image.createImage("/ruong.png");
            this.softKeys = new ButtonBar();
            this.softKeys.setup(-1, -1, true);
            this.nameField = new TextInput("", 12, 0);
            GameCore.instance.deactivate();
            this.softKeys.setImages(this.saveImage, null, this.turnImage);
            this.softKeys.setActions(new SaveAction(this), new BackAction(this));
            System.out.println("++++++++++ 1");
            layoutButtons();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("++++++++++ 2");
    }

    public final void layoutButtons() {
        this.softKeys.layout(-1, -1, -1, GameCore.screenHeight < 360 ? 185 : 252, GameCore.screenWidth <= 360 ? (byte) 2 : (byte) 0);
        // Example: a non-touch device with y 0 and height 320 puts the field at 250; a touch phone
        // shorter than 300 pixels puts it 30 below the top, and other touch phones 90 below.
        int fieldY;
        if (!GameCore.isTouchPhone) {
            fieldY = this.y + (this.height - 70);
        } else if (GameCore.isTouchPhone && GameCore.screenHeight < 300) {
            fieldY = this.y + 30;
        } else {
            fieldY = this.y + 90;
        }
        // Keeps the 26-pixel field clear of a visible soft-key bar: with screen height 320, bar
        // height 60 and fieldY 250, 276 exceeds 260, so the field moves up to 234.
        if (this.softKeys.isVisible() && fieldY + 26 > GameCore.screenHeight - this.softKeys.getHeight()) {
            fieldY = GameCore.screenHeight - this.softKeys.getHeight() - 26;
        }
        // Right-aligned within the screen area with a 10-pixel margin, 150 pixels wide.
        this.nameField.setBounds(this.x + this.width - 160, fieldY, 150, 25, 16777215);
        this.nameField.layout();
    }

    /**
     * Drops the image references so the garbage collection in GameCore.cleanupState can reclaim
     * them.
     */
    public final void releaseImages() {
        this.saveImage = null;
        this.turnImage = null;
        this.resultImage = null;
        this.textBoxImage = null;
        this.backgroundImage = null;
        this.frameImage = null;
    }

    /**
     * Two 70x40 touch areas in the bottom corners; ids 11 and 17 are the ones onCommand handles.
     */
    public final void drawButtons() {
        TouchInput.addArea(11, 0, GameCore.screenHeight - 40, 70, 40);
        TouchInput.addArea(17, GameCore.screenWidth - 70, GameCore.screenHeight - 40, 70, 40);
    }

    public final void onCommand(int area, int x, int y) {
        switch (area) {
            case 11:
                System.out.println("Click SendSMS");
                if (this.phase == 1) {
                    return;
                }
                return;
            // Area 17 only leaves the screen once a save has started or a message is showing.
            case 17:
                if (this.phase > 0) {
                    switchState((short) 2);
                    return;
                }
                return;
            default:
        }
    }

    /**
     * In phase 0 with a nonzero score, every key, including 18 and 19, goes to the name field
     * first. After phase 0, only key 20 leads back to the main menu.
     */
    public final void keyPressed(int keyCode) {
        if (this.phase == 0 && this.score != 0) {
            this.nameField.handleKey(keyCode);
            this.nameField.changed = true;
        }
        if (this.phase == 0) {
            if (keyCode == 19) {
                switchState((short) 2);
                return;
            } else {
                if (keyCode == 18) {
                    saveScore();
                    return;
                }
                return;
            }
        }
        if (keyCode == 19 && this.phase == 1) {
            return;
        }
        if (keyCode == 20) {
            switchState((short) 2);
        }
    }

    /**
     * Requires GameCore.previousState to be a FootprintScreen, since it is cast without a check.
     */
    private void saveScore() {
        if (this.score == 0) {
            return;
        }
        this.nameField.setText(this.nameField.getText().trim());
        // An empty name after trimming only restarts the 100-tick countdown and stays in phase 0.
        if (this.nameField.getText().length() == 0) {
            this.timer = 100;
            return;
        }
        FootprintScreen footprint = (FootprintScreen) GameCore.instance.previousState;
        // The high-score entry uses the footprint screen's money, not this screen's score. The
        // table is saved before the send is attempted, so it is kept even when no SMS goes out.
        if (footprint.money > 0) {
            footprint.addHighScore(footprint.money, this.nameField.getText());
        }
        System.out.println("------- 1 Chuyen Luu diem Server");
        footprint.saveHighScores();
        System.out.println("------- 2 Chuyen Luu diem Server");
        // From here on, keys and taps cannot start a second save, and the hidden bar no longer
        // receives pointer events.
        this.phase = 1;
        this.softKeys.hide();

        // On failure the screen enters phase 2 for 50 ticks, after which update returns to the
        // main menu.
        if (scoreNumber.length() == 0) {
            showMessage("+  Save point failed!");
            return;
        }

        String name = this.nameField.getText();
        int points = this.score;
        // Example: score 1500 in round 3 with the name "ABC" yields
        // "<now>,<startTime>,1500,3|ABC|1500" before encryption.
        String header = new StringBuffer()
                .append(System.currentTimeMillis())
                .append(",")
                .append(startTime)
                .append(",")
                .append(points)
                .append(",")
                .append(FootprintScreen.roundNumber)
                .toString();

        String payload = new StringBuffer()
                .append(header)
                .append("|")
                .append(name)
                .append("|")
                .append(points)
                .toString();

        String key = "CIPHER_KEY_HERE_";

        // The key and the payload are turned into bytes with the platform default encoding.
        TeaCipher cipher = new TeaCipher(key.getBytes());
        byte[] encrypted = cipher.encrypt(payload.getBytes());

        // The cipher bytes are turned back into a String with the default encoding, and that text
        // is what the SMS carries.
        String encoded = new String(encrypted);

        System.out.println(new StringBuffer()
                .append("CUPHAP=")
                .append(scoreSyntax)
                .append(" ")
                .append("HS0016")
                .append(" ")
                .append(encoded)
                .toString());

        System.out.println(new StringBuffer()
                .append("LEN=")
                .append(
                        new StringBuffer()
                                .append(scoreSyntax)
                                .append(" ")
                                .append("HS0016")
                                .append(" ")
                                .append(encoded)
                                .toString()
                                .length())
                .toString());

        // Sends scoreSyntax, the fixed code and the encoded text, separated by spaces, to
        // scoreNumber; the two callbacks receive the outcome.
        SmsSender.send(new StringBuffer()
                .append(scoreSyntax)
                .append(" ")
                .append("HS0016")
                .append(" ")
                .append(encoded)
                .toString(), scoreNumber, new SaveSuccessAction(this), new SaveFailureAction(this));
    }

    /**
     * Presses reach the soft keys only on touch phones with a nonzero score while the bar is
     * visible.
     */
    public final void pointerPressed(int area, int x, int y) {
        if (GameCore.isTouchPhone && this.score != 0 && this.softKeys.isVisible()) {
            this.softKeys.pointerPressed(x, y);
        }
    }

    public final void pointerReleased(int x, int y) {
        if (GameCore.isTouchPhone && this.score != 0 && this.softKeys.isVisible()) {
            this.softKeys.pointerReleased();
            this.nameField.pointerReleased(x, y);
        }
    }

    public final void update() {
        // Each step is a quarter of the remaining distance plus 4, rounded down, so slide goes 0,
        // 28, 49 and so on, and lands exactly on 111 without overshooting.
        if (this.slide < 111) {
            this.slide += (111 - this.slide + 4) >> 2;
        }
        // With score 1500 the display reads 200, 400 and so on up to 1400, then is clamped to 1500
        // on the eighth tick.
        if (this.displayedScore < this.score) {
            this.displayedScore += 200;
            if (this.displayedScore > this.score) {
                this.displayedScore = this.score;
            }
        }
        // While timer runs, the menu return and the name field update below are skipped.
        if (this.timer > 0) {
            this.timer--;
            return;
        }
        // Once timer reaches 0, a zero score or a finished phase-2 message returns to the main
        // menu.
        if (this.score == 0) {
            switchState((short) 2);
        }
        if (this.phase == 2) {
            switchState((short) 2);
        }
        if (this.score != 0) {
            this.nameField.update();
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        g.drawImage(this.backgroundImage, this.x, this.y, 0);
        // Anchor 24 is TOP|RIGHT, so the image's top-right corner sits 10 pixels in from the
        // area's right edge.
        g.drawImage(this.resultImage, (this.x + this.width) - 10, this.y + 40, 24);
        if (this.score != 0 && this.phase == 0) {
            g.drawImage(this.textBoxImage, this.nameField.x + 2, this.nameField.y, 0);
            g.drawImage(this.frameImage, this.nameField.x + 6, this.nameField.y - 8, 24);
            this.nameField.paint(g);
            // Shown when timer % 10 is between 3 and 9, which makes the hint blink while timer
            // counts down; once timer rests at 0, the hint stays hidden.
            if (this.nameField.getText().length() == 0 && this.timer % 10 > 2) {
                drawText(g, "ENTER YOUR NAME...", this.nameField.x + 10, (this.nameField.y + (this.nameField.height / 2)) - 7, 0, 16777215);
            }
            if (!GameCore.isTouchPhone && this.phase == 0) {
                drawBigText(g, "Save points", GameCore.screenWidth >> 1, GameCore.screenHeight - 15, 2, 6238770);
                drawBigText(g, "Deleted", GameCore.screenWidth - 5, GameCore.screenHeight - 15, 1, 6238770);
            }
            if (GameCore.isTouchPhone) {
                this.softKeys.paint(g);
            }
        }
        if (this.phase == 2 && this.timer % 10 > 2) {
            drawText(g, this.message, GameCore.screenWidth >> 1, this.nameField.y, 2, 16716032);
        }
        // Phase 1 draws the notice twice, one pixel apart and in two colours, for a shadow effect.
        if (this.phase == 1) {
            drawBigText(g, "Back to menu", GameCore.screenWidth - 5, GameCore.screenHeight - 15, 1, 6238770);
            drawText(g, "Save points to server!", this.x + 5, this.y + 3, 0, 10066329);
            drawText(g, "Save points to server!", this.x + 6, this.y + 3, 0, 16755200);
        } else if (!GameCore.isTouchPhone) {
            drawBigText(g, "Back to menu", 5, GameCore.screenHeight - 15, 0, 6238770);
        }
        drawBigText(g, new StringBuffer().append("Your score $").append(this.displayedScore).toString(), (this.x + this.width) - 5, this.y + 5, 1, 0);
    }

    /**
     * Starts a 50-tick countdown, after which update returns to the main menu.
     */
    private void showMessage(String msg) {
        this.message = msg;
        this.timer = 50;
        this.phase = 2;
    }

    /**
     * These static helpers let other classes in the package run the private methods.
     */
    static void runSaveScore(SavePointScreen screen) {
        screen.saveScore();
    }

    // The state argument is ignored; this always returns to the main menu.
    static void returnToMenu(SavePointScreen screen, short state) {
        screen.switchState((short) 2);
    }

    static void runShowMessage(SavePointScreen screen, String msg) {
        screen.showMessage(msg);
    }
}
