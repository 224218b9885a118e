/*
 * Fetches a list of games over HTTP and shows it as a scrollable, selectable list. init() loads
 * the art and queues the list request, and onTextResponse parses the answer into the menu's
 * labels, links and texts, with the icon addresses kept in menu.cache. After that, update() queues
 * icons two at a time whenever the requester is idle, and onDataResponse turns each answer into
 * that row's image. Keys and taps both go through select(), which keeps the cursor and the first
 * shown row (top) consistent.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Core.GMain;
import Core.GameCore;
import Core.Screen;
import Core.TouchInput;

// State 9, "other games": the list from StringUtils.gamesUrl, one game a line: name|link|icon-url|description.
// Up/down or a tap choose, fire or a tap on the chosen row opens its link, back (17, 20, the back button)
// returns to the main menu.
public final class MessageScreen extends Screen {

    /**
     * Side of the icon box in pixels; it indents the row text and sets a floor on the row height.
     */
    private static final int ICON = 24;
    private static final int TEXT_COLOR = 13056;

    private final MenuData menu = new MenuData(this);
    private final Tooltip tooltip = new Tooltip(this);
    private final HttpRequester requester = new HttpRequester(this);
    private String[][] lines;
    private Image background;
    private Image frame;
    private Image backImage;
    /**
     * Index of the game shown in the first visible row.
     */
    private int top;
    private int line;
    private int row;

    public final void init() {
        try {
            background = Image.createImage("/bg/main_bg.png");
            frame = Image.createImage("/bgingame.png");
            backImage = Image.createImage("/bt_back.png");
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        line = GameCore.instance.mediumFont.height + 2;
        row = Math.max(ICON + 8, 3 * line + 6);
        menu.title = "Other games";
        menu.text = "Loading...";
        menu.cache = new NameInput(this);
        // request() refuses a null or empty address, so no fetch starts and the user sees a
        // message instead.
        if (!requester.request(StringUtils.gamesUrl, HttpRequester.TYPE_LIST, 0)) {
            menu.text = "";
            tooltip.showFor("No games address!");
            return;
        }
        requester.start();
    }

    // The list's text: one game a line, fields separated by '|'; blank lines and lines starting with '#' are skipped.
    final void onTextResponse(int type, String text) {
        if (type != HttpRequester.TYPE_LIST) {
            return;
        }
        // Kept rows are compacted to the front of the same array, and n counts them; for example,
        // "", "#x", "a|b" leaves n = 1 with rows[0] = "a|b".
        String[] rows = NumberRenderer.split(text, "\n");
        int n = 0;
        for (int i = 0; i < rows.length; i++) {
            rows[i] = rows[i].trim();
            if (rows[i].length() > 0 && rows[i].charAt(0) != '#') {
                rows[n++] = rows[i];
            }
        }
        String[] names = new String[n];
        String[] links = new String[n];
        String[] icons = new String[n];
        String[] texts = new String[n];
        String[][] wrapped = new String[n][];
        // The text starts after the icon, so the wrap width leaves room for the icon and the
        // margins.
        int textWidth = listWidth() - ICON - 16;
        for (int i = 0; i < n; i++) {
            String[] f = NumberRenderer.split(rows[i], "|");
            names[i] = f[0].trim();
            links[i] = f.length > 1 ? f[1].trim() : "";
            icons[i] = f.length > 2 ? f[2].trim() : "";
            texts[i] = f.length > 3 ? f[3].trim() : "";
            wrapped[i] = texts[i].length() > 0 ? GameCore.instance.mediumFont.wrapText(texts[i], textWidth) : new String[0];
        }
        lines = wrapped;
        menu.images = new Image[n];
        MenuData.setLabels(menu, names);
        MenuData.setValues(menu, links);
        MenuData.setTexts(menu, texts);
        NameInput.setOptions(menu.cache, icons);
        NameInput.setPosition(menu.cache, 0);
        // With no games the cursor is -1, so open() does nothing.
        menu.cursor = n > 0 ? 0 : -1;
        menu.text = n > 0 ? "" : "No games";
        // The count is set last, after labels, lines and images, so code that reads the count
        // finds arrays of that length.
        MenuData.setCount(menu, n);
    }

    // An icon's bytes; the game is the id of the request in slot 0.
    final void onDataResponse(int type, byte[] data) {
        // Slot 0 holds the request being answered, so its id is the row whose icon arrived; the
        // bounds check drops an id with no matching row.
        int i = requester.ids[0];
        Image[] images = menu.images;
        if (type != HttpRequester.TYPE_ICON || images == null || i < 0 || i >= images.length) {
            return;
        }
        try {
            // Bytes that do not decode as an image make createImage throw
            // IllegalArgumentException.
            images[i] = Image.createImage(data, 0, data.length);
        }
        catch (IllegalArgumentException ex) {
            // not an image: the row stays without an icon
        }
    }

    final void onError(String message) {
        // After stop() closes the stream, the read that was blocked fails; that error is expected
        // and is not shown.
        if (requester.isStopped()) {
            return;
        }
        // While the list is still loading, the error replaces the "Loading..." status; later icon
        // errors only show a tooltip.
        if (menu.text.equals("Loading...")) {
            menu.text = "";
            tooltip.showFor(message);
        } else {
            tooltip.show(message);
        }
    }

    public final void update() {
        tooltip.tick();
        String[] icons = NameInput.getOptions(menu.cache);
        // Icons are null until the list has been parsed, and request() only fills slots while no
        // fetch is running.
        if (icons == null || !requester.isIdle()) {
            return;
        }
        // the icons two at a time, as the requester has two slots
        int queued = 0;
        for (int i = NameInput.getPosition(menu.cache); i < icons.length && queued < 2; i++) {
            // The position moves past every entry it looks at, including empty or refused ones, so
            // each icon is tried once; for example, ["", "a", "b", "c"] from 0 queues "a" and "b",
            // stops at 3, and takes "c" on a later idle update.
            NameInput.setPosition(menu.cache, i + 1);
            if (icons[i].length() > 0 && requester.request(icons[i], HttpRequester.TYPE_ICON, i)) {
                queued++;
            }
        }
        // If nothing was queued, slot 0 stays empty and start() does nothing.
        requester.start();
    }

    public final void keyPressed(int action) {
        int count = MenuData.getCount(menu);
        switch (action) {
            // Up and down wrap around; for example, with count 5 and cursor 0, up gives (0 + 4) %
            // 5 = 4.
            case 12:
                if (count > 0) {
                    select((menu.cursor + count - 1) % count);
                }
                break;
            case 13:
                if (count > 0) {
                    select((menu.cursor + 1) % count);
                }
                break;
            case 18:
                open();
                break;
            case 17:
            case 20:
                // Stopping first ends any running fetch before the main menu (state 2) takes over.
                requester.stop();
                switchState((short) 2);
                break;
        }
    }

    public final void onCommand(int area, int x, int y) {
        if (area == 17) {
            keyPressed(17);
            return;
        }
        if (area != -1 || x < listLeft() || x >= listLeft() + listWidth() || y < listTop()) {
            return;
        }
        // Maps the tap to a visible row; for example, with row 54, a tap 120 pixels below listTop
        // gives r = 2, so the game is top + 2.
        int r = (y - listTop()) / row;
        int i = top + r;
        if (r >= visibleRows() || i >= MenuData.getCount(menu)) {
            return;
        }
        // A first tap selects a row and a second tap on the same row opens it.
        if (i == menu.cursor) {
            open();
        } else {
            select(i);
        }
    }

    public final void drawButtons() {
        TouchInput.addArea(17, x + width - 50, y + height - 50, 50, 50);
    }

    public final void paint(Graphics g) {
        resetClip(g);
        g.setColor(0);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        g.setClip(x, y, width, height);
        if (background != null) {
            g.drawImage(background, x, y, 0);
        }
        drawBigText(g, menu.title, x + (width >> 1), y + 8, 2, 16777215);
        int left = listLeft();
        int w = listWidth();
        // The frame wraps the visible rows with 10 pixels above and below and 12 at each side.
        drawMessageFrame(this, g, left - 12, listTop() - 10, w + 24, visibleRows() * row + 20, frame, 18, 16, 11, 9, 20, 70, 16, 20, true);
        int count = MenuData.getCount(menu);
        if (count == 0) {
            drawText(g, menu.text, x + (width >> 1), listTop() + 4, 2, TEXT_COLOR);
        }
        String[] names = MenuData.getLabels(menu);
        Image[] images = menu.images;
        for (int r = 0; r < visibleRows() && top + r < count; r++) {
            int i = top + r;
            int rowY = listTop() + r * row;
            if (i == menu.cursor) {
                g.setColor(20, 70, 16);
                g.fillRoundRect(left, rowY, w, row - 2, 10, 10);
            }
            int color = i == menu.cursor ? 16777215 : TEXT_COLOR;
            if (images != null && images[i] != null) {
                g.drawImage(images[i], left + 4, rowY + 4, 0);
            }
            drawText(g, names[i], left + ICON + 10, rowY + 2, 0, color);
            // Only the first two wrapped description lines fit in a row.
            for (int k = 0; k < lines[i].length && k < 2; k++) {
                drawText(g, lines[i][k], left + ICON + 10, rowY + 2 + (k + 1) * line, 0, color);
            }
        }
        if (backImage != null) {
            // Anchor 40 is BOTTOM | RIGHT, placing the button in the bottom-right corner.
            g.drawImage(backImage, x + width - 5, y + height - 5, 40);
        }
        tooltip.draw(g);
        resetClip(g);
    }

    public final void releaseImages() {
        requester.stop();
        menu.clearImages();
        background = null;
        frame = null;
        backImage = null;
    }

    private void select(int i) {
        menu.cursor = i;
        if (i < top) {
            top = i;
        } else if (i >= top + visibleRows()) {
            // Scrolls as little as possible; for example, with 3 visible rows and top 0, selecting
            // 4 sets top to 2.
            top = i - visibleRows() + 1;
        }
    }

    private void open() {
        if (menu.cursor < 0 || menu.cursor >= MenuData.getCount(menu)) {
            return;
        }
        String link = MenuData.getValues(menu)[menu.cursor];
        if (link.length() == 0) {
            return;
        }
        try {
            // platformRequest returns true when the MIDlet has to exit before the platform can
            // handle the link.
            if (GMain.gMidlet.platformRequest(link)) {
                tooltip.show("The link opens when the game is closed.");
            }
        }
        catch (Exception ex) {
            tooltip.show("The link cannot be opened!");
        }
    }

    private int listLeft() {
        return x + 16;
    }

    private int listWidth() {
        return width - 32;
    }

    private int listTop() {
        return y + 48;
    }

    private int visibleRows() {
        // Leaves 48 pixels for the title and 64 for the bottom; for example, height 320 with row
        // 54 gives 3 rows.
        return Math.max(1, (height - 48 - 64) / row);
    }

    static Image getFrame(MessageScreen screen) {
        return screen.frame;
    }

    static void drawMessageText(MessageScreen screen, Graphics g, String text, int x, int y, int align, int color) {
        screen.drawText(g, text, x, y, align, color);
    }

    // A framed box: the frame image (centred, or the border colour without one) as a band bandX / bandY wide
    // around a rounded panel (corners arcW x arcH) with an outline in the border colour (r, gr, b); filled
    // paints the panel in the border colour mixed tint percent into white.
    static void drawMessageFrame(MessageScreen screen, Graphics g, int x, int y, int w, int h, Image frame,
            int arcW, int arcH, int bandX, int bandY, int r, int gr, int b, int tint, boolean filled) {
        // The clip is saved and narrowed so the centred frame image stays inside the box, then
        // restored before the panel is drawn.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        g.setColor(r, gr, b);
        g.fillRect(x, y, w, h);
        if (frame != null) {
            g.drawImage(frame, x + (w >> 1), y + (h >> 1), Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setClip(cx, cy, cw, ch);
        int px = x + bandX;
        int py = y + bandY;
        int pw = w - 2 * bandX;
        int ph = h - 2 * bandY;
        if (filled) {
            // Mixes the border colour with white; for example, (20, 70, 16) at tint 20 gives (208,
            // 218, 208), where 0 would be white and 100 the border colour.
            g.setColor(255 - (255 - r) * tint / 100, 255 - (255 - gr) * tint / 100, 255 - (255 - b) * tint / 100);
            g.fillRoundRect(px, py, pw, ph, arcW, arcH);
        }
        g.setColor(r, gr, b);
        // MIDP outlines cover width + 1 pixels, hence the -1.
        g.drawRoundRect(px, py, pw - 1, ph - 1, arcW, arcH);
        g.drawRect(x, y, w - 1, h - 1);
    }
}
