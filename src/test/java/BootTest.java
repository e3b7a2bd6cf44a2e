/*
 * Boots the MIDlet once for the class, then checks that the boot loader loads exactly the sprite
 * groups 1 and 2 before the language menu opens, and that loadRecords works both without store 1
 * and with a store shorter than it reads.
 */
import static org.junit.Assert.*;

import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class BootTest extends Boot {
	private static LoaderThread loader;

	@BeforeClass
	public static void boot() throws Exception {
		start();
		// Read right after start, so the test keeps this loader even after the canvas sets its own
		// field to null.
		loader = (LoaderThread) get(GameCanvas.class, "loader");
	}

	@Test
	public void bootLoadsAllMenuSpritesAndOpensTheLanguageMenu() throws Exception {
		waitScreen(4, 15000);
		assertEquals(100, loader.progress);
		assertTrue(Gfx.isLoaded(1) && Gfx.isLoaded(2) && !Gfx.isLoaded(8));
		short[][] sprites = (short[][]) get(Gfx.class, "sprites");
		Object[] images = (Object[]) get(Gfx.class, "images");
		for (int id = 0; id < sprites.length; id++)
			if (sprites[id] != null) assertEquals("sprite " + id, (sprites[id][5] & 3) != 0, images[id] != null);
		assertEquals(2, ((Menu) GameCanvas.menus.lastElement()).itemCount);
	}

	@Test
	public void recordsWithoutAStoreAreWrittenAndAShortStoreFails() throws Exception {
		waitScreen(4, 15000);
		// The memory record store starts empty, so store 1 does not exist yet.
		assertFalse(Gfx.storeExists(1));
		MotionGame.savedSlot0 = 7;
		assertTrue(MotionGame.loadRecords());
		MotionGame.savedSlot0 = 0;
		assertTrue(MotionGame.loadRecords());
		assertEquals(7, MotionGame.savedSlot0);

		DataOutputStream out = Gfx.openOutput(1);
		out.writeInt(5);
		Gfx.closeStore();
		MotionGame.savedSlot1 = 9;
		// A store with a single int fails the read, yet that int still lands in slot 0.
		assertFalse(MotionGame.loadRecords());
		assertEquals(5, MotionGame.savedSlot0);
		assertEquals(9, MotionGame.savedSlot1);
	}
}
