/*
 * Owns one framebuffer and its colour texture, and rebuilds both only when bind is asked for a new
 * size. Each bind then makes it the render target with a matching viewport. getTexture passes the
 * rendered result to a later pass.
 */
package com.cyvirix.autoblurcamera;

import static android.opengl.GLES20.*;

/**
 * An RGBA render target: a framebuffer object with one colour texture. bind makes it the render
 * target at the given size, reallocating the texture when the size changes.
 */
class FrameBuffer {

  int framebuffer = 0;
  int texture = 0;
  int width;
  int height;

  void bind(int width, int height) {
    // Ids start at 0, which GL never hands out, so the first bind always allocates. Changing from
    // 640x480 to 1280x720 deletes and recreates both objects.
    if (framebuffer == 0 || width != this.width || height != this.height) {
      if (framebuffer != 0) {
        glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
        glDeleteTextures(1, new int[]{texture}, 0);
      }
      int[] ids = new int[1];
      glGenTextures(1, ids, 0);
      texture = ids[0];
      glBindTexture(GL_TEXTURE_2D, texture);
      // Linear filtering without mipmaps, together with edge clamping, lets the texture have any
      // size under OpenGL ES 2.0.
      glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
      glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
      glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
      glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
      // A null pixel pointer only reserves the storage; the pass that renders into this target
      // fills it.
      glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);
      glGenFramebuffers(1, ids, 0);
      framebuffer = ids[0];
      glBindFramebuffer(GL_FRAMEBUFFER, framebuffer);
      glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, texture, 0);
      this.width = width;
      this.height = height;
    }
    glBindFramebuffer(GL_FRAMEBUFFER, framebuffer);
    glViewport(0, 0, width, height);
  }

  int getTexture() {
    return texture;
  }

  /** Renders to the screen again (framebuffer 0) over the whole view. */
  static void bindScreen(int width, int height) {
    glBindFramebuffer(GL_FRAMEBUFFER, 0);
    glViewport(0, 0, width, height);
  }

}
