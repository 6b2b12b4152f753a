// Stand-in for CameraX camera-core, 1.0.0-alpha0x API (androidx.camera.core; that version is not served here): the members the app calls. A device stand-in: no camera here.
package androidx.camera.core;

/** What CameraX binds: a Preview, an ImageCapture or an ImageAnalysis. */
public abstract class UseCase {
    boolean bound;

    void onBind() {
        bound = true;
    }

    void onUnbind() {
        bound = false;
    }
}
