/*
 * Shows the camera preview on a surface and configures the android.hardware.Camera that the
 * activity hands in. surfaceChanged drives the sequence. First initPreview attaches the surface
 * and, only once, applies picture and preview formats and sizes read from the activity. Next
 * startPreview starts frames flowing to the activity. Last, the display orientation is matched to
 * the screen rotation. The activity is shared state: format choices are written into it, and sizes
 * and the camera id are read from it.
 */
package com.cyvirix.overgram.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.util.List;

@SuppressLint("NewApi")
public class CameraPreview extends SurfaceView implements
        SurfaceHolder.Callback {
    public SurfaceHolder holder;
	public Camera camera;
    public Context context;
    public int displayRotation=0;
    /**
     * Set once parameters have been applied; it gates startPreview and keeps initPreview from
     * reconfiguring the camera again.
     */
    boolean initialized=false;
    boolean previewing=false;
	String tag = "CameraPreview";
	public BlurCamCameraActivity activity;
    public CameraPreview(Context context, Camera camera, BlurCamCameraActivity activity) {
        super(context);
        this.camera=camera;
        this.context=context;
        holder = getHolder();
        this.activity=activity;
        holder.addCallback(this);

    }

    public void startPreview()
    {
    	
    	try {
    		// Without initialization the preview is not started; a failure below leaves previewing
    		// false.
    		if(!initialized ||camera==null)
    		{return;}
			camera.startPreview();
            // Each preview frame is delivered to the activity, which acts as the
            // Camera.PreviewCallback.
            camera.setPreviewCallback(activity);
            previewing=true;
		} catch (Exception e) {
            Log.e(tag, "error starting preview");
		}
    }

    public void initPreview(int w, int h) {
    	if (camera != null && holder.getSurface()!=null) {
    		try {
    			
				camera.setPreviewDisplay(holder);
				Log.i(tag,"init preview mein aa gaya");
    			
    			// The format choosers write their picks into activity fields, so they must run
    			// before those fields are copied into the parameters.
    			if (!initialized) {
    				Camera.Parameters parameters = camera.getParameters();
					choosePictureFormat();
    				choosePreviewFormat();
    				
    				parameters.setPictureFormat(activity.jpegFormat);
    				parameters.setPreviewFormat(activity.yuvFormat);
    				parameters.setPreviewSize(activity.previewWidth,
    						activity.previewHeight);
    				parameters.setPictureSize(activity.pictureWidth,
    						activity.pictureHeight);

                    camera.setParameters(parameters);
    				initialized = true;
    			}

    		} catch (Throwable t) {
    			Log.e(tag,
    					"Exception in setPreviewDisplay()", t);
                Toast.makeText(context, "UNABLE TO START CAMERA PREVIEW", Toast.LENGTH_LONG).show();
    		}
    	}
    }

    public void setCameraDisplayOrientation(Activity activity,
            int cameraId, android.hardware.Camera camera) {
    	
        int result=0;
        // Returns early when the stored camera is null; the steps below use the camera argument.
        if (this.camera==null) {return;}
        
        boolean supported=false;
        // Reapplying the current parameters tests whether the camera accepts changes; if it
        // throws, no orientation is set and displayRotation keeps its old value.
        try {
        	camera.setParameters(camera.getParameters());
        	supported=true;
        }catch (Exception e) {supported=false;
		}
        if (supported) {
        	Camera.CameraInfo info =
                    new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int rotation = activity.getWindowManager().getDefaultDisplay()
                    .getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0: degrees = 0; break;
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
            }

            if (info.facing ==
                    Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Example: sensor orientation 270 with display rotation 90 gives (270+90)%360 = 0,
                // then (360-0)%360 = 0.
                result = ((360 - (info.orientation + degrees) % 360) %
360);
                Log.i("angle","angle  result front  "+result);
            } else {  // back-facing
                // Example: sensor orientation 90 with display rotation 0 gives (90-0+360)%360 =
                // 90; adding 360 keeps the result non-negative.
                result = (info.orientation - degrees + 360) % 360;
                Log.i("angle","angle  result back  "+result);
            }
            camera.setDisplayOrientation(result);
            displayRotation = result;
            
        }
       
    }

    /**
     * Prefers JPEG, then NV21, then YUY2 among the supported picture formats, and stores -100 when
     * none match; the return value is always 0.
     */
    public int choosePictureFormat() {
        boolean ok=false;

        Camera.Parameters parameters=camera.getParameters();
        List<Integer> fmts=parameters.getSupportedPictureFormats();
        
        for (int i = 0; i < fmts.size(); i++) {
            if (fmts.get(i).intValue()==ImageFormat.JPEG) {
                activity.jpegFormat=ImageFormat.JPEG;
                ok=true;
                break;
            }
        }

        if (!ok) {
            for (int i = 0; i < fmts.size(); i++) {
                if (fmts.get(i).intValue()==ImageFormat.NV21) {
                    activity.jpegFormat=ImageFormat.NV21;
                    ok=true;
                    break;
                }
            }
        }

        if (!ok) {
            for (int i = 0; i < fmts.size(); i++) {
                if (fmts.get(i).intValue()==ImageFormat.YUY2) {
                    activity.jpegFormat=ImageFormat.YUY2;
                    ok=true;
                    break;
                }
            }
        }

        if (!ok) {
            activity.jpegFormat=-100;
        }

       	return(0);
    }
    
    /**
     * Prefers NV21, then YV12 for preview frames, and stores -1 when neither is supported; always
     * returns 0.
     */
    public int choosePreviewFormat() {
        boolean ok=false;

        Camera.Parameters parameters=camera.getParameters();
        List<Integer> fmts=parameters.getSupportedPreviewFormats();

        for (int i = 0; i < fmts.size(); i++) {
            if (fmts.get(i).intValue()==ImageFormat.NV21) {
                activity.yuvFormat=ImageFormat.NV21;
                ok=true;
                break;
            }
        }

        if (!ok) {
                for (int i = 0; i < fmts.size(); i++) {
                    if (fmts.get(i).intValue()==ImageFormat.YV12) {
                        activity.yuvFormat=ImageFormat.YV12;
                        ok=true;
                        break;
                    }
                }
       }

        if (!ok) {
        	activity.yuvFormat=-1;
        }


        return(0);
    }

    /**
     * Runs on every surface size change. The first successful call configures the camera; later
     * calls only rebind the display, restart the preview and recompute orientation.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    	Log.i(this.tag,"surfaceChanged called");
        initPreview(width, height);
        startPreview();
        setCameraDisplayOrientation(activity, activity.cameraId, camera);
    }

    /**
     * Surface creation and destruction only log; all setup happens in surfaceChanged.
     */
    public void surfaceCreated(SurfaceHolder holder) {
    	Log.i(this.tag,"surfaceCreated called");
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    	Log.i(this.tag,"surfaceDestroyed called");
    }

	
}
