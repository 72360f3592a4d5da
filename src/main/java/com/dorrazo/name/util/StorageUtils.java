package com.dorrazo.name.util;

import android.content.Context;

import com.dorrazo.imageselector.utils.FileUtils;

import java.io.File;

public class StorageUtils {
    /**
     * The app's external cache directory when storage is mounted, else its internal one.
     */
    public static File getCacheDirectory(Context context) {
        // Delegates to the image selector's FileUtils, so both use the same directory.
        return FileUtils.getCacheDirectory(context);
    }
}
