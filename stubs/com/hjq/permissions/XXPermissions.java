// Stand-in for XXPermissions (com.hjq.permissions, the older OnPermission API, not served here): the members the app calls.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for runtime permissions: when all are granted already, hasPermission(all, true) runs at once; otherwise the
 * system is asked through a headless fragment, and its answer goes to hasPermission (the granted ones) and
 * noPermission (the refused ones).
 */
public final class XXPermissions {
    private static final int REQUEST_CODE = 0x4B1;
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermission call) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions)
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
                denied.add(p);
        if (denied.isEmpty()) {
            call.hasPermission(new ArrayList<>(permissions), true);
            return;
        }
        Asker asker = new Asker();
        asker.call = call;
        asker.asked = denied.toArray(new String[0]);
        activity.getFragmentManager().beginTransaction().add(asker, "XXPermissions").commitAllowingStateLoss();
    }

    /** The headless fragment that makes the system request and receives its answer. */
    public static class Asker extends Fragment {
        OnPermission call;
        String[] asked;

        @Override
        public void onStart() {
            super.onStart();
            if (asked != null) {
                requestPermissions(asked, REQUEST_CODE);
                asked = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            if (requestCode != REQUEST_CODE || call == null)
                return;
            List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
            for (int i = 0; i < names.length; i++)
                (results[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(names[i]);
            if (!granted.isEmpty())
                call.hasPermission(granted, denied.isEmpty());
            if (!denied.isEmpty())
                call.noPermission(denied, false);
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
