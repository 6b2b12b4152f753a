// Stand-in for JVerification (cn.jiguang.verifysdk, a one-tap sign-in SDK not served here): the members the app calls.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
