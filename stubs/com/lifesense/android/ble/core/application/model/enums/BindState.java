// Stand-in for the Lifesense BLE SDK (com.lifesense.android.ble.core, a device SDK not served here): the members the app calls.
package com.lifesense.android.ble.core.application.model.enums;

/** Outcome of {@code BleDeviceManager.bind}. */
public enum BindState {
    BIND_SUCCESS,
    RANDOM_NUMBER_MISS_MATCH
}
