/*
 * Turns off the toggle reached by four downs in the main menu. Store 0 must then hold setting 4 as
 * 0 and setting 5 as 100, the ints after the first four.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

public class SettingsTest extends Boot {
	@Test
	public void aToggleTurnedOffInTheMainMenuIsKeptInStore0() throws Exception {
		toTitle();
		toMainMenu();
		for (int i = 0; i < 4; i++) press(DOWN);
		press(FIRE);
		press(RIGHT_SOFT);
		waitScreen(0, 1000);

		DataInputStream in = Gfx.openInput(0);
		in.skipBytes(4 * 4);
		assertEquals(0, in.readInt());
		assertEquals(100, in.readInt());
	}
}
