/*
 * Tests the score screen, state 4, that a lost round leads to. A name is typed with multi-tap
 * keys, and the score is kept locally and sent by SMS through MicroEmulator's Connection.
 * Connection's static paid flag decides between success and failure, and its sent list records
 * each message. until polls with ticks and sleeps because the SMS and HTTP work runs on other
 * threads. decrypt turns the SMS body back into text so its fields can be checked. After each test
 * Connection is reset.
 */
package Core;

import static Core.Emulator.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import unnamed.FootprintScreen;
import unnamed.SavePointScreen;

public class ScoreTest {

    // Ticks until c holds (the SMS and HTTP work on their own threads), at most about 5 s.
    static void until(BooleanSupplier c) throws Exception {
        // Each try is one tick plus 15 ms. If c still fails after 300 tries, the last assert fails
        // the test.
        for (int i = 0; i < 300 && !c.getAsBoolean(); i++) {
            Emulator.ticks(1);
            Thread.sleep(15);
        }
        assertTrue(c.getAsBoolean());
    }

    // A new game from the main menu: New game, the world map, round 1.
    static FootprintScreen round() throws Exception {
        GameCore core = GameCore.instance;
        // Item 0 spans y 275-315. Up to nine taps at y 295 cover selecting and opening New game
        // and the world map's two taps, and the loop stops at state 30.
        for (int i = 0; i < 9 && core.currentState.stateId != 30; i++) {
            Emulator.tap(100, 295);
        }
        assertEquals(30, core.currentState.stateId);
        return (FootprintScreen) core.currentState;
    }

    // A round lost with this money: the score screen, its result shown.
    static SavePointScreen lose(int money) throws Exception {
        FootprintScreen round = round();
        round.money = money;
        // lost and one tick move the game to state 4.
        round.lost = true;
        Emulator.ticks(1);
        assertEquals(4, GameCore.instance.currentState.stateId);
        return (SavePointScreen) GameCore.instance.currentState;
    }

    @After
    public void unpaid() {
        // paid and sent are static, so without this reset a paid flag or a sent message would
        // carry into the next test.
        Connection.paid = false;
        Connection.sent.clear();
    }

    @Test
    public void savedScoresAreKeptInOrderAndSentByTeaSmsWithTheOutcomeShown() throws Exception {
        Emulator.menu();
        SavePointScreen first = lose(1000);
        Emulator.ticks(100);
        // Codes 50, 51 and 54 are the characters '2', '3' and '6'.
        for (int k : new int[] {50, 50, 54, 54, 54, 51, -8}) {
            Emulator.key(k); // b, o by multi-tap, d cleared
        }
        Emulator.paint();
        // With paid false the send fails. phase reaches 2 with the failure message, and 52 ticks
        // later the game is back in state 2.
        Emulator.key(-5);
        until(() -> get(first, "phase").equals(2));
        assertEquals("Save points do not succeed!", get(first, "message"));
        Emulator.ticks(52);
        assertEquals(2, GameCore.instance.currentState.stateId);

        SavePointScreen second = lose(1500);
        Emulator.ticks(100);
        // Keys '2' and then '3', one press each, type "ad", and paid true makes this send succeed.
        Emulator.key(50);
        Emulator.key(51);
        Connection.paid = true;
        long before = System.currentTimeMillis();
        Emulator.key(-5);
        until(() -> get(second, "phase").equals(2));
        assertEquals("You saved the points to server success!", get(second, "message"));
        // The message is a 20-character prefix followed by Base64. The decrypted text starts with
        // a time in milliseconds and ends with startTime, the score 1500, 1, and "ad|1500".
        String sms = (String) Connection.sent.elementAt(0);
        assertTrue(sms, sms.startsWith("8700:KB DIEM HS0016 "));
        String text = decrypt(sms.substring(20));
        assertTrue(text, text.endsWith("," + SavePointScreen.startTime + ",1500,1|ad|1500"));
        // The leading number must lie between the time just before fire and now.
        long now = Long.parseLong(text.substring(0, text.indexOf(',')));
        assertTrue(now >= before && now <= System.currentTimeMillis());
        Emulator.ticks(52);
        assertEquals(2, GameCore.instance.currentState.stateId);

        // Item 2, high scores, spans y 355-395, so the first tap at 375 selects it and the second
        // opens it.
        Emulator.tap(100, 375);
        Emulator.tap(100, 375);
        Emulator.ticks(40);
        Emulator.paint();
        Screen menu = GameCore.instance.currentState;
        // Both saved scores are listed in descending order, with 0 in the unused slots and the
        // names in the same order.
        assertArrayEquals(new int[] {1500, 1000, 0, 0, 0, 0}, (int[]) get(menu, "scores"));
        assertEquals("ad", ((String[]) get(menu, "playerNames"))[0]);
        assertEquals("bo", ((String[]) get(menu, "playerNames"))[1]);
    }

    @Test
    public void aBlankNameIsNotSavedAndAZeroScoreReturnsToTheMenu() throws Exception {
        Emulator.menu();
        SavePointScreen screen = lose(1000);
        Emulator.ticks(100);
        Connection.paid = true;
        // Key '0' types a space. The blank name is refused: phase stays 0, the state stays 4, and
        // nothing is sent even though paid is true.
        Emulator.key(48); // a space
        Emulator.key(-5);
        Thread.sleep(200);
        Emulator.ticks(2);
        assertEquals(0, get(screen, "phase"));
        assertEquals(4, GameCore.instance.currentState.stateId);
        assertTrue(Connection.sent.isEmpty());

        // Key -6 leaves the score screen so lose can reach a new round. With 0 money the score
        // screen returns to the menu by itself within 31 ticks.
        Emulator.key(-6);
        lose(0);
        Emulator.ticks(31);
        assertEquals(2, GameCore.instance.currentState.stateId);
    }

    // TeaCipher.encrypt undone: Base64, word 0 the plain length, then TEA blocks of big-endian words.
    static String decrypt(String base64) {
        // After Base64 decoding, ByteBuffer's default big-endian order reads the 4-byte plain
        // length and then the 8-byte blocks.
        ByteBuffer in = ByteBuffer.wrap(Base64.getDecoder().decode(base64));
        // The key is the string's 16 bytes read as four little-endian ints, a different order from
        // the data words.
        ByteBuffer k = ByteBuffer.wrap("CIPHER_KEY_HERE_".getBytes()).order(ByteOrder.LITTLE_ENDIAN);
        int[] key = {k.getInt(), k.getInt(), k.getInt(), k.getInt()};
        int length = in.getInt();
        ByteBuffer out = ByteBuffer.allocate(in.remaining());
        while (in.hasRemaining()) {
            // sum starts at 32 × 0x9E3779B9, wrapping as an int. Each round undoes v1, then v0,
            // then steps sum back. Java applies + and >>> before ^, so each term is ((v << 4) +
            // key) ^ v plus sum ^ (v >>> 5) plus the next key word.
            int v0 = in.getInt(), v1 = in.getInt(), sum = 0x9E3779B9 * 32;
            for (int r = 0; r < 32; r++) {
                v1 -= ((v0 << 4) + key[2] ^ v0) + (sum ^ v0 >>> 5) + key[3];
                v0 -= ((v1 << 4) + key[0] ^ v1) + (sum ^ v1 >>> 5) + key[1];
                sum -= 0x9E3779B9;
            }
            out.putInt(v0).putInt(v1);
        }
        // The blocks fill whole 8-byte units, so only the first length bytes are text, decoded
        // with the platform charset.
        return new String(out.array(), 0, length);
    }
}
