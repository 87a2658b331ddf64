/*
 * Hands the completed camera provider result to CameraXActivity.bindCamera. It is queued as the
 * provider future's listener on the main executor, and a failure from get() or from binding is
 * logged and shown as a short toast instead of being thrown.
 */
package com.garrora.step.camera;

import android.util.Log;
import android.widget.Toast;

import java.util.concurrent.ExecutionException;

/**
 * Runs for an activity once something it waited for is ready; kind decides the work. Kind 13:
 * CameraXActivity's camera provider is ready, so the use cases are bound.
 */
public final class CameraBindTask implements Runnable {
    public final int kind;
    public final Object activity;

    public CameraBindTask(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        // run never reads kind. activity must be a CameraXActivity, because this cast sits outside
        // the try and a ClassCastException would escape.
        CameraXActivity cameraActivity = (CameraXActivity) this.activity;
        try {
            cameraActivity.bindCamera(cameraActivity.cameraProvider.get());
        } catch (ExecutionException | InterruptedException | RuntimeException e) {
            Log.e("ContentValues", "bindCamera failed", e);
            Toast.makeText(cameraActivity, "相机启动失败", Toast.LENGTH_SHORT).show();
        }
    }
}
