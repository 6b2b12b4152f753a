// Stand-in for PermissionHelper of the Aliyun short-video demo's common module (com.aliyun.svideo.common, not published): the members the app calls.
package com.aliyun.svideo.common;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.aliyun.svideo.common.utils.PermissionUtils;

/**
 * Asks for a group of runtime permissions: when all are granted allow() runs at once; otherwise
 * the system request is made (its answer goes to the activity) and refuse() runs if given.
 */
public class PermissionHelper {

    private static final int REQUEST_CODE = 0x5A1;

    public interface PermissionListener {
        void allow();
    }

    public interface PRefuseListener {
        void refuse();
    }

    private static String[] storage() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        if (Build.VERSION.SDK_INT >= 30) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private static String[] join(String[] first, String... more) {
        String[] all = new String[first.length + more.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }

    public static void getStorageAndCameraPermission(Activity activity, PermissionListener listener) {
        request(activity, join(storage(), Manifest.permission.CAMERA), listener, null);
    }

    public static void getStorageAndCameraAndAudioPermission(Activity activity, PermissionListener listener) {
        request(activity, join(storage(), Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), listener, null);
    }

    public static void getAudioPermission(Activity activity, PermissionListener listener) {
        request(activity, new String[]{Manifest.permission.RECORD_AUDIO}, listener, null);
    }

    public static void getCameraPermission(Activity activity, PermissionListener listener) {
        request(activity, new String[]{Manifest.permission.CAMERA}, listener, null);
    }

    public static void getLocationPermission(Activity activity, PermissionListener listener) {
        request(activity, PermissionUtils.PERMISSION_LOCATION, listener, null);
    }

    public static void getPhonePermission(Activity activity, PermissionListener listener, PRefuseListener refuseListener) {
        request(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, listener, refuseListener);
    }

    public static void getBluePermission(Activity activity, PermissionListener listener) {
        String[] permissions = Build.VERSION.SDK_INT >= 31
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : PermissionUtils.PERMISSION_LOCATION;
        request(activity, permissions, listener, null);
    }

    private static void request(Activity activity, String[] permissions, PermissionListener listener,
                                PRefuseListener refuseListener) {
        if (PermissionUtils.checkPermissionsGroup(activity, permissions)) {
            if (listener != null) {
                listener.allow();
            }
            return;
        }
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        if (refuseListener != null) {
            refuseListener.refuse();
        }
    }
}
