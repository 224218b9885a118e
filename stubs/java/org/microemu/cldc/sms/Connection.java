// The stand-in for the phone network's SMS service in MicroEmulator: Connector.open("sms://<number>")
// finds this class (org.microemu.cldc.<protocol>.Connection) and calls open(url).
// It is a BILLING stand-in: by default it answers unpaid (send throws IOException("unpaid") and
// nothing is delivered); only a test's own call may set `paid = true`, after which each sent
// message is logged in `sent` as "<number>:<text>".
// Its classes (and javax.wireless.messaging) must be on the emulator's own class path, since
// MicroEmulator loads javax.* and this class through its system class loader.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection {

    public static volatile boolean paid = false;
    public static Vector sent = new Vector();

    public javax.microedition.io.Connection open(String name) throws IOException {
        String number = name.substring(name.indexOf("//") + 2);
        int port = number.indexOf(':');
        if (port >= 0) {
            number = number.substring(0, port);
        }
        if (number.length() == 0) {
            throw new IOException("no number: " + name);
        }
        return new Sms(number);
    }

    static final class Sms implements MessageConnection {

        private final String number;
        private boolean closed;

        Sms(String number) {
            this.number = number;
        }

        public Message newMessage(String type) {
            if (!TEXT_MESSAGE.equals(type)) {
                throw new IllegalArgumentException("type " + type);
            }
            return new Text();
        }

        public void send(Message msg) throws IOException {
            if (closed) {
                throw new IOException("closed");
            }
            if (!paid) {
                throw new IOException("unpaid");
            }
            sent.addElement(number + ":" + ((TextMessage) msg).getPayloadText());
        }

        public void close() {
            closed = true;
        }
    }

    static final class Text implements TextMessage {

        private String text;

        public void setPayloadText(String data) {
            text = data;
        }

        public String getPayloadText() {
            return text;
        }
    }
}
