import javax.microedition.lcdui.Graphics;

// Menu item bound to a setting — draws an on/off checkbox.
public final class ToggleItem extends Widget {
    private byte setting, mode, value; // mode: 0 = toggle, otherwise id of an exclusive group

    public ToggleItem(int text, byte setting, byte mode, byte value) { super(text, 0); this.setting = setting; this.mode = mode; this.value = value; }
    /**
     * Joins group 76 on setting 8; choosing it stores index there.
     */
    public ToggleItem(String label, byte index) { super(label, 0); setting = 8; mode = 76; this.value = index; }

    private boolean isOn() { if (GameCanvas.getSetting(setting) == value) return true; return false; }
    public final boolean activate() {
        if (mode == 0) GameCanvas.setSetting(setting, isOn() ? 0 : value); // clear if on, set if off
        else if (!isOn()) {
            GameCanvas.setSetting(setting, value); // group: turn on, turn off the rest of the group
            int k = menu.itemCount;
            while(--k >= 0) {
                ToggleItem item;
                // Other settings in the same group are zeroed. Items sharing this setting already
                // lost their value by the write above.
                if (menu.itemAt(k) instanceof ToggleItem && ((item = (ToggleItem)menu.itemAt(k)).mode == mode && item.setting != setting))
                    GameCanvas.setSetting(item.setting, 0);
            }
        }
        return true;
    }
    public final void draw(Graphics g) {
        int boxWidth = Gfx.spriteWidth(4); // checkbox width
        drawLabel(g);
        Gfx.drawFrame(g, Menu.cursorX + Gfx.screenWidth / 8 + boxWidth / 2, Menu.cursorY, 4, isOn() ? 1 : 0, 3);
        Menu.cursorX += boxWidth + Gfx.screenWidth / 8 + 5;
        // With the next line, textRight shrinks by boxWidth + screenWidth / 8 + 13 in total.
        Menu.textRight -= boxWidth + Gfx.screenWidth / 8 + 20;
        Menu.textRight += 7;
        drawSuffix(g);
    }
}
