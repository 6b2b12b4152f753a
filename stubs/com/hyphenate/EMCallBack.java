// Stand-in for the Hyphenate IM SDK (com.hyphenate, not served here): the members the app calls.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
