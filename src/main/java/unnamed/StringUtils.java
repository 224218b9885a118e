/*
 * Copies the MIDlet's properties into static fields of the screens and menu when init runs, and
 * release empties them again. Each value goes through property, so a missing one reads as an empty
 * string.
 */
package unnamed;

import Core.GMain;

// The game's settings, read from the MIDlet's properties (JAD / manifest).
public final class StringUtils {

    public static String gamesUrl = "";

    public static void init() {
        FootprintScreen.buySyntax = property("Buy-Syntax");
        FootprintScreen.buyNumbers = NumberRenderer.split(property("Buy-Numbers"), ",");
        SavePointScreen.scoreSyntax = property("Score-Syntax");
        SavePointScreen.scoreNumber = property("Score-Number");
        gamesUrl = property("Games-Url");
        // The other-games entry is offered only when Games-Url is not blank after trimming.
        MainMenu.hasOtherGames = gamesUrl.length() > 0;
    }

    public static void release() {
        FootprintScreen.buySyntax = null;
        FootprintScreen.buyNumbers = null;
        SavePointScreen.scoreSyntax = null;
        SavePointScreen.scoreNumber = null;
        gamesUrl = "";
    }

    /**
     * Never returns null, which lets init call length() on gamesUrl without a check.
     */
    private static String property(String name) {
        String value = GMain.gMidlet.getAppProperty(name);
        return value == null ? "" : value.trim();
    }
}
