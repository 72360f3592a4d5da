/*
 * Converts a Uri into a File on disk. For file Uris it decodes the path and looks it up in the
 * MediaStore images table, taking the stored path of any matching row. For content Uris it asks
 * the provider for the DATA column. Other schemes, or a lookup that finds no path, return null.
 */
package com.dorrazo.name.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class UriFile {
    /**
     * 解析uri
     * @param uri
     * @param context
     * @return
     */
    public static File uriToFile(Uri uri, Context context){
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getEncodedPath();
            if (path != null) {
                // Percent escapes are decoded, for example %20 to a space, so the text matches the
                // plain paths stored in MediaStore.
                path = Uri.decode(path);
                ContentResolver cr = context.getContentResolver();
                StringBuffer buff = new StringBuffer();
                // Builds the selection "(DATA=?)", and the path is bound as the single argument
                // rather than pasted into the query.
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA).append("=")
                        .append("?").append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.ImageColumns._ID,MediaStore.Images.ImageColumns.DATA },
                        buff.toString(),new String[] { path },null);
                int index = 0;
                // When several rows match, the last one wins; with no rows the decoded path stays
                // and is still returned.
                for (cur.moveToFirst();!cur.isAfterLast();cur.moveToNext()) {
                    index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    path = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                }
                cur.close();
                if (index != 0) {
                    Uri u = Uri.parse("content://media/external/images/media/" + index);
                    System.out.println("temp uri is :" + u);
                }
            }
            if (path != null) {
                return new File(path);
            }
        } else if ("content".equals(uri.getScheme())) {
            String[] proj = { MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            String actualPath = null;
            // Only the first row is read; an empty cursor leaves actualPath null, so the method
            // returns null.
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                actualPath = cursor.getString(column_index);
            }

            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return actualPath != null ? new File(actualPath) : null;
        }

        return null;

    }
}
