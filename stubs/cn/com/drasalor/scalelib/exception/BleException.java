// Stand-in for the Drasalor scale SDK (cn.com.drasalor.scalelib, a device SDK not served here; its BLE part has the FastBle API): the members the app calls.
package cn.com.drasalor.scalelib.exception;

/** Why a BLE operation failed. */
public class BleException {

    public static final int ERROR_CODE_NOT_CONNECTED = 100;
    public static final int ERROR_CODE_CONNECT = 101;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "'}";
    }
}
