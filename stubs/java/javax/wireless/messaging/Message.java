// Stand-in for the phone's WMA API (JSR 120), not the real one: only what the game's SmsSender uses.
package javax.wireless.messaging;

public interface Message {
}
