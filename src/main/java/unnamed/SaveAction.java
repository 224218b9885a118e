package unnamed;

import Core.Callback;

final class SaveAction implements Callback {

    private final SavePointScreen screen;

    SaveAction(SavePointScreen savepointscreen) {
        screen = savepointscreen;

    }

    public final void save() {
        System.out.println("Save");
        SavePointScreen.saveGame(screen);
    }
}
