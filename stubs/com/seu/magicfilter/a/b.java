// Stand-in for the GPU (OpenGL) filter renderer: it renders nothing. It keeps the bitmap it is
// given and the filter id, hands the current bitmap back from c(), and from d() the bitmap
// captured by a(null, null).
package com.seu.magicfilter.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

public class b {
    private Bitmap bitmap;
    private Bitmap captured;
    private int filter;

    public b(Context context, GLSurfaceView surfaceView) {
    }

    public void a(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void a(int filter) {
        this.filter = filter;
    }

    public void a(String path, Runnable done) {
        captured = bitmap;
        if (done != null) done.run();
    }

    public Bitmap c() {
        return bitmap;
    }

    public Bitmap d() {
        return captured;
    }
}
