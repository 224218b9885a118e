/*
 * Callback for a confirmed purchase. It shows a message and adds the selected item's price to the
 * screen's money. It then buys the item at the selected index and closes the purchase prompt, all
 * through the screen's static access methods.
 */
package unnamed;

final class BuyAction implements Core.Callback
{
  private final FootprintScreen screen;
  
  BuyAction(FootprintScreen screen)
  {
    this.screen = screen;
  }
  
  public final void invoke()
  {
    FootprintScreen.accessShowMessage(this.screen, "You buying this!");
    this.screen.money += FootprintScreen.accessItemPrices(this.screen)[FootprintScreen.accessSelectedIndex(this.screen)];
    System.out.println(new StringBuffer().append("Pre-money-BUY=").append(this.screen.money).toString());
    FootprintScreen.accessBuyItem(this.screen, FootprintScreen.accessSelectedIndex(this.screen));
    FootprintScreen.accessCancelPurchase(this.screen);
  }
}
