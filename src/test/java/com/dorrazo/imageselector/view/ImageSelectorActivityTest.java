/*
 * Runs ImageSelectorActivity under Robolectric the way its caller does: each test calls the static
 * start method, checks the request code, then builds the selector from the captured Intent. One
 * test picks the first grid image from the media store, one goes through the camera button and a
 * FileProvider output Uri, and one cancels the camera and backs out. Results are read from the
 * finishing activity's result code and Intent, with the picked Photo list under
 * keyOfEasyPhotosResult and an isCamera flag.
 */
package com.dorrazo.imageselector.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import com.dorrazo.name.R;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectorActivityTest {

    /** The device's media store, holding one image. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Returning true reports that the provider loaded, so Robolectric can register it and
         * route queries to it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor's columns are whatever projection the caller asks for, while the row
            // below has two values. It lines up only with a two-column projection read as id and
            // path; any other length makes addRow throw. Selection, sort order and Uri are
            // ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Id 7 and this path are the values the pick test expects back in Photo.uri and
            // Photo.path.
            cursor.addRow(new Object[]{7L, "/sdcard/DCIM/site.jpg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not served: insert gives no Uri, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @After
    public void forgetFileProviderRoots() {
        // FileProvider keeps each authority's roots in a static map, which outlives this test's dirs
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void returnsAPickedDeviceImage() {
        // Registers the provider under the media store's authority so the selector's image query
        // reaches it; only this test does so.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ImageSelectorActivity activity = startFromCaller();

        GridView grid = activity.findViewById(R.id.grid_images);
        // performItemClick needs a child view, so one is built from the adapter for position 0,
        // the only image the provider returns.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        Intent result = okResult(activity);
        Photo photo = (Photo) result.getParcelableArrayListExtra("keyOfEasyPhotosResult").get(0);
        assertEquals("/sdcard/DCIM/site.jpg", photo.path);
        // The expected Uri joins the external images collection with the row's id, 7.
        assertEquals(Uri.parse("content://media/external/images/media/7"), photo.uri);
        // Defaulting to true makes the check fail if the extra is missing.
        assertFalse(result.getBooleanExtra("isCamera", true));
    }

    @Test
    public void returnsTheCameraAppsPhoto() throws Exception {
        ImageSelectorActivity activity = startFromCaller();
        activity.findViewById(R.id.btn_camera).performClick();
        // The camera button has to start a capture for a result; its EXTRA_OUTPUT Uri carries the
        // authority passed to start().
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dorrazo.name", output.getAuthority());

        // Five bytes that open with the JPEG start marker; they are only compared byte for byte,
        // never decoded.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        // Writes through the output Uri as a camera app would, so the file behind the returned
        // path must hold these bytes.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(jpeg);
        }
        // The capture returns RESULT_OK with no data Intent, so the selector has to use the output
        // Uri it chose itself.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        Intent result = okResult(activity);
        ArrayList<Photo> photos = result.getParcelableArrayListExtra("keyOfEasyPhotosResult");
        assertEquals(output, photos.get(0).uri);
        assertArrayEquals(jpeg, Files.readAllBytes(new File(photos.get(0).path).toPath()));
        // Defaulting to false makes the check fail if the extra is missing.
        assertTrue(result.getBooleanExtra("isCamera", false));
    }

    @Test
    public void returnsNothingWhenTheCameraIsCancelledAndTheUserBacksOut() {
        ImageSelectorActivity activity = startFromCaller();
        activity.findViewById(R.id.btn_camera).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled capture must leave the selector open for another choice.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Backing out ends with RESULT_CANCELED and no Intent, so the caller gets no selection.
        assertNull(shadowOf(activity).getResultIntent());
    }

    /** Opens the screen with the Intent that WebMainActivity.showFileChooser() sends. */
    private ImageSelectorActivity startFromCaller() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument is the FileProvider authority that the camera test later finds on the
        // output Uri.
        ImageSelectorActivity.start(caller, 1, 2, true, true, false, "com.dorrazo.name");
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The selector has to be started for result with request code 66; a different code fails
        // every test here.
        assertEquals(66, started.requestCode);
        // Building from the captured Intent gives the selector the same extras the caller sent.
        return Robolectric.buildActivity(ImageSelectorActivity.class, started.intent).setup().get();
    }

    private static Intent okResult(Activity activity) {
        // Shared by the two picking tests: the activity must be finishing with RESULT_OK before
        // its result Intent is handed back.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }
}
