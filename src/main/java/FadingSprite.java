/*
 * Draws two side columns and a top bar as textured quads that come toward the viewer and grow more
 * opaque as alpha falls, then leave the scene. The first constructor call generates three textures
 * and fills static buffers that every instance shares, so MotionGame.glContext must be ready by
 * then. Callers set alpha. update lowers it each frame, and draw uses it both as depth and to
 * compute opacity.
 */
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class FadingSprite implements Drawable {
	
	/**
	 * Zero means the textures are not yet generated; the three ids are shared by every instance.
	 */
	private static int texA = 0, texB, texC;
	
	public float alpha;
	
	private static FloatBuffer vertsTop, vertsRight, vertsLeft, uvFull;
	
	public FadingSprite() {
		if (texA == 0) {
			int[] texIds = new int[3];
			MotionGame.glContext.glGenTextures(3, texIds, 0);
			texA = texIds[0];
			texB = texIds[1];
			texC = texIds[2];
			
			TextureBatch.loadTexture(33, texA, MotionGame.glContext);
			TextureBatch.loadTexture(34, texB, MotionGame.glContext);
			TextureBatch.loadTexture(35, texC, MotionGame.glContext);
		}
		
		if (uvFull == null) {
			float[] verts = new float[] {
					0, 1,
					1, 1,
					0, 0,
					1, 0
				};
			
			// Four bytes per float, in the device's byte order as GL reads them. Rewind so GL reads from
			// the first vertex.
			uvFull = ByteBuffer.allocateDirect(verts.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			uvFull.put(verts);
			uvFull.rewind();
		}
		// Top bar: 8 units wide (x -4 to 4) and 1 tall (y 1 to 2), drawn as a four-vertex triangle
		// strip.
		if (vertsTop == null) {
			float[] verts = new float[] {
					-4,   1,
					 4,   1,
					-4,   2,
					 4,   2
				};
			
			vertsTop = ByteBuffer.allocateDirect(verts.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			vertsTop.put(verts);
			vertsTop.rewind();
		}
		if (vertsLeft == null) {
			float[] verts = new float[] {
					-3.75f, -2,
					-2.75f, -2,
					-3.75f,  2,
					-2.75f,  2
				};
			
			vertsLeft = ByteBuffer.allocateDirect(verts.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			vertsLeft.put(verts);
			vertsLeft.rewind();
		}
		if (vertsRight == null) {
			float[] verts = new float[] {
					2.75f, -2,
					3.75f, -2,
					2.75f,  2,
					3.75f,  2
				};
			
			vertsRight = ByteBuffer.allocateDirect(verts.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			vertsRight.put(verts);
			vertsRight.rewind();
		}
	}

	public void update() {
		// Scaled by MotionGame.pace so the fade rate follows frame pacing.
		alpha -= 0.2f * MotionGame.pace;
		// With pace 1, an alpha of 1.0 drops to 0.8, then 0.6, then 0.4, and the actor is removed
		// on that last update.
		if (alpha < 0.5f) MotionGame.removeActor(this);
	}
	
	public void draw(GL11 gl) {
		// Opacity rises as alpha falls: alpha 10 gives 0, alpha 8.5 gives 0.5 and alpha 7 gives 1.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f * ((10 - alpha) / 3));

		gl.glPushMatrix();
		
		// Alpha also sets depth, so the frame moves toward the viewer as it grows more opaque.
		gl.glTranslatef(0, 0, -alpha);
		
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvFull);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texB);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertsLeft);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texC);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertsRight);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texA);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertsTop);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		// The pop restores only the matrix; vertsTop stays the vertex pointer and texA stays bound
		// afterwards.
		gl.glPopMatrix();	
	}
	
	/**
	 * Needs at least one constructed instance so the static buffers exist, and needs vertex and
	 * texture arrays enabled, as TextureBatch.bindBuffers leaves them.
	 */
	public static void drawFlat(GL11 gl) {
		gl.glPushMatrix();
		
		// Draws the top quad with whatever texture is bound, offset to (-100, -100, -100).
		gl.glTranslatef(-100, -100, -100);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertsTop);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvFull);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		gl.glPopMatrix();	
	}

	public float getAlpha() {
		return alpha;
	}
	
}
