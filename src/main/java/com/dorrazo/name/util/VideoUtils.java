package com.dorrazo.name.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Builds thumbnails for local video files.
 */
public class VideoUtils {
    /**
     * Returns a frame scaled to a height of 300 px with the aspect ratio kept, or null on any
     * failure.
     */
    public static Bitmap getVideoBitmap(String videoUrl) {
        try {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(videoUrl);// 本地视频的路径
            Bitmap bitmap = media.getFrameAtTime();
            //保存的缩放不会改变图片比例
            // The frame comes already turned by the video's rotation, so its own size is the one kept.
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int size = 300;
            // Width is scaled in proportion to height. For example, 1920x1080 becomes
            // (1920*300)/1080 = 533 by 300.
            w = (w * size) / h;
            h = size;
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            // release runs only on success; after an exception the retriever is not released.
            media.release();
            return bitmap;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
