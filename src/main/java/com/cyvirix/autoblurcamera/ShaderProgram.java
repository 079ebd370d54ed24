/*
 * Compiles two shader sources, links them with position fixed at attribute 0, and then offers use,
 * uniform and texture setters that act on this program. Compile and link failures are logged under
 * TAG and not thrown, so the caller still gets a program id and receives no other signal.
 */
package com.cyvirix.autoblurcamera;

import android.content.Context;
import android.util.Log;

import static android.opengl.GLES20.*;

/**
 * A vertex and a fragment shader read from raw resources and linked into one program. The vertex
 * position is bound to attribute 0, which FrameTimer.draw feeds. Must be made on the GL thread.
 */
class ShaderProgram {

  final String TAG = "ShaderProgram";
  int program;

  ShaderProgram(Context context, int vertexResourceId, int fragmentResourceId) {
    int vertexShader = compile(GL_VERTEX_SHADER, ResourceReader.readRawResource(context, vertexResourceId));
    int fragmentShader = compile(GL_FRAGMENT_SHADER, ResourceReader.readRawResource(context, fragmentResourceId));
    program = glCreateProgram();
    glAttachShader(program, vertexShader);
    glAttachShader(program, fragmentShader);
    // Attribute locations take effect only when the program is linked, so this binding must come
    // before glLinkProgram.
    glBindAttribLocation(program, 0, "position");
    glLinkProgram(program);
    int[] status = new int[1];
    glGetProgramiv(program, GL_LINK_STATUS, status, 0);
    if (status[0] == 0)
      Log.e(TAG, "link failed: " + glGetProgramInfoLog(program));
  }

  int compile(int type, String source) {
    int shader = glCreateShader(type);
    glShaderSource(shader, source);
    glCompileShader(shader);
    int[] status = new int[1];
    glGetShaderiv(shader, GL_COMPILE_STATUS, status, 0);
    if (status[0] == 0)
      Log.e(TAG, "compile failed: " + glGetShaderInfoLog(shader));
    // The shader id is returned even when compiling failed, and the link that follows then fails
    // and is logged too.
    return shader;
  }

  void use() {
    glUseProgram(program);
  }

  /** Sets a float, vec2, vec3 or vec4 uniform of this program, which must be in use. */
  void setUniform(String name, double... values) {
    // The location is looked up by name on every call. A name the program lacks gives -1, and GL
    // ignores uniform calls at location -1.
    int location = glGetUniformLocation(program, name);
    // A value count outside 1 to 4 sets nothing.
    switch (values.length) {
      case 1: glUniform1f(location, (float) values[0]); break;
      case 2: glUniform2f(location, (float) values[0], (float) values[1]); break;
      case 3: glUniform3f(location, (float) values[0], (float) values[1], (float) values[2]); break;
      case 4: glUniform4f(location, (float) values[0], (float) values[1], (float) values[2], (float) values[3]); break;
    }
  }

  void setTexture(String name, int texture) {
    setTexture(name, texture, 0, GL_TEXTURE_2D);
  }

  void setTexture(String name, int texture, int unit, int target) {
    // The unit is selected before the bind. The sampler uniform receives the unit number, not the
    // texture id, so a second texture needs another unit.
    glActiveTexture(GL_TEXTURE0 + unit);
    glBindTexture(target, texture);
    glUniform1i(glGetUniformLocation(program, name), unit);
  }

}
