/*
 * Boots the game to its intro and checks that Gfx.isLoaded holds for 4, 8 and 16, that no GL
 * texture is made while the intro waits, and that entering the game leaves MotionGame in phase 0.
 * The second test passes TextureBatch and FadingSprite a StandInGL subclass that records the
 * buffers and draw heights it is handed.
 */
import static org.junit.Assert.*;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.StandInGL;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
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

	// GL reads texture bytes as R, G, B, A and floats in the device's order; a raised target's
	// bottom half goes right under its top half.
	@Test
	public void theQuadsAndTexturesReachGlAsItReadsThem() throws Exception {
		final Buffer[] handed = new Buffer[2];
		final float[] drawnAt = new float[4];
		StandInGL gl = new StandInGL() {
			float y;
			int draws;
			public void glTexImage2D(int target, int level, int internalformat, int width, int height,
			                         int border, int format, int type, Buffer pixels) { handed[0] = pixels; }
			public void glVertexPointer(int size, int type, int stride, Buffer pointer) { handed[1] = pointer; }
			public void glTranslatef(float x, float dy, float z) { y += dy; }
			public void glDrawArrays(int mode, int first, int count) { drawnAt[draws++] = y; }
		};
		TextureBatch.loadTexture(32, 1, gl);
		int argb = Gfx.getPixels(Gfx.loadImage(32))[0];
		// The shifts move red, green, blue and alpha into the low byte, and the & 0xFF in the
		// check drops the rest: 0x80FF0000 gives FF, 00, 00, 80.
		int[] rgba = {argb >> 16, argb >> 8, argb, argb >> 24};
		for (int i = 0; i < 4; i++) assertEquals(rgba[i] & 0xFF, ((ByteBuffer) handed[0]).get(i) & 0xFF);

		FadingSprite.drawFlat(gl);
		assertEquals(ByteOrder.nativeOrder(), ((FloatBuffer) handed[1]).order());
		TextureBatch.drawShadowQuad(gl, 0, 0, 1);
		assertEquals(ByteOrder.nativeOrder(), ((FloatBuffer) handed[1]).order());
		// drawnAt holds four heights, so drawFlat and drawShadowQuad together must draw at most
		// four times or draws runs past the array.
		assertEquals(-1, drawnAt[2] - drawnAt[1], 0);
	}
}
