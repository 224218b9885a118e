package unnamed;

import Core.GMain;

// The game's settings, read from the MIDlet's properties (JAD / manifest).
public final class StringUtils {

    public static String gamesUrl = "";

    public static void init() {
        FootprintScreen.playerName = property("Buy-Syntax");
        FootprintScreen.shareMessages = NumberRenderer.split(property("Buy-Numbers"), ",");
        SavePointScreen.cupHeader = property("Score-Syntax");
        SavePointScreen.playerName = property("Score-Number");
        gamesUrl = property("Games-Url");
        MainMenu.hasSave = gamesUrl.length() > 0;
    }

    public static void release() {
        FootprintScreen.playerName = null;
        FootprintScreen.shareMessages = null;
        SavePointScreen.cupHeader = null;
        SavePointScreen.playerName = null;
        gamesUrl = "";
    }

    private static String property(String name) {
        String value = GMain.gMidlet.getAppProperty(name);
        return value == null ? "" : value.trim();
    }
}
