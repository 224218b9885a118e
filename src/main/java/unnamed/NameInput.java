/*
 * Plain holder for a count and selected index, four display strings, an icon, an option list,
 * entered text, a position and two countdowns, all reached through static helpers that take the
 * instance as their first argument. The constructor ignores its MessageScreen argument, and timer
 * starts at 10.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class NameInput {

    Image icon = null;
    int count;
    int selected;
    String title;
    String subtitle;
    String prompt;
    String label;
    String hint;
    private String[] options;
    private int counter;
    private int position;
    private int timer = 10;
    private String entered;

    NameInput(MessageScreen messageScreen) {
    }

    static int getPosition(NameInput input) {
        return input.position;
    }

    static int getTimer(NameInput input) {
        return input.timer;
    }

    /**
     * Post-decrement: returns the value before it drops, so with timer 10 the call returns 10 and
     * leaves 9; decrementCounter behaves the same way.
     */
    static int decrementTimer(NameInput input) {
        return input.timer--;
    }

    // The argument is ignored; the counter always resets to 0.
    static int resetCounter(NameInput input, int value) {
        input.counter = 0;
        return 0;
    }

    static int getCounter(NameInput input) {
        return input.counter;
    }

    static int decrementCounter(NameInput input) {
        return input.counter--;
    }

    // The argument is ignored; the timer always resets to 24.
    static int resetTimer(NameInput input, int value) {
        input.timer = 24;
        return 24;
    }

    static String[] getOptions(NameInput input) {
        return input.options;
    }

    /**
     * Setters return the value they store, so callers can use them inside expressions.
     */
    static String[] setOptions(NameInput input, String[] options) {
        input.options = options;
        return options;
    }

    static String getEntered(NameInput input) {
        return input.entered;
    }

    static int setPosition(NameInput input, int position) {
        input.position = position;
        return position;
    }

    static String setEntered(NameInput input, String entered) {
        input.entered = entered;
        return entered;
    }
}
