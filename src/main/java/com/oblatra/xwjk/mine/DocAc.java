/*
 * Lists the user's doctors, loaded in one request for the first page of 50 into a ListView. The
 * adapter shares the list field, so each load refills that list in place and then notifies the
 * adapter. LoadDataLayout shows the loading, success, error or no-network state, and a reload from
 * it or a tap on the empty view repeats the request. Tapping a row opens DetailsInfoAc with that
 * doctor's ids. Because no isChat extra is sent, it starts on the info tab unless docId is empty.
 */
package com.oblatra.xwjk.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterDoc;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.MyDocResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocAc extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView xListView;
    /**
     * The adapter holds this same list object, so it must be changed in place and never
     * reassigned.
     */
    private List<MyDocResponse.MyDoc> list;
    private AdapterDoc adapter;
    private TextView tvEmpty;
    private LoadDataLayout loadDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_doc);
        initView();
        getMyDoc();
    }

    private void initView() {
        setTitles("我的医生");
        xListView = findViewById(R.id.xlv_doc_list);
        list = new ArrayList<>();
        adapter = new AdapterDoc(this, list);
        xListView.setAdapter(adapter);
        xListView.setOnItemClickListener(this);
        tvEmpty = findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMyDoc();
            }
        });

        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMyDoc();
            }
        });
    }

    private void getMyDoc() {
        // 10: loading
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<>();
        // Only one page of 50 is ever requested, so doctors beyond the fiftieth are not loaded.
        params.put("pageSize", "50");
        params.put("currentPage", "1");
        AsynHttpRequest.httpGet(false, this, "https://api.example/xwjk-member/api/member/doctor/list", params,
                MyDocResponse.class, new JsonHttpRepSuccessListener<MyDocResponse>() {
                    @Override
                    public void onRequestSuccess(MyDocResponse obj, String message) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Clearing first makes a reload replace the rows instead of appending
                            // duplicates.
                            list.clear();
                            list.addAll(obj.data);
                            adapter.notifyDataSetChanged();
                            // The empty view is attached only after a successful load, so the hint
                            // does not appear while loading. If obj.data is null, addAll throws
                            // and the load layout shows the error status instead.
                            xListView.setEmptyView(tvEmpty);
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String message) {
                        // A failure reported by the server shows its message in the error state.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(message);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> allReponseHeaders) {
                        // Every transport error shows the no-network state, whatever the value of
                        // isNoNet or the HTTP status.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The item comes back through the adapter, so the cast holds only while AdapterDoc returns
        // MyDoc objects from getItem.
        MyDocResponse.MyDoc myDoc = (MyDocResponse.MyDoc) adapterView.getItemAtPosition(i);
        mSwipeBackHelper.forward(new Intent(this, DetailsInfoAc.class)
                .putExtra("docId", myDoc.doctorId)
                .putExtra("chatId", myDoc.chatId)
                .putExtra("groupId", myDoc.groupId));
    }
}
