// Stand-in for CameraX camera-core, 1.0.0-alpha0x API (androidx.camera.core; that version is not served here): the members the app calls. A device stand-in: no camera here.
package androidx.camera.core;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

/**
 * When bound, hands its listener (on the main thread) an output with a SurfaceTexture of the target resolution.
 * Nothing is drawn into it: there is no camera here.
 */
public class Preview extends UseCase {
    private final PreviewConfig config;
    private OnPreviewOutputUpdateListener listener;
    private SurfaceTexture texture;

    public Preview(PreviewConfig config) {
        this.config = config;
    }

    public void setOnPreviewOutputUpdateListener(OnPreviewOutputUpdateListener listener) {
        this.listener = listener;
        if (bound) {
            deliver();
        }
    }

    @Override
    void onBind() {
        super.onBind();
        deliver();
    }

    @Override
    void onUnbind() {
        super.onUnbind();
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }

    private void deliver() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!bound || listener == null) {
                return;
            }
            if (texture == null) {
                texture = new SurfaceTexture(0);
                if (config.targetResolution != null && config.targetResolution.getWidth() > 0
                        && config.targetResolution.getHeight() > 0) {
                    texture.setDefaultBufferSize(config.targetResolution.getWidth(), config.targetResolution.getHeight());
                }
            }
            listener.onUpdated(new PreviewOutput(texture));
        });
    }

    public interface OnPreviewOutputUpdateListener {
        void onUpdated(PreviewOutput output);
    }

    public static final class PreviewOutput {
        private final SurfaceTexture surfaceTexture;

        PreviewOutput(SurfaceTexture surfaceTexture) {
            this.surfaceTexture = surfaceTexture;
        }

        public SurfaceTexture getSurfaceTexture() {
            return surfaceTexture;
        }
    }
}
