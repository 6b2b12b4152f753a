package com.oblatra.xwjk.tools;

/**
 * 体脂秤的蓝牙服务和特征 UUID：测量结果用 notify 接收，用户信息写入 set user 特征。
 * 秤的 UUID 不在代码里，这里用蓝牙基础 UUID 上的自定义 16 位编号（FFF0 / FFE0 两组）
 */
public class VScaleGattAttributes {

    // 体脂秤
    public static final String BLE_SCALE_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String BLE_SCALE_TEST_RESULT_CHARACTERISTIC_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String BLE_SCALE_SET_USER_CHARACTERISTIC_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";

    // 迷你秤
    public static final String BLE_MINI_SCALE_SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String BLE_MINI_SCALE_TEST_RESULT_CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String BLE_MINI_SCALE_SET_USER_CHARACTERISTIC_UUID = "0000ffe2-0000-1000-8000-00805f9b34fb";
}
