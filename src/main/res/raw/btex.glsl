// Full-screen quad for the blur passes. v is the height in the image, -1 at the top and 1 at
// the bottom, the scale of the focus line y and the band half-width z.
attribute vec2 position;
varying vec2 tc;
varying float v;

void main() {
    tc = position * 0.5 + 0.5;
    v = -position.y;
    gl_Position = vec4(position, 0.0, 1.0);
}
