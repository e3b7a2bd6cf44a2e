/*
 * A menu item that shows wrapped text. tick re-wraps the text to areaWidth and stores its height
 * in index, and draw hands the lines to the owning menu, so tick must run before the first draw.
 */
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends MenuItem {
	
	private String text;
	private String[] lines;
	private byte align, font;
	private byte linePad = 2;
	/**
	 * Area sizes are ids resolved through Gfx.colorOf; these are the same ids, 12 and 13, that the
	 * String constructor passes.
	 */
	private int areaWidth = Gfx.colorOf(12);
	private int areaHeight = Gfx.colorOf(13);
	
	public TextLabel() {
	}
	
	public TextLabel(String text) {
		this(text, 1, 4, 2, 12, 13);
	}
	
	public TextLabel(int text, int align, int font, int linePad, int areaWidth, int areaHeight) {
		this(Gfx.text(text), align, font, linePad, areaWidth, areaHeight);
	}
	
	private TextLabel(String text, int align, int font, int linePad, int areaWidth, int areaHeight) {
		this.text = text;
		this.align = (byte) align;
		this.font = (byte) font;
		this.linePad = (byte) linePad;
		this.areaWidth = Gfx.colorOf(areaWidth);
		this.areaHeight = Gfx.colorOf(areaHeight);
	}
	
	public void tick() {
		lines = Gfx.wrapText(text, Gfx.font(font), areaWidth);
		index = lines.length * Gfx.lineSpacing(font);
	}
	
	public void draw(Graphics g) {
		menu.drawLines(g, lines, font, align, linePad, areaWidth, areaHeight);
	}

}
