// The EditFilters JNI library: the pixel work the Java filters declare native.
#include <jni.h>
