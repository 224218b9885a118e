/*
 * Builds the canvas and GameCore on the first start, then runs a loop thread that ticks the core
 * and repaints about every 50 ms. Every call into the core, from the loop or from a canvas event,
 * holds the MIDlet's monitor, so ticks, paints and input never overlap. pauseApp and destroyApp
 * stop the loop by clearing its thread field, and a later startApp reuses the core with a fresh
 * thread.
 */
package Core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// The MIDlet: a full-screen canvas that hands the phone's events to GameCore, and the game loop.
public class GMain extends MIDlet implements Runnable {

    public static GMain gMidlet = null;
    public Canvas canvas = null;
    private GameCore core = null;
    private Thread loop = null;

    public GMain() {
        gMidlet = this;
    }

    protected void startApp() {
        // Only the first start builds the canvas and core; after a pause, startApp just shows the
        // canvas again, so game state survives.
        if (core == null) {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            core = new GameCore();
            String version = getAppProperty("MIDlet-Version");
            // The JAD's MIDlet-Version takes precedence over core.version; the last argument is
            // true when the canvas is under 240 pixels tall.
            core.initPlatform(canvas.hasPointerEvents(), System.getProperty("microedition.platform"), 0, version == null ? core.version : version, canvas.getHeight() < 240);
            core.startGame(canvas.getWidth(), canvas.getHeight());
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    protected void pauseApp() {
        loop = null;
    }

    public void destroyApp(boolean unconditional) {
        loop = null;
        // Takes the lock so the core is never destroyed in the middle of a tick or event; run then
        // finds it null and returns.
        synchronized (this) {
            if (core != null) {
                core.destroy();
                core = null;
            }
        }
        notifyDestroyed();
    }

    // About 20 frames a second: the state's update, then its paint.
    public void run() {
        Thread self = Thread.currentThread();
        // After a pause and restart a new thread is stored here, so an old thread still sleeping
        // sees it is no longer current and exits instead of running a second loop.
        while (loop == self) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                if (core == null) {
                    return;
                }
                core.tick();
            }
            // The repaint is requested outside the lock: serviceRepaints waits for paint, which
            // takes the same lock on the event thread, so holding it here would block both.
            canvas.repaint();
            canvas.serviceRepaints();
            // Keeps a 50 ms frame: a tick and paint taking 30 ms leave a 20 ms sleep, and an
            // overrun still sleeps 5 ms.
            long wait = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private final class GameCanvas extends Canvas {

        GameCanvas() {
            setFullScreenMode(true);
        }

        protected void paint(Graphics g) {
            synchronized (GMain.this) {
                if (core != null) {
                    core.paint(g);
                }
            }
        }

        protected void keyPressed(int keyCode) {
            synchronized (GMain.this) {
                if (core != null) {
                    core.keyPressed(keyCode);
                }
            }
        }

        protected void keyReleased(int keyCode) {
            synchronized (GMain.this) {
                if (core != null) {
                    core.keyReleased(keyCode);
                }
            }
        }

        protected void pointerPressed(int x, int y) {
            synchronized (GMain.this) {
                if (core != null) {
                    core.pointerPressed(x, y);
                }
            }
        }

        protected void pointerDragged(int x, int y) {
            synchronized (GMain.this) {
                if (core != null) {
                    core.pointerDragged(x, y);
                }
            }
        }

        protected void pointerReleased(int x, int y) {
            synchronized (GMain.this) {
                if (core != null) {
                    core.pointerReleased(x, y);
                }
            }
        }

        protected void showNotify() {
            synchronized (GMain.this) {
                if (core != null) {
                    core.showNotify();
                }
            }
        }

        protected void hideNotify() {
            synchronized (GMain.this) {
                if (core != null) {
                    core.hideNotify();
                }
            }
        }

        protected void sizeChanged(int width, int height) {
            synchronized (GMain.this) {
                if (core != null) {
                    core.sizeChanged(width, height);
                }
            }
        }
    }
}
