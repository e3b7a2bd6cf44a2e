// Key input — collects key presses and fires the bindings in CodeTables.bindings.
public final class InputState {
    private static int heldMask = 0;
    private static int pressedMask = 0;
    private static int consumedMask = 0;
    private static int firedMask = 0;
    private static int lastFiredMask = 0;
    public InputState() {}


    // Each binding in CodeTables.bindings takes three ints: behaviour flags, time of last press, key mask.
    // Stops at the first binding that GameCanvas accepts and consumes all keys held.
    public static void update() {
        lastFiredMask = firedMask;
        firedMask = 0;
        InputState.heldMask |= pressedMask; // add new presses to the held mask
        if (consumedMask != 0) { // drop consumed keys that were not pressed again
            // Consumed keys are limited to held ones. Any not pressed again this frame leave both
            // masks.
            int gonePressed = (consumedMask &= InputState.heldMask) & ~pressedMask;
            consumedMask &= ~gonePressed;
            InputState.heldMask &= ~gonePressed;
        }
        pressedMask = 0;
        int held = InputState.heldMask;
        int offset = CodeTables.bindings.length;
        // Scans bindings from last to first; index / 3 is the binding's bit.
        while((offset -= 3) >= 0) {
            int binding = offset / 3;
            boolean pressed = false;

            // Held since last frame, so only repeat bindings fire again.
            boolean down = (lastFiredMask & (1<<binding)) != 0
                        && (consumedMask  & (1<<binding)) == 0; // binding was active last frame
            int behaviour = CodeTables.bindings[offset];
            int keyMask;
            if (((keyMask = CodeTables.bindings[offset + 2]) & held) != 0) {
                firedMask |= (1<<binding);
                if (down) {
                    if ((behaviour & 2) != 0) { // fires repeatedly while held
                        pressed = GameCanvas.tryFire(binding, false, true);
                    }
                } else { // binding newly active
                    boolean doublePress = false;
                    int now = GameCanvas.frameTime;

                    // Double press: the earlier press must be at most 500 GameCanvas.frameTime units old,
                    // and is cancelled if any binding sharing none of its keys was pressed since.
                    if ((behaviour & 4) != 0) { // second press within 500 ms
                        int pressedAt = CodeTables.bindings[offset + 1];
                        if (doublePress = (now - pressedAt <= 500)) {
                            int i = CodeTables.bindings.length;
                            while((i -= 3) >= 0) {
                                // a later press of a binding sharing no keys cancels it
                                if (CodeTables.bindings[i + 1] > pressedAt && (CodeTables.bindings[i + 2] & keyMask) == 0) {
                                    doublePress = false;
                                    break;
                                }
                            }
                        }
                    }
                    CodeTables.bindings[offset + 1] = now;
                    // Flag 1 fires on the first press.
                    if ((behaviour & 1) != 0 || doublePress) {
                        pressed = GameCanvas.tryFire(binding, doublePress, false);
                    }
                }
            } else if (down) pressed = false;

            if (pressed) {
                // Consuming every held key stops repeats until keys are pressed again.
                latchInput();
                return;
            }
        }
    }

    /**
     * CodeTables.codes holds two ints per key, the first being the key code; the pair index is the
     * bit. With pressed true the key is recorded in pressedMask after consuming those held;
     * otherwise it is marked consumed.
     */
    public static void setKeyState(int keyCode, boolean pressed) {
        int key = -1; // index of the key code in CodeTables.codes

        int i = CodeTables.codes.length;
        while((i -= 2) >= 0) {
            if (CodeTables.codes[i] == keyCode) {
                key = (i >> 1);
                break;
            }
        }
        if (key != -1) {
            if (pressed) {
                latchInput();
                pressedMask|= (1<<key);
            } else consumedMask |= (1<<key);
        }
    }

    public static void latchInput() { consumedMask |= heldMask | pressedMask; } // consume all keys held

    // Comma-separated names of the keys in the mask of the second binding.
    public static String describeKeys(int mask, int target) {
        StringBuffer result = null;
        // bindings[5] is the key mask of the binding at offset 3.
        int keyMask = CodeTables.bindings[5];
        for (int i = 0; i < 32; i++) {
            int nameId;
            // The second int of each code pair names the key; -1 entries are skipped.
            if ((keyMask & (1<<i)) != 0 && (nameId = CodeTables.codes[(i<<1) + 1]) != -1) {
                if (result == null) result = new StringBuffer();
                else result.append(',').append(' ');
                result.append(Gfx.text(nameId));
            }
        }
        return result.toString();  // return joined result
    }
}
