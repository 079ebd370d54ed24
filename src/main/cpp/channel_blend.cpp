// The twenty blend classes of com.cyvirix.filters.edit.channelblend: the layer Mat (second
// argument) is blended into the image Mat (first argument) in place with the mode the class is
// named after, at strength 0..100 (0 leaves the image, 100 gives the blend in full).
//
// Both Mats are 8-bit with the same channel order (RGBA on the still paths, RGB on the live
// ones). The first three channels are colour and are blended each on its own; a fourth channel
// of the image is kept, a fourth channel of the layer (alpha) scales the strength per pixel. A
// layer of another size is sampled at the matching position. The Fast and Live forms give the
// same pixels as the plain one; they differ only in the Mats the Java side hands over.
#include <jni.h>
#include <cmath>
#include "mat_access.h"

using namespace editfilters;

namespace {

enum Mode {
    MULTIPLY, SCREEN, OVERLAY, SOFT_LIGHT, HARD_LIGHT, VIVID_LIGHT, LINEAR_LIGHT, PIN_LIGHT,
    HARD_MIX, COLOR_DODGE, COLOR_BURN, LINEAR_DODGE, LINEAR_BURN, LIGHTEN, DARKEN, DIFFERENCE,
    EXCLUSION, SUBTRACT, DIVIDE, NORMAL
};

float colorDodge(float a, float b) {
    if (a <= 0) return 0;
    if (b >= 1) return 1;
    return std::fmin(1.0f, a / (1 - b));
}

float colorBurn(float a, float b) {
    if (a >= 1) return 1;
    if (b <= 0) return 0;
    return 1 - std::fmin(1.0f, (1 - a) / b);
}

// a = image, b = layer, both 0..1.
float blendValue(Mode mode, float a, float b) {
    switch (mode) {
        case MULTIPLY: return a * b;
        case SCREEN: return 1 - (1 - a) * (1 - b);
        case OVERLAY: return a < 0.5f ? 2 * a * b : 1 - 2 * (1 - a) * (1 - b);
        case SOFT_LIGHT: {
            if (b <= 0.5f) return a - (1 - 2 * b) * a * (1 - a);
            float d = a <= 0.25f ? ((16 * a - 12) * a + 4) * a : std::sqrt(a);
            return a + (2 * b - 1) * (d - a);
        }
        case HARD_LIGHT: return b < 0.5f ? 2 * a * b : 1 - 2 * (1 - a) * (1 - b);
        case VIVID_LIGHT: return b < 0.5f ? colorBurn(a, 2 * b) : colorDodge(a, 2 * b - 1);
        case LINEAR_LIGHT: return a + 2 * b - 1;
        case PIN_LIGHT: return b < 0.5f ? std::fmin(a, 2 * b) : std::fmax(a, 2 * b - 1);
        case HARD_MIX: return a + b >= 1 ? 1.0f : 0.0f;
        case COLOR_DODGE: return colorDodge(a, b);
        case COLOR_BURN: return colorBurn(a, b);
        case LINEAR_DODGE: return a + b;
        case LINEAR_BURN: return a + b - 1;
        case LIGHTEN: return std::fmax(a, b);
        case DARKEN: return std::fmin(a, b);
        case DIFFERENCE: return std::fabs(a - b);
        case EXCLUSION: return a + b - 2 * a * b;
        case SUBTRACT: return a - b;
        case DIVIDE: return b <= 0 ? (a <= 0 ? 0.0f : 1.0f) : a / b;
        case NORMAL: default: return b;
    }
}

void blend(jlong imageAddr, jlong layerAddr, jint strength, Mode mode) {
    if (imageAddr == 0 || layerAddr == 0) return;
    cv::Mat &image = matAt(imageAddr);
    cv::Mat &layer = matAt(layerAddr);
    if (!usable(image) || !usable(layer) || strength <= 0) return;
    if (strength > 100) strength = 100;

    // table[a * 256 + b]: the blended value of image value a with layer value b.
    std::vector<unsigned char> table(256 * 256);
    for (int a = 0; a < 256; a++)
        for (int b = 0; b < 256; b++)
            table[a * 256 + b] = clampByte(255.0f * blendValue(mode, a / 255.0f, b / 255.0f));

    int ic = image.channels(), lc = layer.channels();
    int colour = ic < 3 ? ic : 3;
    bool layerAlpha = lc == 4;
    bool sameSize = image.rows == layer.rows && image.cols == layer.cols;
    // weight 0..25500 = strength (0..100) x layer alpha (0..255)
    for (int y = 0; y < image.rows; y++) {
        unsigned char *row = image.ptr<unsigned char>(y);
        int ly = sameSize ? y : (int) ((long long) y * layer.rows / image.rows);
        const unsigned char *layerRow = layer.ptr<unsigned char>(ly);
        for (int x = 0; x < image.cols; x++) {
            int lx = sameSize ? x : (int) ((long long) x * layer.cols / image.cols);
            unsigned char *px = row + x * ic;
            const unsigned char *lp = layerRow + lx * lc;
            int weight = strength * (layerAlpha ? lp[3] : 255);
            if (weight == 0) continue;
            for (int c = 0; c < colour; c++) {
                // A grey image takes the layer's mean colour.
                int b = lc >= 3 ? (colour == 3 ? lp[c] : (lp[0] + lp[1] + lp[2]) / 3) : lp[0];
                int a = px[c];
                int blended = table[a * 256 + b];
                px[c] = (unsigned char) ((a * (25500 - weight) + blended * weight + 12750) / 25500);
            }
        }
    }
}

}  // namespace

#define BLEND_NATIVE(CLASS, METHOD, MODE)                                                          \
    JNIEXPORT void JNICALL Java_com_cyvirix_filters_edit_channelblend_##CLASS##_##METHOD(         \
            JNIEnv *, jobject, jlong image, jlong layer, jint strength) {                          \
        blend(image, layer, strength, MODE);                                                       \
    }

// A class with Fast and Live forms as well as the plain one.
#define BLEND_NATIVES(CLASS, MODE)                    \
    BLEND_NATIVE(CLASS, nativeApplyFilter, MODE)      \
    BLEND_NATIVE(CLASS, nativeApplyFilterFast, MODE)  \
    BLEND_NATIVE(CLASS, nativeApplyFilterLive, MODE)

extern "C" {

BLEND_NATIVES(ImageFilterMultiply, MULTIPLY)
BLEND_NATIVES(ImageFilterScreen, SCREEN)
BLEND_NATIVES(ImageFilterOverlay, OVERLAY)
BLEND_NATIVES(ImageFilterSoftLight, SOFT_LIGHT)
BLEND_NATIVES(ImageFilterHardLight, HARD_LIGHT)
BLEND_NATIVES(ImageFilterPinLight, PIN_LIGHT)
BLEND_NATIVES(ImageFilterDarken, DARKEN)
BLEND_NATIVES(ImageFilterNormal, NORMAL)
BLEND_NATIVE(ImageFilterVividLight, nativeApplyFilter, VIVID_LIGHT)
BLEND_NATIVE(ImageFilterLinearLight, nativeApplyFilter, LINEAR_LIGHT)
BLEND_NATIVE(ImageFilterHardMix, nativeApplyFilter, HARD_MIX)
BLEND_NATIVE(ImageFilterColorDodge, nativeApplyFilter, COLOR_DODGE)
BLEND_NATIVE(ImageFilterColorBurn, nativeApplyFilter, COLOR_BURN)
BLEND_NATIVE(ImageFilterLinearDodge, nativeApplyFilter, LINEAR_DODGE)
BLEND_NATIVE(ImageFilterLinearBurn, nativeApplyFilter, LINEAR_BURN)
BLEND_NATIVE(ImageFilterLighten, nativeApplyFilter, LIGHTEN)
BLEND_NATIVE(ImageFilterDifference, nativeApplyFilter, DIFFERENCE)
BLEND_NATIVE(ImageFilterExclusion, nativeApplyFilter, EXCLUSION)
BLEND_NATIVE(ImageFilterSubtract, nativeApplyFilter, SUBTRACT)
BLEND_NATIVE(ImageFilterDivide, nativeApplyFilter, DIVIDE)

}  // extern "C"
