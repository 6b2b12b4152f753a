// Stand-in for Luban (top.zibin.luban, not served by any registry here): the members the app calls.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Image compression: each loaded file that is no bigger than ignoreBy KB, or that the filter
 * refuses, is handed back as it is; any other is decoded (scaled down when its longer side is
 * over 1920 px) and written as a JPEG at quality 60 into the cache directory. The work runs on a
 * background thread; the listener is called on the main thread.
 */
public class Luban {

    private static final int QUALITY = 60;
    private static final int MAX_SIDE = 1920;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<File> files = new ArrayList<>();
        private int ignoreKb = 100;
        private CompressionPredicate filter;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(File file) {
            files.add(file);
            return this;
        }

        public Builder ignoreBy(int kb) {
            ignoreKb = kb;
            return this;
        }

        public Builder filter(CompressionPredicate filter) {
            this.filter = filter;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final List<File> work = new ArrayList<>(files);
            final File outDir = new File(context.getCacheDir(), "luban_disk_cache");
            final OnCompressListener l = listener;
            if (l != null) {
                l.onStart();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (final File file : work) {
                        try {
                            final File result = compress(file, outDir);
                            post(main, l, result, null);
                        } catch (final Exception e) {
                            post(main, l, null, e);
                        }
                    }
                }
            }, "luban").start();
        }

        private File compress(File file, File outDir) throws IOException {
            if (file == null || !file.isFile()) {
                throw new IOException("no image file: " + file);
            }
            String path = file.getAbsolutePath();
            if ((filter != null && !filter.apply(path)) || file.length() <= ignoreKb * 1024L) {
                return file;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw new IOException("not a decodable image: " + path);
            }
            // This stub doubles the sample size until the longer side fits within 1920 px (a 4000
            // px side gives 2000 at sample 2, so sample 4 and 1000 px) and never rotates the
            // bitmap, unlike Luban, which works out its sample size from the sides' ratio and
            // turns JPEGs upright by their EXIF orientation.
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("not a decodable image: " + path);
            }
            if (!outDir.isDirectory() && !outDir.mkdirs()) {
                throw new IOException("cannot create " + outDir);
            }
            File out = new File(outDir, System.currentTimeMillis() + "_" + file.getName().hashCode() + ".jpg");
            try (OutputStream stream = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) {
                    throw new IOException("JPEG encoding failed: " + path);
                }
            } finally {
                bitmap.recycle();
            }
            return out;
        }

        private static void post(Handler main, final OnCompressListener l, final File result, final Throwable error) {
            if (l == null) {
                return;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (error != null) {
                        l.onError(error);
                    } else {
                        l.onSuccess(result);
                    }
                }
            });
        }
    }
}
