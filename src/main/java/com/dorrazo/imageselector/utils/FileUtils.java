package com.dorrazo.imageselector.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
    /**
     * Deletes the directory with everything in it; true when it is gone.
     */
    public static boolean deleteDir(File dir) {
        // A null or missing directory counts as already gone, so the result is true.
        if (dir == null || !dir.exists()) {
            return true;
        }
        // listFiles gives null for a plain file or an unreadable directory; then only dir itself
        // is deleted.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        // Child failures are not checked, but a directory that still has entries fails to delete,
        // so false shows up here.
        return dir.delete();
    }

    /**
     * The app's external cache directory when storage is mounted, else its internal one.
     */
    public static File getCacheDirectory(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can return null even while mounted, hence the fallback.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }
}
