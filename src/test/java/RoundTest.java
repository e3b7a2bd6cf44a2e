import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.khronos.egl.StandInGL;
import javax.microedition.media.StandInPlayer;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// One round on easy, from the tilt that starts it to the saved best score.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoundTest extends Boot {
	/**
	 * Taken once in title(), so later tests can read the programs, volumes and event count the
	 * game sent.
	 */
	private static StandInPlayer.Midi midi;

	@BeforeClass
	public static void title() throws Exception {
		toTitle();
		midi = (StandInPlayer.Midi) get(MotionGame.class, "midiControl");
	}

	@Test
	public void a_tiltingForwardStartsTheRound() throws Exception {
		assertEquals(0, MotionGame.phase);
		assertEquals(0.15f, WhackTarget.fallSpeed, 0);
		assertEquals(126, midi.programs[1]);
		// Counted before the tilt, so the later check sees only events sent as the round starts.
		int events = midi.shortEvents;
		feed.println("0 -2560 600");
		feed.println("0 0 300");
		waitPhase(1, 5000);
		waitFor("play", 5000, new Check() {
			public boolean met() { return MotionGame.phase >= 2; }
		});
		assertTrue(((Long) get(WhackTarget.class, "startTime")).longValue() > 0);
		assertTrue(midi.shortEvents >= events + 4);
		assertEquals(127, midi.volumes[1]);
	}

	@Test
	public void b_targetsSpawnAndTiltingBackJumps() throws Exception {
		final Vector items = (Vector) get(MotionGame.class, "activeItems");
		final int draws = StandInGL.INSTANCE.drawCount;
		waitFor("a target drawn", 15000, new Check() {
			public boolean met() { return items.size() > 0 && StandInGL.INSTANCE.drawCount > draws; }
		});
		// Each sample is checked by the phase it leads to: 3, then 4 after the tilt back, then 2
		// when play resumes.
		feed.println("0 -2560 900");
		waitPhase(3, 5000);
		feed.println("0 2560 600");
		feed.println("0 0 300");
		waitPhase(4, 5000);
		waitPhase(2, 5000);
	}

	@Test
	public void c_targetsInTheLaneScoreAndMissesBreakTheStreak() throws Exception {
		// The round is paused on screen 2 while phase and position are forced, and the finally
		// block restores both before resuming.
		press(RIGHT_SOFT);
		waitScreen(2, 1000);
		int phase = MotionGame.phase;
		float position = MotionGame.position;
		try {
			MotionGame.phase = 2;
			MotionGame.position = 0;
			for (int i = 0; i < 5; i++) fly(0, -1);
			assertEquals(5, ((Integer) get(WhackTarget.class, "streak")).intValue());
			assertEquals(89 + Gfx.spriteBase, WhackTarget.spriteId);
			// Lane 2.6 is away from position 0, so this flight misses and the streak falls to 0.
			fly(2.6f, -1);
			assertEquals(0, ((Integer) get(WhackTarget.class, "streak")).intValue());

			MotionGame.phase = 4;
			int holds = ((Integer) get(WhackTarget.class, "hitCount")).intValue();
			// In phase 4, a target from side 3 counts as a hold hit and sets sprite 129 past
			// spriteBase.
			fly(0, 3);
			assertEquals(holds + 1, ((Integer) get(WhackTarget.class, "hitCount")).intValue());
			assertEquals(129 + Gfx.spriteBase, WhackTarget.spriteId);
		} finally {
			MotionGame.phase = phase;
			MotionGame.position = position;
		}
		press(RIGHT_SOFT);
		waitScreen(0, 1000);
	}

	// One target from the horizon until it is hit or gone.
	private static void fly(float lane, float side) throws Exception {
		WhackTarget target = new WhackTarget();
		target.xPos = lane;
		target.direction = side;
		MotionGame.pace = 1;
		// totalHits is read first; the loop updates the target until its alpha falls below 0.5 or
		// a hit is counted.
		int hits = hits();
		while (target.getAlpha() >= 0.5f && hits() == hits) target.update();
	}

	private static int hits() throws Exception { return ((Integer) get(WhackTarget.class, "totalHits")).intValue(); }

	@Test
	public void d_hidingTheWindowLeavesTheHiddenTimeOut() throws Exception {
		long start = ((Long) get(WhackTarget.class, "startTime")).longValue();
		MIDletBridge.getMIDletAccess().pauseApp();
		Thread.sleep(1000);
		MIDletBridge.getMIDletAccess().startApp();
		long shift = ((Long) get(WhackTarget.class, "startTime")).longValue() - start;
		// The window was hidden for one second, so startTime must move forward by about that much;
		// the range allows for scheduling delay.
		assertTrue("shifted " + shift, shift >= 950 && shift < 1500);
	}

	@Test
	public void e_theEndOfRoundCuePlaysAndItsSpriteFades() throws Exception {
		waitPhase(5, 90000);
		waitFor("cue", 1000, new Check() {
			// In SoundTest, playerTable[11] is 0 while music plays; here the entry at 2 * 11
			// turning 0 is taken as the cue playing.
			public boolean met() { return Gfx.playerTable[2 * 11] == 0; }
		});
		final int draws = StandInGL.INSTANCE.drawCount;
		assertTrue(((Vector) get(MotionGame.class, "activeItems")).lastElement() instanceof FadingSprite);
		waitFor("the fading sprite drawn", 1000, new Check() {
			public boolean met() { return StandInGL.INSTANCE.drawCount >= draws + 3; }
		});
	}

	@Test
	public void f_theRoundEndsWithTallyAndTheBestScoreOnEasysBoard() throws Exception {
		waitPhase(7, 10000);
		waitFor("leaderboard", 30000, new Check() {
			public boolean met() { return MotionGame.phase == 0 && WhackTarget.phase == 10; }
		});
		int score = WhackTarget.score;
		assertTrue(score > 0);
		assertEquals(score, MotionGame.leaderboard.get(0));
		assertEquals(score, MotionGame.savedSlot0);
		assertEquals(0, MotionGame.savedSlot1);

		// Slot 0 is cleared first, so a score still on the board after the restart cannot have
		// come from the slot.
		MotionGame.savedSlot0 = 0;
		press(RIGHT_SOFT);
		press(DOWN);
		press(FIRE);
		waitScreen(0, 1000);
		assertEquals(1, MotionGame.leaderboard.size);
		assertEquals(score, MotionGame.leaderboard.get(0));
	}
}
