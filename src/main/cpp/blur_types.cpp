// ImageFilterBlurTypes: zoom, radial (spin) and linear (motion) blur of a Mat in place.
//
// Arguments as ImageFilterBlurTypes passes them:
//   blurStrength  0, 2, 4, 8 or 16: the number of passes. Each pass averages every pixel over a
//                 streak along the blur's path, centred on the pixel, so more passes give a
//                 smoother and wider blur; 0 leaves the Mat as it is.
//   zoom          0..0.5: the streak runs along the line to the image centre and spans this
//                 fraction of the pixel's distance from it (the centre pixel stays sharp).
//   radial        0..45 degrees: the streak is an arc around the image centre spanning the angle.
//   linear        the streak length in pixels of the Mat given, along blurAngle degrees.
//   blurCenter    +1 or -1, the way the streak is walked (the callers flip it for a mirrored front
//                 camera); the streaks are centred on the pixel, so both look alike.
//   filterMode    1 still picture, 0 live frame: a live frame takes at most 8 samples per streak
//                 and pass instead of 16.
//   blurMode      0 colour (RGB), 1 grey: the Mat's own channel count says the same, and all of
//                 its channels are blurred.
#include <jni.h>
#include <cmath>
#include "mat_access.h"

using namespace editfilters;

namespace {

enum BlurKind { ZOOM, RADIAL, LINEAR };

struct Streaks {
    BlurKind kind;
    float amount;      // zoom fraction, spin angle in radians, or linear length in pixels
    float dirX, dirY;  // linear direction
    float sign;
    int maxSamples;
};

// One pass over a packed float image of C channels: every pixel becomes the mean of up to
// maxSamples bilinear samples spread evenly along its streak. phase (0..1) shifts where the
// samples sit, so that passes with different phases do not stack their samples on one lattice.
template <int C>
void blurPass(const std::vector<float> &src, std::vector<float> &dst, int width, int height,
              const Streaks &st, float phase) {
    float cx = (width - 1) * 0.5f, cy = (height - 1) * 0.5f;
    float maxX = (float) (width - 1), maxY = (float) (height - 1);
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            float dx = x - cx, dy = y - cy;
            float length;  // streak length in pixels at this pixel
            if (st.kind == LINEAR)
                length = st.amount;
            else
                length = std::sqrt(dx * dx + dy * dy) * st.amount;
            float *out = &dst[((size_t) y * width + x) * C];
            int samples = (int) std::ceil(length);
            if (samples > st.maxSamples) samples = st.maxSamples;
            if (samples < 2) {
                const float *in = &src[((size_t) y * width + x) * C];
                for (int k = 0; k < C; k++) out[k] = in[k];
                continue;
            }
            float sum[C];
            for (int k = 0; k < C; k++) sum[k] = 0;
            for (int s = 0; s < samples; s++) {
                float t = st.sign * ((s + phase) / samples - 0.5f);  // -0.5..0.5 along the streak
                float sx, sy;
                if (st.kind == ZOOM) {
                    float scale = 1.0f + st.amount * t;
                    sx = cx + dx * scale;
                    sy = cy + dy * scale;
                } else if (st.kind == RADIAL) {
                    // series of cos and sin, exact to 1e-5 for the angles below 0.5 rad used here
                    float a = st.amount * t, a2 = a * a;
                    float ca = 1 - a2 * (0.5f - a2 / 24.0f), sa = a * (1 - a2 * (1 / 6.0f - a2 / 120.0f));
                    if (a2 > 0.25f) { ca = std::cos(a); sa = std::sin(a); }
                    sx = cx + dx * ca - dy * sa;
                    sy = cy + dx * sa + dy * ca;
                } else {
                    sx = x + st.dirX * length * t;
                    sy = y + st.dirY * length * t;
                }
                sx = sx < 0 ? 0 : (sx > maxX ? maxX : sx);
                sy = sy < 0 ? 0 : (sy > maxY ? maxY : sy);
                int x0 = (int) sx, y0 = (int) sy;
                int x1 = x0 < width - 1 ? x0 + 1 : x0, y1 = y0 < height - 1 ? y0 + 1 : y0;
                float wx = sx - x0, wy = sy - y0;
                const float *a = &src[((size_t) y0 * width + x0) * C];
                const float *b = &src[((size_t) y0 * width + x1) * C];
                const float *c = &src[((size_t) y1 * width + x0) * C];
                const float *d = &src[((size_t) y1 * width + x1) * C];
                for (int k = 0; k < C; k++) {
                    float top = a[k] + (b[k] - a[k]) * wx, bottom = c[k] + (d[k] - c[k]) * wx;
                    sum[k] += top + (bottom - top) * wy;
                }
            }
            float scale = 1.0f / samples;
            for (int k = 0; k < C; k++) out[k] = sum[k] * scale;
        }
    }
}

void blurMat(cv::Mat &m, BlurKind kind, int passes, double amount, double angleDegrees,
             int direction, int filterMode) {
    if (!usable(m) || passes <= 0 || amount <= 0) return;
    int channels = m.channels();
    if (channels != 1 && channels != 3 && channels != 4) return;
    int width = m.cols, height = m.rows;

    Streaks st;
    st.kind = kind;
    st.amount = (float) (kind == RADIAL ? amount * M_PI / 180.0 : amount);
    st.dirX = (float) std::cos(angleDegrees * M_PI / 180.0);
    st.dirY = (float) std::sin(angleDegrees * M_PI / 180.0);
    st.sign = direction < 0 ? -1.0f : 1.0f;
    st.maxSamples = filterMode == 1 ? 16 : 8;

    std::vector<float> src((size_t) width * height * channels), dst(src.size());
    for (int y = 0; y < height; y++) {
        const unsigned char *row = m.ptr<unsigned char>(y);
        for (int i = 0; i < width * channels; i++) src[(size_t) y * width * channels + i] = row[i];
    }

    for (int pass = 0; pass < passes; pass++) {
        float phase = 0.5f + pass * 0.618034f;
        phase -= (float) (int) phase;
        if (channels == 1)
            blurPass<1>(src, dst, width, height, st, phase);
        else if (channels == 3)
            blurPass<3>(src, dst, width, height, st, phase);
        else
            blurPass<4>(src, dst, width, height, st, phase);
        src.swap(dst);
    }

    for (int y = 0; y < height; y++) {
        unsigned char *row = m.ptr<unsigned char>(y);
        for (int i = 0; i < width * channels; i++) row[i] = clampByte(src[(size_t) y * width * channels + i]);
    }
}

}  // namespace

extern "C" {

JNIEXPORT void JNICALL Java_com_ralveno_filters_edit_ImageFilterBlurTypes_zoomBlurLive(
        JNIEnv *, jobject, jlong matImage, jint blurStrength, jdouble blurParameter, jint blurCenter,
        jint filterMode, jint) {
    blurMat(matAt(matImage), ZOOM, blurStrength, blurParameter, 0, blurCenter, filterMode);
}

JNIEXPORT void JNICALL Java_com_ralveno_filters_edit_ImageFilterBlurTypes_radialBlurLive(
        JNIEnv *, jobject, jlong matImage, jint blurStrength, jdouble blurParameter, jint blurCenter,
        jint filterMode, jint) {
    blurMat(matAt(matImage), RADIAL, blurStrength, blurParameter, 0, blurCenter, filterMode);
}

JNIEXPORT void JNICALL Java_com_ralveno_filters_edit_ImageFilterBlurTypes_linearBlurLive(
        JNIEnv *, jobject, jlong matImage, jint blurStrength, jfloat blurParameter, jdouble blurAngle,
        jint filterMode, jint) {
    blurMat(matAt(matImage), LINEAR, blurStrength, blurParameter, blurAngle, 1, filterMode);
}

}  // extern "C"
