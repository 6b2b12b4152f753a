// Stand-in for the Lifesense BLE SDK (com.lifesense.android.ble.core, a device SDK not served here): the members the app calls.
package com.lifesense.android.ble.core.application;

import com.lifesense.android.ble.core.application.model.enums.ConnectionState;

public interface ConnectionStateReceiver {

    void onConnectionStateChange(String macAddress, ConnectionState connectionState);
}
