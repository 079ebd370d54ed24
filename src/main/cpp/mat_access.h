// Pixel access shared by the EditFilters sources. A Mat comes from Java as the address of a
// cv::Mat owned by the OpenCV library that Java loaded; only the header-only members are used
// here (rows, cols, channels(), type(), ptr<uchar>(y), data), so no OpenCV library is linked and
// no Mat is created, resized or freed. Work buffers are std::vector.
#ifndef EDIT_FILTERS_MAT_ACCESS_H
#define EDIT_FILTERS_MAT_ACCESS_H

#include <jni.h>
#include <opencv2/core/mat.hpp>
#include <vector>

namespace editfilters {

inline cv::Mat &matAt(jlong address) {
    return *reinterpret_cast<cv::Mat *>(address);
}

// True for a Mat with 8-bit pixels to work on.
inline bool usable(const cv::Mat &m) {
    return m.data != nullptr && m.rows > 0 && m.cols > 0 && (m.type() & 7) == 0;
}

inline unsigned char clampByte(float v) {
    if (v <= 0.0f) return 0;
    if (v >= 255.0f) return 255;
    return (unsigned char) (v + 0.5f);
}

inline unsigned char clampByte(int v) {
    return (unsigned char) (v < 0 ? 0 : (v > 255 ? 255 : v));
}

}  // namespace editfilters

#endif
