// Stand-in for the Hyphenate IM SDK (com.hyphenate, not served here): the members the app calls.
package com.hyphenate.easeui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.io.File;

/** Picking a picture from the gallery, and the uri the camera writes to. */
public class EaseCompat {
    public static Uri getUriForFile(Context context, File file) {
        return Uri.fromFile(file);
    }

    public static void openImage(Activity activity, int requestCode) {
        activity.startActivityForResult(pick(), requestCode);
    }

    public static void openImage(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(pick(), requestCode);
    }

    private static Intent pick() {
        return new Intent(Intent.ACTION_PICK).setType("image/*");
    }
}
