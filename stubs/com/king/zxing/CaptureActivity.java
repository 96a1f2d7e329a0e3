// Stand-in for the QR scanner screen (ZXingLite's CaptureActivity). It opens the camera through
// the app's own CameraOpener, shows its preview, and decodes every preview frame (NV21 bytes
// handed to onPreviewFrame, sized by the camera's preview size) with ZXing core. On a code it
// finishes with RESULT_OK and the text in the extra "SCAN_RESULT"; with no camera, or on Back,
// it finishes with RESULT_CANCELED.
package com.king.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.king.zxing.camera.CameraFacing;
import com.king.zxing.camera.CameraOpener;
import com.king.zxing.camera.OpenedCamera;

import java.io.IOException;

public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        // Only a bare SurfaceView fills the screen; ZXingLite's capture screen also draws a
        // ViewfinderView scan box over the preview.
        setContentView(preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        OpenedCamera opened;
        try {
            opened = CameraOpener.openCamera(-1);
        } catch (RuntimeException e) {
            // The camera is in use or not allowed.
            opened = null;
        }
        if (opened == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        camera = opened.getCamera();
        int o = opened.getOrientation();
        camera.setDisplayOrientation(opened.getFacing() == CameraFacing.FRONT ? (360 - o) % 360 : o);
        camera.setPreviewCallback(this);
        if (holder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }

    /** Decodes one NV21 preview frame; its luminance plane comes first, one byte a pixel. */
    @Override
    public void onPreviewFrame(byte[] data, Camera unused) {
        if (camera == null || isFinishing()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                data, size.width, size.height, 0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No code in this frame; wait for the next one.
            return;
        } finally {
            reader.reset();
        }
        setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", result.getText()));
        finish();
    }
}
