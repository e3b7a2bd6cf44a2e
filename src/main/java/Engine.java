import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the game: it creates the canvas and its GL renderer once and shows the
 * canvas; pausing and resuming the MIDlet hide and show it.
 */
public final class Engine extends MIDlet {
	public static GlRenderer renderer;
	private GameCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas();
			renderer = new GlRenderer(canvas);
			Display.getDisplay(this).setCurrent(canvas);
		} else canvas.showNotify();
	}

	protected void pauseApp() { canvas.hideNotify(); }

	protected void destroyApp(boolean unconditional) {}
}
