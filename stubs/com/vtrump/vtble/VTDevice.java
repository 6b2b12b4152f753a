// Stand-in for the VTrump BLE SDK (com.vtrump.vtble, a device SDK not served here): the members the app calls.
package com.vtrump.vtble;

/** A device found by {@link VTDeviceManager}. */
public class VTDevice {

    private final String macAddress;
    private final VTModelIdentifier modelIdentifier;

    public VTDevice(String macAddress, VTModelIdentifier modelIdentifier) {
        this.macAddress = macAddress;
        this.modelIdentifier = modelIdentifier;
    }

    public String getMacAddress() {
        return macAddress;
    }

    VTModelIdentifier getModelIdentifier() {
        return modelIdentifier;
    }
}
