/*
 * Picks the second entry of the start-up language menu and checks that setting 8, Gfx.spriteBase
 * and the prompt's labels switch. It then checks that setting 8 is stored in store 0 and that
 * selectLanguage(0) switches everything back.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

public class LanguageTest extends Boot {
	@Test
	public void choosingGermanSwitchesTextsSpritesAndIsSaved() throws Exception {
		start();
		waitScreen(4, 15000);
		press(DOWN);
		press(FIRE);
		waitScreen(5, 5000);
		assertEquals(1, GameCanvas.getSetting(8));
		assertEquals(1, Gfx.spriteBase);
		Menu prompt = (Menu) GameCanvas.menus.lastElement();
		assertEquals("Ja", ((Widget) prompt.itemAt(1)).label);

		DataInputStream saved = Gfx.openInput(0);
		// Settings are stored as consecutive ints, so skipping eight of them lands on setting 8.
		saved.skipBytes(8 * 4);
		assertEquals(1, saved.readInt());

		Gfx.selectLanguage(0);
		assertEquals("Yes", ((Widget) prompt.itemAt(1)).label);
		assertEquals(0, Gfx.spriteBase);
	}
}
