/*
 * Keeps the camera flash lit as a torch for as long as the service runs. onCreate opens the
 * camera, sets torch mode and starts a preview, and onDestroy stops and releases it. The static
 * camera handle is the only shared state, and isOn reads it, so callers can ask about the torch
 * without binding to the service.
 */
package com.taldezo.flashlight;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.os.IBinder;

import com.taldezo.utils.Tracker;

public class FlashLightService extends Service {
    /**
     * Non-null only while the camera is open, because every release path also sets it back to
     * null; isOn depends on this.
     */
    private static Camera cam = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            if(getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
                cam = Camera.open();
                Camera.Parameters p = cam.getParameters();
                p.setFlashMode(Parameters.FLASH_MODE_TORCH);
                cam.setParameters(p);

                // The preview needs a target surface, and an off-screen texture gives it one
                // without showing anything; SurfaceTexture exists only from Honeycomb on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                    cam.setPreviewTexture(new SurfaceTexture(0));
                }

                cam.startPreview();
            }
        } catch (Exception e) {
            // Any failure here leaves the torch off and the camera released; the boolean tells
            // the tracker whether it happened while turning on.
            Tracker.trackCameraError(this,true, e);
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
            // The flash-feature test matches onCreate, which opens the camera only on devices that
            // have a flash.
            if(getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)
                && null != cam) {
                cam.stopPreview();
                cam.release();
                cam = null;
            }
        } catch (Exception e) {
            Tracker.trackCameraError(this,false, e);
        }
    }

    public static boolean isOn() {
        return null != cam;
    }
}
