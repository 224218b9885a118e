package unnamed;

final class BuyAction implements Core.Action
{
  private final FootprintScreen screen;
  
  BuyAction(FootprintScreen screen)
  {
    this.screen = screen;
  }
  
  public final void execute()
  {
    FootprintScreen.showMessageFor(this.screen, "You buying this!");
    this.screen.money += FootprintScreen.getPrices(this.screen)[FootprintScreen.getSelectedIndex(this.screen)];
    System.out.println(new StringBuffer().append("Pre-money-BUY=").append(this.screen.money).toString());
    FootprintScreen.buyItemFor(this.screen, FootprintScreen.getSelectedIndex(this.screen));
    FootprintScreen.cancelPurchaseFor(this.screen);
  }
}
