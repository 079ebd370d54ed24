// Copies the camera or video frame from its external texture.
#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES s;
varying vec2 tc;

void main() {
    gl_FragColor = texture2D(s, tc);
}
