package Core;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

// Starts the game once in MicroEmulator, headless, in this JVM, and stops its game loop so that
// the tests drive GameCore frame by frame, as GMain's canvas and loop do.
public final class Emulator {

    private static GameCore core;

    public static synchronized GameCore start() throws Exception {
        if (core == null) {
            // Set before MicroEmulator starts, so that no window is opened.
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "360", "640",
                "--propertiesjad", new File("src/test/resources/game.jad").getAbsolutePath(), "unnamed.GMidlet"});
            // Waits up to 200 x 50 ms, 10 s, for the game to reach its first state.
            for (int i = 0; i < 200 && (GameCore.instance == null || GameCore.instance.currentState == null); i++) {
                Thread.sleep(50);
            }
            // With the MIDlet paused, frames run only through the tests' tick() calls. The sleep
            // gives the loop time to stop first.
            GMain.gMidlet.pauseApp();
            Thread.sleep(200);
            core = GameCore.instance;
        }
        return core;
    }

    // A fresh game at the main menu, with an empty record store.
    public static GameCore menu() throws Exception {
        start();
        // The store is closed first, as RMS refuses to delete an open store. A store that does not
        // exist yet is ignored.
        core.gameData.close();
        try {
            RecordStore.deleteRecordStore("KhoBau2");
        } catch (Exception e) {
        }
        core.changeState((short) 2, false);
        return core;
    }

    public static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            core.tick();
        }
    }

    public static void key(int keyCode) {
        core.keyPressed(keyCode);
        // A tick between press and release lets the key be seen as held for one frame.
        core.tick();
        core.keyReleased(keyCode);
        core.tick();
    }

    public static void tap(int x, int y) {
        core.pointerPressed(x, y);
        // Press and release at one point with no tick between make a tap, not a move.
        core.pointerReleased(x, y);
        core.tick();
    }

    // A private field of an object, or of a class for a static one: for what a player sees and no member reads.
    static Field field(Object o, String name) throws Exception {
        // A Class argument reads its own static field. get then passes the Class as the object,
        // which a static Field.get ignores.
        Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(Object o, String name) {
        try {
            return field(o, name).get(o);
        } catch (Exception e) {
            // Unchecked, so that get can be used inside lambdas.
            throw new IllegalStateException(e);
        }
    }

    public static void paint() {
        core.paint(Image.createImage(GameCore.screenWidth, GameCore.screenHeight).getGraphics());
    }
}
