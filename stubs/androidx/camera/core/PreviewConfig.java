// Stand-in for CameraX camera-core, 1.0.0-alpha0x API (androidx.camera.core; that version is not served here): the members the app calls. A device stand-in: no camera here.
package androidx.camera.core;

import android.util.Rational;
import android.util.Size;

public final class PreviewConfig {
    final Rational targetAspectRatio;
    final Size targetResolution;

    private PreviewConfig(Builder b) {
        targetAspectRatio = b.targetAspectRatio;
        targetResolution = b.targetResolution;
    }

    public static final class Builder {
        private Rational targetAspectRatio;
        private Size targetResolution;

        public Builder setTargetAspectRatio(Rational aspectRatio) {
            targetAspectRatio = aspectRatio;
            return this;
        }

        public Builder setTargetResolution(Size resolution) {
            targetResolution = resolution;
            return this;
        }

        public PreviewConfig build() {
            return new PreviewConfig(this);
        }
    }
}
