// Stand-in for the Lifesense BLE SDK (com.lifesense.android.ble.core, a device SDK not served here): the members the app calls.
package com.lifesense.android.ble.core.application;

import com.lifesense.android.ble.core.application.model.enums.BindState;

/** Callbacks of one bind: the SDK asks for the device id, then reports the bind state. */
public abstract class BindReceiver {

    public abstract void onReceiveBindState(BindState bindState);

    public abstract void onReceiveRandomNumberRequest();

    public abstract void onReceiveDeviceIdRequest();
}
