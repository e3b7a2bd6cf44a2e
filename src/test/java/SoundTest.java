/*
 * playerTable[11] is 3 before the prompt is answered and while the app is hidden, and 0 while
 * music plays. The volume control is absent while hidden and comes back at the setting's level of
 * 60.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SoundTest extends Boot {
	@Test
	public void musicPlaysAtItsSettingAndResumesAfterHideAndShow() throws Exception {
		toSoundPrompt();
		assertEquals(3, Gfx.playerTable[11]);
		press(FIRE);
		assertEquals(0, Gfx.playerTable[11]);
		assertEquals(60, SoundPool.getVolumeControl().getLevel());

		MIDletBridge.getMIDletAccess().pauseApp();
		assertEquals(3, Gfx.playerTable[11]);
		assertNull(SoundPool.getVolumeControl());
		MIDletBridge.getMIDletAccess().startApp();
		assertEquals(0, Gfx.playerTable[11]);
		assertEquals(60, SoundPool.getVolumeControl().getLevel());
	}
}
