/*
 * Callback that shows a message on the screen and then cancels the pending purchase through the
 * screen's static access methods.
 */
package unnamed;

final class DoNotSendAction implements Core.Callback
{
  private final FootprintScreen screen;
  
  DoNotSendAction(FootprintScreen screen)
  {
    this.screen = screen;
  }
  
  public final void invoke()
  {
    FootprintScreen.accessShowMessage(this.screen, "Do not send messages!");
    FootprintScreen.accessCancelPurchase(this.screen);
  }
}
