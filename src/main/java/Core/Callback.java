/*
 * A no-argument action, run by ButtonBar taps and SmsSender results.
 */
package Core;

public interface Callback {

    public void invoke();
}
