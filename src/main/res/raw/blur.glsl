// One separable blur pass along o. Inside the band |v - y| <= z the image is copied sharp;
// beyond it the tap spacing grows with the distance from the band edge.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
uniform sampler2D s;
uniform float y;
uniform float z;
uniform vec2 o;
varying vec2 tc;
varying float v;

void main() {
    float d = max(abs(v - y) - z, 0.0);
    vec2 step = o * d;
    vec4 c = texture2D(s, tc) * 0.2270270;
    c += (texture2D(s, tc + step) + texture2D(s, tc - step)) * 0.1945946;
    c += (texture2D(s, tc + 2.0 * step) + texture2D(s, tc - 2.0 * step)) * 0.1216216;
    c += (texture2D(s, tc + 3.0 * step) + texture2D(s, tc - 3.0 * step)) * 0.0540541;
    c += (texture2D(s, tc + 4.0 * step) + texture2D(s, tc - 4.0 * step)) * 0.0162162;
    gl_FragColor = c;
}
