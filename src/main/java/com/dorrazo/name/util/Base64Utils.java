/*
 * Reads a whole file into memory and returns it Base64-encoded.
 */
package com.dorrazo.name.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64Utils {
    /**
     * The image file's bytes as base64 (no line breaks), or null when it cannot be read.
     */
    public static String imageToBase64(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        InputStream is = null;
        try {
            File file = new File(path);
            // A missing file has length 0 here and then fails in FileInputStream, which returns
            // null; an existing empty file encodes to an empty string.
            byte[] data = new byte[(int) file.length()];
            is = new FileInputStream(file);
            int off = 0;
            // read may return fewer bytes than asked, so it loops until the buffer is full or the
            // stream ends, and only the off bytes read are encoded; for example, 3 bytes give 4
            // characters.
            while (off < data.length) {
                int n = is.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return Base64.encodeToString(data, 0, off, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
