// Stand-in for the VTrump BLE SDK (com.vtrump.vtble, a device SDK not served here): the members the app calls.
package com.vtrump.vtble;

import java.util.Arrays;

/** Identifies a scale model by four bytes; a scan looks only for the models it is given. */
public class VTModelIdentifier {

    private final byte[] bytes;

    public VTModelIdentifier(byte protocolVersion, byte deviceType, byte deviceSubType, byte vendor) {
        bytes = new byte[]{protocolVersion, deviceType, deviceSubType, vendor};
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VTModelIdentifier && Arrays.equals(bytes, ((VTModelIdentifier) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return "VTModelIdentifier" + Arrays.toString(bytes);
    }
}
