import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A menu over the base screen: its entries stacked in the middle of the screen, a cursor over the
 * selectable ones, and the bindings 2 up, 5 down, 6 and 7 activate, 8 back. The state says which
 * menu it is: 2 pause, 3 main, 4 language, 5 sound prompt, 8 tutorial.
 */
public final class Menu {
	// Where the entry being drawn puts its label: left edge, middle line, right edge.
	public static int cursorX, cursorY, textRight;
	public int state;
	public int itemCount;
	private MenuItem[] items = new MenuItem[8];
	private int cursor = -1;

	public Menu(int state) {
		this.state = state;
		switch (state) {
			case 2:
				add(new Widget(1, 2));
				add(new Widget(2, 4));
				add(new Widget(3, 8));
				break;
			case 3:
				add(new Widget(4, 5));
				add(new Widget(5, 11));
				add(new Widget(6, 12));
				add(new Widget(7, 13));
				add(new ToggleItem(8, (byte) 4, (byte) 0, (byte) 60));
				add(new ToggleItem(9, (byte) 5, (byte) 0, (byte) 100));
				add(new Widget(10, 10));
				break;
			case 4:
				Vector names = Gfx.languages();
				for (int i = 0; i < names.size(); i++) add(new ToggleItem((String) names.elementAt(i), (byte) i));
				break;
			case 5:
				add(new TextLabel(Gfx.text(11)));
				add(new Widget(12, 14));
				add(new Widget(13, 15));
				break;
			case 8:
				add(new TextLabel(MotionGame.textIndex(8), 1, 4, 2, 12, 13));
				add(new IndexedSlot(8));
				add(new TimedSceneScreen());
				break;
		}
		move(1);
	}

	private void add(MenuItem item) {
		item.menu = this;
		items[itemCount++] = item;
	}

	public MenuItem itemAt(int k) { return items[k]; }

	public MenuItem currentItem() { return cursor < 0 ? null : items[cursor]; }

	private boolean move(int step) {
		for (int k = cursor + step; k >= 0 && k < itemCount; k += step)
			if (items[k].canSelect(0)) {
				cursor = k;
				return true;
			}
		return false;
	}

	// A Widget that sends a command closes the language menu and the sound prompt; choosing a
	// language also sends 9 with its index.
	boolean fire(int binding) {
		switch (binding) {
			case 2:
				return move(-1);
			case 5:
				return move(1);
			case 6:
			case 7:
				if (cursor < 0) {
					for (int k = 0; k < itemCount; k++) items[k].activate();
					return true;
				}
				if (!items[cursor].activate()) return false;
				if (state == 4) GameCanvas.sendCommand(9, cursor);
				if (state == 4 || state == 5) GameCanvas.goBack();
				return true;
			case 8:
				GameCanvas.goBack();
				return true;
		}
		return false;
	}

	static int lineHeight() { return Gfx.lineSpacing(1) + 6; }

	private int heightOf(MenuItem item) { return item instanceof Widget ? lineHeight() : item.index; }

	void draw(Graphics g) {
		Gfx.drawBackground(g, Gfx.colorOf(9));
		int height = 0;
		for (int k = 0; k < itemCount; k++) {
			items[k].tick();
			height += heightOf(items[k]);
		}
		int y = Math.max(0, (Gfx.screenHeight - height) / 2);
		for (int k = 0; k < itemCount; k++) {
			int h = heightOf(items[k]);
			cursorX = Gfx.screenWidth / 8;
			textRight = Gfx.screenWidth - Gfx.screenWidth / 8;
			cursorY = y + h / 2;
			items[k].draw(g);
			y += h;
		}
	}

	// Lines centred on cursorY, as many as fit in areaHeight; align is the Graphics anchor LEFT,
	// HCENTER or RIGHT within areaWidth, linePad the margin at a side.
	public void drawLines(Graphics g, String[] lines, int font, int align, int linePad, int areaWidth, int areaHeight) {
		int spacing = Gfx.lineSpacing(font);
		int x = align == Graphics.HCENTER ? Gfx.screenWidth / 2
				: align == Graphics.RIGHT ? (Gfx.screenWidth + areaWidth) / 2 - linePad
				: (Gfx.screenWidth - areaWidth) / 2 + linePad;
		int y = cursorY - lines.length * spacing / 2;
		for (int i = 0; i < lines.length && (i + 1) * spacing <= areaHeight; i++)
			Gfx.drawText(g, x, y + i * spacing, lines[i], font, align | Graphics.TOP, 1, Gfx.colorOf(18), Gfx.colorOf(19));
	}

	// Reads the labels of the open menus again, after a change of language.
	public static void refresh() {
		for (int m = 0; m < GameCanvas.menus.size(); m++) {
			Menu menu = (Menu) GameCanvas.menus.elementAt(m);
			for (int k = 0; k < menu.itemCount; k++) {
				if (!(menu.items[k] instanceof Widget)) continue;
				Widget widget = (Widget) menu.items[k];
				if (widget.text >= 0) widget.label = Gfx.text(widget.text);
			}
		}
	}
}
