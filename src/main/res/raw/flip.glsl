// Full-screen quad; m maps the position to the source texture coordinate, so one program
// flips or turns the source upright: tc = 0.5 + (m.x*x + m.z*y, m.y*y + m.w*x).
attribute vec2 position;
uniform vec4 m;
varying vec2 tc;

void main() {
    tc = vec2(0.5) + vec2(m.x * position.x + m.z * position.y, m.y * position.y + m.w * position.x);
    gl_Position = vec4(position, 0.0, 1.0);
}
