package Core;

// The phone's keys as the game's actions: 0-9 digits, 10 *, 11 #, 12 up, 13 down, 14 left, 15 right,
// 17 clear, 18 fire, 19 left soft key, 20 right soft key. A key stays pressed until it is released;
// a tap shorter than a frame is still seen for one frame.
public final class KeyInput {

    private static final int ACTIONS = 21;
    private static boolean[] pressed = new boolean[ACTIONS];
    private static boolean[] releasePending = new boolean[ACTIONS];
    private static int[] holdTime = new int[ACTIONS];

    public static void reset() {
        clear();
    }

    public static int processKey(int keyCode, short type) {
        int action = toAction(keyCode);
        if (action < 0) {
            return -1;
        }
        if (type == -2) {
            if (!pressed[action]) {
                holdTime[action] = 0;
            }
            pressed[action] = true;
            releasePending[action] = false;
        } else if (type == -3) {
            if (holdTime[action] > 0) {
                release((short) action);
            } else {
                releasePending[action] = true;
            }
        }
        return action;
    }

    private static int toAction(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57) {
            return keyCode - 48;
        }
        switch (keyCode) {
            case 42:
                return 10;
            case 35:
                return 11;
            case -1:
                return 12;
            case -2:
                return 13;
            case -3:
                return 14;
            case -4:
                return 15;
            case -8:
                return 17;
            case -5:
            case 10:
                return 18;
            case -6:
            case -21:
                return 19;
            case -7:
            case -22:
                return 20;
        }
        return -1;
    }

    // Called once a frame before the state's update: counts the hold time, ends the taps seen.
    public static void update() {
        for (int i = 0; i < ACTIONS; i++) {
            if (!pressed[i]) {
                continue;
            }
            if (releasePending[i] && holdTime[i] > 0) {
                release((short) i);
            } else {
                holdTime[i]++;
            }
        }
    }

    public static void clear() {
        for (int i = 0; i < ACTIONS; i++) {
            release((short) i);
        }
    }

    // A touch button acts as a tap of the key.
    public static void pressKey(int action) {
        pressed[action] = true;
        releasePending[action] = true;
        holdTime[action] = 0;
    }

    public static boolean isPressed(short action) {
        return pressed[action];
    }

    public static void release(short action) {
        pressed[action] = false;
        releasePending[action] = false;
        holdTime[action] = 0;
    }

    public static int getHoldTime(short action) {
        return holdTime[action];
    }
}
