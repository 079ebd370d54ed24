// Saturation: the colour times the matrix whose columns are cx, cy and cz.
precision mediump float;
uniform sampler2D s;
uniform vec3 cx;
uniform vec3 cy;
uniform vec3 cz;
varying vec2 tc;

void main() {
    vec4 c = texture2D(s, tc);
    gl_FragColor = vec4(clamp(mat3(cx, cy, cz) * c.rgb, 0.0, 1.0), c.a);
}
