// Stand-in for JSR-239 EGLConfig: an empty handle.
package javax.microedition.khronos.egl;

public abstract class EGLConfig {
}
