// Stand-in for the Lifesense BLE SDK (com.lifesense.android.ble.core, a device SDK not served here): the members the app calls.
package com.lifesense.android.ble.core.application;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lifesense.android.ble.core.application.model.enums.BindState;
import com.lifesense.android.ble.core.application.model.enums.ConnectionState;
import com.lifesense.android.ble.core.serializer.AbstractMeasureData;
import com.lifesense.android.ble.core.valueobject.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import io.reactivex.functions.Consumer;

/**
 * The scale manager. It has no radio: the scales in range and their measurements are the ones a
 * test or a run hands over with the static {@code simulate...} hooks. Every callback runs on the
 * main looper, posted, as the SDK's callbacks arrive asynchronously.
 * <ul>
 * <li>{@link #search} reports each scale in range (and each one handed over while it runs), then
 * {@code null} when its time is up; with nothing in range it only ends.</li>
 * <li>{@link #bind} asks for the device id ({@code onReceiveDeviceIdRequest}); {@link #inputDeviceId}
 * completes the bind: the MAC is bonded, BIND_SUCCESS and CONNECTED are reported. A scale not in
 * range reports CONNECTION_FAILED.</li>
 * <li>A measurement handed over from a bonded scale (bonded at init or bound since) goes to the
 * consumer given to {@link #init}; from any other scale it is dropped.</li>
 * </ul>
 */
public class BleDeviceManager {

    private static final String TAG = "LS-BleDeviceManager";

    private static BleDeviceManager defaultManager;
    /** Scales in range, handed over by {@link #simulateDeviceInRange}. */
    private static final List<DeviceInfo> IN_RANGE = new ArrayList<>();

    private Handler handler;
    private Consumer<AbstractMeasureData> measureConsumer;
    private final Set<String> bondedMacs = new LinkedHashSet<>();
    private final Set<String> connectedMacs = new LinkedHashSet<>();
    private final List<ConnectionStateReceiver> receivers = new ArrayList<>();
    private final Map<String, DeviceInfo> seen = new HashMap<>();
    private final Map<String, DeviceInfo> bindingDevices = new HashMap<>();
    private final Map<String, BindReceiver> bindingReceivers = new HashMap<>();
    private Consumer<DeviceInfo> searchCallback;
    private Runnable searchEnd;

    public static synchronized BleDeviceManager getDefaultManager() {
        if (defaultManager == null) {
            defaultManager = new BleDeviceManager();
        }
        return defaultManager;
    }

    /**
     * @param bondedMacs scales bound earlier; those in range are reported CONNECTED
     * @param measureConsumer receives every measurement of a bonded scale
     */
    public synchronized void init(Context context, String appId, String userId, List<String> bondedMacs,
                                  Consumer<AbstractMeasureData> measureConsumer) {
        this.measureConsumer = measureConsumer;
        this.bondedMacs.clear();
        if (bondedMacs != null) {
            for (String mac : bondedMacs) {
                this.bondedMacs.add(key(mac));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (DeviceInfo device : inRange()) {
                    if (isBonded(device.getMac())) {
                        connected(device.getMac());
                    }
                }
            }
        });
    }

    public synchronized void registerConnectionStatusReceiver(ConnectionStateReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    /**
     * Searches for {@code timeoutMillis}: each scale in range goes to {@code callback}, and
     * {@code null} marks the end. A new search ends the one before it.
     */
    public synchronized void search(int timeoutMillis, final Consumer<DeviceInfo> callback) {
        endSearch();
        searchCallback = callback;
        for (final DeviceInfo device : inRange()) {
            deliverFound(device);
        }
        searchEnd = new Runnable() {
            @Override
            public void run() {
                synchronized (BleDeviceManager.this) {
                    if (searchCallback != callback) {
                        return;
                    }
                    searchCallback = null;
                    searchEnd = null;
                }
                accept(callback, null);
            }
        };
        handler().postDelayed(searchEnd, Math.max(0, timeoutMillis));
    }

    public synchronized void bind(final DeviceInfo device, final BindReceiver receiver) {
        final String mac = device.getMac();
        if (findInRange(mac) == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    state(mac, ConnectionState.CONNECTION_FAILED);
                }
            });
            return;
        }
        bindingDevices.put(key(mac), device);
        bindingReceivers.put(key(mac), receiver);
        post(new Runnable() {
            @Override
            public void run() {
                state(mac, ConnectionState.CONNECTING);
                receiver.onReceiveDeviceIdRequest();
            }
        });
    }

    /** The app's answer to {@code onReceiveDeviceIdRequest}; completes the bind of that scale. */
    public synchronized void inputDeviceId(final String mac, String deviceId) {
        final BindReceiver receiver = bindingReceivers.remove(key(mac));
        DeviceInfo device = bindingDevices.remove(key(mac));
        if (receiver == null) {
            Log.w(TAG, "inputDeviceId without a bind in progress: " + mac);
            return;
        }
        device.setDeviceId(deviceId);
        seen.put(key(mac), device);
        bondedMacs.add(key(mac));
        post(new Runnable() {
            @Override
            public void run() {
                receiver.onReceiveBindState(BindState.BIND_SUCCESS);
                connected(mac);
            }
        });
    }

    /** A scale this manager has seen in a search or a bind, or null. */
    public synchronized DeviceInfo getDeviceInfoWithMac(String mac) {
        return mac == null ? null : seen.get(key(mac));
    }

    /** Stops the search (without a further callback) and drops every callback and connection. */
    public synchronized void releaseResource() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        searchCallback = null;
        searchEnd = null;
        measureConsumer = null;
        receivers.clear();
        bindingDevices.clear();
        bindingReceivers.clear();
        connectedMacs.clear();
    }

    // ---- hooks for tests and runs ----

    /**
     * Hook: a Lifesense scale comes into range (replacing one with the same MAC). A search that
     * is running reports it at once.
     */
    public static void simulateDeviceInRange(DeviceInfo device) {
        synchronized (IN_RANGE) {
            for (int i = IN_RANGE.size() - 1; i >= 0; i--) {
                if (IN_RANGE.get(i).getMac().equalsIgnoreCase(device.getMac())) {
                    IN_RANGE.remove(i);
                }
            }
            IN_RANGE.add(device);
        }
        BleDeviceManager manager = defaultManager;
        if (manager != null) {
            synchronized (manager) {
                if (manager.searchCallback != null) {
                    manager.deliverFound(device);
                }
            }
        }
    }

    /**
     * Hook: the scale {@code data.getMac()} pushes a measurement (e.g. a
     * {@link com.lifesense.android.ble.core.serializer.WeightData}). It reaches the init consumer
     * when that scale is bonded; otherwise it is dropped. Returns whether it was accepted.
     */
    public static boolean simulateMeasureData(final AbstractMeasureData data) {
        final BleDeviceManager manager = defaultManager;
        if (manager == null || data == null) {
            return false;
        }
        final Consumer<AbstractMeasureData> consumer;
        synchronized (manager) {
            consumer = manager.measureConsumer;
            if (consumer == null || !manager.isBonded(data.getMac())) {
                Log.w(TAG, "measurement dropped (not initialised or scale not bonded): " + data.getMac());
                return false;
            }
        }
        manager.post(new Runnable() {
            @Override
            public void run() {
                if (!manager.connectedMacs.contains(key(data.getMac()))) {
                    manager.connected(data.getMac());
                }
                accept(consumer, data);
            }
        });
        return true;
    }

    /** Hook: no scale in range any more, and the manager forgets its callbacks and bonds. */
    public static void simulateReset() {
        synchronized (IN_RANGE) {
            IN_RANGE.clear();
        }
        BleDeviceManager manager = defaultManager;
        if (manager != null) {
            manager.releaseResource();
            synchronized (manager) {
                manager.bondedMacs.clear();
                manager.seen.clear();
            }
        }
    }

    // ---- internals ----

    private void deliverFound(final DeviceInfo device) {
        final Consumer<DeviceInfo> callback = searchCallback;
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (BleDeviceManager.this) {
                    if (searchCallback != callback) {
                        return;
                    }
                    seen.put(key(device.getMac()), device);
                }
                accept(callback, device);
            }
        });
    }

    private void endSearch() {
        final Consumer<DeviceInfo> previous = searchCallback;
        if (previous == null) {
            return;
        }
        if (searchEnd != null) {
            handler().removeCallbacks(searchEnd);
        }
        searchCallback = null;
        searchEnd = null;
        post(new Runnable() {
            @Override
            public void run() {
                accept(previous, null);
            }
        });
    }

    private void connected(String mac) {
        connectedMacs.add(key(mac));
        state(mac, ConnectionState.CONNECTED);
    }

    private void state(String mac, ConnectionState state) {
        List<ConnectionStateReceiver> copy;
        synchronized (this) {
            copy = new ArrayList<>(receivers);
        }
        for (ConnectionStateReceiver receiver : copy) {
            receiver.onConnectionStateChange(mac, state);
        }
    }

    private synchronized boolean isBonded(String mac) {
        return mac != null && bondedMacs.contains(key(mac));
    }

    private static <T> void accept(Consumer<T> consumer, T value) {
        try {
            consumer.accept(value);
        } catch (Exception e) {
            Log.e(TAG, "callback failed", e);
        }
    }

    private static List<DeviceInfo> inRange() {
        synchronized (IN_RANGE) {
            return new ArrayList<>(IN_RANGE);
        }
    }

    private static DeviceInfo findInRange(String mac) {
        for (DeviceInfo device : inRange()) {
            if (device.getMac().equalsIgnoreCase(mac)) {
                return device;
            }
        }
        return null;
    }

    private static String key(String mac) {
        return mac == null ? "" : mac.toUpperCase(Locale.ROOT);
    }

    private void post(Runnable r) {
        handler().post(r);
    }

    private synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
