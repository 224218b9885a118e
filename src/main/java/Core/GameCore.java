/*
 * Central game controller: it owns the active Screen and the one it replaced, builds new screens
 * from numeric state ids, and relays every key, pointer, visibility, resize, paint and tick
 * callback to the current screen. changeState and setState raise the transitioning flag while they
 * swap screens, so paint and tick skip frames until the new screen has been prepared, initialized
 * and has registered its touch areas. Press handlers record the state id seen at press time, so
 * release and drag events are dropped when that press switched to another screen. A kept screen
 * becomes the parent of the new one and is painted beneath it.
 */
package Core;

import javax.microedition.lcdui.Graphics;

import unnamed.FootprintScreen;
import unnamed.InGameMenu;
import unnamed.MainMenu;
import unnamed.MessageScreen;
import unnamed.OptionsScreen;
import unnamed.SavePointScreen;
import unnamed.SplashScreen;
import unnamed.StringUtils;
import unnamed.WorldMap;

public final class GameCore {

    /**
     * Set by initPlatform from the device model string and platform code; stays 0 when no model is
     * given.
     */
    public static int platform = 0;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean isTouchPhone = false;
    public static boolean isSmallScreen = false;
    /**
     * Assigned in the constructor; static helpers such as cleanupState reach the running game
     * through it.
     */
    public static GameCore instance = null;
    /**
     * Cleared by deactivate and set back to true by prepareState on every screen change.
     */
    public boolean active = true;
    public String version = "1.0";
    public String gameName = "Veltra";
    public Screen currentState = null;
    /**
     * The screen replaced by the last changeState or setState; when the old screen is kept, it
     * also becomes the new screen's parent.
     */
    public Screen previousState = null;
    public GameData gameData = new GameData("KhoBau2");
    public BitmapFont mediumFont = new BitmapFont("/font/medium.pak");
    public BitmapFont bigFont = new BitmapFont("/font/big.pak");
    /**
     * State id of the screen that received the last key or pointer press. Its starting value -3
     * matches none of the ids changeState assigns, so a release arriving before any press is
     * dropped for those screens.
     */
    private short currentStateId = -3;
    /**
     * True while screens are being swapped or the game is shutting down; while it is set, paint
     * and tick do nothing and hideNotify pushes no menu.
     */
    private boolean transitioning = false;
    private long touchStartTime = 0;

    /**
     * Sound starts disabled, and the SoundManager exists before any screen plays or stops audio.
     */
    public GameCore() {
        instance = this;
        SoundManager.instance = new SoundManager();
        SoundManager.instance.setEnabled(false);
        bigFont.bold = true;
    }

    /**
     * transitioning is raised first so paint and tick stop before the images, players and game
     * data they use are released; SoundManager.instance is nulled afterwards, which is why
     * hideNotify and showNotify test it.
     */
    protected final void destroy() {
        transitioning = true;
        StringUtils.release();
        TouchInput.reset();
        cleanupState();
        SoundManager.instance.releaseAll();
        SoundManager.instance = null;
        gameData.close();
        gameData = null;
    }

    /**
     * Frees the images of the current screen and of the child stacked on it, then requests garbage
     * collection; does nothing when no game or screen exists yet.
     */
    private static void cleanupState() {
        if (instance == null || instance.currentState == null) {
            return;
        }
        if (instance.currentState.child != null) {
            instance.currentState.child.releaseImages();
        }
        instance.currentState.releaseImages();
        System.gc();
    }

    /**
     * Builds the screen for stateId. With keepCurrent false the old screen's images are released;
     * with true it stays loaded, becomes the parent and is painted under the new one. Several ids
     * share a class: 7, 11 and 12 all build a WorldMap, and 30, 32 and 33 build a FootprintScreen
     * that receives the id.
     */
    public final void changeState(short stateId, boolean keepCurrent) {
        transitioning = true;
        previousState = currentState;
        if (!keepCurrent) {
            cleanupState();
        }
        Screen newState = null;
        switch (stateId) {
            case 0:
                newState = new SplashScreen();
                break;
            case 1:
                newState = new OptionsScreen();
                break;
            case 2:
                newState = new MainMenu();
                break;
            case 3:
                newState = new InGameMenu();
                break;
            case 4:
                newState = new SavePointScreen();
                break;
            case 7:
            case 11:
            case 12:
                newState = new WorldMap();
                break;
            case 9:
                newState = new MessageScreen();
                break;
            case 30:
            case 32:
            case 33:
                newState = new FootprintScreen(stateId);
                break;
        }
        currentState = newState;
        // Ids with no case leave currentState null and stop here.
        if (currentState == null) {
            System.out.println("INVALID STATE!");
            return;
        }
        // Id 32 is stored as 30 after construction, so later checks for 30, such as the one in
        // hideNotify, also match it; 33 keeps its own id.
        if (stateId == 32 || stateId == 30) {
            stateId = 30;
        }
        currentState.stateId = stateId;
        if (keepCurrent) {
            previousState.child = currentState;
            currentState.parent = previousState;
        }
        // prepareState needs currentState set and computes its bounds before init, so init and its
        // layout see the current screen size; drawButtons runs last so its touch areas survive the
        // clearing done in prepareState.
        prepareState();
        currentState.init();
        currentState.drawButtons();
        transitioning = false;
    }

    /**
     * Reinstalls an existing screen without releasing the old one, linking parents or changing
     * stateId; passing runInit false lets a screen resume with its state intact.
     */
    public final void setState(Screen state, boolean runInit) {
        transitioning = true;
        previousState = currentState;
        currentState = state;
        prepareState();
        if (runInit) {
            currentState.init();
        }
        currentState.drawButtons();
        transitioning = false;
    }

    /**
     * Drops held keys and touch areas left by the previous screen and marks the game active,
     * undoing any earlier deactivate.
     */
    private void prepareState() {
        KeyInput.reset();
        TouchInput.clearAreas();
        currentState.updateBounds();
        active = true;
    }

    protected final void initPlatform(boolean touchPhone, String model, int platformCode, String versionInfo, boolean smallScreen) {
        isTouchPhone = touchPhone;
        version = versionInfo;
        isSmallScreen = smallScreen;
        // Code -20 sets platform 5, but the model checks below overwrite it when the model is
        // empty or matches one of the listed substrings, so 5 survives only for a non-empty model
        // that matches none of them.
        if (platformCode == -20) {
            platform = 5;
        }
        if (model == null || model.length() == 0) {
            platform = 0;
        } else if (model.indexOf("Nokia") != -1) {
            platform = 1;
        } else if (model.indexOf("Samsung") != -1) {
            platform = 7;
        } else if (model.indexOf("Sony") != -1) {
            platform = 2;
        } else if (model.indexOf("RIM") != -1) {
            platform = 3;
        } else if (model.indexOf("SIE-EL71") != -1) {
            platform = 6;
        } else if (model.indexOf("MAUI") != -1) {
            platform = 4;
            isSmallScreen = true;
        }
        // A second model substring turns on the small-screen flag, except when the model also
        // contains the other listed substring or platform is already 4.
        if (model != null && model.indexOf("NokiaE63") == -1 && platform != 4) {
            if (model.indexOf("NokiaE61") != -1) {
                isSmallScreen = true;
            }
        }
        StringUtils.init();
    }

    /**
     * Screen size is stored before the first state change because screens compute their bounds
     * from it; the game always starts in state 0.
     */
    protected final void startGame(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        changeState((short) 0, false);
    }

    public final void deactivate() {
        active = false;
    }

    /**
     * The id is recorded before dispatch, so if this press switches screens, the new screen
     * ignores the matching release.
     */
    protected final void keyPressed(int keyCode) {
        currentStateId = currentState.stateId;
        int keyAction = KeyInput.processKey(keyCode, (short) -2);
        currentState.keyPressed(keyAction);
    }

    protected final void keyReleased(int keyCode) {
        if (currentStateId != currentState.stateId) {
            return;
        }
        KeyInput.processKey(keyCode, (short) -3);
        currentState.keyReleased();
    }

    /**
     * The press time and position are kept so pointerReleased can tell a tap from a swipe.
     */
    protected final void pointerPressed(int x, int y) {
        TouchInput.pressed = true;
        currentStateId = currentState.stateId;
        touchStartTime = System.currentTimeMillis();
        TouchInput.startX = x;
        TouchInput.startY = y;
        TouchInput.pressedArea = TouchInput.findArea(x, y);
        currentState.pointerPressed(TouchInput.pressedArea, x, y);
    }

    /**
     * Drags are dropped once the press has led to a different screen.
     */
    protected final void pointerDragged(int x, int y) {
        if (currentStateId != currentState.stateId) {
            return;
        }
        currentState.pointerDragged(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        // The press flag and end point are updated even when the release is then ignored.
        TouchInput.pressed = false;
        TouchInput.endX = x;
        TouchInput.endY = y;
        if (currentStateId != currentState.stateId) {
            return;
        }
        TouchInput.releasedArea = TouchInput.findArea(x, y);
        // Absolute distances from the press point.
        int deltaX = x - TouchInput.startX;
        if (deltaX < 0) {
            deltaX = -deltaX;
        }
        int deltaY = y - TouchInput.startY;
        if (deltaY < 0) {
            deltaY = -deltaY;
        }
        // Duration in milliseconds, passed to pointerSwiped. Example: press and release both in
        // area 11 after a 30-pixel move calls onCommand(11), because a matching area counts as a
        // tap regardless of distance; both outside any area (-1) with a 1x1 move is also a tap,
        // while a 5-pixel move is a swipe; a press in area 11 released outside any area without
        // moving triggers neither.
        TouchInput.pressDuration = (int) (System.currentTimeMillis() - touchStartTime);
        // Releasing on the pressed area is a tap; otherwise a move of more than one pixel is a swipe.
        if (TouchInput.releasedArea == TouchInput.pressedArea && (TouchInput.releasedArea != -1 || (TouchInput.releasedArea == -1 && deltaX <= 1 && deltaY <= 1))) {
            currentState.onCommand(TouchInput.releasedArea, x, y);
        } else if (deltaX > 1 || deltaY > 1) {
            currentState.pointerSwiped(TouchInput.releasedArea, x, y, TouchInput.pressDuration, TouchInput.startX, TouchInput.startY);
        }
        // The screen gets pointerReleased after any tap or swipe handling, but not when the press
        // happened on another screen.
        currentState.pointerReleased(x, y);
    }

    /**
     * Sound stops whenever the game is hidden; a screen in state 30 (which includes 32) also gets
     * state 3 pushed on top unless a screen swap is under way.
     */
    protected final void hideNotify() {
        if (SoundManager.instance != null) {
            SoundManager.instance.stopAll();
        }
        if (!transitioning && currentState.stateId == 30) {
            currentState.pushState((short) 3);
        }
    }

    /**
     * Music is not resumed while state 3 or 9 is showing.
     */
    protected final void showNotify() {
        if (currentState.stateId == 3 || currentState.stateId == 9) {
            return;
        }
        if (SoundManager.instance != null) {
            SoundManager.instance.resumeLoop();
        }
    }

    /**
     * The parent is laid out first. Touch areas are cleared both after the parent's layout and
     * after the current screen's layout, so only the areas added by the current screen's
     * drawButtons remain.
     */
    protected final void sizeChanged(int width, int height) {
        System.out.println("---RESIZE");
        screenWidth = width;
        screenHeight = height;
        if (currentState == null) {
            return;
        }
        if (currentState.parent != null) {
            currentState.parent.updateBounds();
            currentState.parent.layoutButtons();
        }
        TouchInput.clearAreas();
        currentState.updateBounds();
        currentState.layoutButtons();
        TouchInput.clearAreas();
        currentState.drawButtons();
    }

    /**
     * The parent is painted first so the current screen draws over it.
     */
    protected final void paint(Graphics g) {
        if (transitioning) {
            return;
        }
        if (currentState.parent != null) {
            currentState.parent.paint(g);
        }
        currentState.paint(g);
    }

    /**
     * Key state is advanced before the screen's update reads it.
     */
    protected final void tick() {
        if (transitioning) {
            return;
        }
        KeyInput.update();
        currentState.update();
    }
}
