/*
 * Lists the device's images, newest first, in a grid of square cells a third of the screen wide,
 * and closes with a one-photo result: a tapped image or a camera shot. onCreate fills photos once
 * from MediaStore before the adapter is set, and the adapter and click listener both index that
 * list by grid position. Both ways out go through finishWith. takePhoto keeps cameraFile and
 * cameraUri in fields so that onActivityResult can check the shot when the camera app returns.
 */
package com.dorrazo.imageselector.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.dorrazo.imageselector.utils.ScreenUtils;
import com.dorrazo.name.R;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 选图页：用相机拍一张（经 authority 下的 FileProvider 交给相机应用写入），或点选设备里的一张图。
 * 返回 RESULT_OK，keyOfEasyPhotosResult 为 Photo 列表，isCamera 表示是否拍照；按返回键退出为 RESULT_CANCELED。
 * 只做单选：maxSelectNum、mode、enablePreview、enableCrop 不起作用。
 */
public class ImageSelectorActivity extends AppCompatActivity {

    /**
     * start uses this request code, so the caller's own onActivityResult gets the result under 66.
     */
    public static final int    REQUEST_IMAGE     = 66;
    public static final String EXTRA_SHOW_CAMERA = "ShowCamera";
    public static final String EXTRA_AUTHORITY   = "Authority";
    /**
     * Holds an ArrayList of Photo that always has exactly one element.
     */
    public static final String KEY_RESULT        = "keyOfEasyPhotosResult";
    public static final String KEY_IS_CAMERA     = "isCamera";

    /**
     * A separate code for the camera; onActivityResult ignores every other request code.
     */
    private static final int REQUEST_CAMERA = 67;

    /**
     * Filled only by loadPhotos, so grid position n is always photos.get(n).
     */
    private final List<Photo> photos = new ArrayList<>();
    private       String      authority;
    /**
     * Set again by each takePhoto call, so onActivityResult checks only the latest shot.
     */
    private       File        cameraFile;
    private       Uri         cameraUri;

    /**
     * Only showCamera and authority are put into the intent.
     */
    public static void start(Activity activity, int maxSelectNum, int mode, boolean showCamera, boolean enablePreview, boolean enableCrop, String authority) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(EXTRA_AUTHORITY, authority);
        activity.startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        // Passed to FileProvider.getUriForFile in takePhoto, which throws when no provider with
        // this authority covers the file's path.
        authority = getIntent().getStringExtra(EXTRA_AUTHORITY);

        Button camera = findViewById(R.id.btn_camera);
        // The camera button shows when the extra is missing, because it defaults to true.
        camera.setVisibility(getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, true) ? View.VISIBLE : View.GONE);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });

        // Loaded before setAdapter so that the first getCount already sees the full list.
        loadPhotos();
        GridView grid = findViewById(R.id.grid_images);
        grid.setAdapter(new PhotoAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping any cell ends the page at once, which is why selection is single.
                finishWith(photos.get(position), false);
            }
        });
    }

    private void loadPhotos() {
        // Rows come newest-modified first. Column 0 is _ID and column 1 is DATA, the file path,
        // matching the getLong(0) and getString(1) below.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor leaves photos empty, so the grid shows no cells.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                // Builds a content uri from the row id; id 42 gives EXTERNAL_CONTENT_URI with
                // "/42" appended.
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                photos.add(new Photo(cursor.getString(1), uri));
            }
        } finally {
            // Closing in finally releases the cursor even when building a Photo throws.
            cursor.close();
        }
    }

    private void takePhoto() {
        // The file lives under cacheDir/photos. mkdirs does nothing when the folder exists, and
        // the authority's provider must map this path.
        File dir = new File(getCacheDir(), "photos");
        dir.mkdirs();
        // The name is the time to the second, as IMG_yyyyMMdd_HHmmss.jpg, so two shots in the same
        // second get the same name.
        cameraFile = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg");
        cameraUri = FileProvider.getUriForFile(this, authority, cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // Lets the camera app write into this app-private file through cameraUri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty file counts as no shot, even when the camera reports RESULT_OK.
        if (resultCode == RESULT_OK && cameraFile.length() > 0) {
            finishWith(new Photo(cameraFile.getAbsolutePath(), cameraUri), true);
        } else {//没拍，留在选图页
            // Removes the file handed to the camera so that cancelled shots don't build up in the
            // cache.
            cameraFile.delete();
        }
    }

    /**
     * Wraps the one photo in a list because callers read KEY_RESULT as a parcelable ArrayList.
     */
    private void finishWith(Photo photo, boolean isCamera) {
        ArrayList<Photo> result = new ArrayList<>();
        result.add(photo);
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(KEY_RESULT, result);
        intent.putExtra(KEY_IS_CAMERA, isCamera);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class PhotoAdapter extends BaseAdapter {
        /**
         * Computed once when the adapter is made; a 1080-pixel-wide screen gives 360-pixel square
         * cells.
         */
        private final int size = ScreenUtils.getScreenWidth(ImageSelectorActivity.this) / 3;

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Photo getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are always ImageViews made below, so the cast holds.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(ImageSelectorActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Glide loads by content uri into new and recycled views alike, so a reused cell gets
            // the right image for its position.
            Glide.with(ImageSelectorActivity.this).load(photos.get(position).uri).into(imageView);
            return imageView;
        }
    }
}
