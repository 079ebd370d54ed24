// The EditFilters JNI library: the pixel work the Java filters declare native.
// This file: the per-channel curve table (ImageFilterBin), automatic white balance
// (ImageFilterAWB) and contrast-limited adaptive histogram equalisation (ImageFilterClahe).
// The blurs are in blur_types.cpp, the twenty layer blends in channel_blend.cpp.
#include <jni.h>
#include <cmath>
#include "mat_access.h"

using namespace editfilters;

namespace {

// Table of 3 x 256 entries: block k is the curve of channel k of the Mat (B, G, R for the BGR
// Mats of the still path). Entries past the third block are not read; a shorter table is used
// from its start for every channel it cannot cover. Values are clamped to 0..255; a 4th
// (alpha) channel is left as it is.
void applyCurveTable(JNIEnv *env, jlong matAddr, jintArray table) {
    cv::Mat &m = matAt(matAddr);
    if (!usable(m) || table == nullptr) return;
    jsize length = env->GetArrayLength(table);
    if (length < 256) return;
    std::vector<jint> values(length);
    env->GetIntArrayRegion(table, 0, length, values.data());

    int channels = m.channels();
    int colour = channels < 3 ? channels : 3;
    unsigned char curve[3][256];
    for (int c = 0; c < colour; c++) {
        int block = (c + 1) * 256 <= length ? c * 256 : 0;
        for (int i = 0; i < 256; i++) curve[c][i] = clampByte((int) values[block + i]);
    }
    for (int y = 0; y < m.rows; y++) {
        unsigned char *row = m.ptr<unsigned char>(y);
        for (int x = 0; x < m.cols; x++) {
            unsigned char *px = row + x * channels;
            for (int c = 0; c < colour; c++) px[c] = curve[c][px[c]];
        }
    }
}

// Gray-world white balance: each colour channel is scaled so that its mean becomes the mean of
// the three channel means, which takes a colour cast off the picture.
void grayWorldBalance(cv::Mat &m) {
    int channels = m.channels();
    if (channels < 3) return;
    double sum[3] = {0, 0, 0};
    for (int y = 0; y < m.rows; y++) {
        const unsigned char *row = m.ptr<unsigned char>(y);
        for (int x = 0; x < m.cols; x++)
            for (int c = 0; c < 3; c++) sum[c] += row[x * channels + c];
    }
    double grey = (sum[0] + sum[1] + sum[2]) / 3.0;
    unsigned char lut[3][256];
    for (int c = 0; c < 3; c++) {
        double gain = sum[c] > 0 ? grey / sum[c] : 1.0;
        for (int i = 0; i < 256; i++) lut[c][i] = clampByte((float) (i * gain));
    }
    for (int y = 0; y < m.rows; y++) {
        unsigned char *row = m.ptr<unsigned char>(y);
        for (int x = 0; x < m.cols; x++)
            for (int c = 0; c < 3; c++) row[x * channels + c] = lut[c][row[x * channels + c]];
    }
}

// Contrast-limited adaptive histogram equalisation of one 8-bit plane (width x height, packed).
// The plane is split into tiles x tiles regions; each region's histogram is clipped at
// clipLimit times its mean bin height (no clipping for clipLimit <= 0), the clipped counts are
// spread over all bins, and its cumulative histogram gives the region's tone curve. Every pixel
// takes the bilinear mix of the curves of the four nearest region centres.
void clahePlane(std::vector<unsigned char> &plane, int width, int height, float clipLimit, int tiles) {
    if (tiles <= 0) tiles = 8;
    int tilesX = tiles < width ? tiles : width;
    int tilesY = tiles < height ? tiles : height;
    std::vector<unsigned char> luts((size_t) tilesX * tilesY * 256);

    for (int ty = 0; ty < tilesY; ty++) {
        int y0 = ty * height / tilesY, y1 = (ty + 1) * height / tilesY;
        for (int tx = 0; tx < tilesX; tx++) {
            int x0 = tx * width / tilesX, x1 = (tx + 1) * width / tilesX;
            int area = (x1 - x0) * (y1 - y0);
            int hist[256] = {0};
            for (int y = y0; y < y1; y++)
                for (int x = x0; x < x1; x++) hist[plane[(size_t) y * width + x]]++;

            if (clipLimit > 0) {
                int limit = (int) (clipLimit * area / 256.0f);
                if (limit < 1) limit = 1;
                int clipped = 0;
                for (int i = 0; i < 256; i++) {
                    if (hist[i] > limit) {
                        clipped += hist[i] - limit;
                        hist[i] = limit;
                    }
                }
                int batch = clipped / 256;
                int residual = clipped - batch * 256;
                for (int i = 0; i < 256; i++) hist[i] += batch;
                if (residual > 0) {
                    int step = 256 / residual;
                    if (step < 1) step = 1;
                    for (int i = 0; i < 256 && residual > 0; i += step, residual--) hist[i]++;
                }
            }

            unsigned char *lut = &luts[((size_t) ty * tilesX + tx) * 256];
            float scale = 255.0f / (float) area;
            int cumulative = 0;
            for (int i = 0; i < 256; i++) {
                cumulative += hist[i];
                lut[i] = clampByte(cumulative * scale);
            }
        }
    }

    float tileW = (float) width / tilesX, tileH = (float) height / tilesY;
    for (int y = 0; y < height; y++) {
        float fy = (y + 0.5f) / tileH - 0.5f;
        int ty0 = (int) std::floor(fy);
        float wy = fy - ty0;
        int ty1 = ty0 + 1;
        if (ty0 < 0) { ty0 = 0; wy = 0; }
        if (ty1 > tilesY - 1) { ty1 = tilesY - 1; }
        if (ty0 > tilesY - 1) { ty0 = tilesY - 1; }
        for (int x = 0; x < width; x++) {
            float fx = (x + 0.5f) / tileW - 0.5f;
            int tx0 = (int) std::floor(fx);
            float wx = fx - tx0;
            int tx1 = tx0 + 1;
            if (tx0 < 0) { tx0 = 0; wx = 0; }
            if (tx1 > tilesX - 1) { tx1 = tilesX - 1; }
            if (tx0 > tilesX - 1) { tx0 = tilesX - 1; }
            unsigned char v = plane[(size_t) y * width + x];
            float a = luts[((size_t) ty0 * tilesX + tx0) * 256 + v];
            float b = luts[((size_t) ty0 * tilesX + tx1) * 256 + v];
            float c = luts[((size_t) ty1 * tilesX + tx0) * 256 + v];
            float d = luts[((size_t) ty1 * tilesX + tx1) * 256 + v];
            float top = a + (b - a) * wx, bottom = c + (d - c) * wx;
            plane[(size_t) y * width + x] = clampByte(top + (bottom - top) * wy);
        }
    }
}

// CLAHE on a Mat in place. A one-channel Mat is equalised itself; a colour Mat has its luma
// equalised and every colour channel moved by the luma's change (the YCrCb way: chroma stays).
// redFirst tells the channel order: false for BGR(A), true for RGB(A). amount (0..100) is how
// much of the equalised result replaces the picture.
void claheMat(cv::Mat &m, float clipLimit, int tileSize, bool redFirst, int amount) {
    if (amount <= 0) return;
    if (amount > 100) amount = 100;
    int channels = m.channels();
    int width = m.cols, height = m.rows;
    std::vector<unsigned char> luma((size_t) width * height);
    float wFirst = redFirst ? 0.299f : 0.114f, wLast = redFirst ? 0.114f : 0.299f;
    for (int y = 0; y < height; y++) {
        const unsigned char *row = m.ptr<unsigned char>(y);
        for (int x = 0; x < width; x++) {
            const unsigned char *px = row + x * channels;
            luma[(size_t) y * width + x] =
                channels < 3 ? px[0] : clampByte(wFirst * px[0] + 0.587f * px[1] + wLast * px[2]);
        }
    }
    std::vector<unsigned char> equalised(luma);
    clahePlane(equalised, width, height, clipLimit, tileSize);

    int colour = channels < 3 ? 1 : 3;
    for (int y = 0; y < height; y++) {
        unsigned char *row = m.ptr<unsigned char>(y);
        for (int x = 0; x < width; x++) {
            size_t i = (size_t) y * width + x;
            int delta = (int) equalised[i] - (int) luma[i];
            if (amount < 100) delta = (delta * amount + (delta >= 0 ? 50 : -50)) / 100;
            unsigned char *px = row + x * channels;
            for (int c = 0; c < colour; c++) px[c] = clampByte(px[c] + delta);
        }
    }
}

}  // namespace

extern "C" {

JNIEXPORT void JNICALL Java_com_ralveno_filters_edit_ImageFilterBin_nativeApplyFilter(
        JNIEnv *env, jobject, jlong matImage, jintArray table) {
    applyCurveTable(env, matImage, table);
}

JNIEXPORT void JNICALL Java_com_ralveno_filters_edit_ImageFilterBin_nativeApplyFilterLive(
        JNIEnv *env, jobject, jlong matImage, jintArray table) {
    applyCurveTable(env, matImage, table);
}

JNIEXPORT void JNICALL Java_com_ralveno_filters_edit_ImageFilterAWB_nativeApplyFilter(
        JNIEnv *, jobject, jlong matImage) {
    cv::Mat &m = matAt(matImage);
    if (usable(m)) grayWorldBalance(m);
}

// Still images: a BGR Mat, a float clip limit, the number of tiles across and down.
JNIEXPORT void JNICALL Java_com_ralveno_filters_edit_ImageFilterClahe_nativeApplyFilter(
        JNIEnv *, jobject, jlong matImage, jfloat clipLimit, jint tileSize) {
    cv::Mat &m = matAt(matImage);
    if (usable(m)) claheMat(m, clipLimit, tileSize, false, 100);
}

// Live frames: a grey frame or an RGB Mat; filterMode is the strength (0..100) the effect
// passes, how much of the equalised frame is shown.
JNIEXPORT void JNICALL Java_com_ralveno_filters_edit_ImageFilterClahe_nativeApplyFilterLive(
        JNIEnv *, jobject, jlong matImage, jint clipLimit, jint tileSize, jint filterMode) {
    cv::Mat &m = matAt(matImage);
    if (usable(m)) claheMat(m, (float) clipLimit, tileSize, true, filterMode);
}

}  // extern "C"
