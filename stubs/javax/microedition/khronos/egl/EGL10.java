// Stand-in for JSR-239 EGL 1.0: only the members the game calls; the real EGL values.
// Implemented by StandInGL, which draws nothing.
package javax.microedition.khronos.egl;

public interface EGL10 extends EGL {
    int EGL_NONE = 0x3038;
    int EGL_CORE_NATIVE_ENGINE = 0x305B;
    Object EGL_DEFAULT_DISPLAY = new Object();
    EGLContext EGL_NO_CONTEXT = new StandInGL.Context(null);

    EGLDisplay eglGetDisplay(Object displayId);
    boolean eglInitialize(EGLDisplay display, int[] majorMinor);
    boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] num);
    EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs);
    EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs);
    boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context);
    boolean eglWaitNative(int engine, Object bindTarget);
    boolean eglWaitGL();
}
