/*
 * Lists circle members whose role is not "0" and, on a tap, asks the server to create a chat with
 * that member before opening the chat screen. The members come from the "data" extra, so no
 * loading step is needed. Creating the chat posts the chosen userid as did. On success the
 * microphone permission is requested, and ChartAc opens with the returned chatid as cid only once
 * the permission is granted.
 */
package com.oblatra.xwjk.chat;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ganxin.library.LoadDataLayout;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterDoctorList;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.CircleMsgResponse;
import com.oblatra.xwjk.response.CreateChatResponse;
import com.oblatra.xwjk.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorListActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_listview);
        initView();
    }

    private void initView() {
        setTitles("医生/营养师");
        ListView mListView = (ListView) findViewById(R.id.lv_list);
        // Expects a CircleMsgResponse under "data" with a non-null cylist and a non-null role on
        // each member; the loop and the equals call depend on both.
        CircleMsgResponse response = (CircleMsgResponse) getIntent().getSerializableExtra("data");
        List<CircleMsgResponse.CircleMerber> list = new ArrayList<>();
        for (CircleMsgResponse.CircleMerber bean : response.cylist) {
            if (!bean.role.equals("0")) {
                list.add(bean);
            }
        }
        mListView.setAdapter(new AdapterDoctorList(DoctorListActivity.this, list));
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.bg)));
        mListView.setDividerHeight(Utils.dp2px(this, 0.5f));
        mListView.setOnItemClickListener(this);
        LoadDataLayout loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // The data arrive with the intent, so the loading layout goes straight to its success
        // state.
        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The cast relies on the adapter's items being CircleMerber objects. The tapped member's
        // userid becomes the did of the chat request.
        CircleMsgResponse.CircleMerber data = (CircleMsgResponse.CircleMerber) adapterView.getItemAtPosition(i);

        createChat(data.userid);
    }

    public void createChat(String did) {
        Map<String, String> params = new HashMap<>();
        params.put("did", did);

        // The request has three outcomes. A parsed response leads to the permission request, a
        // server-reported failure shows the server's msg, and a transport error shows a generic
        // network message.
        AsynHttpRequest.httpPost(false, this, "https://zfg.example/app_api/base/version1.0/app", "8054", params, CreateChatResponse.class, new JsonHttpRepSuccessListener<CreateChatResponse>() {
            @Override
            public void onRequestSuccess(CreateChatResponse response, String msg) {
                try {
                    // Opening the chat waits for RECORD_AUDIO. If it is refused, only a toast
                    // appears and the chat screen stays closed, even though the create request has
                    // already succeeded.
                    XXPermissions.with(DoctorListActivity.this)
                            .permission("android.permission.RECORD_AUDIO")
                            .request(new OnPermission() {

                                @Override
                                public void hasPermission(List<String> granted, boolean all) {
                                    // RECORD_AUDIO is the only permission asked for, so the chat
                                    // opens without checking the all flag.
                                    mSwipeBackHelper.forward(new Intent(DoctorListActivity.this, ChartAc.class).putExtra("cid", response.chatid));
                                }

                                @Override
                                public void noPermission(List<String> denied, boolean quick) {
                                    Utils.showToast(DoctorListActivity.this, "有权限未申请成功，可能导致app无法正常使用");
                                }
                            });
                } catch (Exception e) {
                    // Any exception from the permission request is only printed, and the user sees
                    // nothing.
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                Utils.showToast(DoctorListActivity.this, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int code, byte[] data, Map<String, String> headers) {
                Utils.showToast(DoctorListActivity.this, "网络开小差啦");
            }
        });
    }
}
