/*
 * Covers two round trips from the page to native screens and back. scan calls openQR, checks that
 * the capture activity was started for request 2001, and delivers a result carrying a type and
 * content. readQRCode waits for the page's readQRCode(...) call and parses its JSON argument.
 * chooseFile grants camera and storage, opens the WebView's file chooser with a callback that
 * stores into chosen, and checks that the image selector was started for request 66; the tests
 * then answer that request and read what the callback received.
 */
package com.dorrazo.name;

import static com.dorrazo.name.MainScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.dorrazo.imageselector.view.ImageSelectorActivity;
import com.dorrazo.name.qrcode.CustomCaptureActivity;
import com.dorrazo.name.util.BitmapUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Jobs 12 and 13: the page's openQR to readQRCode (against the server stand-in), and the page's
 * file input to a compressed photo.
 */
@RunWith(RobolectricTestRunner.class)
public class WebMainQrAndPhotoTest {
    private final MainScreen screen = new MainScreen();
    /** What the page's file input gets; empty until then. */
    private final AtomicReference<Uri[]> chosen = new AtomicReference<>(new Uri[0]);

    @After
    public void tearDown() {
        screen.destroy();
    }

    /** The page's openQR; the capture screen answers with this result. */
    private void scan(int type, String content) {
        screen.jsCall.openQR();
        ShadowActivity.IntentForResult capture = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(2001, capture.requestCode);
        assertEquals(CustomCaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
        // result_type and result_data carry the scan; type 1 with content is handed to the page,
        // and type 2 with null content ends in the failure toast.
        shadowOf(screen.activity).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("result_type", type).putExtra("result_data", content));
    }

    private JsonObject readQRCode() throws InterruptedException {
        // The script is evaluated later, so this waits for one starting with readQRCode(, then
        // strips that prefix and the closing character.
        await(() -> screen.lastEvaluated() != null && screen.lastEvaluated().startsWith("readQRCode("));
        String call = screen.lastEvaluated();
        return JsonParser.parseString(call.substring("readQRCode(".length(), call.length() - 1)).getAsJsonObject();
    }

    @Test
    public void sendsTheRequestAQrCodeDescribesAndHandsTheAnswerToThePage() throws Exception {
        // The code's JSON describes a GET request; the page gets it back unchanged along with the
        // response, here a page holding one record, vc-2001.
        String code = "{\"url\":\"https://api.example:99/carp/business/a/q/video/check/page\",\"method\":\"get\","
                + "\"headers\":{\"token\":\"t-31\"},\"query\":{\"projectId\":\"p-200\",\"type\":\"1\"}}";
        scan(1, code);
        JsonObject message = readQRCode();
        assertEquals(JsonParser.parseString(code), message.get("request"));
        JsonObject page = message.getAsJsonObject("response").getAsJsonObject("data");
        assertEquals(1, page.get("total").getAsInt());
        assertEquals("vc-2001", page.getAsJsonArray("records").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void handsPlainTextToThePageAndToastsAFailedScan() throws Exception {
        scan(1, "工地编号 A-17");
        // Text that isn't JSON goes back as the request string with an empty response object.
        assertEquals(JsonParser.parseString("{\"request\":\"工地编号 A-17\",\"response\":{}}"), readQRCode());

        scan(2, null);
        // The toast is posted to the main looper, hence the idle before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
    }

    /** The page's file input with camera and storage granted: the picker is started. */
    private Intent chooseFile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ValueCallback<Uri[]> callback = chosen::set;
        // Returning true tells the WebView the app takes on answering the callback.
        assertTrue(shadowOf(screen.webView).getWebChromeClient().onShowFileChooser(screen.webView, callback, null));
        ShadowActivity.IntentForResult picker = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(66, picker.requestCode);
        assertEquals(ImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        return picker.intent;
    }

    @Test
    public void handsThePageACompressedCopyOfTheShotPhoto() throws Exception {
        File photo = File.createTempFile("camera", ".jpg");
        Random random = new Random(1);
        // Random opaque pixels saved at quality 100 make a large JPEG, so the compressed copy is
        // measurably smaller; seed 1 gives the same image each run.
        int[] pixels = new int[2000 * 1500];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = random.nextInt() | 0xFF000000;
        }
        Bitmap bitmap = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, 2000, 0, 0, 2000, 1500);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The picker result holds one Photo under keyOfEasyPhotosResult, with isCamera true.
        shadowOf(screen.activity).receiveResult(chooseFile(), Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("keyOfEasyPhotosResult", new ArrayList<>(Arrays.asList(new Photo(photo.getPath(), Uri.fromFile(photo)))))
                .putExtra("isCamera", true));
        // Compression finishes later, so the wait ends once the callback holds one Uri.
        await(() -> chosen.get() != null && chosen.get().length == 1);

        File result = new File(chosen.get()[0].getPath());
        assertEquals(new File(BitmapUtil.getSDPath(screen.activity), "name/avatar"), result.getParentFile());
        assertTrue(result.length() > 0 && result.length() < photo.length());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size: the 2000 by 1500 photo comes back as 1000 by
        // 750, half on each side.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result.getPath(), options);
        assertEquals(1000, options.outWidth);
        assertEquals(750, options.outHeight);
    }

    @Test
    public void handsThePageNothingWhenThePickerIsCancelled() {
        // A cancelled pick answers the callback with null, replacing the empty starting array.
        shadowOf(screen.activity).receiveResult(chooseFile(), Activity.RESULT_CANCELED, null);
        assertNull(chosen.get());
    }
}
