// Stand-in for the QQ open SDK (com.tencent.tauth, a sign-in and share SDK not served here): the members the app calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    default void onWarning(int code) {
    }
}
