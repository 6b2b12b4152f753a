/*
 * Shows the About screen: the installed version name, three labels filled from a server
 * dictionary, links to the user agreement and privacy policy, and an update check. onCreate runs
 * initView first because initView stores the version name in the version field, which
 * getVersionData(boolean) then sends and compares against. The update check runs without toasts at
 * start and with toasts when the version row is tapped. Only a tapped check that finds a differing
 * server version goes on to the no-argument getVersionData, which passes a signed URL to
 * UpdateAppManager.
 */
package com.oblatra.xwjk.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.DictDataResponse;
import com.oblatra.xwjk.response.UpdateVersionResponse;
import com.oblatra.xwjk.tools.MapRemoveNullUtil;
import com.oblatra.xwjk.tools.UpdateAppHttpUtil;
import com.oblatra.xwjk.tools.Utils;
import com.vector.update_app.UpdateAppManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutAc extends BaseFragmentActivity {
    /**
     * Labels for the dictionary entries whose dictValue is "version", "batch" and "mode", in that
     * order; only getAboutData fills them.
     */
    private TextView tvV;
    private TextView tvC;
    private TextView tvX;
    /**
     * Installed version name without the leading "V". It stays empty if reading it fails, and the
     * empty value is then what the update check sends and compares.
     */
    private String version = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_about);
        initView();
        getAboutData();
        // With false, an up-to-date result shows no toast and a newer server version starts no
        // update, though request failures still show toasts.
        getVersionData(false);
    }

    private void initView() {
        setTitles("关于我们");
        TextView tv = findViewById(R.id.tv_about_version);
        TextView tv2 = findViewById(R.id.tv_about_version2);

        // Both version labels get the same "V"-prefixed text, e.g. "1.2.0" becomes "V1.2.0"; if
        // reading fails they keep their layout text.
        try {
            version = Utils.getVersionName(this);
            tv.setText("V" + version);
            tv2.setText("V" + version);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvV = findViewById(R.id.tv_about_v);
        tvC = findViewById(R.id.tv_about_c);
        tvX = findViewById(R.id.tv_about_x);

        // All three rows are handled by this activity's onClick.
        findViewById(R.id.tv_about_rule).setOnClickListener(this);
        findViewById(R.id.tv_about_secret).setOnClickListener(this);
        findViewById(R.id.layout_about_version).setOnClickListener(this);
    }

    /**
     * Fetches the app_version_config dictionary and copies each matching entry's dictLabel into
     * its label; both failure callbacks are empty, so a failed request leaves the labels
     * unchanged.
     */
    public void getAboutData() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "app_version_config");
        AsynHttpRequest.httpGet(false, this, "https://api.app.example/xwjk-member/api/member/dict/data/type", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {

            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    int length = obj.length();
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject = obj.getJSONObject(i);
                            // Each array element is turned back into a JSON string and parsed with
                            // Gson into a DictData. A later entry with the same dictValue
                            // overwrites the earlier label, and an exception from any entry ends
                            // the loop for the rest.
                            DictDataResponse.DictData response = new Gson().fromJson(jsonObject.toString(), DictDataResponse.DictData.class);
                            if (response.dictValue.equals("version")) {
                                tvV.setText(response.dictLabel);
                            } else if (response.dictValue.equals("batch")) {
                                tvC.setText(response.dictLabel);
                            } else if (response.dictValue.equals("mode")) {
                                tvX.setText(response.dictLabel);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {

            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean noNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
            }
        });
    }

    private void getVersionData(final boolean isShow) {

        try {
            Map<String, String> map = new HashMap<>();
            map.put("channelNo", Const.QUDAO_ID);
            map.put("version", version);

            AsynHttpRequest.httpGet(false, this, "https://api.app.example/xwjk-member/api/member/app-version", map, UpdateVersionResponse.class, new JsonHttpRepSuccessListener<UpdateVersionResponse>() {

                @Override
                public void onRequestSuccess(UpdateVersionResponse obj, String describe) {
                    // The app counts as up to date when the server sends no version, or when the
                    // server version with every lowercase "v" removed equals the local one:
                    // "v1.2.0" against "1.2.0" matches, "v1.3.0" does not.
                    if (Utils.isEmpty(obj.version) || obj.version.replace("v", "").equals(version)) {
                        if (isShow) {
                            Utils.showToast(AboutAc.this, "当前已是最新版本");
                        }
                        return;
                    }
                    // Only a user-started check hands off to the signed update flow.
                    if (isShow) {
                        getVersionData();
                    }
                }

                @Override
                public void onRequestFail(String code, String describe) {
                    // Server-reported failures show a toast even during the startup check, where
                    // isShow is false.
                    Utils.showToast(AboutAc.this, describe);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean noNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                    Utils.showToast(AboutAc.this, "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Builds a signed update-check URL and hands it to the update manager.
    public void getVersionData() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("channelNo", Const.QUDAO_ID);
            // The timestamp is in whole seconds, e.g. 1234567 ms gives "1234".
            map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            map.put("userid", preferences.getUserId());
            map.put("token", preferences.getToken());
            map.put("version", Utils.getVersionName(this));
            // Null entries are dropped before signing, so the sign covers only the pairs that end
            // up in the URL. sign itself is added afterwards and is not part of its own input.
            MapRemoveNullUtil.removeNullEntry(map);
            final String sign = Utils.getSign2(map);
            map.put("sign", sign);
            // Utils.getParams turns the map, now including sign, into the query string appended to
            // the app-version endpoint.
            String updateUrl = "https://api.app.example/xwjk-member/api/member/app-version?" + Utils.getParams(map);
            new UpdateAppManager
                    .Builder()
                    .setActivity(this)
                    .setUpdateUrl(updateUrl)
                    .setHttpManager(new UpdateAppHttpUtil())
                    .build().update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_about_version:
                getVersionData(true);
                break;
            case R.id.tv_about_rule:
                // Both policy links open WebAc with a title and a url extra, forwarded through
                // mSwipeBackHelper.
                mSwipeBackHelper.forward(new Intent(this, WebAc.class).putExtra("title", "用户协议").putExtra("url", "http://www.app.example/yhyh_rule.jsp?source=APP"));
                break;
            case R.id.tv_about_secret:
                mSwipeBackHelper.forward(new Intent(this, WebAc.class).putExtra("title", "隐私政策").putExtra("url", "http://www.app.example/yhys_rule.jsp?source=APP"));
                break;
        }
    }
}
