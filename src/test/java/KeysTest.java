import static org.junit.Assert.*;

import org.junit.Test;

public class KeysTest extends Boot {
	@Test
	public void aBindingFiresOnceRepeatsByItsFlagAndSeesADoublePress() throws Exception {
		toTitle();
		hold(RIGHT_SOFT);
		Thread.sleep(400);
		release(RIGHT_SOFT);
		Thread.sleep(100);
		assertEquals(1, GameCanvas.menus.size());
		press(RIGHT_SOFT);
		waitScreen(0, 1000);

		// Down is refused on the game screen, so it repeats while held, until a menu takes it.
		hold(DOWN);
		Thread.sleep(200);
		Menu main = new Menu(3);
		GameCanvas.show(main);
		Thread.sleep(300);
		release(DOWN);
		assertSame(main.itemAt(1), main.currentItem());
		press(RIGHT_SOFT);
		waitScreen(0, 1000);

		// Fire, made to fire on a double press alone, continues from the pause menu.
		press(RIGHT_SOFT);
		waitScreen(2, 1000);
		CodeTables.bindings[6 * 3] = 4;
		try {
			press(FIRE);
			Thread.sleep(700);
			press(FIRE);
			Thread.sleep(100);
			assertEquals(2, GameCanvas.currentScreen());
			press(FIRE);
			waitScreen(0, 1000);
		} finally {
			CodeTables.bindings[6 * 3] = 7;
		}
	}
}
