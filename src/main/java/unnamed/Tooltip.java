/*
 * Timed text box drawn over a MessageScreen and clipped to its bounds. show stores the text,
 * starts a 50-tick countdown and wraps the text into lines. tick counts down only positive values,
 * so the -1 set by showFor keeps the box up until hide sets 0. draw and layout both do nothing
 * while timer is 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import Core.GameCore;

public class Tooltip {

    private int width;
    private int height;
    private int left;
    private int top;
    private String text;
    private String[] lines;
    private MessageScreen owner;
    public int timer;

    public Tooltip() {
    }

    Tooltip(MessageScreen messageScreen) {
        this.owner = messageScreen;
        this.timer = 0;
    }

    public void show(String message) {
        this.text = message;
        this.timer = 50;
        layout();
    }

    public void showFor(String message) {
        // show runs layout while timer is still 50, since layout skips its work when timer is 0;
        // only afterwards is timer set to -1.
        show(message);
        this.timer = -1;
    }

    public void hide() {
        this.timer = 0;
    }

    public void tick() {
        if (this.timer > 0) {
            this.timer--;
        }
    }

    public void draw(Graphics g) {
        if (this.timer == 0 || this.lines == null) {
            return;
        }
        g.setClip(this.owner.x, this.owner.y, this.owner.width, this.owner.height);
        MessageScreen.drawMessageFrame(this.owner, g, this.left, this.top, this.width, this.height, MessageScreen.getFrame(this.owner), 18, 16, 11, 9, 20, 70, 16, 20, true);
        for (int i = 0; i < this.lines.length; i++) {
            MessageScreen.drawMessageText(this.owner, g, this.lines[i], GameCore.screenWidth >> 1, this.top + 13 + (i * 18), 2, 13056);
        }
    }

    public void layout() {
        if (this.timer == 0 || this.text == null || this.text.length() == 0) {
            return;
        }
        this.width = this.owner.width - 50;
        this.lines = GameCore.instance.mediumFont.wrapText(this.text, this.width - 10);
        // 18 pixels per line plus 20 of padding: three lines give a height of 74.
        this.height = this.lines.length * 18 + 20;
        // Shift binds more loosely than minus, so this is (screenWidth - width) / 2: with an owner
        // width of 240 on a 240-wide screen, width is 190 and left is 25.
        this.left = GameCore.screenWidth - this.width >> 1;
        this.top = (GameCore.screenHeight - this.owner.y - this.height) - 70;
    }
}
