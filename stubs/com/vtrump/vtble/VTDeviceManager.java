// Stand-in for the VTrump BLE SDK (com.vtrump.vtble, a device SDK not served here): the members the app calls.
package com.vtrump.vtble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The VTrump device manager. It has no radio: the scales in range and what they send are handed
 * over by a test or a run with the static {@code simulate...} hooks. Callbacks run on the main
 * looper, posted.
 * <ul>
 * <li>{@link #startBle} is true when Bluetooth is on, and reports {@code onInited}.</li>
 * <li>{@link #startScan} finds each scale in range of a wanted model (and each one handed over while
 * it runs): {@code onDeviceDiscovered}, {@code onDeviceConnected}, {@code onDeviceServiceDiscovered};
 * after the given seconds it reports {@code onScanStop}, with nothing in range too.</li>
 * <li>Text handed to {@link #simulateScaleData} reaches the scale listener of a connected scale.</li>
 * </ul>
 */
public class VTDeviceManager {

    /** Listener of the manager, implemented by the scale screens. */
    public interface VTDeviceManagerListener {
        void onInited();

        void onDeviceDiscovered(VTDevice device);

        void onDeviceAdvDiscovered(VTDevice device);

        void onDeviceAdvDisappeared(VTDevice device);

        void onDeviceConnected(VTDevice device);

        void onDeviceDisconnected(VTDevice device);

        void onDeviceServiceDiscovered(VTDevice device);

        void onDevicePaired(VTDevice device);

        void onScanStop();
    }

    private static VTDeviceManager instance;
    /** Scales in range, handed over by {@link #simulateDeviceInRange}. */
    private static final List<VTDeviceScale> IN_RANGE = new ArrayList<>();

    private Handler handler;
    private VTDeviceManagerListener listener;
    private List<VTModelIdentifier> scanModels;
    private Runnable scanEnd;
    private final List<VTDeviceScale> connected = new ArrayList<>();

    public static synchronized VTDeviceManager getInstance() {
        if (instance == null) {
            instance = new VTDeviceManager();
        }
        return instance;
    }

    /** The vendor's app key; any key is accepted here. */
    public void setKey(String key) {
    }

    public synchronized void setDeviceManagerListener(VTDeviceManagerListener listener) {
        this.listener = listener;
    }

    /** True when Bluetooth is on; then the manager reports {@code onInited}. */
    public boolean startBle(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        handler().post(new Runnable() {
            @Override
            public void run() {
                VTDeviceManagerListener l = listener;
                if (l != null) {
                    l.onInited();
                }
            }
        });
        return true;
    }

    /** Scans for {@code seconds} for the given models (all models when the list is empty). */
    public synchronized void startScan(int seconds, ArrayList<VTModelIdentifier> models) {
        if (scanEnd != null) {
            handler().removeCallbacks(scanEnd);
        }
        scanModels = models == null ? new ArrayList<VTModelIdentifier>() : new ArrayList<>(models);
        for (VTDeviceScale device : inRange()) {
            found(device);
        }
        scanEnd = new Runnable() {
            @Override
            public void run() {
                VTDeviceManagerListener l;
                synchronized (VTDeviceManager.this) {
                    if (scanEnd != this) {
                        return;
                    }
                    scanEnd = null;
                    scanModels = null;
                    l = listener;
                }
                if (l != null) {
                    l.onScanStop();
                }
            }
        };
        handler().postDelayed(scanEnd, Math.max(0, seconds) * 1000L);
    }

    /** Drops every connected scale; each is reported disconnected. */
    public synchronized void disconnectAll() {
        final List<VTDeviceScale> dropped = new ArrayList<>(connected);
        connected.clear();
        handler().post(new Runnable() {
            @Override
            public void run() {
                VTDeviceManagerListener l = listener;
                for (VTDeviceScale device : dropped) {
                    if (l != null) {
                        l.onDeviceDisconnected(device);
                    }
                }
            }
        });
    }

    /** Stops the scan and forgets the listener and the connections, without further callbacks. */
    public synchronized void releaseBleManager() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        scanEnd = null;
        scanModels = null;
        listener = null;
        connected.clear();
    }

    // ---- hooks for tests and runs ----

    /**
     * Hook: a scale comes into range (replacing one with the same MAC). A scan that is running and
     * wants its model finds it at once.
     */
    public static void simulateDeviceInRange(VTDeviceScale device) {
        synchronized (IN_RANGE) {
            for (int i = IN_RANGE.size() - 1; i >= 0; i--) {
                if (IN_RANGE.get(i).getMacAddress().equalsIgnoreCase(device.getMacAddress())) {
                    IN_RANGE.remove(i);
                }
            }
            IN_RANGE.add(device);
        }
        VTDeviceManager manager = instance;
        if (manager != null) {
            synchronized (manager) {
                if (manager.scanModels != null) {
                    manager.found(device);
                }
            }
        }
    }

    /**
     * Hook: the scale with this MAC sends {@code json} (for instance {@code {"code":200}} to ask
     * for the user, then {@code {"code":0,"details":{...}}} with the result). It reaches the scale
     * listener when the scale is connected; returns whether it was.
     */
    public static boolean simulateScaleData(String macAddress, final String json) {
        VTDeviceManager manager = instance;
        if (manager == null) {
            return false;
        }
        final VTDeviceScale device;
        synchronized (manager) {
            device = manager.findConnected(macAddress);
        }
        if (device == null) {
            return false;
        }
        manager.handler().post(new Runnable() {
            @Override
            public void run() {
                VTDeviceScale.VTDeviceScaleListener l = device.getScaleDataListener();
                if (l != null) {
                    l.onDataAvailable(json);
                }
            }
        });
        return true;
    }

    /** Hook: no scale in range any more; the manager stops and forgets its listener. */
    public static void simulateReset() {
        synchronized (IN_RANGE) {
            IN_RANGE.clear();
        }
        VTDeviceManager manager = instance;
        if (manager != null) {
            manager.releaseBleManager();
        }
    }

    // ---- internals ----

    private void found(final VTDeviceScale device) {
        List<VTModelIdentifier> models = scanModels;
        if (models == null || (!models.isEmpty() && !models.contains(device.getModelIdentifier()))) {
            return;
        }
        if (findConnected(device.getMacAddress()) != null) {
            return;
        }
        connected.add(device);
        handler().post(new Runnable() {
            @Override
            public void run() {
                VTDeviceManagerListener l = listener;
                if (l == null) {
                    return;
                }
                l.onDeviceDiscovered(device);
                l.onDeviceConnected(device);
                l.onDeviceServiceDiscovered(device);
            }
        });
    }

    private VTDeviceScale findConnected(String macAddress) {
        for (VTDeviceScale device : connected) {
            if (device.getMacAddress().equalsIgnoreCase(macAddress)) {
                return device;
            }
        }
        return null;
    }

    private static List<VTDeviceScale> inRange() {
        synchronized (IN_RANGE) {
            return new ArrayList<>(IN_RANGE);
        }
    }

    private synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
