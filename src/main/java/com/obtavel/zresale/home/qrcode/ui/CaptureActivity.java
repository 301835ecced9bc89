/*
 * Runs a scan loop on the legacy Camera API with one MultiFormatReader configured in onCreate. The
 * camera is opened in onResume and released in onPause, while the surface arrives separately
 * through the SurfaceHolder callbacks. startPreview needs both, so it is called from
 * surfaceCreated and from onResume and returns early when the camera is missing. Frames come
 * through one-shot callbacks: each onFrame either finishes the activity with a result or asks for
 * the next frame, so only one frame is handed over per request.
 */
package com.obtavel.zresale.home.qrcode.ui;

import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obtavel.zresale.BaseActivity;
import com.obtavel.zresale.R;
import com.obtavel.zresale.util.MemoryCache;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * 扫码页：后置摄像头预览，逐帧用 zxing 识别一维码和二维码。
 * 识别到的第一个结果放进 MemoryCache 的 "ScanText" 后关闭，由开单页在 onResume 里读取；返回键直接关闭。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Reused for every frame; decode resets it after each attempt so nothing from one frame
     * carries into the next.
     */
    private MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE,
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.ITF));
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        // 从后台回来时预览面已存在，不会再收到 surfaceCreated。
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // camera is set to null at the end, so a frame already in flight sees null in onFrame
            // and does not re-arm a released camera.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With the holder cleared, onResume no longer starts a preview on a surface that is gone.
        surfaceHolder = null;
    }

    private void startPreview() {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 竖屏：后置摄像头传感器是横向的，预览转 90 度。
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous-picture focus is applied only when the device lists it; otherwise the
        // parameters are not written back.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        camera.startPreview();
        // The one-shot callback delivers a single frame, so it must be armed again for each
        // further frame.
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        onFrame(data, size.width, size.height);
    }

    /**
     * 识别一帧 NV21 预览（只用亮度平面）。竖屏时横放的条码在帧里是竖的，所以再试一次转 90 度的帧。
     * 识别到就存结果并关闭，否则等下一帧。
     */
    void onFrame(byte[] data, int width, int height) {
        if (isFinishing()) {
            return;
        }
        Result result = decode(data, width, height);
        if (result == null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Rotates the luminance plane 90 degrees clockwise into a height-by-width buffer, with
            // pixel (x, y) going to row x, column height-1-y; for a 4x2 frame, data[0] lands in
            // rotated[1] and data[4] in rotated[0].
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            result = decode(rotated, height, width);
        }
        if (result != null) {
            MemoryCache.put("ScanText", result.getText());
            finish();
        } else if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    private Result decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            // ReaderException is the common parent of not-found, checksum and format failures, so
            // each of them just means no code was found in this frame.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
