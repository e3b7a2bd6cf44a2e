/*
 * Runs the end-of-round tally by hand. A 40 s round, 3 hits, a best streak of 2 and one hold hit
 * are set by reflection, then advanceTime and tickState are stepped until phase 10, recording each
 * phase change.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class WhackTargetTest {
	@Test
	public void theTallyAddsEachPoolAndSavesTheBestInTheDifficultysSlot() throws Exception {
		WhackTarget.resetState();
		WhackTarget.startTimer();
		long start = ((Long) Boot.get(WhackTarget.class, "startTime")).longValue();
		Boot.set(WhackTarget.class, "stopTime", new Long(start + 40000));
		Boot.set(WhackTarget.class, "totalHits", new Integer(3));
		Boot.set(WhackTarget.class, "maxStreak", new Integer(2));
		Boot.set(WhackTarget.class, "hitCount", new Integer(1));
		// The board starts as 5000 and 100, so a score of 3650 lands between them at index 1.
		MotionGame.leaderboard.add(5000);
		MotionGame.leaderboard.add(100);
		MotionGame.difficulty = 1;

		StringBuffer phases = new StringBuffer().append(WhackTarget.phase);
		// The 5000-step cap ends a tally that never reaches phase 10; the phase string then fails
		// its check.
		for (int i = 0; i < 5000 && WhackTarget.phase != 10; i++) {
			WhackTarget.advanceTime();
			int phase = WhackTarget.phase;
			WhackTarget.tickState();
			if (WhackTarget.phase != phase) phases.append(',').append(WhackTarget.phase);
		}
		assertEquals("0,1,2,3,4,10", phases.toString());
		// 250 for 40 s, 3 hits of 100, times 1 + best streak 2, one hold hit of 2000.
		assertEquals(3650, WhackTarget.score);
		// The total, (250 + 300) * (1 + 2) + 2000 = 3650, is the best for difficulty 1 and is kept
		// in slot 1 only.
		assertEquals(3650, MotionGame.savedSlot1);
		assertEquals(0, MotionGame.savedSlot0);
		assertEquals(3, MotionGame.leaderboard.size);
		assertEquals(3650, MotionGame.leaderboard.get(1));
		assertEquals(100, MotionGame.leaderboard.get(2));
	}
}
