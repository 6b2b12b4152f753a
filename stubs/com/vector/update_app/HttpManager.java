// Stand-in for update-app (com.vector.update_app, not served by any registry here): the members the app calls.
package com.vector.update_app;

import java.util.Map;

/** How the update check reaches the network: the app hands in its own implementation. */
public interface HttpManager {

    void asyncGet(String url, Map<String, String> params, Callback callBack);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }
}
