// Stand-in for JSR-239 OpenGL ES 1.0: only the constants and methods the game calls; the real
// OpenGL ES values. Implemented by javax.microedition.khronos.egl.StandInGL, which draws nothing.
package javax.microedition.khronos.opengles;

import java.nio.Buffer;

public interface GL10 extends GL {
    int GL_TRIANGLE_STRIP = 0x0005;
    int GL_DEPTH_BUFFER_BIT = 0x0100;
    int GL_COLOR_BUFFER_BIT = 0x4000;
    int GL_TEXTURE_2D = 0x0DE1;
    int GL_UNSIGNED_BYTE = 0x1401;
    int GL_FLOAT = 0x1406;
    int GL_MODELVIEW = 0x1700;
    int GL_PROJECTION = 0x1701;
    int GL_RGBA = 0x1908;
    int GL_LINEAR = 0x2601;
    int GL_TEXTURE_MAG_FILTER = 0x2800;
    int GL_TEXTURE_MIN_FILTER = 0x2801;
    int GL_TEXTURE_WRAP_S = 0x2802;
    int GL_TEXTURE_WRAP_T = 0x2803;
    int GL_VERTEX_ARRAY = 0x8074;
    int GL_TEXTURE_COORD_ARRAY = 0x8078;

    void glGenTextures(int n, int[] textures, int offset);
    void glBindTexture(int target, int texture);
    void glTexParameteri(int target, int pname, int param);
    void glTexImage2D(int target, int level, int internalformat, int width, int height,
                      int border, int format, int type, Buffer pixels);
    void glMatrixMode(int mode);
    void glEnable(int cap);
    void glEnableClientState(int array);
    void glVertexPointer(int size, int type, int stride, Buffer pointer);
    void glTexCoordPointer(int size, int type, int stride, Buffer pointer);
    void glColor4f(float red, float green, float blue, float alpha);
    void glPushMatrix();
    void glPopMatrix();
    void glTranslatef(float x, float y, float z);
    void glDrawArrays(int mode, int first, int count);
    void glViewport(int x, int y, int width, int height);
    void glLoadIdentity();
    void glFrustumf(float left, float right, float bottom, float top, float near, float far);
    void glClear(int mask);
}
