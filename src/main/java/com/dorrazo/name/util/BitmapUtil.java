package com.dorrazo.name.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    /**
     * Longest side allowed after compressFile.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * The external storage root when it is mounted, else the app's files directory.
     */
    public static String getSDPath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Writes the bitmap as JPEG to path; false when there is no bitmap or the write fails.
     */
    public static boolean saveFile(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            // Missing parent directories are made before the file is opened.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scales the image down to at most 1280 px a side and writes it as JPEG beside the source;
     * gives the source file back when it cannot be decoded or written.
     */
    public static File compressFile(Context context, String path) {
        File source = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the size into options and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // 4000x3000: 4000/2 = 2000 > 1280, 4000/4 = 1000, so sample 4 and about 1000x750. Doubling
        // matches the decoder, which rounds inSampleSize down to a power of two.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return source;
        }
        // A new file next to the source; the source itself is kept.
        File target = new File(source.getParentFile(), "c_" + System.currentTimeMillis() + ".jpg");
        if (!saveFile(target.getAbsolutePath(), bitmap)) {
            return source;
        }
        return target;
    }
}
