/*
 * Shows the members of a group chat in a grid. The chatId extra from the starting intent is sent
 * to the members endpoint, and each element of the returned JSON array is parsed with Gson into a
 * MemberResponse. The results go into a list that the adapter shares. LoadDataLayout shows
 * loading, success, error text or no-network, and its reload action calls getMember again.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterMember;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.MemberResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群成员
 */
public class MemberAc extends BaseActivity {


    /**
     * The adapter is built on this same instance, so the list is cleared and refilled in place and
     * never reassigned.
     */
    private List<MemberResponse> list;
    private AdapterMember adapterMember;
    private LoadDataLayout loadDataLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_member);
        initView();
        getMember();
    }



    private void initView() {
        setTitles("群成员");
        GridView gvMember = findViewById(R.id.gv_member);
        list = new ArrayList<>();
        adapterMember = new AdapterMember(this, list);
        gvMember.setAdapter(adapterMember);
        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMember();
            }
        });
    }


    private void getMember() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> paramMap = new HashMap<>();
        // If the starting intent has no chatId extra, the value put here is null.
        paramMap.put("chatId",getIntent().getStringExtra("chatId"));
        AsynHttpRequest.httpGet(false, this, "https://apis.app.example/xwjk-im/api/im/users/members", paramMap, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String describe) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Clearing first keeps a reload from duplicating members.
                            list.clear();
                            int length = obj.length();
                            if(length > 0) {
                                for (int i = 0; i < length; i++) {
                                    JSONObject jsonObject = obj.getJSONObject(i);
                                    // Each array element is turned back into a JSON string and
                                    // parsed into a MemberResponse.
                                    MemberResponse memberResponse = new Gson().fromJson(jsonObject.toString(),MemberResponse.class);
                                    list.add(memberResponse);
                                }
                                adapterMember.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            // A parsing error is only printed, and the layout has already switched
                            // to SUCCESS.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {
                        // Server-reported failures show the server's describe text in the error
                        // view, from which the user can reload.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        // Transport failures, whether or not isNoNet is set, all show the
                        // no-network state.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }
}
