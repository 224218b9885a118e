/*
 * Tests GameData, the record store wrapper, both directly and through play. Reads past the end of
 * a record give default values, and a write past the end pads the record with zeros. A round saved
 * from the in-game menu comes back through Continue with its map, round, money, items, time and
 * position. High scores outlast a saved round, and a lost game hides Continue again. firstItem is
 * 0 when Continue shows and 1 when it does not.
 */
package Core;

import static Core.Emulator.field;
import static Core.Emulator.get;
import static Core.MenuTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.FootprintScreen;
import unnamed.MapView;

// The record: finished flag, map byte, round byte, 6 x (name, score), then the round.
public class SaveTest {

    /**
     * Key -7 opens the in-game menu, two downs move to the third item, and fire must land on the
     * main menu, state 2.
     */
    static void exitFromTheInGameMenu() {
        Emulator.key(-7);
        Emulator.key(-2);
        Emulator.key(-2);
        Emulator.key(-5);
        assertEquals(2, GameCore.instance.currentState.stateId);
    }

    static int firstItem() throws Exception {
        return (Integer) get(GameCore.instance.currentState, "firstItem");
    }

    @Test
    public void anEmptyStoreReadsAsNothingAndWritesPastTheEndGrowWithZeros() throws Exception {
        GameCore core = Emulator.menu();
        assertEquals(1, firstItem()); // no Continue
        GameData store = core.gameData;
        // open(false) fails while there is no record, and open(true) creates one.
        assertFalse(store.open(false));
        assertTrue(store.open(true));
        // Reads on the empty record give false, -1 for a byte, a short or an int, and an empty
        // string.
        assertFalse(store.readBoolean());
        assertEquals(-1, store.readByte());
        assertEquals(-1, store.readShort());
        assertEquals(-1, store.readInt());
        assertEquals("", store.readString());
        // The 77 written after seek(5, 7) reads back after seek(1, 8). The bytes in front of it
        // read as zeros, and the byte after it is past the end, so it gives -1.
        store.seek(5, (byte) 7);
        store.writeInt(77);
        store.commit();
        assertTrue(store.open(false));
        assertEquals(0, store.readInt());
        store.seek(1, (byte) 8);
        assertEquals(77, store.readInt());
        assertEquals(-1, store.readByte());
    }

    @Test
    public void aFirstMapRoundSavedByTheInGameMenuIsContinuedWhereItWas() throws Exception {
        Emulator.menu();
        FootprintScreen round = (FootprintScreen) newGame(0);
        // The round number, money and items are set before the start, and the time and position
        // after it, so each can be compared after the reload.
        FootprintScreen.roundNumber = 4;
        round.money = 1234;
        round.itemCounts[1] = 3;
        round.itemCounts[3] = 1;
        Emulator.key(-5); // start the round
        field(round, "timeLeft").setInt(round, 250);
        MapView board = (MapView) get(round, "board");
        board.player.setX(100);
        board.player.setY(120);
        exitFromTheInGameMenu();
        assertEquals(0, firstItem()); // Continue is shown
        select(0);
        Emulator.key(-5);
        assertEquals(4, get(GameCore.instance.currentState, "level")); // the world map's round
        Emulator.tap(180, 320);
        Emulator.tap(180, 320);
        round = (FootprintScreen) GameCore.instance.currentState;
        board = (MapView) get(round, "board");
        assertEquals(0, round.levelIndex);
        assertEquals(4, FootprintScreen.roundNumber);
        assertEquals(1234, round.money);
        assertEquals(3, round.itemCounts[1]);
        assertEquals(1, round.itemCounts[3]);
        assertEquals(250, get(round, "timeLeft"));
        assertEquals(100, board.player.getX());
        assertEquals(120, board.player.getY());
        // The continued round is already under control, with no fire needed to start it.
        assertTrue(board.controlEnabled);
    }

    @Test
    public void highScoresOutliveASavedRoundAndAFinishedGameHidesContinue() throws Exception {
        Emulator.menu();
        FootprintScreen round = (FootprintScreen) newGame(0);
        // ANN's 700 is saved before the in-game exit writes the round.
        round.addHighScore(700, "ANN");
        round.saveHighScores();
        exitFromTheInGameMenu();
        round = (FootprintScreen) newGame(1); // a new game, under Continue
        // Setting lost and one tick bring up state 4. Back on the menu, firstItem 1 shows that the
        // lost game removed Continue.
        round.lost = true;
        Emulator.ticks(1);
        assertEquals(4, GameCore.instance.currentState.stateId);
        GameCore.instance.changeState((short) 2, false);
        assertEquals(1, firstItem());
        select(2);
        Emulator.key(-5);
        Emulator.ticks(30);
        // ANN and 700 are still first after the saved round and the loss.
        assertEquals("ANN", ((String[]) get(GameCore.instance.currentState, "playerNames"))[0]);
        assertEquals(700, ((int[]) get(GameCore.instance.currentState, "scores"))[0]);
    }
}
