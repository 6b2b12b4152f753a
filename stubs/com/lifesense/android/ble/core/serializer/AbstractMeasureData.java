// Stand-in for the Lifesense BLE SDK (com.lifesense.android.ble.core, a device SDK not served here): the members the app calls.
package com.lifesense.android.ble.core.serializer;

/**
 * A measurement pushed by a bound scale to the consumer given to {@code BleDeviceManager.init}.
 * The app reads it only through fastjson, so the properties are its getters.
 */
public abstract class AbstractMeasureData {

    private final String mac;
    private final long measureTime;

    protected AbstractMeasureData(String mac, long measureTime) {
        this.mac = mac;
        this.measureTime = measureTime;
    }

    /** MAC of the scale that took the measurement. */
    public String getMac() {
        return mac;
    }

    /** Milliseconds since the epoch. */
    public long getMeasureTime() {
        return measureTime;
    }
}
