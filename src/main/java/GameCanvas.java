import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas and its loop: a frame every 30 ms on one thread, the keys, the settings
 * kept in record store 0, a base screen (-1 boot, 0 game, 8 tutorial) with a stack of menus over
 * it, the loaders with their loading screens, the intro screen and the fade bars of a switch.
 */
public final class GameCanvas extends Canvas {
	public static int frameTime; // milliseconds since the canvas started
	public static boolean loaded;
	static Vector menus = new Vector();
	private static InputState input = new InputState();
	private static int[] settings = {0, 0, 0, 0, 60, 100, 0, 0, -1};
	private static int base = -1;
	private static int mode;
	private static LoaderThread loader;
	private static int progress;
	private static int introEnd = -1; // frameTime at which the intro screen ends, -1 when not shown
	private static int fade;
	private static boolean paused;
	private static Image logo;
	private static Image screen;
	private static long start = System.currentTimeMillis();

	public GameCanvas() {
		setFullScreenMode(true);
		Gfx.screenWidth = getWidth();
		Gfx.screenHeight = getHeight();
		screen = Image.createImage(Gfx.screenWidth, Gfx.screenHeight);
		if (Gfx.storeExists(0)) {
			try {
				DataInputStream in = Gfx.openInput(0);
				for (int i = 0; i < settings.length; i++) settings[i] = in.readInt();
				in.close();
			} catch (Exception e) {
			}
		}
		loader = new LoaderThread(0, 0);
		loader.start();
		// A class of the game's own, so that the loop thread's class finds the game's resources.
		new Thread() {
			public void run() {
				while (true) {
					frameTime = (int) (System.currentTimeMillis() - start);
					if (!paused) {
						try {
							frame(screen.getGraphics());
						} catch (Throwable e) {
							e.printStackTrace();
						}
						repaint();
					}
					pause(Math.max(1, 30 - (System.currentTimeMillis() - start - frameTime)));
				}
			}
		}.start();
	}

	private static void frame(Graphics g) {
		InputState.update();
		if (loader != null) {
			if (loader.isAlive()) {
				MotionGame.drawLoading(g, base == -1 ? 0 : 1, progress);
				return;
			}
			if (base == -1) {
				loader = null;
				MotionGame.openNextScreen();
			} else {
				introEnd = frameTime + loader.result;
				loader = null;
				MotionGame.titleDrawn = false;
			}
		}
		if (introEnd >= 0) {
			if (frameTime < introEnd) {
				MotionGame.drawIntroText(g);
				return;
			}
			introEnd = -1;
			MotionGame.onEnter(0);
		}
		if (base == 0) {
			MotionGame.update();
			MotionGame.renderScene(g, MotionGame.glContext);
		}
		if (!menus.isEmpty()) ((Menu) menus.lastElement()).draw(g);
		if (fade > 0) MotionGame.drawFadeBars(g, 0, fade--, 8);
	}

	protected void paint(Graphics g) { g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT); }

	protected void keyPressed(int code) { InputState.setKeyState(code, true); }

	protected void keyReleased(int code) { InputState.setKeyState(code, false); }

	// A binding goes to the top menu, else the intro screen, else the game.
	public static boolean tryFire(int binding, boolean doublePress, boolean repeat) {
		if (loader != null) return false;
		if (introEnd >= 0) {
			if (binding != 0) return false;
			introEnd = frameTime;
			return true;
		}
		if (!menus.isEmpty()) return ((Menu) menus.lastElement()).fire(binding);
		return MotionGame.onKeyPressed(binding);
	}

	public static InputState inputState() { return input; }

	public static int getSetting(int i) { return settings[i]; }

	public static void setSetting(int i, int value) {
		int old = settings[i];
		settings[i] = value;
		if ((i == 4 || i == 5) && old != value) SoundPool.playSoundEffect(i, i == 4 ? 1 : 2);
	}

	public static void flush() {
		try {
			DataOutputStream out = Gfx.openOutput(0);
			for (int i = 0; i < settings.length; i++) out.writeInt(settings[i]);
			Gfx.closeStore();
		} catch (Exception e) {
		}
	}

	public static void sendCommand(int id, int value) { MotionGame.onCommand(id, value); }

	public static void showProgress(int percent) { progress = percent; }

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	public static Image logo() {
		if (logo == null) {
			try {
				logo = Image.createImage("/logo.png");
			} catch (IOException e) {
				throw new RuntimeException("/logo.png");
			}
		}
		return logo;
	}

	public static boolean isPaused() { return paused; }

	protected void hideNotify() {
		if (paused) return;
		paused = true;
		Gfx.setPaused(1);
		WhackTarget.pauseTimer();
	}

	protected void showNotify() {
		if (!paused) return;
		paused = false;
		Gfx.setPaused(0);
		WhackTarget.resume();
	}

	// Screens

	public static int currentScreen() { return menus.isEmpty() ? base : ((Menu) menus.lastElement()).state; }

	public static void show(Menu menu) { menus.addElement(menu); }

	// Closing a menu keeps the settings in store 0; closing the last one over a screen other than
	// the game goes on with the flow.
	public static void goBack() {
		if (menus.isEmpty()) return;
		Menu menu = (Menu) menus.lastElement();
		menus.removeElement(menu);
		flush();
		if (!menus.isEmpty() || base == 0) return;
		if (menu.state == 4) MotionGame.openNextScreen();
		else switchTo(0);
	}

	public static void resetStack() { menus.removeAllElements(); }

	// -1: the next switch to the game skips its loader and intro.
	public static void setMode(int m) { mode = m; }

	public static void switchTo(int id) {
		flush();
		menus.removeAllElements();
		MotionGame.onExit(base);
		base = id;
		fade = 8;
		if (id != 0) show(new Menu(id));
		else if (mode == -1) MotionGame.onEnter(0);
		else {
			progress = 0;
			loader = new LoaderThread(1, 0);
			loader.start();
		}
		mode = 0;
	}
}
