import javax.microedition.lcdui.Graphics;

// Base menu entry.
public class MenuItem {
    public boolean focused = false;
    public boolean enabled = true;
    public int index = 0;
    public Menu menu; // owning menu

    protected MenuItem() {}

    public void tick() {}                  // state advance
    /**
     * menu must be set; compares by identity.
     */
    public final boolean isCurrent() { if (this == menu.currentItem())  return true; return false; } // check if cursor is on this entry
    public boolean canSelect(int flags) { return false; }
    public boolean activate() { return false; }
    public void draw(Graphics g) {}
}
