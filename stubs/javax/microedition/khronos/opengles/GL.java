// Stand-in for JSR-239 OpenGL ES: the marker interface GL, which EGLContext.getGL() returns.
package javax.microedition.khronos.opengles;

public interface GL {
}
