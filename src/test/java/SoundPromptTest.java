/*
 * With both volumes zeroed, FIRE at the sound prompt restores setting 4 to 60 and setting 5 to 100
 * and closes every menu. Command 15 with argument 0 then sets both to 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SoundPromptTest extends Boot {
	@Test
	public void yesRestoresBothVolumesAndNoSilencesBoth() throws Exception {
		toSoundPrompt();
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
