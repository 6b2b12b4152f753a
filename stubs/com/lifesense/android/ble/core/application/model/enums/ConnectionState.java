// Stand-in for the Lifesense BLE SDK (com.lifesense.android.ble.core, a device SDK not served here): the members the app calls.
package com.lifesense.android.ble.core.application.model.enums;

/** Link state of a scale, reported to every registered ConnectionStateReceiver. */
public enum ConnectionState {
    CONNECTING,
    CONNECTED,
    CONNECTION_FAILED,
    DISCONNECTED
}
