import javax.microedition.lcdui.Graphics;

/**
 * A menu entry one line high: a label, read from a text id (again at each Menu.refresh()) or
 * given as a string, and a command that activate() sends.
 */
public class Widget extends MenuItem {
	int text = -1;
	String label;
	private byte command;

	public Widget(int text, int command) {
		this.text = text;
		label = Gfx.text(text);
		this.command = (byte) command;
	}

	public Widget(String label, int command) {
		this.label = label;
		this.command = (byte) command;
	}

	public boolean canSelect(int flags) { return enabled; }

	public boolean activate() {
		if (command == 0) return false;
		GameCanvas.sendCommand(command, index);
		return true;
	}

	public void draw(Graphics g) {
		drawLabel(g);
		drawSuffix(g);
	}

	// The entry's row, highlighted under the cursor.
	protected final void drawLabel(Graphics g) {
		if (!isCurrent()) return;
		int height = Menu.lineHeight();
		g.setColor(Gfx.colorOf(10));
		g.fillRect(0, Menu.cursorY - height / 2, Gfx.screenWidth, height);
	}

	// The label from Menu.cursorX, cut at Menu.textRight.
	protected final void drawSuffix(Graphics g) {
		g.setClip(Menu.cursorX, 0, Menu.textRight - Menu.cursorX, Gfx.screenHeight);
		Gfx.drawText(g, Menu.cursorX, Menu.cursorY, label, 1, Graphics.LEFT | Graphics.VCENTER, isCurrent() ? 0 : 1,
				Gfx.colorOf(isCurrent() ? 11 : 18), Gfx.colorOf(19));
		g.setClip(0, 0, Gfx.screenWidth, Gfx.screenHeight);
	}
}
