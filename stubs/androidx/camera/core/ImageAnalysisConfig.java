// Stand-in for CameraX camera-core, 1.0.0-alpha0x API (androidx.camera.core; that version is not served here): the members the app calls. A device stand-in: no camera here.
package androidx.camera.core;

import android.os.Handler;
import android.util.Rational;

public final class ImageAnalysisConfig {
    final Handler callbackHandler;
    final ImageAnalysis.ImageReaderMode imageReaderMode;
    final Rational targetAspectRatio;

    private ImageAnalysisConfig(Builder b) {
        callbackHandler = b.callbackHandler;
        imageReaderMode = b.imageReaderMode;
        targetAspectRatio = b.targetAspectRatio;
    }

    public static final class Builder {
        private Handler callbackHandler;
        private ImageAnalysis.ImageReaderMode imageReaderMode = ImageAnalysis.ImageReaderMode.ACQUIRE_NEXT_IMAGE;
        private Rational targetAspectRatio;

        public Builder setCallbackHandler(Handler handler) {
            callbackHandler = handler;
            return this;
        }

        public Builder setImageReaderMode(ImageAnalysis.ImageReaderMode mode) {
            imageReaderMode = mode;
            return this;
        }

        public Builder setTargetAspectRatio(Rational aspectRatio) {
            targetAspectRatio = aspectRatio;
            return this;
        }

        public ImageAnalysisConfig build() {
            return new ImageAnalysisConfig(this);
        }
    }
}
