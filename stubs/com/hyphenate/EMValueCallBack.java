// Stand-in for the Hyphenate IM SDK (com.hyphenate, not served here): the members the app calls.
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
