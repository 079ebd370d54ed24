/*
 * Blurs and colour-adjusts a still bitmap, a looping video or the camera preview on an OpenGL ES
 * 2.0 surface. Each onDrawFrame takes the first available of those three sources into bufferA and
 * runs eight directional blur passes that ping-pong between bufferA and bufferB. It then
 * composites a colour matrix into bufferB, optionally hands that frame to a one-shot callback, and
 * letterboxes it onto the view. The setters only change fields, release other sources and request
 * a frame, leaving GL calls to onSurfaceCreated and onDrawFrame; camera and video render
 * continuously, other states on request.
 */
package com.cyvirix.autoblurcamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
import static android.opengl.GLES20.*;

public class BlurCamCameraView extends GLSurfaceView implements GLSurfaceView.Renderer {
    // INPUT
    public static long maxTextureSize = 1280;

    // SHADERS
    ShaderProgram convolutionPass;
    ShaderProgram blurPass;
    ShaderProgram compositePass;
    ShaderProgram copyPass;
    ShaderProgram finalCopyPass;
    ShaderProgram linePass;
    ShaderProgram prefilterPass;
    // BUFFERS
    FrameBuffer bufferA;
    FrameBuffer bufferB;
    // MEDIA
    MediaPlayer mediaPlayer;
    Surface videoSurface;
    Camera camera;
    int videoTextureId;
    SurfaceTexture surfaceTexture;
    // VIEWPORT
    int viewportX;
    int viewportY;
    int viewportWidth;
    int viewportHeight;
    BitmapCallback pendingFrameCallback;
    int frameWidth;
    int frameHeight;
    /**
     * Read every frame: offsetY and offsetZ feed the blur shader's y and z, blurSize is the total
     * blur split across the eight passes, and strength drives the composite colour matrix.
     */
    public float offsetY;
    public float blurSize;
    public float offsetZ;
    public float strength;
    FrameTimer frameTimer = new FrameTimer();
    public boolean debugMode = false;
    int cameraRotation = 0;
    double lastFrameTime = System.currentTimeMillis() * .001;
    float lastScale = -1;
    boolean textureReady = false;
    final String TAG = "CameraView";
    /**
     * -1 means no camera chosen yet, so openCamera picks the first back-facing one.
     */
    int cameraId = -1;
    /**
     * Set by setBitmap and onSurfaceCreated when uploadBitmap must be copied into imageTextureId
     * again; onDrawFrame clears it once it has called uploadImageTexture.
     */
    boolean needsUpload = false;
    public Bitmap uploadBitmap = null;
    public Bitmap sourceBitmap = null;
    int imageTextureId = -1;
    boolean downscaleEnabled = true;

    public BlurCamCameraView(Context context, AttributeSet attributes) {
        super(context, attributes);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        requestRender();
    }

    /**
     * GL returns rows bottom-up with bytes in RGBA order, which an int read on a little-endian
     * device sees as ABGR, while Bitmap expects ARGB rows top-down. So the low and third bytes
     * trade places, and GL row i lands in bitmap row height - i - 1: with height 4, row 0 becomes
     * row 3. The read spans y + height rows from row 0, and only the first height rows are
     * converted.
     */
    static Bitmap readFramebufferBitmap(int x, int y, int width, int height) {
        int pixels[] = new int[(y + height) * width];
        int flipped[] = new int[width * height];
        IntBuffer buffer = IntBuffer.wrap(pixels);
        buffer.position(0);
        glReadPixels(x, 0, width, y + height, GL_RGBA, GL_UNSIGNED_BYTE, buffer);

        // swap red and blue channels and flip the rows vertically
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int pixel = pixels[i * width + j];
                int blue = (pixel >> 16) & 0xff;
                int red = (pixel << 16) & 0x00ff0000;
                flipped[(height - i - 1) * width + j] = (pixel & 0xff00ff00) | red | blue;
            }
        }
        return Bitmap.createBitmap(flipped, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Scales via a Matrix onto a new ARGB_8888 bitmap of exactly width x height, filtering
     * bilinearly when filter is true; the input bitmap is not changed.
     */
    static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter) {
        Log.i("createScaledBitmap2", width + " " + height);

        Matrix matrix = new Matrix();
        matrix.setScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        canvas.drawBitmap(bitmap, matrix, paint);

        return result;
    }

    /**
     * Returns false when no player is set, so onDrawFrame falls back to the camera. The first call
     * after a new surface texture wraps it in a Surface, attaches that to the player and starts
     * looping playback; every call then latches the newest video frame, which needs the GL thread.
     * Locking this stops setVideoUri and releaseMedia from swapping the player mid-call. Video
     * frames are sized 640x360 for the buffers.
     */
    @SuppressLint("NewApi")
    private boolean prepareVideo() {
        synchronized (this) {

            if (mediaPlayer == null)
                return false;
            if (videoSurface == null) {
                videoSurface = new Surface(surfaceTexture);
                mediaPlayer.setSurface(videoSurface);
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
            surfaceTexture.updateTexImage();

            frameWidth = 640;
            frameHeight = 360;
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            return true;
        }
    }

    /**
     * Each step is blurSize / 8, with the horizontal one scaled by frameHeight / frameWidth:
     * blurSize 0.08 on a 1280x720 frame gives a vertical step of 0.01 and a horizontal one of
     * 0.005625. Each axis runs one eighth of its step, then the full step, and the four-pass group
     * repeats; every pair goes A to B and back, so the result ends in bufferA, where the composite
     * reads it.
     */
    void runBlurPasses() {
        blurPass.use();
        blurPass.setUniform("y", offsetY);
        blurPass.setUniform("z", offsetZ);
        float passes = 8;
        float blurSize = this.blurSize / passes;
        float xBlurSize = blurSize / frameWidth * frameHeight;
        float sx0 = xBlurSize / 8;
        float sx1 = xBlurSize / 1;
        float sy0 = blurSize / 8;
        float sy1 = blurSize / 1;
        blitPass(bufferA, bufferB, sx0, 0);
        blitPass(bufferB, bufferA, sx1, 0);
        blitPass(bufferA, bufferB, 0, sy0);
        blitPass(bufferB, bufferA, 0, sy1);
        blitPass(bufferA, bufferB, sx0, 0);
        blitPass(bufferB, bufferA, sx1, 0);
        blitPass(bufferA, bufferB, 0, sy0);
        blitPass(bufferB, bufferA, 0, sy1);
    }

    /**
     * Clears camera, player and still bitmap first, so the new player is the source onDrawFrame
     * reaches. MediaPlayer.create returns null on failure, and frames then find no source and
     * return before any pass runs.
     */
    public synchronized void setVideoUri(Uri uri) {
        releaseCamera();
        releaseMedia();
        setBitmap(null);
        mediaPlayer = MediaPlayer.create(getContext(), uri);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    /**
     * onDrawFrame takes and clears the callback, so it fires once. It runs on the GL thread with
     * the composited frame, and that bitmap is recycled as soon as onBitmap returns, so the
     * callback must copy anything it keeps.
     */
    public void setFrameCallback(BitmapCallback callback) {
        pendingFrameCallback = callback;
        requestRender();
    }

    /**
     * Assumes blurPass is in use, as runBlurPasses arranges. In debugMode glFinish waits for all
     * earlier GL work before each pass is issued.
     */
    void blitPass(FrameBuffer source, FrameBuffer target, float ox, float oy) {
        if (debugMode) {
            glFlush();
            glFinish();
        }
        target.bind(frameWidth, frameHeight);
        blurPass.setTexture("s", source.getTexture());
        blurPass.setUniform("o", ox, oy);
        frameTimer.draw();
    }

    int createTexture() {
        int[] textures = new int[1];
        glGenTextures(1, textures, 0);
        return textures[0];
    }

    /**
     * Combines the sensor's mounting angle with the display rotation (getRotation times 90). A
     * back camera at 90 with the display at 0 gives 90; a front camera at 270 gives 270, which is
     * then mirrored to (360 - 270) % 360 = 90. The view's context must be an Activity.
     */
    @SuppressLint("NewApi")
    void updateCameraRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraRotation = (info.orientation + rotation) % 360;
            cameraRotation = (360 - cameraRotation) % 360;
        } else {
            cameraRotation = (info.orientation - rotation + 360) % 360;
        }
    }

    /**
     * Returns at once while a video player exists, and returns after requesting a frame when a
     * camera is already open. On first use it picks the first back-facing camera, else 0; the
     * modulo keeps a stored id in range, so id 2 with two cameras becomes 0. Failures while
     * opening or configuring are printed and handed to a CameraErrorHandler run on the UI thread.
     * The preview texture is attached in onDrawFrame.
     */
    @SuppressLint("NewApi")
    public void openCamera() {
        if (mediaPlayer != null)
            return;
        releaseMedia();
        Log.i(TAG, "createCamera");
        requestRender();
        if (camera != null)
            return;
        if (cameraId < 0) {
            cameraId = 0;
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            }
        }
        int numCameras = Camera.getNumberOfCameras();
        cameraId = numCameras > 0 ? cameraId % numCameras : 0;

        updateCameraRotation();
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters params = camera.getParameters();

            params.setRecordingHint(true);
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            for (Camera.Size size : params.getSupportedPreviewSizes()) {
            }

            params.setAutoWhiteBalanceLock(false);
            if (params.getSupportedWhiteBalance().contains(Camera.Parameters.WHITE_BALANCE_AUTO))
                params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            camera.setParameters(params);
            camera.startPreview();
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        } catch (Throwable t) {
            t.printStackTrace();
            ((Activity) getContext()).runOnUiThread(new CameraErrorHandler(this, t));
        }
    }

    void releaseCamera() {
        Log.i(TAG, "destroyCamera");
        if (camera != null) {
            camera.stopPreview();
            camera.release();
        }
        camera = null;
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        requestRender();
    }

    /**
     * Skipped until onSurfaceCreated has made the texture; then it sets nearest filtering and edge
     * clamping and copies the bitmap's pixels in.
     */
    void uploadImageTexture() {
        Bitmap image = uploadBitmap;
        if (image != null && textureReady) {
            glBindTexture(GL_TEXTURE_2D, imageTextureId);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GL_TEXTURE_2D, 0, image, 0);
            needsUpload = false;
        }
    }

    /**
     * Nulls each object after releasing it, so a repeat call does nothing.
     */
    @SuppressLint("NewApi")
    public synchronized void releaseMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onDrawFrame(GL10 gl) {
        double currentTime = System.currentTimeMillis() * .001;
        double elapsedTime = currentTime - lastFrameTime;
        lastFrameTime = currentTime;

        glClear(GL_COLOR_BUFFER_BIT);

        glDisable(GL_DEPTH_TEST);
        glDisable(GL_CULL_FACE);
        glDisable(GL_BLEND);

        glEnableVertexAttribArray(0);
        // A still bitmap wins over video and camera, and its texture is re-uploaded only when
        // needsUpload is set.
        Bitmap image = uploadBitmap;
        if (image != null) {
            frameWidth = image.getWidth();
            frameHeight = image.getHeight();
            if (needsUpload) {
                uploadImageTexture();
                needsUpload = false;
            }
            bufferA.bind(frameWidth, frameHeight);
            copyPass.use();
            copyPass.setUniform("m", 0.5, -0.5, 0.0, 0.0);
            copyPass.setTexture("s", imageTextureId);
        } else {
            if (prepareVideo()) {
                bufferA.bind(frameWidth, frameHeight);
                convolutionPass.use();
                convolutionPass.setUniform("m", 0.5, -0.5, 0.0, 0.0);
            } else {
                // The preview texture is attached on every frame; any error there leaves size
                // null, and the frame then ends before any pass runs.
                if (camera == null || surfaceTexture == null)
                    return;
                Camera.Size size = null;
                try {
                    camera.setPreviewTexture(surfaceTexture);
                    surfaceTexture.updateTexImage();
                    size = camera.getParameters().getPreviewSize();
                } catch (Exception e) { }
                if (camera == null || size == null || surfaceTexture == null)
                    return;
                // Snaps the rotation to 0, 90, 180 or 270 and swaps width and height for 90 and
                // 270, so a 1280x720 preview at 90 fills a 720x1280 buffer; each rotation passes
                // its own m values.
                int rotation = cameraRotation / 90 % 4 * 90;
                convolutionPass.use();
                if (rotation == 0) {
                    frameWidth = size.width;
                    frameHeight = size.height;
                    convolutionPass.setUniform("m", 0.5, -0.5, 0.0, 0.0);
                }
                if (rotation == 90) {
                    frameWidth = size.height;
                    frameHeight = size.width;
                    convolutionPass.setUniform("m", 0.0, 0.0, -0.5, -0.5);
                }
                if (rotation == 180) {
                    frameWidth = size.width;
                    frameHeight = size.height;
                    convolutionPass.setUniform("m", -0.5, 0.5, 0.0, 0.0);
                }
                if (rotation == 270) {
                    frameWidth = size.height;
                    frameHeight = size.width;
                    convolutionPass.setUniform("m", 0.0, 0.0, 0.5, 0.5);
                }
                bufferA.bind(frameWidth, frameHeight);
            }
            convolutionPass.setTexture("s", videoTextureId, 0, GL_TEXTURE_EXTERNAL_OES);
        }
        frameTimer.draw();

        runBlurPasses();

        bufferB.bind(bufferA.width, bufferA.height);
        compositePass.use();
        compositePass.setTexture("s", bufferA.getTexture());

        // With strength 0.8, s is 1 and cx, cy, cz become (1,0,0), (0,1,0), (0,0,1). At s = 0 each
        // vector holds one repeated value, .3086, .6094 and .0820, which sum to 1.
        float s = strength * 1.25f;
        compositePass.setUniform("cx", s + (1 - s) * .3086f, (1 - s) * .3086f, (1 - s) * .3086f);
        compositePass.setUniform("cy", (1 - s) * .6094f, s + (1 - s) * .6094f, (1 - s) * .6094f);
        compositePass.setUniform("cz", (1 - s) * .0820f, (1 - s) * .0820f, s + (1 - s) * .0820f);
        frameTimer.draw();

        BitmapCallback callback = pendingFrameCallback;
        pendingFrameCallback = null;

        // Reads bufferB, still bound, at the frame's own size, before the screen is bound.
        if (callback != null) {
            Bitmap bitmap = readFramebufferBitmap(0, 0, frameWidth, frameHeight);
            callback.onBitmap(bitmap);
            bitmap.recycle();
            requestRender();
        }

        FrameBuffer.bindScreen(getWidth(), getHeight());
        glClear(GL_COLOR_BUFFER_BIT);
        // Fits the frame into the view at its own aspect ratio: a 1280x720 frame in a 1080x1920
        // view is wider, so it gets 1080x607 (1080 * 720 / 1280) with viewportY 656.
        if ((double) frameWidth / frameHeight > (double) getWidth() / getHeight()) {
            viewportHeight = getWidth() * frameHeight / frameWidth;
            viewportY = (getHeight() - viewportHeight) / 2;
            viewportX = 0;
            viewportWidth = getWidth();
        } else {
            viewportWidth = getHeight() * frameWidth / frameHeight;
            viewportX = (getWidth() - viewportWidth) / 2;
            viewportY = 0;
            viewportHeight = getHeight();
        }
        glViewport(viewportX, viewportY, viewportWidth, viewportHeight);

        finalCopyPass.use();
        finalCopyPass.setTexture("s", bufferB.getTexture());

        frameTimer.draw();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) { }

    /**
     * Runs for each new GL context, which starts with no objects, so buffers, programs and both
     * textures are made again, and needsUpload makes the still bitmap upload into the new texture.
     */
    @SuppressLint("NewApi")
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        bufferA = new FrameBuffer();
        bufferB = new FrameBuffer();

        convolutionPass = new ShaderProgram(getContext(), R.raw.flip, R.raw.conv);
        blurPass = new ShaderProgram(getContext(), R.raw.btex, R.raw.blur);
        compositePass = new ShaderProgram(getContext(), R.raw.quad, R.raw.fina);
        copyPass = new ShaderProgram(getContext(), R.raw.flip, R.raw.copy);
        finalCopyPass = new ShaderProgram(getContext(), R.raw.quad, R.raw.copy);
        linePass = new ShaderProgram(getContext(), R.raw.line_vert, R.raw.line_frag);
        prefilterPass = new ShaderProgram(getContext(), R.raw.prefilter_vert, R.raw.prefilter_frag);

        videoTextureId = createTexture();
        surfaceTexture = new SurfaceTexture(videoTextureId);
        synchronized (this) {
            // A playing video still draws into the old texture's surface; prepareVideo gives the
            // player a surface of the new texture.
            if (videoSurface != null)
                videoSurface.release();
            videoSurface = null;
        }
        imageTextureId = createTexture();
        textureReady = true;
        needsUpload = true;

        frameTimer.init();
    }

    /**
     * Stops any video and keeps the original in sourceBitmap. If downscaling is on and a side
     * exceeds maxTextureSize, the bitmap is scaled so its longer side equals it: 4000x3000 becomes
     * 1280x960, computed in long because maxTextureSize is long. Null clears the still, so the
     * next frame falls back to video or camera.
     */
    public void setBitmap(Bitmap bitmap) {
        releaseMedia();
        sourceBitmap = bitmap;
        if (bitmap != null && downscaleEnabled && (bitmap.getWidth() > maxTextureSize || bitmap.getHeight() > maxTextureSize)) {
            long longerSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            int width = (int) (bitmap.getWidth() * maxTextureSize / longerSide);
            int height = (int) (bitmap.getHeight() * maxTextureSize / longerSide);
            bitmap = scaleBitmap(bitmap, width, height, true);
        }
        uploadBitmap = bitmap;
        needsUpload = true;
        requestRender();
    }

}
