// Stand-in for the phone's WMA API (JSR 120), not the real one: only what the game's SmsSender
// and the emulator's stand-in "sms" connection use.
package javax.wireless.messaging;

public interface TextMessage extends Message {

    public void setPayloadText(String data);

    public String getPayloadText();
}
