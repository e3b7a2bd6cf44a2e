// Stand-in for JSR-239 EGLSurface: an empty handle.
package javax.microedition.khronos.egl;

public abstract class EGLSurface {
}
