// Stand-in for a JSR-239 OpenGL ES renderer: the one object behind GL11 and EGL10. It draws
// nothing; it only keeps the state a test can observe in its public fields.
package javax.microedition.khronos.egl;

import java.nio.Buffer;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL11;

public class StandInGL implements GL11, EGL10 {
    public static final StandInGL INSTANCE = new StandInGL();

    public int texturesMade;               // glGenTextures hands out 1, 2, 3, ...
    public int boundTexture;
    public int matrixDepth;                 // glPushMatrix +1, glPopMatrix -1
    public float[] color = {1, 1, 1, 1};    // from glColor4f
    public int drawCount;                   // glDrawArrays calls

    static class Context extends EGLContext {
        private final GL gl;
        Context(GL gl) { this.gl = gl; }
        public GL getGL() { return gl; }
    }

    public void glGenTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) textures[offset + i] = ++texturesMade;
    }
    public void glBindTexture(int target, int texture) { boundTexture = texture; }
    public void glTexParameteri(int target, int pname, int param) {}
    public void glTexImage2D(int target, int level, int internalformat, int width, int height,
                             int border, int format, int type, Buffer pixels) {}
    public void glMatrixMode(int mode) {}
    public void glEnable(int cap) {}
    public void glEnableClientState(int array) {}
    public void glVertexPointer(int size, int type, int stride, Buffer pointer) {}
    public void glTexCoordPointer(int size, int type, int stride, Buffer pointer) {}
    public void glColor4f(float r, float g, float b, float a) {
        color[0] = r; color[1] = g; color[2] = b; color[3] = a;
    }
    public void glPushMatrix() { matrixDepth++; }
    public void glPopMatrix() { matrixDepth--; }
    public void glTranslatef(float x, float y, float z) {}
    public void glDrawArrays(int mode, int first, int count) { drawCount++; }
    public void glViewport(int x, int y, int width, int height) {}
    public void glLoadIdentity() {}
    public void glFrustumf(float l, float r, float b, float t, float n, float f) {}
    public void glClear(int mask) {}

    public EGLDisplay eglGetDisplay(Object displayId) { return new EGLDisplay() {}; }
    /**
     * Leaves majorMinor untouched, whereas JSR-239 eglInitialize writes the EGL version into it.
     */
    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) { return true; }
    public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] num) {
        // Reports exactly one config whatever attribs ask for, while EGL returns only configs that
        // match, possibly none.
        if (configs != null && size > 0) configs[0] = new EGLConfig() {};
        if (num != null) num[0] = 1;
        return true;
    }
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
        return new Context(this);
    }
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
        return new EGLSurface() {};
    }
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }
    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
    public boolean eglWaitGL() { return true; }
}
