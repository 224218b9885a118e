/*
 * Callback that logs "Back" and passes its screen to SavePointScreen.returnToMenu with state code
 * 2.
 */
package unnamed;

final class BackAction implements Core.Callback {

    private final SavePointScreen screen;

    BackAction(SavePointScreen screen) {
        this.screen = screen;
    }

    public final void invoke() {
        System.out.println("Back");
        SavePointScreen.returnToMenu(screen, (short) 2);
    }
}
