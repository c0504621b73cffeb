package com.norrozo.zgcszk;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the back camera's preview and decodes QR codes from its frames. The first code read is
 * returned as RESULT_OK with its text in the "result" extra.
 */
public class ScanActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "ScanActivity";
    private final QRCodeReader mReader = new QRCodeReader();
    private SurfaceView mSurfaceView;
    private boolean mSurfaceReady;
    private Camera mCamera;
    private Camera.Size mPreviewSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSurfaceView = new SurfaceView(this);
        setContentView(mSurfaceView);
        mSurfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "camera unavailable", e);
        }
        if (mCamera == null) {
            // No back camera, or another app holds it.
            finish();
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(parameters);
        }
        mPreviewSize = parameters.getPreviewSize();
        // The activity is portrait and the sensor landscape; QR codes decode in any rotation.
        mCamera.setDisplayOrientation(90);
        // One buffer: frames that arrive while a frame is being decoded are dropped.
        mCamera.addCallbackBuffer(new byte[mPreviewSize.width * mPreviewSize.height
                * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8]);
        mCamera.setPreviewCallbackWithBuffer(this);
        if (mSurfaceReady) {
            startPreview(mSurfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "preview failed", e);
        }
    }

    /**
     * Decodes the frame's luminance (the Y plane that leads an NV21 frame). Without a code the
     * buffer goes back to the camera for the next frame.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        String text = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
                    mPreviewSize.width, mPreviewSize.height, 0, 0, mPreviewSize.width, mPreviewSize.height, false);
            text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // No readable code in this frame.
        } finally {
            mReader.reset();
        }
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        } else {
            camera.addCallbackBuffer(data);
        }
    }
}
