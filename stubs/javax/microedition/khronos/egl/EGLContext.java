// Stand-in for JSR-239 EGLContext: getEGL() gives the one StandInGL.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    public static EGL getEGL() {
        return StandInGL.INSTANCE;
    }

    public abstract GL getGL();
}
