import static org.junit.Assert.*;

import org.junit.Test;

public class SoundPromptTest extends Boot {
	@Test
	public void yesRestoresBothVolumesAndNoSilencesBoth() throws Exception {
		start();
		waitScreen(4, 15000);
		press(FIRE);
		waitScreen(5, 5000);
		GameCanvas.setSetting(4, 0);
		GameCanvas.setSetting(5, 0);
		press(FIRE);
		assertEquals(60, GameCanvas.getSetting(4));
		assertEquals(100, GameCanvas.getSetting(5));
		assertTrue(GameCanvas.menus.isEmpty());

		GameCanvas.sendCommand(15, 0);
		assertEquals(0, GameCanvas.getSetting(4));
		assertEquals(0, GameCanvas.getSetting(5));
	}
}
