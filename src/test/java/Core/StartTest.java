/*
 * Starts the MIDlet in the emulator on a 360x640 touch screen, then checks that it moves from
 * state 0 to state 1 after 45 ticks, and to state 2 with sound enabled after the -6 key.
 */
package Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void theMidletOpensTheSplashThenAsksForSoundThenShowsTheMainMenu() throws Exception {
        GameCore core = Emulator.start();
        assertEquals(360, GameCore.screenWidth);
        assertEquals(640, GameCore.screenHeight);
        assertTrue(GameCore.isTouchPhone);
        core.changeState((short) 0, false);
        Emulator.ticks(45);
        assertEquals(1, core.currentState.stateId);
        Emulator.key(-6);
        assertEquals(2, core.currentState.stateId);
        assertTrue(SoundManager.instance.isEnabled());
        Emulator.paint();
    }
}
