// Full-screen quad reading a framebuffer texture the same way up.
attribute vec2 position;
varying vec2 tc;

void main() {
    tc = position * 0.5 + 0.5;
    gl_Position = vec4(position, 0.0, 1.0);
}
