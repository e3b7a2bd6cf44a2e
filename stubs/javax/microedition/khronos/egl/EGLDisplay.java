// Stand-in for JSR-239 EGLDisplay: an empty handle.
package javax.microedition.khronos.egl;

public abstract class EGLDisplay {
}
