/*
 * Callback that has SavePointScreen.runShowMessage show a save-success message on its screen.
 */
package unnamed;

final class SaveSuccessAction implements Core.Callback {
    private final SavePointScreen screen;

    SaveSuccessAction(SavePointScreen screen) {
        this.screen = screen;
    }

    public final void invoke() {
        SavePointScreen.runShowMessage(screen, "You saved the points to server success!");
    }
}
