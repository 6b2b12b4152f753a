// Stand-in for the Lifesense BLE SDK (com.lifesense.android.ble.core, a device SDK not served here): the members the app calls.
package com.lifesense.android.ble.core.serializer;

/**
 * A weighing: weight in kg and the 50 kHz body resistance in ohms, the two properties the app
 * reads ("weight", "resistance50K").
 */
public class WeightData extends AbstractMeasureData {

    private final double weight;
    private final int resistance50K;

    public WeightData(String mac, double weight, int resistance50K) {
        this(mac, weight, resistance50K, System.currentTimeMillis());
    }

    public WeightData(String mac, double weight, int resistance50K, long measureTime) {
        super(mac, measureTime);
        this.weight = weight;
        this.resistance50K = resistance50K;
    }

    public double getWeight() {
        return weight;
    }

    public int getResistance50K() {
        return resistance50K;
    }
}
