/*
 * Callback that has SavePointScreen.runShowMessage show a failed-save message on its screen.
 */
package unnamed;

final class SaveFailureAction implements Core.Callback {
    private final SavePointScreen screen;

    SaveFailureAction(SavePointScreen screen) {
        this.screen = screen;
    }

    public final void invoke() {
        SavePointScreen.runShowMessage(screen, "Save points do not succeed!");
    }
}
