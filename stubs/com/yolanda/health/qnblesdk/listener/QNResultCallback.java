// Stand-in for the Qingniu/Yolanda scale SDK (com.yolanda.health.qnblesdk, a device SDK not served here): the members that its copies in the tree and the app call.
package com.yolanda.health.qnblesdk.listener;

/** Answer to a call: code 0 for success, with a message. */
public interface QNResultCallback {

    void onResult(int code, String msg);
}
