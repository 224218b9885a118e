/*
 * Draws integers digit by digit from digit-strip images and splits strings on a literal separator.
 * load must run before any draw call. drawDigits copies each digit from numbers.png (font 0) or
 * nums.png (font 1), taking the strip cell at x = digit times cell width. release drops both
 * images.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NumberRenderer
{
  private static Image numbersImage = null;
  
  private static Image numsImage = null;
  
  /**
   * Indexed by font: entry 0 is for numbers.png and entry 1 for nums.png, with cells 8 by 11 and
   * 18 by 20 pixels.
   */
  private static final byte[] digitHeights = {
    11, 20
  };
  
  private static final byte[] digitWidths = {
    8, 18
  };
  
  public static void load()
  {
    try
    {
      numbersImage = Image.createImage("/numbers.png");
      numsImage = Image.createImage("/nums.png");
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  public static void release()
  {
    numbersImage = null;
    numsImage = null;
  }
  
  public static void drawNumber(Graphics graphics, int value, int x, int y, int anchor, int font)
  {
    drawDigits(graphics, String.valueOf(value), x, y, anchor, font);
  }
  
  public static void drawPaddedNumber(Graphics graphics, int value, int unused, int x, int y, int anchor, int font)
  {
    String str = String.valueOf(value);
    // Pads with leading zeros to at least two characters, so 7 becomes 07. Longer values are
    // unchanged.
    if (2 > str.length())
    {
      int i = 2 - str.length();
      for (; i > 0; --i) str = new StringBuffer().append("0").append(str).toString();
    }
    drawDigits(graphics, str, x, y, anchor, font);
  }
  
  private static void drawDigits(Graphics graphics, String text, int x, int y, int anchor, int font)
  {
    int left = x;
    int top = y;
    // Anchor bits follow Graphics, and 0 means TOP|LEFT. RIGHT and BOTTOM subtract the full text
    // width or digit height, HCENTER and VCENTER subtract half, and later tests win. Example: 123
    // in font 0 with RIGHT at x 100 starts at 100 - 3 * 8 = 76.
    if (anchor == 0) anchor = 20;
    if ((anchor & 0x4) == 4) left = x;
    if ((anchor & 0x8) == 8) left = x - text.length() * digitWidths[font];
    if ((anchor & 0x10) == 16) top = y;
    if ((anchor & 0x20) == 32) top = y - digitHeights[font];
    if ((anchor & 0x1) == 1) left = x - text.length() * digitWidths[font] / 2;
    if ((anchor & 0x2) == 2) top = y - digitHeights[font] / 2;
    int length = text.length();
    // Each character's offset from '0' picks its column in the strip. Digits sit side by side
    // without spacing, each drawn TOP|LEFT.
    for (int m = 0; m < length; m++) graphics.drawRegion(font == 0 ? numbersImage : numsImage, (text.charAt(m) - '0') * digitWidths[font], 0, digitWidths[font], digitHeights[font], 0, left + digitWidths[font] * m, top, 20);
  }
  
  /**
   * Splits on every occurrence of the separator, keeping empty parts and always appending the
   * remainder, so the result has at least one element. For example, "a,,b" split on "," gives a,
   * an empty string and b.
   */
  public static String[] split(String text, String separator)
  {
    Vector parts = new Vector();
    int i = text.indexOf(separator);
    while (i >= 0)
    {
      parts.addElement(text.substring(0, i));
      text = text.substring(i + separator.length());
      i = text.indexOf(separator);
    }
    parts.addElement(text);
    String result[] = new String[parts.size()];
    if (parts.size() > 0) for (int j = 0; j < parts.size(); j++) result[j] = ((String)parts.elementAt(j));
    return result;
  }
}
