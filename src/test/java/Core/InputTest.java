/*
 * Checks the input layer from the main menu that each test first reaches with Emulator.menu().
 * KeyInput turns key codes into action numbers, counts the frames a key is held, and keeps a press
 * that is released within one frame visible for exactly one update. TouchInput returns the area of
 * the most recently added rectangle under a point. BitmapFont.wrapText splits text into lines no
 * wider than a pixel width.
 */
package Core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InputTest {

    @Test
    public void keysBecomeActionsHeldKeysCountFramesAndTapsLastOneFrame() throws Exception {
        Emulator.menu();
        // Codes and expected actions pair up by index: 48 and 57 give 0 and 9, 42 and 35 give 10
        // and 11, the negative codes give 12 to 20 (-8 gives 17 and -5 gives 18), and the unmapped
        // 99 gives -1.
        int[] codes = {48, 57, 42, 35, -1, -2, -3, -4, -8, -5, -6, -7, 99};
        int[] actions = {0, 9, 10, 11, 12, 13, 14, 15, 17, 18, 19, 20, -1};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(actions[i], KeyInput.processKey(codes[i], (short) -2));
        }
        // Without clear() the press of 35 from the loop would still be held and would spoil the
        // hold count below.
        KeyInput.clear();
        KeyInput.processKey(35, (short) -2);
        Emulator.ticks(3);
        assertEquals(3, KeyInput.getHoldTime((short) 11));
        // (short) -2 is the press kind and -3 the release, so the release ends the held action 11.
        KeyInput.processKey(35, (short) -3);
        assertFalse(KeyInput.isPressed((short) 11));
        KeyInput.processKey(-5, (short) -2); // released within the frame
        KeyInput.processKey(-5, (short) -3);
        // The first pass tests a press and a release given in the same frame, and the second tests
        // pressKey(18). In both passes the action reads pressed after one update and not after the
        // next.
        for (int touch = 0; touch < 2; touch++) {
            KeyInput.update();
            assertTrue(KeyInput.isPressed((short) 18));
            KeyInput.update();
            assertFalse(KeyInput.isPressed((short) 18));
            KeyInput.pressKey(18); // a touch button
        }
    }

    @Test
    public void theLastAddedAreaUnderThePointWinsAndAreasGrowPast32() throws Exception {
        Emulator.menu(); // the back area: 250-300 x 430-480
        assertEquals(17, TouchInput.findArea(250, 430));
        assertEquals(17, TouchInput.findArea(299, 479));
        // The left and top edges are inside and the right and bottom edges are outside: (299, 479)
        // is in the area and (300, 479) is not.
        assertEquals(-1, TouchInput.findArea(300, 479));
        // Area 5 covers 240-260 x 420-440 and overlaps the back area, so (255, 435) lies in both
        // and the later area 5 wins.
        TouchInput.addArea(5, 240, 420, 20, 20);
        assertEquals(5, TouchInput.findArea(255, 435));
        // Ids 100 to 139 are 5 px squares at x = 5i along the top edge. (196, 4) falls in i = 39
        // (x 195-200), which is id 139, so every added area is kept past 32 of them.
        for (int i = 0; i < 40; i++) {
            TouchInput.addArea(100 + i, i * 5, 0, 5, 5);
        }
        assertEquals(139, TouchInput.findArea(196, 4));
    }

    @Test
    public void wrapTextBreaksAtNewlinesWrapsWordsWithinTheWidthAndCutsALongWord() throws Exception {
        BitmapFont font = Emulator.start().mediumFont;
        // A newline breaks a line even when the text fits, and the empty line between two newlines
        // is kept as "".
        assertArrayEquals(new String[] {"Jane Roe", "", "Richard"}, font.wrapText("Jane Roe\n\nRichard", 200));
        for (String s : new String[] {"Treasure hunt in the dark. Not an easy task to navigate the dark cave",
                "WWWWWWWWWWWWWWWWWWWWWWWW"}) {
            String[] lines = font.wrapText(s, 100);
            assertTrue(lines.length > 2);
            String all = "";
            for (String line : lines) {
                // The line itself is the failure message, so a line that fails the check shows in
                // the report.
                assertTrue(line, line.length() > 0 && font.stringWidth(line) <= 100);
                all += line;
            }
            // Only spaces may be lost at the breaks. Every other character keeps its order, so the
            // run of W's is cut, not dropped.
            assertEquals(s.replace(" ", ""), all.replace(" ", ""));
        }
    }
}
