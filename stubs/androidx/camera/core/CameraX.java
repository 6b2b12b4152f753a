// Stand-in for CameraX camera-core, 1.0.0-alpha0x API (androidx.camera.core; that version is not served here): the members the app calls. A device stand-in: no camera here.
package androidx.camera.core;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Keeps the bound use cases; they are unbound by unbindAll or when their owner is destroyed. */
public final class CameraX {
    private static final Set<UseCase> BOUND = new LinkedHashSet<>();

    private CameraX() {
    }

    public static void bindToLifecycle(LifecycleOwner owner, UseCase... useCases) {
        final List<UseCase> added = new ArrayList<>(Arrays.asList(useCases));
        for (UseCase useCase : added) {
            if (BOUND.add(useCase)) {
                useCase.onBind();
            }
        }
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    for (UseCase useCase : added) {
                        if (BOUND.remove(useCase)) {
                            useCase.onUnbind();
                        }
                    }
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
    }

    public static void unbindAll() {
        List<UseCase> all = new ArrayList<>(BOUND);
        BOUND.clear();
        for (UseCase useCase : all) {
            useCase.onUnbind();
        }
    }
}
