// Stand-in for the VTrump BLE SDK (com.vtrump.vtble, a device SDK not served here): the members the app calls.
package com.vtrump.vtble;

import org.json.JSONObject;

/**
 * A body-fat scale. Its results arrive as JSON text in {@link VTDeviceScaleListener#onDataAvailable}
 * ("code" 200: the scale asks for the user, answered with {@link #setmUserInfo}; "code" 0: the
 * result in "details"); here that text is what a test or a run hands to
 * {@link VTDeviceManager#simulateScaleData}.
 */
public class VTDeviceScale extends VTDevice {

    private VTDeviceScaleListener scaleDataListener;
    private JSONObject userInfo;

    public VTDeviceScale(String macAddress, VTModelIdentifier modelIdentifier) {
        super(macAddress, modelIdentifier);
    }

    public void setScaleDataListener(VTDeviceScaleListener listener) {
        this.scaleDataListener = listener;
    }

    VTDeviceScaleListener getScaleDataListener() {
        return scaleDataListener;
    }

    /** The user (age, height, gender) the scale computes its result for. */
    public void setmUserInfo(JSONObject userInfo) {
        this.userInfo = userInfo;
    }

    /** Listener of scale results; the app overrides both methods and calls super. */
    public static class VTDeviceScaleListener {

        public void onDataAvailable(String json) {
        }

        public void onRssiReceived(int rssi) {
        }
    }
}
