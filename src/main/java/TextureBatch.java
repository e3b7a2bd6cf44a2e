/*
 * Keeps one shared texture and a set of static quad buffers for drawing sprites and their shadows
 * with OpenGL ES fixed-function calls. The first constructor loads its image into the texture and
 * fills any missing buffer, and loadTexture is also called on its own to upload other images.
 * bindBuffers must run before drawQuad, which only translates and draws whatever arrays are
 * current. drawShadowQuad switches to a square with half-texture UVs, then restores the pointers
 * that bindBuffers set.
 */
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.lcdui.Image;

public final class TextureBatch {
	
	private static FloatBuffer shadowVerts, fullUv, squareVerts, topHalfUv, bottomHalfUv;
	
	/**
	 * Zero until the first constructor runs; later constructors keep that texture and do not load
	 * their own image argument.
	 */
	private static int textureId = 0;
	
	private TextureBatch() {
	}
	
	public TextureBatch(int image, GL11 gl) {
		if (textureId == 0) {
			int[] textureIds = new int[2];
			gl.glGenTextures(1, textureIds, 0);
			textureId = textureIds[0];

			loadTexture(image, textureId, gl);
		}
		
		if (fullUv == null) {
			float[] verts = new float[] {
					0, 1,
					1, 1,
					0, 0,
					1, 0
				};
			
			fullUv = ByteBuffer.allocateDirect(verts.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			fullUv.put(verts);
			fullUv.rewind();
		}
		// The top half samples v from 0 to 0.5 across the full width; bottomHalfUv samples v from
		// 0.5 to 1.
		if (topHalfUv == null) {
			float[] verts = new float[] {
					0, 0.5f,
					1, 0.5f,
					0, 0,
					1, 0
				};

			topHalfUv = ByteBuffer.allocateDirect(verts.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			topHalfUv.put(verts);
			topHalfUv.rewind();
		}
		if (bottomHalfUv == null) {
			float[] verts = new float[] {
					0, 1,
					1, 1,
					0, 0.5f,
					1, 0.5f
				};

			bottomHalfUv = ByteBuffer.allocateDirect(verts.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			bottomHalfUv.put(verts);
			bottomHalfUv.rewind();
		}
		// One unit wide and two tall, from y -1.5 to 0.5, so the origin lies half a unit below the
		// top edge.
		if (shadowVerts == null) {
			float[] verts = new float[] {
					-0.5f, -1.5f,
					 0.5f, -1.5f,
					-0.5f,  0.5f,
					 0.5f,  0.5f
				};
			
			shadowVerts = ByteBuffer.allocateDirect(verts.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			shadowVerts.put(verts);
			shadowVerts.rewind();
		}
		if (squareVerts == null) {
			float[] verts = new float[] {
					-0.5f, -0.5f,
					 0.5f, -0.5f,
					-0.5f,  0.5f,
					 0.5f,  0.5f
				};
			
			squareVerts = ByteBuffer.allocateDirect(verts.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			squareVerts.put(verts);
			squareVerts.rewind();
		}
	}
	
	public static void loadTexture(int image, int texId, GL11 gl) {
		// Binding first makes the parameters and the upload apply to texId, which stays bound on
		// return.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);
		gl.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		
		Image img = Gfx.loadImage(image);
		// One int per pixel. pixels must hold no more than width * height entries or the put below
		// overflows the buffer. Little-endian, so each int 0xAABBGGRR lies in memory as R, G, B, A.
		ByteBuffer buffer = ByteBuffer.allocateDirect(img.getWidth() * img.getHeight() * 4).order(ByteOrder.LITTLE_ENDIAN);
		
		int[] pixels = Gfx.getPixels(img);
		// Swap red and blue channels, keeping alpha
		for (int i = 0; i < pixels.length; i++) {
			int red = (pixels[i] >> 16) & 0xFF;
			int green = (pixels[i] >> 8) & 0xFF;
			int blue = pixels[i] & 0xFF;
			// Alpha is masked in place rather than shifted, so OR-ing it back restores the top
			// byte; 0xFF112233 gives red 0x11, green 0x22 and blue 0x33.
			int alpha = pixels[i] & 0xFF000000;
			pixels[i] = Gfx.packColor(blue, green, red) | alpha;
		}
		buffer.asIntBuffer().put(pixels);
		buffer.rewind();
		
		// RGBA with unsigned bytes matches the R, G, B, A memory order built above; level 0, no
		// border.
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, img.getWidth(), img.getHeight(), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
	}
	
	public static void bindBuffers(GL11 gl) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, shadowVerts);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fullUv);
		// White and fully opaque, so a tint left by an earlier glColor4f call does not carry over
		// to these sprites.
		gl.glColor4f(1, 1, 1, 1);
	}
	
	public static void drawSprites(GL11 gl) {
		bindBuffers(gl);
		drawQuad(gl, -100, -100, -100);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		drawQuad(gl, -100, -100, -100);
	}
	
	public static void drawQuad(GL11 gl, float x, float y, float z) {
		gl.glPushMatrix();
		
		// z is negated, so z = 5 places the quad at depth -5.
		gl.glTranslatef(x, y, -z);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		gl.glPopMatrix();
	}
	
	/**
	 * The unit square drawn at (x, y) covers y -0.5 to 0.5 and then, one unit lower, -1.5 to -0.5;
	 * together the two match the span of shadowVerts.
	 */
	public static void drawShadowQuad(GL11 gl, float x, float y, float z) {
		gl.glPushMatrix();
		
		gl.glTranslatef(x, y, -z);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, squareVerts);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, topHalfUv);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		// The bottom half is drawn one unit lower, right under the top half, using the same square.
		gl.glTranslatef(0, -1, 0);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bottomHalfUv);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		gl.glPopMatrix();
		
		// Restores the pointers that bindBuffers set, so later drawQuad calls draw the shadow quad
		// again.
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, shadowVerts);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fullUv);
	}
}
