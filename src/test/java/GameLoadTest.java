import static org.junit.Assert.*;

import javax.microedition.khronos.egl.StandInGL;

import org.junit.Test;

public class GameLoadTest extends Boot {
	@Test
	public void theGameLoadsAndItsIntroWaitsForAnyKey() throws Exception {
		toIntro();
		assertTrue(Gfx.isLoaded(4) && Gfx.isLoaded(8) && Gfx.isLoaded(16));
		Thread.sleep(1000);
		assertEquals(0, StandInGL.INSTANCE.texturesMade);
		enterGame();
		assertEquals(0, MotionGame.phase);
	}
}
