// Stand-in for JSR-239 EGL: the marker interface EGL, which EGLContext.getEGL() returns.
package javax.microedition.khronos.egl;

public interface EGL {
}
