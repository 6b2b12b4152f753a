/*
 * Keeps one shared LiveData per string key so that screens can post and observe messages by name.
 * A channel is created on the first with() for its key and stays for the life of the process. Each
 * channel counts its setValue calls and wraps every observer, so the observer fires only for
 * values set after it registered.
 */
package com.oblatra.xwjk.common.livedatas;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面之间的消息：同一个 key 共用一个 LiveData；观察者只收到注册之后发出的消息
 */
public class LiveDataBus {
    private static final LiveDataBus INSTANCE = new LiveDataBus();
    private final Map<String, BusLiveData<Object>> bus = new HashMap<>();

    public static LiveDataBus get() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> with(String key, Class<T> type) {
        BusLiveData<Object> data = bus.get(key);
        if (data == null) {
            data = new BusLiveData<>();
            bus.put(key, data);
        }
        // The double cast lets one stored channel be handed out under any type, so the observer
        // must ask for the same type the sender posts, or the cast fails where the value is used.
        return (MutableLiveData<T>) (MutableLiveData<?>) data;
    }

    public MutableLiveData<Object> with(String key) {
        return with(key, Object.class);
    }

    /** 不把注册前的最后一条消息再发给新的观察者 */
    private static class BusLiveData<T> extends MutableLiveData<T> {
        private int version;

        @Override
        public void setValue(T value) {
            version++;
            super.setValue(value);
        }

        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
            final int start = version;
            super.observe(owner, new Observer<T>() {
                private int seen = start;

                @Override
                public void onChanged(T value) {
                    // For example, an observer registered at version 3 gets no call when it
                    // attaches; the next setValue makes version 4, which is greater than 3, so the
                    // observer runs once and seen becomes 4.
                    if (version > seen) {
                        seen = version;
                        observer.onChanged(value);
                    }
                }
            });
        }
    }
}
