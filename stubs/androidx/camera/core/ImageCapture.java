// Stand-in for CameraX camera-core, 1.0.0-alpha0x API (androidx.camera.core; that version is not served here): the members the app calls. A device stand-in: no camera here.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * takePicture writes the frame that a test or a run handed in ({@link #nextPicture}, JPEG bytes; or
 * {@link #setNextPicture(Bitmap)}) to the file and calls onImageSaved; with no frame handed in, or when not
 * bound, it calls onError. The frame stays until it is replaced or cleared. Listeners are called on the main thread.
 */
public class ImageCapture extends UseCase {
    /** The frame the next takePicture writes (JPEG bytes); null: none handed in. */
    public static volatile byte[] nextPicture;

    /** Hands in a frame as a Bitmap (stored as JPEG in {@link #nextPicture}); null clears it. */
    public static void setNextPicture(Bitmap bitmap) {
        if (bitmap == null) {
            nextPicture = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        nextPicture = out.toByteArray();
    }

    private final ImageCaptureConfig config;

    public ImageCapture(ImageCaptureConfig config) {
        this.config = config;
    }

    public void takePicture(final File file, final OnImageSavedListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        final byte[] frame = nextPicture;
        if (!bound) {
            final String msg = "ImageCapture is not bound to a lifecycle";
            main.post(() -> listener.onError(UseCaseError.UNKNOWN_ERROR, msg, new IllegalStateException(msg)));
            return;
        }
        if (frame == null) {
            final String msg = "no camera here, and no picture was handed in (ImageCapture.nextPicture)";
            main.post(() -> listener.onError(UseCaseError.UNKNOWN_ERROR, msg, new IllegalStateException(msg)));
            return;
        }
        try {
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(frame);
            }
            main.post(() -> listener.onImageSaved(file));
        } catch (final IOException e) {
            main.post(() -> listener.onError(UseCaseError.FILE_IO_ERROR, "cannot write " + file + ": " + e.getMessage(), e));
        }
    }

    public enum CaptureMode { MIN_LATENCY }

    public enum UseCaseError { UNKNOWN_ERROR, FILE_IO_ERROR }

    public interface OnImageSavedListener {
        void onImageSaved(File file);

        void onError(UseCaseError useCaseError, String message, Throwable cause);
    }
}
