package com.dorrazo.name.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Makes the directory and its parents; true when it exists afterwards.
     */
    public static boolean makeDir(String dirPath) {
        File file = new File(dirPath);
        // A plain file already at this path gives false.
        if (!file.exists()) {
            return file.mkdirs();
        }
        return file.isDirectory();
    }

    /**
     * The app's temporary directory for files copied out of the assets.
     */
    public static String createTmpDir(Context context) {
        String tmpDir = context.getFilesDir().getAbsolutePath() + "/tmp";
        if (!makeDir(tmpDir)) {
            // Throws rather than hand back a directory that does not exist.
            throw new RuntimeException("create tmp dir failed :" + tmpDir);
        }
        return tmpDir;
    }

    /**
     * Copies an asset to a file; an existing file is kept unless isRewrite.
     */
    public static void copyFromAssets(AssetManager assets, String source, String dest, boolean isRewrite) throws IOException {
        File file = new File(dest);
        // An existing dest is kept whatever it holds, unless isRewrite.
        if (!isRewrite && file.exists()) {
            return;
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = assets.open(source);
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
        } finally {
            // Output is closed before input; an IOException from close reaches the caller.
            if (os != null) {
                os.close();
            }
            if (is != null) {
                is.close();
            }
        }
    }
}
