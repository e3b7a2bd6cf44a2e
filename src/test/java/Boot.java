import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.khronos.egl.StandInGL;

import org.microemu.MIDletBridge;

/**
 * Boots the MIDlet in this JVM under MicroEmulator's Headless host, the stand-in sensor fed from
 * a pipe, and drives it as a player does: keys through the host's display, tilt through the feed.
 */
public abstract class Boot {
	static final int UP = -1, DOWN = -2, FIRE = -5, RIGHT_SOFT = -7, KEY_1 = 49;
	static PrintStream feed;

	interface Check {
		boolean met() throws Exception;
	}

	static void start() throws Exception {
		PipedOutputStream out = new PipedOutputStream();
		System.setIn(new PipedInputStream(out));
		feed = new PrintStream(out, true);
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Engine"});
	}

	static void waitFor(String what, int ms, Check check) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!check.met()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	static void waitScreen(final int screen, int ms) throws Exception {
		waitFor("screen " + screen, ms, new Check() {
			public boolean met() { return GameCanvas.currentScreen() == screen; }
		});
	}

	static void waitPhase(final int phase, int ms) throws Exception {
		waitFor("phase " + phase, ms, new Check() {
			public boolean met() { return MotionGame.phase == phase; }
		});
	}

	static void hold(int code) { MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code); }

	static void release(int code) { MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code); }

	static void press(int code) throws Exception {
		hold(code);
		Thread.sleep(120);
		release(code);
		Thread.sleep(120);
	}

	// Boot, English: the sound prompt.
	static void toSoundPrompt() throws Exception {
		start();
		waitScreen(4, 15000);
		press(FIRE);
		waitScreen(5, 5000);
	}

	// Sound on: the game's loading, then its intro.
	static void toIntro() throws Exception {
		toSoundPrompt();
		press(FIRE);
		waitFor("intro", 15000, new Check() {
			public boolean met() { return MotionGame.titleDrawn; }
		});
	}

	// Any key leaves the intro for the title of the game screen.
	static void enterGame() throws Exception {
		press(KEY_1);
		waitFor("game entered", 5000, new Check() {
			public boolean met() { return StandInGL.INSTANCE.texturesMade == 4; }
		});
		waitScreen(0, 1000);
	}

	static void toTitle() throws Exception {
		toIntro();
		enterGame();
	}

	// From the game screen, the pause menu's "Main menu".
	static void toMainMenu() throws Exception {
		press(RIGHT_SOFT);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		waitScreen(3, 1000);
	}

	static Object get(Class owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	static void set(Class owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
