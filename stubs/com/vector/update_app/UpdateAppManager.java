// Stand-in for update-app (com.vector.update_app, not served by any registry here): the members the app calls.
package com.vector.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks the update URL through the app's HttpManager; when the answer says {"update":"Yes", "new_version", "update_log",
 * "apk_file_url", "constraint"}, shows a dialog offering the new version (downloaded by the browser).
 */
public class UpdateAppManager {
    private final Activity activity;
    private final String updateUrl;
    private final HttpManager httpManager;

    private UpdateAppManager(Builder builder) {
        activity = builder.activity;
        updateUrl = builder.updateUrl;
        httpManager = builder.httpManager;
    }

    public void update() {
        httpManager.asyncGet(updateUrl, new HashMap<>(), new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if ("Yes".equalsIgnoreCase(json.optString("update")) && !activity.isFinishing())
                        show(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    private void show(final JSONObject json) {
        // A plain AlertDialog with fixed labels stands in for the library's own update dialog; the
        // library downloads the APK itself through the HttpManager and offers to install it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setTitle("是否升级到" + json.optString("new_version") + "版本？")
                .setMessage(json.optString("update_log"))
                .setCancelable(!json.optBoolean("constraint"))
                .setPositiveButton("升级", (d, which) -> activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("apk_file_url")))));
        if (!json.optBoolean("constraint"))
            dialog.setNegativeButton("以后再说", null);
        dialog.show();
    }

    public static class Builder {
        private Activity activity;
        private String updateUrl;
        private HttpManager httpManager;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
