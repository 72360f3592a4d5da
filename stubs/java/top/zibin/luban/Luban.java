// Stand-in for the Luban image compressor: on a background thread it decodes the image scaled down
// (longer side at most 1280 px) and writes it again with Bitmap.compress as a JPEG into the target
// dir. A file the filter refuses, or of at most ignoreBy KB, is handed on as it is. The listener
// hears back on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Handles one file per builder, since load replaces it; the library's load adds to a list and
 * compresses each file in turn.
 */
public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY  = 60;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context              context;
        private       File                 file;
        private       String               targetDir;
        private       int                  ignoreSize = 100;
        private       CompressionPredicate predicate;
        private       OnCompressListener   listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(File file) {
            this.file = file;
            return this;
        }

        /** @param size KB: files up to this size are not compressed */
        public Builder ignoreBy(int size) {
            this.ignoreSize = size;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            final Handler handler = new Handler(Looper.getMainLooper());
            listener.onStart();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final File result = compress();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(result);
                            }
                        });
                    } catch (final Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(e);
                            }
                        });
                    }
                }
            }).start();
        }

        private File compress() throws IOException {
            String path = file.getAbsolutePath();
            if (predicate != null && !predicate.apply(path)) {
                return file;
            }
            if (file.length() <= ignoreSize * 1024L) {
                return file;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // The sample size only doubles until the longer side fits in 1280 px, and EXIF
            // orientation is not applied; the library works out its own sample size from the ratio
            // of the sides and rotates JPEGs by their orientation.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + path);
            }
            File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            dir.mkdirs();
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            File out = new File(dir, System.currentTimeMillis() + "_" + (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            } finally {
                fos.close();
                bitmap.recycle();
            }
            return out;
        }
    }
}
