package Core;

import static Core.Emulator.get;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import unnamed.FootprintScreen;

public class ShopSmsTest {

    /**
     * Because paid and sent are static, they are reset after each test so that a paid state or
     * logged messages cannot leak into later tests.
     */
    @After
    public void unpaid() {
        Connection.paid = false;
        Connection.sent.clear();
    }

    @Test
    public void anItemTooDearIsGivenForAPaidSmsToItsNumberOnly() throws Exception {
        Emulator.menu();
        FootprintScreen round = ScoreTest.round();
        round.money = 100;
        Connection.paid = true;
        Emulator.key(-6); // the shop
        for (int i = 0; i < 3; i++) {
            Emulator.key(-4); // item 3, the flashlight: no number
        }
        Emulator.key(-5);
        assertEquals(true, get(round, "confirmingPurchase"));
        Emulator.paint();
        // The second press confirms; the first only opened the confirmation asserted above.
        Emulator.key(-5);
        assertEquals("Error your game! What will not find!", get(round, "messageText"));
        assertEquals(false, get(round, "confirmingPurchase"));
        assertEquals(0, round.itemCounts[3]);

        Connection.paid = false;
        for (int i = 0; i < 3; i++) {
            Emulator.key(-4); // item 6, the next level, 1500
        }
        Emulator.key(-5);
        Emulator.key(-5);
        ScoreTest.until(() -> "Do not send messages!".equals(get(round, "messageText")));
        assertEquals(0, round.itemCounts[6]);
        assertEquals(true, get(round, "shopOpen"));

        Connection.paid = true;
        Emulator.key(-5);
        Emulator.key(-5);
        ScoreTest.until(() -> round.itemCounts[6] == 1 && get(round, "confirmingPurchase").equals(false));
        assertEquals("You buying this!", get(round, "messageText"));
        // Money stays at 100, so the item was paid by the SMS, not by in-game money.
        assertEquals(100, round.money);
        assertEquals(true, round.levelCleared);
        // Only one message is logged, because the unpaid send threw before it could log anything.
        assertEquals("[8300:KB MUA HS0016]", Connection.sent.toString());
    }
}
