// Stand-in for JSR-239 OpenGL ES 1.1: only the constant the game uses.
package javax.microedition.khronos.opengles;

public interface GL11 extends GL10 {
    int GL_CLAMP_TO_EDGE = 0x812F;
}
