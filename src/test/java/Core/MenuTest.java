/*
 * Drives the main menu and its sub-screens through the emulator and reads private fields by
 * reflection. The helpers step the selection down with key -2, read the current state's
 * screenMode, and read the list's scroll as a content y once 20 ticks have passed. The tests cover
 * wrap-around, tapping to select and then to activate, dragging and flinging, high scores read
 * from the record store, the scrolling about text, other games, exit, and the in-game menu that
 * opens over a round and returns to it.
 */
package Core;

import static Core.Emulator.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import unnamed.MainMenu;
import unnamed.StringUtils;

// Main menu, no record: new game, sound, high scores, other games, about, exit; x 84-210, 40 px each
// from y 275 in a list 205 px high. Back area: 250-300 x 430-480.
public class MenuTest {

    /**
     * Reads selectedIndex through Emulator.get, which is given the MainMenu class and not an
     * instance.
     */
    static int sel() throws Exception {
        return (Integer) get(MainMenu.class, "selectedIndex");
    }

    // The menu keeps its selection from the last visit.
    static void select(int i) throws Exception {
        // Key -2 wraps from the last item to the first, so any start reaches i. An index that is
        // not in the list would loop forever.
        while (sel() != i) {
            Emulator.key(-2);
        }
    }

    static int mode() throws Exception {
        // screenMode is a short. The tests show 0 for the list, 1 for high scores and 2 for about.
        return (Short) get(GameCore.instance.currentState, "screenMode");
    }

    static int scroll() throws Exception {
        // After 20 ticks, toContentY(275) maps the list's top screen y to content y, so 0 means
        // unscrolled. Six 40 px items (240 px) in a 205 px list allow a largest scroll of 35.
        Emulator.ticks(20);
        return ((ScrollList) get(GameCore.instance.currentState, "list")).toContentY(275);
    }

    // New game (item i): the world map, advanced by two taps, then the first round of the first map.
    static Screen newGame(int i) throws Exception {
        // Fire opens state 12, the world map, and two taps at (180, 320) go on to state 30, the
        // round.
        select(i);
        Emulator.key(-5);
        assertEquals(12, GameCore.instance.currentState.stateId);
        Emulator.tap(180, 320);
        Emulator.tap(180, 320);
        assertEquals(30, GameCore.instance.currentState.stateId);
        return GameCore.instance.currentState;
    }

    @Test
    public void upAndDownWrapAroundAndScrollTheListToTheSelection() throws Exception {
        Emulator.menu();
        select(0);
        // Up from item 0 wraps to item 5 and scrolls the list to its end at 35 px. Down wraps back
        // to item 0 at scroll 0.
        Emulator.key(-1);
        assertEquals(5, sel());
        assertEquals(35, scroll());
        Emulator.key(-2);
        assertEquals(0, sel());
        assertEquals(0, scroll());
        newGame(0);
    }

    @Test
    public void aTapSelectsAnItemATapOnTheSelectedOneActivatesItAndAMoveIsNoTap() throws Exception {
        GameCore core = Emulator.menu();
        select(0);
        boolean sound = SoundManager.instance.isEnabled();
        // Items start at y 275 and are 40 px apart, so y 315 is item 1. A 2 px vertical move
        // between press and release counts as a move, and the selection stays at 0.
        core.pointerPressed(100, 315);
        core.pointerReleased(100, 317);
        assertEquals(0, sel());
        Emulator.tap(100, 315);
        assertEquals(1, sel());
        // A 1 px move each way still counts as a tap, so this tap on the already selected sound
        // item toggles it.
        core.pointerPressed(100, 315);
        core.pointerReleased(101, 316);
        assertEquals(!sound, SoundManager.instance.isEnabled());
        Emulator.key(-5);
        assertEquals(sound, SoundManager.instance.isEnabled());
    }

    @Test
    public void soundTurnedOnBeforeAnyTrackHasPlayedIsOn() {
        assertTrue(new SoundManager().toggle(true));
    }

    @Test
    public void theListIsDraggedAndFlungNeverAboveTheTopOrPastTheEnd() throws Exception {
        GameCore core = Emulator.menu();
        select(0);
        // Dragging 200 px up stops at the 35 px end, and dragging down past the start stops at 0.
        core.pointerPressed(100, 500);
        core.pointerDragged(100, 300);
        assertEquals(35, scroll());
        core.pointerDragged(100, 600);
        assertEquals(0, scroll());
        core.pointerReleased(100, 600);
        core.pointerPressed(100, 500);
        // With 50 ms between press and release, a 100 px release throws the list. Upward it stops
        // at 35 and downward at 0.
        Thread.sleep(50);
        core.pointerReleased(100, 400);
        assertEquals(35, scroll());
        core.pointerPressed(100, 300);
        Thread.sleep(50);
        core.pointerReleased(100, 400);
        assertEquals(0, scroll());
        // None of the drags or flings changed the selection.
        assertEquals(0, sel());
    }

    @Test
    public void highScoresAreReadFromTheRecordStoreAndBackReturnsToTheList() throws Exception {
        GameCore core = Emulator.menu();
        GameData store = core.gameData;
        // open(true) gives a writable record. The flag marks a finished game, and seek(3, 7) moves
        // past the flag, map and round to the name/score pairs.
        store.open(true);
        store.writeBoolean(true); // a finished game
        store.seek(3, (byte) 7);
        store.writeString("ANN");
        store.writeInt(900);
        store.writeString("BOB");
        store.writeInt(400);
        store.commit();
        core.changeState((short) 2, false);
        select(2);
        // High scores are opened three times and left a different way each time: key -8, key -7,
        // then a press and release inside the back area. Each time mode 1 shows ANN's 900 first
        // and BOB second, and each exit returns to mode 0.
        for (int way = 0; way < 3; way++) {
            Emulator.key(-5);
            Emulator.ticks(30);
            assertEquals(1, mode());
            assertEquals("BOB", ((String[]) get(core.currentState, "playerNames"))[1]);
            assertEquals(900, ((int[]) get(core.currentState, "scores"))[0]);
            Emulator.paint();
            if (way == 0) {
                Emulator.key(-8);
            } else if (way == 1) {
                Emulator.key(-7);
            } else { // a move inside the back area is still a tap on it
                core.pointerPressed(260, 440);
                core.pointerReleased(290, 470);
            }
            Emulator.ticks(30);
            assertEquals(0, mode());
        }
    }

    @Test
    public void aboutScrollsItsTextAndFireOrATapPausesIt() throws Exception {
        Screen menu = Emulator.menu().currentState;
        select(4);
        Emulator.key(-5);
        Emulator.ticks(30);
        assertEquals(2, mode());
        // scrollY falls by one per paint, so two paints take it from y to y - 2.
        int y = (Integer) get(menu, "scrollY");
        Emulator.paint();
        Emulator.paint();
        assertEquals(y - 2, get(menu, "scrollY"));
        // Fire stops the scroll, so the next paint leaves y - 2. After the tap the next paint
        // moves it to y - 3.
        Emulator.key(-5);
        Emulator.paint();
        assertEquals(y - 2, get(menu, "scrollY"));
        Emulator.tap(180, 300);
        Emulator.paint();
        assertEquals(y - 3, get(menu, "scrollY"));
    }

    @Test
    public void otherGamesOpensState9() throws Exception {
        Emulator.menu();
        select(3);
        Emulator.key(-5);
        assertEquals(9, GameCore.instance.currentState.stateId);
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        GameCore core = Emulator.menu();
        select(5);
        // Exit is expected to null both core.gameData and SoundManager.instance.
        try {
            Emulator.key(-5);
            assertNull(core.gameData);
            assertNull(SoundManager.instance);
        } finally { // bring the game back for the other tests in this JVM
            core.currentState = null;
            core.gameData = new GameData("KhoBau2");
            SoundManager.instance = new SoundManager();
            StringUtils.init();
            Emulator.menu();
        }
    }

    @Test
    public void theInGameMenuOpensOverTheRoundTogglesSoundAndContinuesTheSameRound() throws Exception {
        GameCore core = Emulator.menu();
        Screen round = newGame(0);
        core.keyPressed(-7); // the right soft key, released within the frame
        core.keyReleased(-7);
        core.tick();
        // State 3 is the in-game menu, and its parent is the very round object it opened over.
        assertEquals(3, core.currentState.stateId);
        assertSame(round, core.currentState.parent);
        Emulator.paint();
        SoundManager.instance.setEnabled(true); // (with no audio line here, the "on" beep throws in MicroEmulator)
        // Down and fire on the second item turn sound off. Up and fire on the first item close the
        // menu and bring back the same round object.
        Emulator.key(-2);
        Emulator.key(-5);
        assertFalse(SoundManager.instance.isEnabled());
        Emulator.key(-1);
        Emulator.key(-5);
        assertSame(round, core.currentState);
        // The home area, 25 px in from the round's right edge and 75 px below its top, opens the
        // menu again. Key -8 then closes it.
        Emulator.tap(round.x + round.width - 25, round.y + 75); // the home area
        assertSame(round, core.currentState.parent);
        Emulator.key(-8);
        assertSame(round, core.currentState);
        // hideNotify, the MIDP call made when the canvas leaves the screen, also opens the menu
        // over the round.
        core.hideNotify();
        assertSame(round, core.currentState.parent);
        Emulator.tap(180, 290); // the selected "continue", at y 275-305
        assertSame(round, core.currentState);
        assertEquals(30, round.stateId);
    }
}
