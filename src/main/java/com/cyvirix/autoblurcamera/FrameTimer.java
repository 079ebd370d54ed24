/*
 * init builds the quad's four corners once. draw points attribute 0 at them and draws a triangle
 * strip that covers the current viewport.
 */
package com.cyvirix.autoblurcamera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

/**
 * Draws the full-screen quad, [-1,1] on both axes, through attribute 0 of the program in use.
 */
class FrameTimer {

  FloatBuffer quad;

  void init() {
    float[] corners = {-1, -1, 1, -1, -1, 1, 1, 1};
    // GL reads client-side vertex arrays only from direct buffers in native byte order.
    quad = ByteBuffer.allocateDirect(corners.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    quad.put(corners).position(0);
  }

  void draw() {
    glVertexAttribPointer(0, 2, GL_FLOAT, false, 0, quad);
    glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
  }

}
