/*
 * Gfx.sine is fixed point with 65536 as one and a quarter turn at 120, so a full turn spans 480.
 * Gfx.interpolate clamps time into 0..duration.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GfxMathTest {
	@Test
	public void sineHasOneAtAQuarterTurnOf120() {
		assertEquals(0, Gfx.sine(0));
		assertEquals(65536, Gfx.sine(120));
		assertEquals(0, Gfx.sine(240));
		assertEquals(-65536, Gfx.sine(360));
	}

	@Test
	public void interpolateClampsTimeAndEndsOnTarget() {
		assertEquals(140, Gfx.interpolate(1, 140, 0, -30, 2000));
		assertEquals(0, Gfx.interpolate(1, 140, 0, 2500, 2000));
		// Mode 0 is linear, giving 100 halfway along 0..200; mode 1 is already past 100 at that
		// point.
		assertEquals(100, Gfx.interpolate(0, 0, 200, 500, 1000));
		assertTrue(Gfx.interpolate(1, 0, 200, 500, 1000) > 100);
		assertEquals(-1.0f, Gfx.clamp01(-2.6f), 0);
	}
}
