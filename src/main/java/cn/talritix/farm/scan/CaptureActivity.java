/*
 * Scans a QR code from the live camera preview and returns its text. The camera is held from
 * onResume to onPause, and the preview surface from surfaceCreated to surfaceDestroyed.
 * startPreview runs at both starts and only proceeds once both exist, whichever comes second. Each
 * preview frame is decoded; the first success sets RESULT_OK with "scan_result" and finishes, and
 * a frame without a code just waits for the next.
 */
package cn.talritix.farm.scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * QR code scanner: the camera's preview on a SurfaceView, each preview frame decoded; the first
 * code found is returned as extra "scan_result" with RESULT_OK. Back cancels.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    private SurfaceHolder surface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView view = new SurfaceView(this);
        view.getHolder().addCallback(this);
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    protected void onPause() {
        // The frame callback is cleared before stopping and releasing, so no frame arrives for a
        // released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        super.onPause();
    }

    private void startPreview() {
        if (camera == null || surface == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surface);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop spans the whole frame. Only the first width × height bytes, the luminance
        // plane, are read, so a 640 × 480 NV21 frame of 460800 bytes uses its first 307200.
        PlanarYUVLuminanceSource frame = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(frame))).getText();
            setResult(RESULT_OK, new Intent().putExtra("scan_result", text));
            finish();
        } catch (ReaderException e) {
            // no code in this frame: wait for the next
        } finally {
            // Clears the reader's state after every attempt, found or not, because the one reader
            // serves all frames.
            reader.reset();
        }
    }
}
