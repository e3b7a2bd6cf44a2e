/*
 * Opens the pause menu from the game and continues, then restarts through its second entry. The
 * restart must drop the loader, put position back to 1, leave four textures made and take the tilt
 * feed again, and the test then leaves for the main menu.
 */
import static org.junit.Assert.*;

import javax.microedition.khronos.egl.StandInGL;

import org.junit.Test;

public class PauseMenuTest extends Boot {
	@Test
	public void thePauseMenuContinuesRestartsAndLeadsToTheMainMenu() throws Exception {
		toTitle();
		press(RIGHT_SOFT);
		waitScreen(2, 1000);
		press(FIRE);
		waitScreen(0, 1000);

		// Position is moved off 1 so that the restart can be seen to reset it.
		MotionGame.position = 0.5f;
		press(RIGHT_SOFT);
		press(DOWN);
		press(FIRE);
		waitScreen(0, 1000);
		assertNull(get(GameCanvas.class, "loader"));
		assertEquals(1.0f, MotionGame.position, 0);
		assertEquals(4, StandInGL.INSTANCE.texturesMade);
		// The sensor opened again after the restart takes the tilt feed.
		feed.println("0 -2560 600");
		feed.println("0 0 300");
		waitPhase(2, 8000);

		toMainMenu();
		assertEquals(1, GameCanvas.menus.size());
	}
}
