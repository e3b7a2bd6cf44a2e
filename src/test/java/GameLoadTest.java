import static org.junit.Assert.*;

import javax.microedition.khronos.egl.StandInGL;

import org.junit.Test;

public class GameLoadTest extends Boot {
	@Test
	public void theGameLoadsAndItsIntroWaitsForAnyKey() throws Exception {
		start();
		waitScreen(4, 15000);
		press(FIRE);
		waitScreen(5, 5000);
		press(FIRE);
		waitFor("intro", 15000, new Check() {
			public boolean met() { return MotionGame.titleDrawn; }
		});
		assertTrue(Gfx.isLoaded(4) && Gfx.isLoaded(8) && Gfx.isLoaded(16));
		Thread.sleep(1000);
		assertEquals(0, StandInGL.INSTANCE.texturesMade);

		press(KEY_1);
		waitFor("game entered", 5000, new Check() {
			public boolean met() { return StandInGL.INSTANCE.texturesMade == 4; }
		});
		assertEquals(0, MotionGame.phase);
		assertEquals(0, GameCanvas.currentScreen());
	}
}
