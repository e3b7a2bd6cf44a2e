/*
 * Key events reach heldMask only through InputState.update, and heldMask is read by reflection
 * through Boot.get. Key code -5 maps to bit 6.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class InputStateTest {
	private static int held() throws Exception { return ((Integer) Boot.get(InputState.class, "heldMask")).intValue(); }

	@Test
	public void aReleasedKeyLeavesTheHeldKeysUnlessPressedAgain() throws Exception {
		int fire = 1 << 6;
		InputState.setKeyState(-5, true);
		InputState.update();
		assertEquals(fire, held() & fire);
		InputState.setKeyState(-5, false);
		InputState.update();
		assertEquals(0, held() & fire);

		InputState.setKeyState(-5, true);
		InputState.update();
		InputState.setKeyState(-5, false);
		// The release and the new press both land before one update, so that update must still see
		// the key held.
		InputState.setKeyState(-5, true);
		InputState.update();
		assertEquals(fire, held() & fire);
	}
}
