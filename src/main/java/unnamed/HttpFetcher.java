/*
 * Runs on its own thread and works through a two-slot request queue kept by an HttpRequester,
 * fetching the URL in slot 0 on each pass. A pass opens a read-only HTTP connection, copies the
 * whole body into memory, and reports failures as messages through onResult. The finally block of
 * each pass closes the stream and connection, hands the bytes to the current MessageScreen as text
 * or raw data, moves slot 1 into slot 0, and clears the running and stopped flags. The loop ends
 * once slot 0 is empty or the game is no longer in state 9.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import Core.GameCore;

final class HttpFetcher extends Thread {

    private final HttpRequester requester;

    HttpFetcher(HttpRequester httpreq) {
        requester = httpreq;

    }

    public final synchronized void run() {
        do {
            if (requester.getUrls()[0].length() <= 0) {
                break;
            }
            // The cast on the next line depends on this check, so results only reach a
            // MessageScreen while the game is in state 9.
            if (GameCore.instance.currentState.stateId != 9) {
                break;
            }
            MessageScreen screen = (MessageScreen) GameCore.instance.currentState;
            ByteArrayOutputStream ms = null;
            byte datas[] = null;
            requester.running = true;
            try {
                requester.setConnection((HttpConnection) Connector.open(requester.getUrls()[0], Connector.READ));
                requester.getConnection().setRequestProperty("User-Agent", "J2ME;APP_ID-" + GameCore.instance.version + ";" + GameCore.instance.gameName);
                // Another thread can cancel through the stopped flag, which is checked after
                // connecting, after opening the stream, after reading and after copying; each
                // return still runs the finally block.
                if (requester.getConnection() == null || requester.isStopped()) {
                    requester.running = false;
                    requester.setStopped(false);
                    return;
                }
                // A 404 and any other non-200 status get different messages; continue passes
                // through the finally block to the next queued URL without reading a body.
                if (requester.getConnection().getResponseCode() != HttpConnection.HTTP_OK) {
                    if (requester.getConnection().getResponseCode() == HttpConnection.HTTP_NOT_FOUND) {
                        requester.onResult("Ask not authentic!");
                    } else {
                        requester.onResult("The server is not available! Please try again later!");
                    }
                    continue;
                }
                requester.setInput(requester.getConnection().openInputStream());
                ms = new ByteArrayOutputStream();
                if (requester.getInput() == null || requester.isStopped()) {
                    requester.running = false;
                    requester.setStopped(false);
                    return;
                }
                // The body is copied one byte at a time until read returns -1, so the full
                // response is held in memory before delivery.
                for (int read; (read = requester.getInput().read()) != -1;) {
                    ms.write(read);
                }
                if (requester.getInput() == null || requester.isStopped()) {
                    requester.running = false;
                    requester.setStopped(false);
                    return;
                }
                datas = ms.toByteArray();
                ms.close();
                if (requester.getInput() == null || requester.isStopped()) {
                    requester.running = false;
                    requester.setStopped(false);
                    return;
                }
                continue;

            }
            catch (SecurityException secu) {
                requester.onResult("You not connect!\nYou need to allow this application is allowed to access the network!");
                continue;
            }
            catch (IOException ioerr) {
                requester.onResult("Access not available! Please try again later!");
                continue;
            }
            catch (Exception xhttp) {
                requester.onResult("Access not available! Please try again later!");
                requester.running = false;
                requester.setStopped(false);
                continue;
            }
            finally {
                try {
                    if (requester.getInput() != null) {
                        requester.getInput().close();
                    }
                    if (requester.getConnection() != null) {
                        requester.getConnection().close();
                    }
                }
                catch (IOException err) {
                    System.out.println("HTTTP Error: Command not be raised!");
                }
                requester.setInput(null);
                requester.setConnection(null);
                // datas is set only once the body has been fully copied; state 0 decodes it as
                // UTF-8 for onTextResponse, state 1 passes the raw bytes, and any other state
                // drops it.
                if (datas != null) {
                    if (requester.getState() == 0) {
                        try {
                            screen.onTextResponse(requester.getTypes()[0], new String(datas, "UTF-8"));
                        }
                        catch (UnsupportedEncodingException ex) {
                            ex.printStackTrace();
                        }
                    } else if (requester.getState() == 1) {
                        screen.onDataResponse(requester.getTypes()[0], datas);
                    }
                }
                // Moves the second request's type, id and URL forward; with nothing queued, slot 0
                // is emptied so the check at the top of the loop ends the thread.
                if (requester.getUrls()[1].length() > 0) {
                    requester.getTypes()[0] = requester.getTypes()[1];
                    requester.ids[0] = requester.ids[1];
                    requester.getUrls()[0] = requester.getUrls()[1];
                    requester.getUrls()[1] = "";
                } else {
                    requester.getUrls()[0] = "";
                }
                requester.running = false;
                requester.setStopped(false);
            }
        } while (true);
    }
}
