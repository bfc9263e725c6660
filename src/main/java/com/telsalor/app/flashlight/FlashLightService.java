/*
 * Keeps the camera flash lit as a torch for as long as this service runs, and releases the camera
 * when the service is destroyed. onCreate opens the camera and turns on the torch, and onDestroy
 * undoes it. isOn reads the shared static camera, so callers can check the torch without a service
 * instance.
 */
package com.telsalor.app.flashlight;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;

import com.telsalor.app.utils.Tracker;

public class FlashLightService extends Service {

    /**
     * This is non-null only while the torch is on. The catch in onCreate clears it if opening or
     * lighting fails partway through.
     */
    private static Camera cam = null;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            if (getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
                cam = Camera.open();
                Camera.Parameters parameters = cam.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                cam.setParameters(parameters);
                // On API 11 and above, a preview texture built on texture name 0 is attached
                // before startPreview is called.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    cam.setPreviewTexture(new SurfaceTexture(0));
                }
                cam.startPreview();
            }
        } catch (Exception e) {
            // Any failure lands here; the camera is released so isOn does not report a torch that
            // never lit.
            Tracker.trackCameraError(this, true, e);
            if (cam != null) {
                cam.release();
                cam = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // This uses the same flash-feature check as onCreate, plus a null check, so nothing is
            // released when the open was skipped or failed. Failures here are reported with false,
            // where onCreate reports them with true.
            if (getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH) && cam != null) {
                cam.stopPreview();
                cam.release();
                cam = null;
            }
        } catch (Exception e) {
            Tracker.trackCameraError(this, false, e);
        }
    }

    public static boolean isOn() {
        return cam != null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }
}
