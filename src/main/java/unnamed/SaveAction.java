/*
 * Callback that, when invoked, passes its stored save-point screen to the static score-saving
 * routine of that screen's class.
 */
package unnamed;

import Core.Callback;

final class SaveAction implements Callback {

    private final SavePointScreen screen;

    SaveAction(SavePointScreen savepointscreen) {
        screen = savepointscreen;

    }

    public final void invoke() {
        System.out.println("Save");
        SavePointScreen.runSaveScore(screen);
    }
}
