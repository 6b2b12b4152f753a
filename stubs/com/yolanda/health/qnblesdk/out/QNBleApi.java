// Stand-in for the Qingniu/Yolanda scale SDK (com.yolanda.health.qnblesdk, a device SDK not served here): the members that its copies in the tree and the app call.
package com.yolanda.health.qnblesdk.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.constant.BleConst;
import com.qingniu.scale.model.BleScaleData;
import com.yolanda.health.qnblesdk.listener.QNBleConnectionChangeListener;
import com.yolanda.health.qnblesdk.listener.QNBleDeviceDiscoveryListener;
import com.yolanda.health.qnblesdk.listener.QNDataListener;
import com.yolanda.health.qnblesdk.listener.QNResultCallback;
import com.yolanda.health.qnblesdk.receiver.BleEventReceiver;
import com.yolanda.health.qnblesdk.receiver.DataEventReceiver;
import com.yolanda.health.qnblesdk.receiver.DeviceReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's entry point. It has no radio: the scales in range and what they measure are handed
 * over by a test or a run with the static {@code simulate...} hooks. Like the SDK, it turns scan,
 * connection and data events into the intents that the SDK's receivers (the copies
 * {@link DeviceReceiver}, {@link BleEventReceiver}, {@link DataEventReceiver}) turn into listener
 * calls; they are handed to those receivers directly. Everything runs on the main looper, posted.
 * <ul>
 * <li>{@link #startBleDeviceDiscovery}: {@code onResult(0)}, {@code onStartScan}, each scale in range
 * (and each one handed over while it runs) as an advertisement for DeviceReceiver's filters, and
 * {@code onStopScan} after {@link #SCAN_TIMEOUT_MS} or on {@link #stopBleDeviceDiscovery}; with
 * nothing in range it only starts and stops.</li>
 * <li>{@link #connectDevice}: {@code onResult(0)}, connecting, then connected and services found for a
 * scale in range, or error {@link #ERROR_DEVICE_NOT_FOUND} and disconnected for any other.</li>
 * <li>Weights and measurements handed over for the connected scale reach the data listener.</li>
 * </ul>
 */
public class QNBleApi {

    public static final long SCAN_TIMEOUT_MS = 10000;
    /** Result code of a call with bad arguments (buildUser, connectDevice without a device). */
    public static final int ERROR_INVALID_ARGUMENT = 1;
    /** Connection error: the scale is not in range. */
    public static final int ERROR_DEVICE_NOT_FOUND = 2;

    private static final String[] SCAN_ACTIONS = {"action_scan_fail", "action_stop_scan", "action_start_scan",
            "action_device_appear"};
    private static final String[] CONNECTION_ACTIONS = {"com.qingniu.ble.BROADCAST_CONNECTION_STATE",
            "com.qingniu.ble.DEVICE_READY", "com.qingniu.ble.BROADCAST_ERROR",
            "com.qingniu.ble.BROADCAST_SERVICES_DISCOVERED"};
    private static final String[] DATA_ACTIONS = {"com.qingniu.ble.BROADCAST_GET_REAL_TIME_DATA",
            "com.qingniu.ble.BROADCAST_GET_REAL_TIME_WEIGHT", "com.qingniu.ble.BROADCAST_GET_STORE_DATA"};

    private static QNBleApi instance;
    /** Advertisements of the scales in range, handed over by {@link #simulateDeviceInRange}. */
    private static final List<ScanResult> IN_RANGE = new ArrayList<>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final QNConfig config = new QNConfig();
    private QNBleDeviceDiscoveryListener discoveryListener;
    private QNDataListener dataListener;
    private QNBleConnectionChangeListener connectionListener;
    private DeviceReceiver deviceReceiver;
    private BleEventReceiver bleEventReceiver;
    private DataEventReceiver dataEventReceiver;
    private boolean scanning;
    private Runnable scanEnd;
    private QNBleDevice connectedDevice;

    private QNBleApi(Context context) {
        this.context = context;
    }

    public static synchronized QNBleApi getInstance(Context context) {
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.handler.removeCallbacksAndMessages(null);
            }
            instance = new QNBleApi(app);
        }
        return instance;
    }

    public QNConfig getConfig() {
        return config;
    }

    public synchronized void setBleDeviceDiscoveryListener(QNBleDeviceDiscoveryListener listener) {
        discoveryListener = listener;
        deviceReceiver = listener == null ? null : new DeviceReceiver(listener, config);
    }

    public synchronized void setDataListener(QNDataListener listener) {
        dataListener = listener;
    }

    public synchronized void setBleConnectionChangeListener(QNBleConnectionChangeListener listener) {
        connectionListener = listener;
    }

    public synchronized void startBleDeviceDiscovery(final QNResultCallback callback) {
        if (scanEnd != null) {
            handler.removeCallbacks(scanEnd);
        }
        scanning = true;
        final List<ScanResult> found = inRange();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(0, "start scan");
                }
                QNBleDeviceDiscoveryListener l = discoveryListener;
                if (l != null) {
                    l.onStartScan();
                }
                dispatch(new Intent("action_start_scan"));
                for (ScanResult result : found) {
                    dispatch(new Intent("action_device_appear").putExtra("data", result));
                }
            }
        });
        scanEnd = new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        };
        handler.postDelayed(scanEnd, SCAN_TIMEOUT_MS);
    }

    public synchronized void stopBleDeviceDiscovery(final QNResultCallback callback) {
        if (scanEnd != null) {
            handler.removeCallbacks(scanEnd);
            scanEnd = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopScan();
                if (callback != null) {
                    callback.onResult(0, "stop scan");
                }
            }
        });
    }

    public synchronized void connectDevice(final QNBleDevice device, final QNUser user, final QNResultCallback callback) {
        if (device == null) {
            post(callback, ERROR_INVALID_ARGUMENT, "no device");
            return;
        }
        final boolean reachable = findInRange(device.getMac()) != null;
        bleEventReceiver = connectionListener == null ? null : new BleEventReceiver(connectionListener, device);
        dataEventReceiver = dataListener == null ? null : new DataEventReceiver(device, user, dataListener);
        connectedDevice = reachable ? device : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(0, "connecting");
                }
                dispatch(connectionState(2));
                if (reachable) {
                    dispatch(connectionState(1));
                    dispatch(new Intent("com.qingniu.ble.BROADCAST_SERVICES_DISCOVERED"));
                    dispatch(new Intent("com.qingniu.ble.DEVICE_READY"));
                } else {
                    dispatch(new Intent("com.qingniu.ble.BROADCAST_ERROR")
                            .putExtra("com.qingniu.ble.EXTRA_ERROR_CODE", ERROR_DEVICE_NOT_FOUND)
                            .putExtra("com.qingniu.ble.EXTRA_ERROR_MESSAGE", "device not in range"));
                    dispatch(connectionState(0));
                }
            }
        });
    }

    public synchronized void disconnectDevice(QNBleDevice device, final QNResultCallback callback) {
        final boolean wasConnected = connectedDevice != null && device != null
                && connectedDevice.getMac().equalsIgnoreCase(device.getMac());
        if (wasConnected) {
            connectedDevice = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (wasConnected) {
                    dispatch(connectionState(3));
                    dispatch(connectionState(0));
                }
                if (callback != null) {
                    callback.onResult(0, "disconnect");
                }
            }
        });
    }

    /**
     * The user to measure; null, with {@link #ERROR_INVALID_ARGUMENT} on the callback, when the id,
     * the height, the gender or the birthday is missing.
     */
    public QNUser buildUser(String userId, int height, String gender, java.util.Date birthday, QNResultCallback callback) {
        if (TextUtils.isEmpty(userId) || height <= 0 || TextUtils.isEmpty(gender) || birthday == null) {
            if (callback != null) {
                callback.onResult(ERROR_INVALID_ARGUMENT, "user incomplete: userId, height, gender and birthday are required");
            }
            return null;
        }
        if (callback != null) {
            callback.onResult(0, "success");
        }
        return new QNUser(userId, height, gender, birthday);
    }

    // ---- hooks for tests and runs ----

    /**
     * Hook: a Qingniu scale comes into range, advertising the SDK's service with this model id and
     * its screen on (replacing one with the same MAC); a running scan sees it at once.
     */
    public static void simulateDeviceInRange(String mac, String name, String modelId) {
        List<ParcelUuid> services = Collections.singletonList(new ParcelUuid(BleConst.UUID_IBT_SERVICES));
        simulateDeviceInRange(new ScanResult(mac, name, -60, new ScanRecord(services, modelId, true)));
    }

    /** Hook: an advertisement comes into range, as it is (replacing one with the same MAC). */
    public static void simulateDeviceInRange(final ScanResult result) {
        synchronized (IN_RANGE) {
            for (int i = IN_RANGE.size() - 1; i >= 0; i--) {
                if (IN_RANGE.get(i).getMac().equalsIgnoreCase(result.getMac())) {
                    IN_RANGE.remove(i);
                }
            }
            IN_RANGE.add(result);
        }
        final QNBleApi api = instance;
        if (api != null) {
            synchronized (api) {
                if (!api.scanning) {
                    return;
                }
            }
            api.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (api.scanning) {
                        api.dispatch(new Intent("action_device_appear").putExtra("data", result));
                    }
                }
            });
        }
    }

    /** Hook: the connected scale with this MAC shows a weight that is still settling. */
    public static boolean simulateUnsteadyWeight(String mac, double weightKg) {
        return deliver(mac, new Intent("com.qingniu.ble.BROADCAST_GET_REAL_TIME_WEIGHT")
                .putExtra("com.qingniu.ble.EXTRA_WEIGHT", weightKg));
    }

    /** Hook: the connected scale with this MAC sends a finished measurement. */
    public static boolean simulateScaleData(String mac, BleScaleData data) {
        return deliver(mac, new Intent("com.qingniu.ble.BROADCAST_GET_REAL_TIME_DATA")
                .putExtra("com.qingniu.ble.EXTRA_MEASURED_DATA", data));
    }

    /** Hook: the connected scale with this MAC sends the measurements it stored. */
    public static boolean simulateStoredData(String mac, List<BleScaleData> data) {
        return deliver(mac, new Intent("com.qingniu.ble.BROADCAST_GET_STORE_DATA")
                .putParcelableArrayListExtra("com.qingniu.ble.EXTRA_STORE_DATA", new ArrayList<>(data)));
    }

    /** Hook: nothing in range any more; the scan, the connection and all listeners are dropped. */
    public static void simulateReset() {
        synchronized (IN_RANGE) {
            IN_RANGE.clear();
        }
        QNBleApi api = instance;
        if (api != null) {
            synchronized (api) {
                api.handler.removeCallbacksAndMessages(null);
                api.scanning = false;
                api.scanEnd = null;
                api.connectedDevice = null;
                api.discoveryListener = null;
                api.dataListener = null;
                api.connectionListener = null;
                api.deviceReceiver = null;
                api.bleEventReceiver = null;
                api.dataEventReceiver = null;
            }
        }
    }

    // ---- internals ----

    /** Delivered (posted) when {@code mac} is the connected scale; the intent names it exactly. */
    private static boolean deliver(String mac, final Intent intent) {
        final QNBleApi api = instance;
        if (api == null) {
            return false;
        }
        synchronized (api) {
            if (api.connectedDevice == null || !api.connectedDevice.getMac().equalsIgnoreCase(mac)) {
                return false;
            }
            intent.putExtra("com.qingniu.ble.EXTRA_DEVICE_ADDRESS", api.connectedDevice.getMac());
        }
        api.handler.post(new Runnable() {
            @Override
            public void run() {
                api.dispatch(intent);
            }
        });
        return true;
    }

    private void stopScan() {
        boolean wasScanning;
        synchronized (this) {
            wasScanning = scanning;
            scanning = false;
            scanEnd = null;
        }
        if (!wasScanning) {
            return;
        }
        dispatch(new Intent("action_stop_scan"));
        QNBleDeviceDiscoveryListener l = discoveryListener;
        if (l != null) {
            l.onStopScan();
        }
    }

    private static Intent connectionState(int state) {
        return new Intent("com.qingniu.ble.BROADCAST_CONNECTION_STATE")
                .putExtra("com.qingniu.ble.EXTRA_CONNECTION_STATE", state);
    }

    /** Hands the intent to the receiver registered for its action. */
    private void dispatch(Intent intent) {
        BroadcastReceiver receiver;
        synchronized (this) {
            String action = intent.getAction();
            if (contains(SCAN_ACTIONS, action)) {
                receiver = deviceReceiver;
            } else if (contains(CONNECTION_ACTIONS, action)) {
                receiver = bleEventReceiver;
            } else if (contains(DATA_ACTIONS, action)) {
                receiver = dataEventReceiver;
            } else {
                receiver = null;
            }
        }
        if (receiver != null) {
            receiver.onReceive(context, intent);
        }
    }

    private void post(final QNResultCallback callback, final int code, final String msg) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, msg);
            }
        });
    }

    private static boolean contains(String[] actions, String action) {
        for (String a : actions) {
            if (a.equals(action)) {
                return true;
            }
        }
        return false;
    }

    private static ScanResult findInRange(String mac) {
        if (mac == null) {
            return null;
        }
        for (ScanResult result : inRange()) {
            if (result.getMac().equalsIgnoreCase(mac)) {
                return result;
            }
        }
        return null;
    }

    private static List<ScanResult> inRange() {
        synchronized (IN_RANGE) {
            return new ArrayList<>(IN_RANGE);
        }
    }
}
