package Core;

import static Core.Emulator.get;
import static Core.ScoreTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;

import com.sun.net.httpserver.HttpServer;

public class OtherGamesTest {

    private HttpServer server;

    // stubs/games on the port of game.jad's Games-Url (the list's own links name 8790)
    @Before
    public void serve() throws Exception {
        // A backlog of 0 lets the JDK choose its default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8791), 0);
        server.createContext("/", x -> {
            File f = new File("stubs/games" + x.getRequestURI().getPath());
            // A path that is not a regular file, including a directory, gives null and so a 404.
            byte[] b = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
            if (b != null && f.getName().endsWith(".txt")) {
                b = new String(b, "UTF-8").replace(":8790/", ":8791/").getBytes("UTF-8");
            }
            // A length of -1 tells HttpServer that the response has no body.
            x.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
            if (b != null) {
                x.getResponseBody().write(b);
            }
            x.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    // The main menu's "other games" item, tapped.
    static Screen games() throws Exception {
        GameCore core = Emulator.menu();
        // Item 3 spans y 395-435 (275 + 3 × 40), so y 415 hits it. The first tap selects it and
        // the second opens it. If it is already selected, one tap leaves state 2 and the loop
        // stops.
        for (int i = 0; i < 2 && core.currentState.stateId == 2; i++) {
            Emulator.tap(100, 415);
        }
        assertEquals(9, core.currentState.stateId);
        return core.currentState;
    }

    static Object tip(Screen games) {
        // Reads the tooltip object from the screen and then its text.
        return get(get(games, "tooltip"), "text");
    }

    @Test
    public void theListIsShownWithItsIconsAndAChoiceAsksForItsLink() throws Exception {
        Vector<String> asked = new Vector<>();
        Message.addListener((level, title, text, e) -> asked.add(text));
        Screen games = games();
        Object menu = get(games, "menu");
        // Icons load on another thread, so until ticks until the images array exists and holds no
        // null.
        until(() -> get(menu, "images") != null && !Arrays.asList((Object[]) get(menu, "images")).contains(null));
        assertEquals(3, get(menu, "count"));
        assertArrayEquals(new String[] {"Cave Runner", "Lucky Fisher", "Star Blocks"}, (String[]) get(menu, "labels"));
        Emulator.paint();
        Emulator.key(-2);
        Emulator.key(-5);
        // The listener sees the second game's link with port 8791 after the rewrite.
        until(() -> asked.toString().contains("URL: http://127.0.0.1:8791/game2.jad"));
        Emulator.key(-7);
        assertEquals(2, GameCore.instance.currentState.stateId);
    }

    @Test
    public void aMissingListAndAnUnreachableServerSayWhy() throws Exception {
        // With the handler removed the server is still up but has no handler for the list. Once it
        // is stopped, the connection fails, and each case gives a different tooltip.
        server.removeContext("/");
        Screen missing = games();
        until(() -> "Ask not authentic!".equals(tip(missing)));
        Emulator.paint();
        server.stop(0);
        Screen unreachable = games();
        until(() -> "Access not available! Please try again later!".equals(tip(unreachable)));
    }
}
