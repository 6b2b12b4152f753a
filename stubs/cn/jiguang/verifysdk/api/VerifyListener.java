// Stand-in for JVerification (cn.jiguang.verifysdk, a one-tap sign-in SDK not served here): the members the app calls.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    /** code 6000 carries a token; any other code carries a message in place of the token. */
    void onResult(int code, String content, String operator);
}
