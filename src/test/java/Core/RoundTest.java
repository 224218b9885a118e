package Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import unnamed.Actor;
import unnamed.FootprintScreen;
import unnamed.MapView;
import unnamed.WorldMap;

// A round (state 30) on a 360 x 640 touch screen: the map's viewport is at screen (0, 165), so map point
// (x, y) is screen (x, y + 165). Cave round 1 (c1.png): home at row 4, col 4 (the player starts at (39, 39)),
// the treasure at row 9, col 16, portals at row 28, col 6 and row 31, col 29, a short wall on row 30, cols 11-15.
public class RoundTest {

    private FootprintScreen s;
    private MapView b;

    // New game from the main menu: the world map, two taps, the round.
    private void newRound() throws Exception {
        Emulator.menu();
        Emulator.key(-5);
        assertEquals(12, state());
        enter(30);
    }

    private void enter(int state) throws Exception {
        Emulator.tap(180, 300);
        Emulator.tap(180, 300);
        assertEquals(state, state());
        s = (FootprintScreen) GameCore.instance.currentState;
        b = (MapView) field("board").get(s);
    }

    private static int state() {
        return GameCore.instance.currentState.stateId;
    }

    private static Field field(String name) throws Exception {
        return Emulator.field(FootprintScreen.class, name);
    }

    private Object get(String name) throws Exception {
        return field(name).get(s);
    }

    // Taps the map so that fire sends the player to map point (x, y), fires, and ticks while it walks.
    private void walkTo(int x, int y) {
        // Tapping at (x + 4, y + 165 + 7) is what targets map (x, y) for fire.
        Emulator.tap(x + 4, y + 172);
        Emulator.key(-5);
        // At most 60 ticks, ending early once the walk stops or the round is cleared.
        for (int i = 0; i < 60 && b.player.isMoving() && !s.levelCleared; i++) {
            Emulator.ticks(1);
        }
    }

    private static void swipe(int x0, int y0, int x1, int y1) throws Exception {
        GameCore.instance.pointerPressed(x0, y0);
        Thread.sleep(5);
        GameCore.instance.pointerReleased(x1, y1);
        GameCore.instance.tick();
    }

    @Test
    public void theTreasureCarriedHomeClearsTheRoundAndTheTimeLeftIsAddedToTheMoney() throws Exception {
        newRound();
        assertEquals(0, s.levelIndex);
        assertEquals(1, FootprintScreen.roundNumber);
        assertEquals(39, b.player.getX());
        Emulator.tap(30, 495); // go icon
        assertTrue(b.controlEnabled);
        int cursorX = b.cursor.getX();
        Emulator.key(-4);
        // One key press moves the cursor 5 px right.
        assertEquals(cursorX + 5, b.cursor.getX());
        walkTo(155, 85);
        assertTrue(b.carrying);
        walkTo(155, -3); // straight up into the top wall (x + 15 on a tile edge): the treasure drops on a footprint
        assertFalse(b.carrying);
        // The second footprint of the trail.
        Actor print = (Actor) b.normalTrail.elementAt(1);
        int x = print.getStartX();
        int y = print.getStartY();
        // Waits out the 20-frame stun from the bump.
        Emulator.ticks(20);
        walkTo(x, y);
        assertTrue(b.carrying);
        walkTo(35, 35);
        assertTrue(s.levelCleared);
        int timeLeft = (Integer) get("timeLeft");
        Emulator.paint(); // "pass level"
        Emulator.key(-5);
        assertEquals(2, FootprintScreen.roundNumber);
        // Clearing pays 1000 plus the seconds left.
        assertEquals(1000 + timeLeft, s.money);
        assertFalse(s.levelCleared);
        assertFalse(b.controlEnabled);
        assertFalse(b.carrying);
        assertEquals(39, b.player.getX());
    }

    @Test
    public void aPortalMovesThePlayerAndWallsCostTheBumperThenAChanceThenTheRound() throws Exception {
        newRound();
        Emulator.key(-6); // shop
        Emulator.key(-4);
        Emulator.key(-5); // wall bumper
        // Item 1 is the wall bumper.
        assertEquals(1, s.itemCounts[1]);
        Emulator.key(-6);
        Emulator.key(-5); // start
        walkTo(52, 300); // through the portal at row 28, col 6: out at the one at row 31, col 29
        assertEquals(280, b.player.getX());
        assertEquals(300, b.player.getY());
        walkTo(-3, 300); // into the short wall
        assertEquals(0, s.itemCounts[1]);
        assertEquals(5, b.player.getLives());
        // Bumps leave the player on the right side of the wall (x 160 or more).
        assertTrue(b.player.getX() >= 160);
        // Once the bumper is spent, each bump costs a life. At 0 lives the round goes on, and the
        // next bump loses it.
        for (int lives = 4; lives >= 0; lives--) {
            Emulator.ticks(20); // the bump stuns for 20 frames
            walkTo(-3, 300);
            assertEquals(lives, b.player.getLives());
        }
        assertEquals(30, state());
        Emulator.ticks(20);
        walkTo(-3, 300);
        assertTrue(s.lost);
        assertEquals(4, state());
    }

    @Test
    public void theShopSellsEachItemForItsPriceAndItsEffect() throws Exception {
        newRound();
        Emulator.key(-6);
        for (int i = 0; i < 4; i++) {
            // Each hidden swipe adds 1000, making 5000.
            swipe(10, 10, 350, 10); // hidden: along the top edge with the shop open, +1000
        }
        assertEquals(5000, s.money);
        // Prices in shop order, each item bought once.
        int[] prices = {100, 600, 900, 150, 500, 300};
        for (int i = 0; i < prices.length; i++) {
            int money = s.money;
            Emulator.key(-5);
            assertEquals(money - prices[i], s.money);
            assertEquals(1, s.itemCounts[i]);
            Emulator.key(-4);
        }
        // The item effects: an extra life, a permanent trail, and 360 seconds.
        assertEquals(6, b.player.getLives());
        assertTrue(b.permanentTrail);
        assertEquals(360, get("timeLeft"));
        for (int i = 0; i < 4; i++) {
            Emulator.key(-3);
        }
        // A second chance adds one life. A third is refused with a message and no charge.
        Emulator.key(-5); // a second chance
        assertEquals(7, b.player.getLives());
        int money = s.money;
        Emulator.key(-5); // no third
        assertEquals("Sale 2 network.", get("messageText"));
        assertEquals(7, b.player.getLives());
        assertEquals(money, s.money);
        Emulator.key(-6);
        for (int i = 0; i < 4; i++) {
            Emulator.key(-4);
        }
        // Buying an effect that is already active costs nothing.
        Emulator.key(-5); // shining footprints again
        assertEquals("It is now active!", get("messageText"));
        assertEquals(money, s.money);
        Emulator.key(-6);
        Emulator.key(-3);
        Emulator.key(-5); // next level
        // Next level costs 1500 and clears the round at once. Its time bonus is the full 360
        // seconds.
        assertEquals(money - 1500, s.money);
        assertTrue(s.levelCleared);
        Emulator.key(-5);
        assertEquals(2, FootprintScreen.roundNumber);
        assertEquals(money - 1500 + 360, s.money);
    }

    @Test
    public void theUsingPanelLightsTheMapAndAddsFootprintsWhileItemsLast() throws Exception {
        newRound();
        Emulator.tap(30, 445); // buy icon: the shop
        Emulator.key(-5); // footprints
        for (int i = 0; i < 3; i++) {
            Emulator.key(-4);
        }
        Emulator.key(-5); // flashlight
        Emulator.key(-6);
        Emulator.key(-5); // start
        Emulator.ticks(40);
        assertEquals(0, lit());
        Emulator.tap(30, 445); // using icon
        Emulator.tap(26, 461); // flashlight
        assertEquals(0, s.itemCounts[3]);
        // The flashlight lasts 10 s. The timer counts wall-clock seconds, so setting it to 1 and
        // sleeping 1.1 s ends it in one tick.
        assertEquals(10, get("effectTimer"));
        Emulator.ticks(40);
        assertTrue(lit() > 0);
        field("effectTimer").set(s, 1);
        Thread.sleep(1100);
        Emulator.ticks(1);
        assertEquals(0, lit());
        Emulator.tap(30, 445);
        Emulator.tap(26, 461);
        // With no flashlight left, the icon only shows a message.
        assertEquals("Not function fairly.", get("messageText"));
        int prints = b.normalTrail.size();
        Emulator.key(-6);
        Emulator.key(-2);
        Emulator.key(-5); // footprints
        // The footprints item adds 3 prints to the trail.
        assertEquals(prints + 3, b.normalTrail.size());
        assertEquals(0, s.itemCounts[0]);
        Emulator.paint();
    }

    // A floor pixel of the map image: black when the map is dark.
    private int lit() {
        int[] rgb = new int[1];
        b.mapImage.getRGB(rgb, 0, 1, 100, 100, 1, 1);
        // Alpha is masked off, so a dark map reads 0.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void theTimeRunningOutLosesTheRound() throws Exception {
        newRound();
        Emulator.key(-5);
        // The same one-second trick runs the clock out. The lost state follows within 11 ticks.
        field("timeLeft").set(s, 1);
        Thread.sleep(1100);
        Emulator.ticks(1);
        assertEquals(0, get("timeLeft"));
        Emulator.paint();
        Emulator.ticks(11);
        assertTrue(s.lost);
        assertEquals(4, state());
    }

    @Test
    public void afterRound15TheWorldMapLeadsToTheNextMapAndTheLastMapClearedWins() throws Exception {
        newRound();
        for (int map = 0; map < 3; map++) {
            for (int round = 1; round <= 15; round++) {
                assertEquals(map, s.levelIndex);
                assertEquals(round, FootprintScreen.roundNumber);
                // This hidden swipe clears the round even before it has started.
                swipe(10, 130, 350, 10); // hidden: from the top bar to the top right before the start clears
                if (round < 15) {
                    Emulator.key(-5);
                }
            }
            if (map < 2) {
                assertEquals(12, state());
                assertEquals(33, WorldMap.mode);
                int money = s.money;
                // Money carries over into the next map unchanged.
                enter(33);
                assertEquals(money, s.money);
            }
        }
        // Clearing round 15 of the last map wins, and one tick later the game moves to state 4.
        assertTrue((Boolean) get("won"));
        Emulator.ticks(1);
        assertEquals(4, state());
    }
}
