import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.lcdui.Canvas;

/**
 * The GL side of the game screen: an EGL window surface on the canvas, a perspective projection
 * for the targets' depths 0.5 to 10, and the drawing of the two kinds of target.
 */
public final class GlRenderer {
	public EGL10 glContext;
	private EGLDisplay display;
	private EGLContext context;
	private EGLSurface surface;

	public GlRenderer(Canvas canvas) {
		glContext = (EGL10) EGLContext.getEGL();
		display = glContext.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		glContext.eglInitialize(display, null);
		EGLConfig[] configs = new EGLConfig[1];
		glContext.eglChooseConfig(display, new int[] {EGL10.EGL_NONE}, configs, 1, new int[1]);
		context = glContext.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, null);
		surface = glContext.eglCreateWindowSurface(display, configs[0], canvas, null);
		MotionGame.glContext = (GL11) context.getGL();
	}

	public void beginFrame() {
		GL11 gl = MotionGame.glContext;
		glContext.eglMakeCurrent(display, surface, surface, context);
		gl.glViewport(0, 0, Gfx.screenWidth, Gfx.screenHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		float h = 0.25f * Gfx.screenHeight / Gfx.screenWidth;
		gl.glFrustumf(-0.25f, 0.25f, -h, h, 0.5f, 10f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	// A target on the ground.
	public static void drawNegativeSide(GL11 gl, float x, float direction, float lift) {
		TextureBatch.drawQuad(gl, x, 0, lift);
	}

	// A raised target with its shadow.
	public static void drawPositiveSide(GL11 gl, float x, float direction, float lift) {
		TextureBatch.drawShadowQuad(gl, x, direction, lift);
	}
}
