package unnamed;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

// Two queued requests for HttpFetcher, which works on slot 0 and then shifts slot 1 into it.
// A request's type says what its response is: TYPE_LIST (the games list, text) or TYPE_ICON (an icon, data);
// its id is the game's index for an icon.
final class HttpRequester {

    static final int TYPE_LIST = 0;
    static final int TYPE_ICON = 1;

    private final MessageScreen owner;
    private final String[] urls = {"", ""};
    private final int[] types = new int[2];
    final int[] ids = new int[2];
    boolean running;
    private boolean stopped;
    private HttpConnection connection;
    private InputStream input;
    private Thread fetcher;

    HttpRequester(MessageScreen owner) {
        this.owner = owner;
    }

    String[] getUrls() {
        return urls;
    }

    int[] getTypes() {
        return types;
    }

    // 0: the response in slot 0 is text, 1: it is data.
    int getState() {
        return types[0] == TYPE_LIST ? 0 : 1;
    }

    boolean isStopped() {
        return stopped;
    }

    void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    HttpConnection getConnection() {
        return connection;
    }

    void setConnection(HttpConnection connection) {
        this.connection = connection;
    }

    InputStream getInput() {
        return input;
    }

    void setInput(InputStream input) {
        this.input = input;
    }

    // HttpFetcher's error messages.
    void onResult(String message) {
        owner.onError(message);
    }

    // No fetcher thread at work: the slots may be filled.
    boolean isIdle() {
        return fetcher == null || !fetcher.isAlive();
    }

    // Fills the first free slot; only while idle (false when busy or both slots are taken). start() sends them.
    boolean request(String url, int type, int id) {
        if (!isIdle() || url == null || url.length() == 0) {
            return false;
        }
        int slot = urls[0].length() == 0 ? 0 : urls[1].length() == 0 ? 1 : -1;
        if (slot < 0) {
            return false;
        }
        types[slot] = type;
        ids[slot] = id;
        urls[slot] = url;
        return true;
    }

    void start() {
        if (isIdle() && urls[0].length() > 0) {
            stopped = false;
            fetcher = new HttpFetcher(this);
            fetcher.start();
        }
    }

    // Asks the fetcher to stop and closes what it has open, so that a blocked read ends.
    void stop() {
        urls[1] = "";
        if (isIdle()) {
            urls[0] = "";
            return;
        }
        stopped = true;
        try {
            if (input != null) {
                input.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
        catch (Exception ignored) {
        }
    }
}
