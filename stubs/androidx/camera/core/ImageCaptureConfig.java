// Stand-in for CameraX camera-core, 1.0.0-alpha0x API (androidx.camera.core; that version is not served here): the members the app calls. A device stand-in: no camera here.
package androidx.camera.core;

import android.util.Rational;

public final class ImageCaptureConfig {
    final Rational targetAspectRatio;
    final ImageCapture.CaptureMode captureMode;

    private ImageCaptureConfig(Builder b) {
        targetAspectRatio = b.targetAspectRatio;
        captureMode = b.captureMode;
    }

    public static final class Builder {
        private Rational targetAspectRatio;
        private ImageCapture.CaptureMode captureMode = ImageCapture.CaptureMode.MIN_LATENCY;

        public Builder setTargetAspectRatio(Rational aspectRatio) {
            targetAspectRatio = aspectRatio;
            return this;
        }

        public Builder setCaptureMode(ImageCapture.CaptureMode mode) {
            captureMode = mode;
            return this;
        }

        public ImageCaptureConfig build() {
            return new ImageCaptureConfig(this);
        }
    }
}
