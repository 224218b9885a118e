/*
 * The send runs on a new thread so the blocking connection does not hold up the caller, and the
 * callbacks are invoked on that thread, not the UI thread. Exactly one of them runs, without a
 * null check, so neither may be null.
 */
package Core;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// Sends one text SMS over the phone's messaging API (WMA, JSR 120) in its own thread,
// then runs onSent, or onFailed if anything goes wrong.
public final class SmsSender {

    private SmsSender() {
    }

    public static void send(final String text, final String number, final Callback onSent, final Callback onFailed) {
        new Thread(new Runnable() {
            public void run() {
                boolean sent = false;
                MessageConnection c = null;
                try {
                    c = (MessageConnection) Connector.open("sms://" + number);
                    TextMessage m = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
                    m.setPayloadText(text);
                    c.send(m);
                    sent = true;
                } catch (Throwable t) {
                    System.out.println("SMS to " + number + " failed: " + t);
                } finally {
                    if (c != null) {
                        try {
                            c.close();
                        } catch (Throwable t) {
                        }
                    }
                }
                // The callback runs only after the connection is closed.
                if (sent) {
                    onSent.invoke();
                } else {
                    onFailed.invoke();
                }
            }
        }).start();
    }
}
