package unnamed;

final class DoNotSendAction implements Core.Action
{
  private final FootprintScreen screen;
  
  DoNotSendAction(FootprintScreen screen)
  {
    this.screen = screen;
  }
  
  public final void execute()
  {
    FootprintScreen.showMessageFor(this.screen, "Do not send messages!");
    FootprintScreen.cancelPurchaseFor(this.screen);
  }
}
