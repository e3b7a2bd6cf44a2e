/*
 * Parses three raw resources into the text, colour and sprite tables, loads the images of the
 * flagged sprite groups, and draws sprites, digit counters and wrapped text. Setup runs in order:
 * initAssets, then loadResource for slot 0 texts, slot 1 ints and slot 2 sprite table, then
 * loadTables, then loadSprites (which also builds the one SoundPool), then flushCaches. Each
 * record store holds one record, which openOutput buffers and closeStore writes. A sound's row in
 * playerTable starts at its index times 11.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The engine, all static: the resources (texts, ints, sprite table) and the sprite images of the
 * groups whose flag is set, drawing of sprites, numbers and text, the maths the game runs on, the
 * record stores and the sound table played through the one SoundPool.
 */
public final class Gfx {
	/**
	 * Set by the canvas before anything is drawn; used for full-screen fills and clips.
	 */
	public static int screenWidth, screenHeight;
	// Added to the id of a sprite that exists once per language.
	public static int spriteBase;

	// 11 ints a sound, as SoundPool reads them: 0 state, 1 flags, 2 format, 7 volume setting,
	// 9 load flag. Sound 0 has no player; the menu music waits queued for the sound prompt.
	public static int[] playerTable = {
		1, -1, 0, 0, 0, 0, 0, -1, 0, 0, 0,
		3, 16, 1, 0, 0, 0, 0, 4, 0, 1, 0,
		1, 0, 6, 0, 0, 0, 0, 5, 0, 1, 0};
	/**
	 * 33 ints over 11 per row gives 3 sounds.
	 */
	public static int playerCount = playerTable.length / 11;
	/**
	 * Resource name for each sound index, matching the rows of playerTable.
	 */
	private static final String[] sounds = {null, "/music.mid", "/cue.wav"};
	private static SoundPool pool;
	/**
	 * The last music index played; nextIndex advances from here.
	 */
	private static int track = 1;

	/**
	 * Raw bytes of each loaded resource, in load order; slotCount is the next free slot, so at
	 * most three loads may follow each initAssets.
	 */
	private static byte[][] slots;
	private static int slotCount;
	private static String[][] texts;
	private static int language;
	private static int[] ints;
	// Per sprite id: width, height, columns, rows, anchor, group.
	private static short[][] sprites;
	private static Image[] images;
	/**
	 * flags holds the groups asked for; loadedFlags holds the groups that the last flushCaches
	 * actually loaded.
	 */
	private static int flags, loadedFlags;
	private static boolean ready;

	private static Random random = new Random();
	/**
	 * Shared by openOutput and closeStore, which must be called in that order.
	 */
	private static ByteArrayOutputStream buffer;
	private static int store;

	public static void initAssets() {
		slots = new byte[3][];
		slotCount = 0;
		// Sprite ids must be below 256.
		sprites = new short[256][];
		images = new Image[256];
		flags = loadedFlags = 0;
	}

	public static void loadResource(String name) throws IOException {
		InputStream in = Gfx.class.getResourceAsStream(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		// Reads the whole resource in 1024-byte chunks and stops when read returns 0 or -1.
		for (int n; (n = in.read(chunk)) > 0;) out.write(chunk, 0, n);
		in.close();
		slots[slotCount++] = out.toByteArray();
	}

	public static void clearSlot(int i) { slots[i] = null; }

	// The lines of a slot, each split at TABs or blanks.
	private static String[][] rows(int slot, char separator) throws IOException {
		String[] lines = split(new String(slots[slot], "UTF-8"), '\n');
		String[][] rows = new String[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			// Drops a trailing CR so CRLF files parse like LF files.
			String line = lines[i].endsWith("\r") ? lines[i].substring(0, lines[i].length() - 1) : lines[i];
			rows[i] = split(line, separator);
		}
		return rows;
	}

	private static String[] split(String s, char separator) {
		Vector parts = new Vector();
		int start = 0;
		// Empty fields are kept: "a\t\tb" gives a, empty, b. A trailing newline yields a final row
		// of one empty field, which the loaders skip.
		for (int i; (i = s.indexOf(separator, start)) >= 0; start = i + 1) parts.addElement(s.substring(start, i));
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static void loadTables() throws IOException {
		// Each row is one text id and each column one language.
		texts = rows(0, '\t');
		for (int id = 0; id < texts.length; id++)
			for (int k = 0; k < texts[id].length; k++) {
				StringBuffer cell = new StringBuffer(texts[id][k]);
				// Turns the two characters backslash and n into a real newline.
				for (int i; (i = cell.toString().indexOf("\\n")) >= 0;) cell.replace(i, i + 2, "\n");
				texts[id][k] = cell.toString();
			}
		String[][] lines = rows(1, ' ');
		ints = new int[lines.length];
		for (int i = 0; i < lines.length; i++)
			if (lines[i][0].length() > 0) ints[i] = Integer.decode(lines[i][0]).intValue();
		// Setting 8 defaults to -1, so an unset choice becomes language 0.
		language = spriteBase = Math.max(0, GameCanvas.getSetting(8));
	}

	public static void loadSprites() throws IOException {
		String[][] lines = rows(2, ' ');
		for (int i = 0; i < lines.length; i++) {
			// Fewer than 7 fields, such as the empty last line, are skipped.
			if (lines[i].length < 7) continue;
			short[] sprite = new short[6];
			// Field 0 is the id, field 1 the group, fields 2 to 6 width, height, columns, rows,
			// anchor. So "12 2 16 16 4 1 20" gives sprite 12 as {16,16,4,1,20,2}.
			for (int k = 0; k < 6; k++) sprite[k] = Short.parseShort(lines[i][k == 5 ? 1 : k + 2]);
			sprites[Integer.parseInt(lines[i][0])] = sprite;
		}
		// The pool exists only from here, so setPaused checks it for null.
		pool = new SoundPool();
		pool.refreshPlayers();
	}

	// Loads the images of the groups whose flag is set and drops the others.
	public static void flushCaches() {
		for (int id = 0; id < sprites.length; id++) {
			if (sprites[id] == null) continue;
			// A sprite is kept if any of its group bits is set; loadImage keeps an image already
			// loaded.
			if ((sprites[id][5] & flags) != 0) loadImage(id);
			else images[id] = null;
			// Progress goes from 30 to 99: id 255 gives 30 + 255*70/256 = 99.
			GameCanvas.showProgress(30 + id * 70 / sprites.length);
		}
		loadedFlags = flags;
	}

	public static void setReady(boolean on) { ready = on; }

	public static void setFlag(int bit, boolean on) { flags = on ? flags | bit : flags & ~bit; }

	public static boolean isLoaded(int bit) { return (loadedFlags & bit) != 0; }

	// Language n: texts, sprites and the setting that keeps the choice.
	public static void selectLanguage(int n) {
		// Stored in the settings, which reach store 0 at the next GameCanvas.flush.
		GameCanvas.setSetting(8, n);
		language = spriteBase = n;
		Menu.refresh();
	}

	public static Vector languages() {
		Vector names = new Vector();
		// Row 0 of the texts holds each language's own name.
		for (int i = 0; i < texts[0].length; i++) names.addElement(texts[0][i]);
		return names;
	}

	public static String text(int id) {
		// A short row or an empty cell gives null, not an exception.
		if (id >= texts.length || language >= texts[id].length || texts[id][language].length() == 0) return null;
		return texts[id][language];
	}

	public static int colorOf(int i) { return ints[i]; }

	public static Image loadImage(int id) {
		if (images[id] == null) {
			try {
				// Images are named by sprite id, and a missing one becomes a RuntimeException
				// carrying its path.
				images[id] = Image.createImage("/" + id + ".png");
			} catch (IOException e) {
				throw new RuntimeException("/" + id + ".png");
			}
		}
		return images[id];
	}

	public static int[] getPixels(Image img) {
		int[] pixels = new int[img.getWidth() * img.getHeight()];
		// ARGB pixels, row by row, with the image width as the scan length.
		img.getRGB(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		return pixels;
	}

	/**
	 * Components are not masked: 255, 128, 0 gives 0xFF8000.
	 */
	public static int packColor(int r, int g, int b) { return r << 16 | g << 8 | b; }

	// Drawing

	public static int spriteWidth(int id) { return sprites[id][0]; }

	public static int spriteHeight(int id) { return sprites[id][1]; }

	// which 2 gives the columns, 3 the rows.
	public static int frameCount(int id, int which) { return sprites[id][which]; }

	/**
	 * Column 3, row 2 gives 3 | 512 = 515.
	 */
	public static short frameFor(int col, int row) { return (short) (col | row << 8); }

	public static void drawSprite(Graphics g, int x, int y, int id) { drawFrame(g, x, y, id, 0, sprites[id][4]); }

	public static void drawFrame(Graphics g, int x, int y, int id, int frame) { drawFrame(g, x, y, id, frame, sprites[id][4]); }

	// A frame is col | row << 8; bit 0x4000 flips it vertically.
	public static void drawFrame(Graphics g, int x, int y, int id, int frame, int anchor) {
		// Sprites of groups that are not loaded are silently not drawn.
		if (images[id] == null) return;
		short[] s = sprites[id];
		// Frame 515 of a 16 by 16 sprite takes the source region at 48, 32. Rows are masked to 0
		// to 63, below the flip bit.
		g.drawRegion(images[id], (frame & 0xFF) * s[0], (frame >> 8 & 0x3F) * s[1], s[0], s[1],
				(frame & 0x4000) != 0 ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE, x, y, anchor);
	}

	public static void drawNumber(Graphics g, int x, int y, int value, int anchor, int digits) {
		drawCounter(g, x, y, value, 1, anchor, digits);
	}

	// value zero-padded to count digits, frame n of the digits sprite being digit n.
	public static void drawCounter(Graphics g, int x, int y, int value, int count, int anchor, int digits) {
		StringBuffer s = new StringBuffer().append(value);
		while (s.length() < count) s.insert(0, '0');
		int width = s.length() * sprites[digits][0];
		// The horizontal anchor becomes a left edge: "007" with 8-pixel digits centred at x 100
		// has width 24 and starts at 88.
		if ((anchor & Graphics.HCENTER) != 0) x -= width / 2;
		else if ((anchor & Graphics.RIGHT) != 0) x -= width;
		// Vertical anchor bits are kept and LEFT replaces the horizontal ones.
		anchor = anchor & ~(Graphics.HCENTER | Graphics.RIGHT) | Graphics.LEFT;
		for (int i = 0; i < s.length(); i++) drawFrame(g, x + i * sprites[digits][0], y, digits, s.charAt(i) - '0', anchor);
	}

	public static Font font(int i) {
		// Font 0 is bold medium, 1 plain medium, 2 and above plain small.
		return Font.getFont(Font.FACE_PROPORTIONAL, i == 0 ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
				i < 2 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
	}

	public static int lineSpacing(int i) { return font(i).getHeight() + 1; }

	public static void drawText(Graphics g, int x, int y, String text, int font, int anchor, int shadow, int colour,
			int shadowColour) {
		Font f = font(font);
		g.setFont(f);
		// MIDP drawString rejects VCENTER, so it is turned into TOP by moving up half the font
		// height.
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= f.getHeight() / 2;
			anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
		}
		// The shadow is drawn first, offset down and right, so the text covers it.
		if (shadow != 0) {
			g.setColor(shadowColour);
			g.drawString(text, x + shadow, y + shadow, anchor);
		}
		g.setColor(colour);
		g.drawString(text, x, y, anchor);
	}

	// Lines no wider than width, broken at blanks and at each '\n'.
	public static String[] wrapText(String text, Font font, int width) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int wordStart = 0;
		// Runs one past the end and treats that position as a newline, so the last word is
		// flushed; empty text gives one empty line.
		for (int i = 0; i <= text.length(); i++) {
			char c = i < text.length() ? text.charAt(i) : '\n';
			if (c != ' ' && c != '\n') continue;
			String word = text.substring(wordStart, i);
			wordStart = i + 1;
			// A word wider than width still gets a line of its own, unbroken.
			if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
				lines.addElement(line.toString());
				line.setLength(0);
			}
			if (line.length() > 0) line.append(' ');
			line.append(word);
			if (c == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static void drawBackground(Graphics g, int colour) {
		g.setColor(colour);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	public static void fillArea(Graphics g, int x, int y, int w, int h) { g.fillRect(x, y, w, h); }

	// Maths

	public static int random(int n) { return random.nextInt(n); }

	/**
	 * Both ends are included: 2 to 5 calls random(4). b must be at least a, since nextInt throws
	 * on a non-positive bound.
	 */
	public static int randomRange(int a, int b) { return a + random(b - a + 1); }

	// 65536 is one; a quarter turn is 120 units.
	public static int sine(int a) { return (int) Math.round(Math.sin(a * Math.PI / 240) * 65536); }

	/**
	 * Rounds toward zero: 3 and 4 give 3, -3 and -4 give -3.
	 */
	public static int combine(int a, int b) { return (a + b) / 2; }

	// from at t 0, to at t duration; mode 0 linear, 1 eased out along a quarter turn of sine.
	public static int interpolate(int mode, int from, int to, int t, int duration) {
		// duration must be positive; both modes divide by it.
		t = Math.max(0, Math.min(t, duration));
		// From 0 to 100 at t 30 of 60 gives 50.
		if (mode == 0) return from + (to - from) * t / duration;
		// t maps onto 0 to 120 units. At t 30 of 60 the angle is 60, sine gives 46341, and
		// 100*46341/65536 = 70. The long product cannot overflow.
		return from + (int) ((long) (to - from) * sine(t * 120 / duration) / 65536);
	}

	public static float clamp(float v, float lo, float hi) { return Math.max(lo, Math.min(hi, v)); }

	/**
	 * Clamps to the range -1 to 1.
	 */
	public static float clamp01(float v) { return clamp(v, -1.0F, 1.0F); }

	// Record stores: one record each

	public static boolean storeExists(int n) {
		// Stores are named "s" plus n; listRecordStores returns null when there are none.
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++)
			if (names[i].equals("s" + n)) return true;
		return false;
	}

	public static DataInputStream openInput(int n) {
		try {
			// Without create, a missing store throws RecordStoreException, and null is returned.
			// Only record 1 is read.
			RecordStore rs = RecordStore.openRecordStore("s" + n, false);
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return new DataInputStream(new ByteArrayInputStream(data));
		} catch (RecordStoreException e) {
			return null;
		}
	}

	public static DataOutputStream openOutput(int n) {
		// Nothing reaches the store until closeStore.
		store = n;
		buffer = new ByteArrayOutputStream();
		return new DataOutputStream(buffer);
	}

	public static void closeStore() throws RecordStoreException {
		byte[] data = buffer.toByteArray();
		RecordStore rs = RecordStore.openRecordStore("s" + store, true);
		// A new store's first record gets id 1, so later saves overwrite record 1.
		if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
		else rs.setRecord(1, data, 0, data.length);
		rs.closeRecordStore();
	}

	// Sound

	public static InputStream playerSource(int i) { return Gfx.class.getResourceAsStream(sounds[i]); }

	public static void loadPlayer(int i) {
		pool.createPlayer(i);
		pool.startPlayer(i);
	}

	public static void queuePlayer(int i) { pool.releasePlayer(i); }

	public static void finishPlayer(int i) {
		pool.releasePlayer(i);
		// Bit 16 in the flags column marks music, here only sound 1.
		if ((playerTable[i * 11 + 1] & 16) != 0) SoundPool.resumeMusic();
	}

	// The next sound flagged as music after the last one.
	public static int nextIndex() {
		// Cycles 1 to playerCount-1, skipping 0. From 1: 2 has no music flag, so it wraps back to
		// 1. The loop needs at least one row with bit 16.
		do track = track % (playerCount - 1) + 1; while ((playerTable[track * 11 + 1] & 16) == 0);
		return track;
	}

	public static void silence() {
		// Starts at 1, since sound 0 has no player.
		for (int i = 1; i < playerCount; i++)
			if ((playerTable[i * 11 + 1] & 16) != 0) pool.releasePlayer(i);
	}

	public static void reset() {
		for (int i = 0; i < playerCount; i++) pool.releasePlayer(i);
	}

	public static void setPaused(int paused) {
		if (pool == null) return;
		// 1 queues the players; any other value plays the queue.
		if (paused == 1) SoundPool.queuePlayers();
		else SoundPool.playQueued();
	}

	public static void clearState() {
		for (int i = 0; i < playerCount; i++)
			if (playerTable[i * 11] == 3) playerTable[i * 11] = 1;
	}
}
