precision mediump float;
uniform sampler2D s;
varying vec2 tc;

void main() {
    gl_FragColor = texture2D(s, tc);
}
