package Core;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The game's text font. There is no font art: the phone's own font, at the size the pak's name gives.
public final class BitmapFont {

    public int height;
    public boolean bold = false;
    private int size;

    public BitmapFont(String pak) {
        size = pak.indexOf("big") != -1 ? Font.SIZE_LARGE : pak.indexOf("small") != -1 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM;
        height = font().getHeight();
    }

    private Font font() {
        return Font.getFont(Font.FACE_SYSTEM, bold ? Font.STYLE_BOLD : Font.STYLE_PLAIN, size);
    }

    public final int stringWidth(String text) {
        return font().stringWidth(text);
    }

    // align: 0 left, 1 right, 2 centre; y is the top of the line.
    public final void drawString(Graphics g, String text, int x, int y, int align, int color) {
        if (text == null) {
            return;
        }
        g.setFont(font());
        g.setColor(color);
        g.drawString(text, x, y, Graphics.TOP | (align == 1 ? Graphics.RIGHT : align == 2 ? Graphics.HCENTER : Graphics.LEFT));
    }

    // Breaks the text into lines no wider than width: at line breaks, then between words, a long word by letters.
    public final String[] wrapText(String text, int width) {
        Font f = font();
        Vector lines = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            String line = "";
            int i = start;
            while (i < end) {
                int next = text.indexOf(' ', i);
                if (next == -1 || next > end) {
                    next = end;
                }
                String word = text.substring(i, next);
                String joined = line.length() == 0 ? word : line + " " + word;
                if (f.stringWidth(joined) <= width) {
                    line = joined;
                } else if (line.length() > 0) {
                    lines.addElement(line);
                    line = "";
                    continue;
                } else {
                    int cut = Math.max(1, word.length() - 1);
                    while (cut > 1 && f.stringWidth(word.substring(0, cut)) > width) {
                        cut--;
                    }
                    lines.addElement(word.substring(0, cut));
                    i += cut;
                    continue;
                }
                i = next + 1;
            }
            lines.addElement(line);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
