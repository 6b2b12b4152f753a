// Stand-in for the Drasalor scale SDK (cn.com.drasalor.scalelib, a device SDK not served here; its BLE part has the FastBle API): the members the app calls.
package cn.com.drasalor.scalelib;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import cn.com.drasalor.scalelib.callback.BleGattCallback;
import cn.com.drasalor.scalelib.callback.BleMtuChangedCallback;
import cn.com.drasalor.scalelib.callback.BleNotifyCallback;
import cn.com.drasalor.scalelib.callback.BleScanCallback;
import cn.com.drasalor.scalelib.callback.BleWriteCallback;
import cn.com.drasalor.scalelib.data.BleDevice;
import cn.com.drasalor.scalelib.exception.BleException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The BLE manager. It has no radio: the devices in range and the notifications they send are
 * handed over by a test or a run with the static {@code simulate...} hooks. Callbacks run on the
 * main looper, posted.
 * <ul>
 * <li>{@link #scan} reports {@code onScanStarted(true)}, each device in range (and each one handed
 * over while it runs), then {@code onScanFinished} with them after {@link #SCAN_TIMEOUT_MS}, or at
 * once on {@link #cancelScan}; with nothing in range it only starts and finishes.</li>
 * <li>{@link #connect} succeeds for a device in range and fails for any other; MTU, notify and write
 * succeed on a connected device and fail on any other. Written bytes are kept for
 * {@link #simulatedWrites}.</li>
 * <li>Bytes handed to {@link #simulateNotify} reach the notify callbacks opened on that device.</li>
 * </ul>
 */
public class BleManager {

    public static final long SCAN_TIMEOUT_MS = 10000;

    private static BleManager instance;
    /** Devices in range, handed over by {@link #simulateDeviceInRange}. */
    private static final List<BleDevice> IN_RANGE = new ArrayList<>();

    private Handler handler;
    private BleScanCallback scanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    private Runnable scanEnd;
    private final Map<String, BleDevice> connectedDevices = new LinkedHashMap<>();
    private final Map<String, BleGattCallback> gattCallbacks = new LinkedHashMap<>();
    /** Notify callbacks by MAC, then by "service|characteristic". */
    private final Map<String, Map<String, BleNotifyCallback>> notifyCallbacks = new LinkedHashMap<>();
    private final Map<String, List<byte[]>> writes = new LinkedHashMap<>();

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Application application) {
    }

    public BleManager enableLog(boolean enable) {
        return this;
    }

    public BleManager setMaxConnectCount(int count) {
        return this;
    }

    public BleManager setOperateTimeout(long timeout) {
        return this;
    }

    /** True when the device has a Bluetooth adapter. */
    public boolean isSupportBle() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public synchronized void scan(final BleScanCallback callback) {
        if (scanCallback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onScanStarted(false);
                }
            });
            return;
        }
        scanCallback = callback;
        scanResults.clear();
        post(new Runnable() {
            @Override
            public void run() {
                callback.onScanStarted(true);
            }
        });
        for (BleDevice device : inRange()) {
            found(device);
        }
        scanEnd = new Runnable() {
            @Override
            public void run() {
                finishScan(callback);
            }
        };
        handler().postDelayed(scanEnd, SCAN_TIMEOUT_MS);
    }

    /** Ends the scan now; it reports {@code onScanFinished} with what it found. */
    public synchronized void cancelScan() {
        final BleScanCallback callback = scanCallback;
        if (callback == null) {
            return;
        }
        if (scanEnd != null) {
            handler().removeCallbacks(scanEnd);
        }
        post(new Runnable() {
            @Override
            public void run() {
                finishScan(callback);
            }
        });
    }

    public synchronized void connect(final BleDevice device, final BleGattCallback callback) {
        final boolean reachable = findInRange(device.getMacAddress()) != null;
        if (reachable) {
            connectedDevices.put(key(device), device);
            gattCallbacks.put(key(device), callback);
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStartConnect();
                if (reachable) {
                    callback.onConnectSuccess(device, null, 0);
                } else {
                    callback.onConnectFail(new BleException(BleException.ERROR_CODE_CONNECT, "device not in range"));
                }
            }
        });
    }

    public synchronized void setMtu(BleDevice device, final int mtu, final BleMtuChangedCallback callback) {
        final boolean connected = isConnected(device);
        post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    callback.onMtuChanged(mtu);
                } else {
                    callback.onSetMTUFailure(notConnected());
                }
            }
        });
    }

    public synchronized void notify(BleDevice device, String serviceUuid, String characteristicUuid,
                                    final BleNotifyCallback callback) {
        final boolean connected = isConnected(device);
        if (connected) {
            Map<String, BleNotifyCallback> byCharacteristic = notifyCallbacks.get(key(device));
            if (byCharacteristic == null) {
                byCharacteristic = new LinkedHashMap<>();
                notifyCallbacks.put(key(device), byCharacteristic);
            }
            byCharacteristic.put(lower(serviceUuid) + "|" + lower(characteristicUuid), callback);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    callback.onNotifySuccess();
                } else {
                    callback.onNotifyFailure(notConnected());
                }
            }
        });
    }

    public synchronized void write(BleDevice device, String serviceUuid, String characteristicUuid, byte[] data,
                                   final BleWriteCallback callback) {
        final boolean connected = isConnected(device) && data != null;
        final byte[] copy = data == null ? null : data.clone();
        if (connected) {
            List<byte[]> list = writes.get(key(device));
            if (list == null) {
                list = new ArrayList<>();
                writes.put(key(device), list);
            }
            list.add(copy);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    callback.onWriteSuccess(1, 1, copy);
                } else {
                    callback.onWriteFailure(notConnected());
                }
            }
        });
    }

    /** Closes every notify callback of the device. */
    public synchronized void clearCharacterCallback(BleDevice device) {
        if (device != null) {
            notifyCallbacks.remove(key(device));
        }
    }

    /** Drops every connection; each is reported with {@code onDisConnected(true, ...)}. */
    public synchronized void disconnectAllDevice() {
        final List<BleDevice> devices = new ArrayList<>(connectedDevices.values());
        final List<BleGattCallback> callbacks = new ArrayList<>(gattCallbacks.values());
        connectedDevices.clear();
        gattCallbacks.clear();
        notifyCallbacks.clear();
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < devices.size(); i++) {
                    callbacks.get(i).onDisConnected(true, devices.get(i), null, 0);
                }
            }
        });
    }

    public BleDevice convertBleDevice(BluetoothDevice bluetoothDevice) {
        return new BleDevice(bluetoothDevice);
    }

    // ---- hooks for tests and runs ----

    /**
     * Hook: a device advertising {@code name} comes into range (replacing one with the same MAC);
     * a running scan reports it at once. The scale screens connect to "VScale" (M1) and
     * "BodyMini1" (N1).
     */
    public static BleDevice simulateDeviceInRange(String name, String mac) {
        BleDevice device = new BleDevice(name, mac);
        synchronized (IN_RANGE) {
            for (int i = IN_RANGE.size() - 1; i >= 0; i--) {
                if (IN_RANGE.get(i).getMacAddress().equalsIgnoreCase(mac)) {
                    IN_RANGE.remove(i);
                }
            }
            IN_RANGE.add(device);
        }
        BleManager manager = instance;
        if (manager != null) {
            synchronized (manager) {
                if (manager.scanCallback != null) {
                    manager.found(device);
                }
            }
        }
        return device;
    }

    /** Hook: the device with this MAC leaves range, so a connect to it fails. */
    public static void simulateOutOfRange(String mac) {
        synchronized (IN_RANGE) {
            for (int i = IN_RANGE.size() - 1; i >= 0; i--) {
                if (IN_RANGE.get(i).getMacAddress().equalsIgnoreCase(mac)) {
                    IN_RANGE.remove(i);
                }
            }
        }
    }

    /**
     * Hook: the connected device with this MAC notifies {@code data} on every characteristic the
     * app opened with {@link #notify}. Returns whether any callback was open.
     */
    public static boolean simulateNotify(String mac, byte[] data) {
        BleManager manager = instance;
        if (manager == null) {
            return false;
        }
        final List<BleNotifyCallback> callbacks;
        synchronized (manager) {
            Map<String, BleNotifyCallback> byCharacteristic = manager.notifyCallbacks.get(mac.toUpperCase(Locale.ROOT));
            callbacks = byCharacteristic == null ? new ArrayList<BleNotifyCallback>()
                    : new ArrayList<>(byCharacteristic.values());
        }
        if (callbacks.isEmpty()) {
            return false;
        }
        final byte[] copy = data.clone();
        manager.post(new Runnable() {
            @Override
            public void run() {
                for (BleNotifyCallback callback : callbacks) {
                    callback.onCharacteristicChanged(copy.clone());
                }
            }
        });
        return true;
    }

    /** Hook: the byte arrays the app wrote to the device with this MAC, oldest first. */
    public static List<byte[]> simulatedWrites(String mac) {
        BleManager manager = instance;
        if (manager == null) {
            return new ArrayList<>();
        }
        synchronized (manager) {
            List<byte[]> list = manager.writes.get(mac.toUpperCase(Locale.ROOT));
            return list == null ? new ArrayList<byte[]>() : new ArrayList<>(list);
        }
    }

    /** Hook: nothing in range any more; scans, connections, callbacks and writes are forgotten. */
    public static void simulateReset() {
        synchronized (IN_RANGE) {
            IN_RANGE.clear();
        }
        BleManager manager = instance;
        if (manager != null) {
            synchronized (manager) {
                if (manager.handler != null) {
                    manager.handler.removeCallbacksAndMessages(null);
                }
                manager.scanCallback = null;
                manager.scanEnd = null;
                manager.scanResults.clear();
                manager.connectedDevices.clear();
                manager.gattCallbacks.clear();
                manager.notifyCallbacks.clear();
                manager.writes.clear();
            }
        }
    }

    // ---- internals ----

    private void found(final BleDevice device) {
        final BleScanCallback callback = scanCallback;
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (BleManager.this) {
                    if (scanCallback != callback) {
                        return;
                    }
                    scanResults.add(device);
                }
                callback.onScanning(device);
            }
        });
    }

    private void finishScan(BleScanCallback callback) {
        List<BleDevice> results;
        synchronized (this) {
            if (scanCallback != callback) {
                return;
            }
            scanCallback = null;
            scanEnd = null;
            results = new ArrayList<>(scanResults);
            scanResults.clear();
        }
        callback.onScanFinished(results);
    }

    private boolean isConnected(BleDevice device) {
        return device != null && connectedDevices.containsKey(key(device));
    }

    private static BleException notConnected() {
        return new BleException(BleException.ERROR_CODE_NOT_CONNECTED, "device not connected");
    }

    private static BleDevice findInRange(String mac) {
        if (mac == null) {
            return null;
        }
        synchronized (IN_RANGE) {
            for (BleDevice device : IN_RANGE) {
                if (device.getMacAddress().equalsIgnoreCase(mac)) {
                    return device;
                }
            }
        }
        return null;
    }

    private static List<BleDevice> inRange() {
        synchronized (IN_RANGE) {
            return new ArrayList<>(IN_RANGE);
        }
    }

    private static String key(BleDevice device) {
        String mac = device.getMacAddress();
        return mac == null ? "" : mac.toUpperCase(Locale.ROOT);
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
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
