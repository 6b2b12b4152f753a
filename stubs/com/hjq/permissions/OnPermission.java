// Stand-in for XXPermissions (com.hjq.permissions, the older OnPermission API, not served here): the members the app calls.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** Some or all (all == true) of the permissions are granted. */
    void hasPermission(List<String> granted, boolean all);

    /** Some permissions were refused; quick: refused for good ("don't ask again"). */
    void noPermission(List<String> denied, boolean quick);
}
