// Stand-in for JVerification (cn.jiguang.verifysdk, a one-tap sign-in SDK not served here): the members the app calls.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T content);
}
