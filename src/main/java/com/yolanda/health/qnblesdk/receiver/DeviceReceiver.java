/*
 * Filters scan broadcasts into device-discovery callbacks. Start, stop and failure actions clear a
 * per-MAC cache of devices seen during the current scan. A device-appear action checks the
 * advertised service UUIDs, then the decoded model and the name against QNSettingConfig, and
 * stores the newest QNBleDevice for its MAC. Only then does QNConfig decide whether to report the
 * device. The cache is what suppresses repeat reports when duplicates are not allowed, so its
 * clearing on scan start defines the window in which a device counts as already seen.
 */
package com.yolanda.health.qnblesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.constant.BleConst;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.yolanda.health.qnblesdk.config.QNSettingConfig;
import com.yolanda.health.qnblesdk.listener.QNBleDeviceDiscoveryListener;
import com.yolanda.health.qnblesdk.out.QNBleDevice;
import com.yolanda.health.qnblesdk.out.QNConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceReceiver extends BroadcastReceiver {

    private QNBleDeviceDiscoveryListener discoveryListener;
    private QNConfig config;
    /**
     * Holds at most one entry per MAC, in first-seen order, with each new sighting replacing the
     * old object.
     */
    private List<QNBleDevice> devices = new ArrayList<>();
    /**
     * Set true on scan start and false on stop or failure.
     */
    private boolean scanning;

    public DeviceReceiver(QNBleDeviceDiscoveryListener qnBleDeviceDiscoveryListener, QNConfig qnConfig) {
        this.discoveryListener = qnBleDeviceDiscoveryListener;
        this.config = qnConfig;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "action_scan_fail":
                scanning = false;
                devices.clear();
                String scanId = intent.getStringExtra("data");
                int type = intent.getIntExtra("extra_scan_fail_type", 0);
                // Only a failure tagged with the scan id "qn-sdk-scan" reaches the listener;
                // failures with other ids still clear the cache and are logged.
                if (!TextUtils.isEmpty(scanId) && scanId.equals("qn-sdk-scan")) {
                    discoveryListener.onScanFail(type);
                }
                QNLogUtils.companyLog("DeviceReceiver", "ACTION_SCAN_FAIL:" + type + ";scanId:" + scanId);
                break;
            case "action_stop_scan":
                scanning = false;
                devices.clear();
                QNLogUtils.log("DeviceReceiver", "停止扫描，清除设备缓存");
                break;
            case "action_start_scan":
                scanning = true;
                devices.clear();
                QNLogUtils.log("DeviceReceiver", "开始扫描，清除设备缓存");
                break;
            case "action_device_appear":
                ScanResult scanResult = intent.getParcelableExtra("data");
                if (scanResult == null) {
                    QNLogUtils.logAndWrite("DeviceReceiver", "mDeviceReceiver--scanResult==null");
                    return;
                }
                List<ParcelUuid> ids = scanResult.getScanRecord().getServiceUuids();
                // The advertised service UUID list must contain at least one of the two BleConst
                // service UUIDs; a missing list rejects the device.
                if (ids == null || (!ids.contains(new ParcelUuid(BleConst.UUID_IBT_SERVICES_1)) && !ids.contains(new ParcelUuid(BleConst.UUID_IBT_SERVICES)))) {
                    QNLogUtils.log("DeviceReceiver", "不是qn设备--scanResult:" + scanResult);
                    return;
                }

                String defaultName = scanResult.getDevice().getName();
                String defaultModel = ScaleBleUtils.decodeInternalModel(scanResult.getScanRecord());

                // Enabled only when the setting equals exactly 1.
                boolean canConnectOthers = (QNSettingConfig.canConnectOther == 1);

                boolean isCompanyModel = QNSettingConfig.isSupportedModel(defaultModel);

                boolean isSpecicalDevice = deviceNameFilter.contains(defaultName);

                // A supported model always passes. An unsupported model passes only if connecting
                // to others is enabled and the name is in deviceNameFilter. For example, with an
                // unsupported model named "QN-Scale", the device passes this check when
                // canConnectOther is 1, but it is rejected by the next check when the flag is 0.
                if (!isCompanyModel && canConnectOthers && !isSpecicalDevice) {
                    QNLogUtils.logAndWrite("DeviceReceiver", "能连接其他设备，且扫描的设备不包含在设备信息表中，也不是公司的设备：" + defaultName + scanResult.getMac() + ";defaultModel:" + defaultModel);
                    return;
                }
                if (!canConnectOthers && !isCompanyModel) {
                    QNLogUtils.logAndWrite("DeviceReceiver", "不能连接其他设备，且扫描的设备不包含在设备信息表中：" + scanResult.getMac() + ";defaultModel:" + defaultModel);
                    return;
                }

                QNBleDevice qnDevice = new QNBleDevice().getBleDevice(scanResult);
                // The index is looked up before saving, so -1 marks the first sighting in this
                // scan. The device is cached even if config is null or the device is not reported.
                int index = indexOfDevice(qnDevice);
                saveDevice(qnDevice, index);
                if (config == null) {
                    QNLogUtils.logAndWrite("DeviceReceiver", "mDeviceReceiver--mQNConfig==null");
                    return;
                }
                // With duplicates allowed, every sighting is reported, filtered only by the
                // screen-on option.
                if (config.isAllowDuplicates()) {
                    if (!config.isOnlyScreenOn() || qnDevice.isScreenOn()) {
                        discoveryListener.onDeviceDiscover(qnDevice);
                    }
                    return;
                }
                // Without duplicates, only the first sighting in a scan can be reported. If that
                // first sighting fails the screen-on filter, the device is still cached, so a
                // later screen-on sighting has an index other than -1 and is not reported.
                if (index != -1) {
                    return;
                }
                if (config.isOnlyScreenOn() && !qnDevice.isScreenOn()) {
                    return;
                }
                discoveryListener.onDeviceDiscover(qnDevice);
                break;
        }
    }

    /**
     * Linear search by exact MAC string equality; returns -1 when absent.
     */
    private int indexOfDevice(QNBleDevice device) {
        for (int i = 0; i < devices.size(); i++) {
            QNBleDevice cacheDevice = devices.get(i);
            if (cacheDevice.getMac().equals(device.getMac())) {
                return i;
            }
        }
        return -1;
    }

    private void saveDevice(QNBleDevice device, int index) {
        // A found index is replaced in place, keeping the device's position; otherwise the device
        // is appended.
        if (index > -1) {
            devices.set(index, device);
        } else {
            devices.add(device);
        }
    }

    /**
     * Matched by exact, case-sensitive equality on the advertised name; a null name matches
     * nothing.
     */
    private static final List<String> deviceNameFilter = Arrays.asList("QN-Scale", "QN-Scale1");
}
