/*
 * Tests a QR capture screen under Robolectric. It is started through its static start helper with
 * request code 2001, then driven one of two ways. In the first, it gets camera permission and a
 * fake surface, then receives synthetic NV21 preview frames until it finishes with result_type 1
 * and the decoded text. In the second, permission is denied and it finishes with result_type 2.
 * Frames are built by writing a ZXing-encoded QR matrix into the luminance plane of a blank frame.
 */
package com.dorrazo.name.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorrazo.name.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustomCaptureActivityTest {

    private static final String CODE = "{\"url\":\"http://localhost/check\",\"method\":\"get\"}";

    @Test
    public void readsTheQrCodeOfAPreviewFrameAfterFramesWithout() throws Exception {
        // Permission is granted before the start, so the screen opens the camera rather than
        // asking for it, as the refusal test below shows it does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CustomCaptureActivity activity = startFromCaller();
        // The fake holder does not create a surface by itself. Calling surfaceCreated on every
        // registered callback is what leads to the preview asserted below.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reads the screen's private "camera" field by reflection, so the test depends on that
        // exact field name.
        ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(activity, "camera"));
        assertTrue(camera.isPreviewing());

        // A frame without a code goes first, so the screen has to keep scanning after a frame that
        // gives no result.
        camera.invokePreviewCallback(frame(null));
        long end = System.currentTimeMillis() + 10000;
        // The loop keeps feeding coded frames and idles the main looper so that work posted there
        // runs. It stops once the screen is finishing, or after 10 s; on timeout the result
        // asserts below fail instead of the test hanging.
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            camera.invokePreviewCallback(frame(CODE));
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, result.getExtras().getInt("result_type"));
        assertEquals(CODE, result.getExtras().getString("result_data"));
    }

    @Test
    public void givesUpWithResultType2WhenTheCameraIsRefused() {
        CustomCaptureActivity activity = startFromCaller();
        // Without a grant, starting the screen makes it request CAMERA.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Answers with the request code the screen itself used, so its permission callback accepts
        // the denial.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getExtras().getInt("result_type"));
    }

    /** Opens the screen with the Intent that WebMainActivity.scan() sends. */
    private CustomCaptureActivity startFromCaller() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Launches through the real start helper, then builds the screen from the intent that was
        // captured, so it receives whatever extras start() put in.
        CustomCaptureActivity.start(caller, 2001, R.style.XQRCodeTheme_Custom);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(2001, started.requestCode);
        return Robolectric.buildActivity(CustomCaptureActivity.class, started.intent).setup().get();
    }

    /** A 640x480 NV21 preview frame: white, with the QR code of text drawn in black when given. */
    private static byte[] frame(String text) throws Exception {
        int width = 640, height = 480;
        // NV21 holds width*height luma bytes followed by half as many interleaved chroma bytes:
        // 307200 + 153600 = 460800.
        byte[] data = new byte[width * height * 3 / 2];
        Arrays.fill(data, 0, width * height, (byte) 255);
        // A chroma value of 128 is neutral, so the frame is plain grey-scale.
        Arrays.fill(data, width * height, data.length, (byte) 128);
        if (text != null) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    if (matrix.get(x, y)) {
                        // The offsets centre the 400x400 code, since (640-400)/2 = 120 and
                        // (480-400)/2 = 40. Module (0,0) lands at byte 40*640+120 = 25720, and
                        // only luma bytes are written.
                        data[(y + 40) * width + x + 120] = 0;
                    }
                }
            }
        }
        return data;
    }
}
