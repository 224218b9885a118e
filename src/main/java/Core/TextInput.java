/*
 * Holds the typed name, capped at maxLength; handleKey edits it from key actions, update drives
 * the multi-tap and cursor timers once a frame, and paint draws it clipped to its box. setBounds
 * and then layout must run before paint, since layout places the text from the box and the medium
 * font. changed is set when the touch TextBox returns a name.
 */
package Core;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// A one-line name field: keypad multi-tap on the digit keys, clear deletes; on touch phones a tap
// opens the phone's own TextBox.
public final class TextInput {

    /**
     * Letters per digit action; each string ends with the digit itself, and key 0 starts with a
     * space.
     */
    private static final String[] KEYS = {" 0", ".-_1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    /**
     * Frames within which another press of the same digit changes the last letter instead of
     * adding one.
     */
    private static final int TAP_TICKS = 15;

    public int x, y, width, height;
    public boolean changed;
    private String text;
    private final int maxLength;
    private int color = 0xFFFFFF;
    private int textX, textY;
    private int tapKey = -1, tapIndex, tapTimer, blink;

    public TextInput(String text, int maxLength, int mode) {
        this.maxLength = maxLength;
        setText(text);
    }

    public void setBounds(int x, int y, int w, int h, int color) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
        this.color = color;
    }

    public void layout() {
        textX = x + 8;
        textY = y + (height - GameCore.instance.mediumFont.height) / 2;
    }

    public void setText(String s) {
        text = s == null ? "" : s.length() > maxLength ? s.substring(0, maxLength) : s;
        tapKey = -1;
    }

    public String getText() {
        return text;
    }

    public void handleKey(int action) {
        if (action >= 0 && action <= 9) {
            String letters = KEYS[action];
            // Example: pressing 2 three times in a row gives "a", "b", then "c"; a fourth press
            // gives "2" and a fifth wraps to "a".
            if (action == tapKey && tapTimer > 0) {
                tapIndex = (tapIndex + 1) % letters.length();
                text = text.substring(0, text.length() - 1) + letters.charAt(tapIndex);
            } else if (text.length() < maxLength) {
                text += letters.charAt(0);
                tapKey = action;
                tapIndex = 0;
            } else {
                // At the length cap the press adds nothing and ends any multi-tap in progress.
                tapKey = -1;
            }
            tapTimer = TAP_TICKS;
            blink = 0;
        } else {
            tapKey = -1;
            if (action == 17 && text.length() > 0) {
                text = text.substring(0, text.length() - 1);
            }
        }
    }

    public void update() {
        blink++;
        if (tapTimer > 0 && --tapTimer == 0) {
            tapKey = -1;
        }
    }

    public void paint(Graphics g) {
        BitmapFont font = GameCore.instance.mediumFont;
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, width, height);
        int room = width - 16;
        int w = font.stringWidth(text);
        // Text wider than the box minus 8 pixels on each side is shifted left so its end, where
        // the cursor is, stays visible.
        int left = w > room ? textX - (w - room) : textX;
        font.drawString(g, text, left, textY, 0, color);
        g.setColor(color);
        // While a multi-tap is open the last letter is underlined; otherwise a cursor blinks five
        // frames on, five off.
        if (tapKey >= 0) {
            int last = font.stringWidth(text.substring(text.length() - 1));
            g.drawLine(left + w - last, textY + font.height, left + w - 1, textY + font.height);
        } else if (blink % 10 < 5) {
            g.fillRect(left + w + 1, textY, 2, font.height);
        }
        g.setClip(cx, cy, cw, ch);
    }

    public void pointerReleased(int px, int py) {
        if (!GameCore.isTouchPhone || px < x || py < y || px >= x + width || py >= y + height) {
            return;
        }
        final TextBox box = new TextBox("Your name", text, maxLength, TextField.ANY);
        final Command ok = new Command("OK", Command.OK, 1);
        box.addCommand(ok);
        box.addCommand(new Command("Cancel", Command.CANCEL, 2));
        box.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                if (c == ok) {
                    // setText trims the result to maxLength and ends any multi-tap; either command
                    // then returns to the game canvas.
                    setText(box.getString());
                    changed = true;
                }
                Display.getDisplay(GMain.gMidlet).setCurrent(GMain.gMidlet.canvas);
            }
        });
        Display.getDisplay(GMain.gMidlet).setCurrent(box);
    }
}
