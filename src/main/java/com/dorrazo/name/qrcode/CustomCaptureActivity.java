/*
 * Runs a camera-preview QR scanner that shows frames on a SurfaceView once camera permission is
 * held. It hands at most one frame at a time to a background HandlerThread for decoding, gated by
 * the decoding flag shared by both threads. A decoded Result is posted to a main-looper Handler
 * that finishes with the code's text, while camera or permission failures finish through giveUp.
 * The camera and hasSurface fields together decide when the preview may start.
 */
package com.dorrazo.name.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorrazo.name.R;
import com.dorrazo.name.qrcode.ui.ICaptureView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫码页：显示相机预览，逐帧用 zxing 解码。扫到码返回 RESULT_OK、result_type 1 和 result_data（码的内容）；
 * 相机打不开或没有相机权限时放弃，返回 RESULT_OK、result_type 2。
 */
public class CustomCaptureActivity extends AppCompatActivity implements ICaptureView, SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Style resource id read in onCreate; when it is absent, the XQRCodeTheme_Custom style is
     * used.
     */
    public static final String KEY_CAPTURE_THEME = "key_capture_theme";
    public static final String KEY_RESULT_TYPE   = "result_type";
    public static final String KEY_RESULT_DATA   = "result_data";
    public static final int    RESULT_SUCCESS    = 1;
    public static final int    RESULT_FAILED     = 2;

    private static final int REQUEST_CAMERA_PERMISSION = 1;
    private static final int DECODE_SUCCEEDED          = 1;

    private          SurfaceView   surfaceView;
    private          Camera        camera;
    private          Camera.Size   previewSize;
    private          boolean       hasSurface;
    private          HandlerThread decodeThread;
    private          Handler       decodeHandler;
    private          Handler       captureHandler;
    /**
     * Set in onPreviewFrame and cleared on the decode thread, hence volatile. It is true from a
     * taken frame until that frame fails to decode, and it is left true after a success so that no
     * more frames are queued.
     */
    private volatile boolean       decoding;
    /**
     * Used only on the decode thread, one frame at a time, so no two decodes share its state at
     * once.
     */
    private final    QRCodeReader  reader = new QRCodeReader();

    public static void start(Activity activity, int requestCode, int theme) {
        Intent intent = new Intent(activity, CustomCaptureActivity.class);
        intent.putExtra(KEY_CAPTURE_THEME, theme);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate and setContentView so the chosen style applies
        // to the inflated views.
        setTheme(getIntent().getIntExtra(KEY_CAPTURE_THEME, R.style.XQRCodeTheme_Custom));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_capture);
        surfaceView = findViewById(R.id.preview_view);
        surfaceView.getHolder().addCallback(this);
        // Bound to the main looper so handleDecode, and with it setResult and finish, run on the
        // UI thread even though decoding happens elsewhere.
        captureHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == DECODE_SUCCEEDED) {
                    handleDecode((Result) msg.obj, null);
                }
                return true;
            }
        });
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // quit drops decode runnables still queued; one that is already running finishes on its
        // own.
        decodeThread.quit();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        // An empty grantResults, as when the request is interrupted, counts as a refusal and ends
        // the scan.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            giveUp();
        }
    }

    private void openCamera() {
        // Prevents opening twice, since after a permission grant both onRequestPermissionsResult
        // and the following onResume can reach here; it also does nothing once giveUp has begun
        // finishing.
        if (camera != null || isFinishing()) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {//没有后置相机
                giveUp();
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only when the camera lists it, because setParameters rejects
            // an unsupported mode with a RuntimeException.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            previewSize = parameters.getPreviewSize();
            // Rotates only what is shown; the frame bytes handed to the callback keep the sensor's
            // orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            // The surface and the camera can become ready in either order; whichever comes second
            // starts the preview, here or in surfaceCreated.
            if (hasSurface) {
                startPreview();
            }
        } catch (RuntimeException e) {//相机被占用或打不开
            e.printStackTrace();
            // Releases a camera that was opened before the failure so the device is not left held.
            closeCamera();
            giveUp();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
            closeCamera();
            giveUp();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // Clearing the callback before stopPreview and release keeps further frames from
            // reaching onPreviewFrame.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (decoding) {//上一帧还没解完
            return;
        }
        // Set on the preview thread before posting, so frames that arrive while this one is queued
        // or decoding are dropped.
        decoding = true;
        final int width = previewSize.width;
        final int height = previewSize.height;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                decode(data, width, height);
            }
        });
    }

    /** 在解码线程里解一帧 NV21 预览数据（前 width*height 字节是亮度） */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // Reads the whole frame's luminance: for a 640x480 preview that is the first 640*480 =
            // 307200 bytes, and the chroma after them is ignored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            //这一帧里没有码，等下一帧
        } finally {
            // Resetting after each attempt, success or not, clears the reader's state for the next
            // frame.
            reader.reset();
        }
        if (result != null) {
            // On success decoding stays true, so no further frame is queued while the main thread
            // finishes.
            Message.obtain(captureHandler, DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            decoding = false;
        }
    }

    private void giveUp() {
        Intent intent = new Intent();
        intent.putExtra(KEY_RESULT_TYPE, RESULT_FAILED);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Handler getCaptureHandler() {
        return captureHandler;
    }

    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        Intent intent = new Intent();
        intent.putExtra(KEY_RESULT_TYPE, RESULT_SUCCESS);
        intent.putExtra(KEY_RESULT_DATA, result.getText());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void drawViewfinder() {
        //预览上不画取景框
    }
}
