/*
 * Walks the main menu. One entry toggles setting 4 between 0 and 60, another resets the saved
 * records, and a difficulty entry leads through the intro into the game with difficulty 2 and an
 * emptied leaderboard.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest extends Boot {
	@Test
	public void togglesResetRecordsAndADifficultyLeadThroughTheTutorial() throws Exception {
		toTitle();
		// A non-zero best in slot 2 is saved first, so the reset can be seen to clear it.
		MotionGame.savedSlot2 = 900;
		MotionGame.saveRecords();
		toMainMenu();

		for (int i = 0; i < 4; i++) press(DOWN);
		press(FIRE);
		assertEquals(0, GameCanvas.getSetting(4));
		press(FIRE);
		assertEquals(60, GameCanvas.getSetting(4));

		press(DOWN);
		press(DOWN);
		press(FIRE);
		assertEquals(0, MotionGame.savedSlot2);

		// Entering the game empties the board before it shows the saved best of the difficulty.
		MotionGame.leaderboard.add(1);
		for (int i = 0; i < 3; i++) press(UP);
		press(FIRE);
		waitScreen(8, 1000);
		// Five seconds later screen 8 must still be showing; the test then waits for introEnd to
		// become non-negative, which marks the intro's end.
		Thread.sleep(5000);
		assertEquals(8, GameCanvas.currentScreen());
		waitFor("intro", 40000, new Check() {
			public boolean met() throws Exception { return ((Integer) get(GameCanvas.class, "introEnd")).intValue() >= 0; }
		});
		press(KEY_1);
		// introEnd going to -1 after the key marks that the game has been entered.
		waitFor("game entered", 5000, new Check() {
			public boolean met() throws Exception { return ((Integer) get(GameCanvas.class, "introEnd")).intValue() == -1; }
		});
		assertEquals(2, MotionGame.difficulty);
		assertEquals(7, ((Integer) get(MotionGame.class, "spawnInterval")).intValue());
		assertEquals(0, MotionGame.phase);
		assertEquals(0, MotionGame.leaderboard.size);
	}
}
