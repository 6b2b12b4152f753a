/*
 * Loads one chat's message history, 20 items per page, for the chat id passed as the intent extra
 * chatId, and shows it in a ListView through AdapterChat. A LoadDataLayout shows the loading,
 * success, error and no-network states. Both its reload action and a tap on the empty view reset
 * page to 1 and fetch again. Results are written into the list shared with the adapter and then
 * announced with notifyDataSetChanged.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterChat;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.ChatHistoryResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description : 聊天消息记录
 */
public class ChatHistoryAc extends BaseActivity {

    private ListView listView;
    private TextView tvEmpty;
    private List<ChatHistoryResponse.ChatHistory> list;
    private AdapterChat adapter;
    /**
     * Always true, so every state change below is shown on loadDataLayout.
     */
    private final boolean showLoadDataLayout = true;
    /**
     * Sent as currentPage. When it is 1, a successful load clears the list before adding the
     * results.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_chat_history);

        initView();
        getChatHistory();
    }

    private void initView() {
        setTitles("聊天消息记录");
        listView = findViewById(R.id.lv_chat_history);
        // Passed to AdapterChat; later updates change this same instance and then call
        // notifyDataSetChanged.
        list = new ArrayList<>();
        adapter = new AdapterChat(this, list);
        listView.setAdapter(adapter);
        tvEmpty = findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                getChatHistory();
            }
        });
        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View view, int status) {
                page = 1;
                getChatHistory();
            }
        });
    }

    private LoadDataLayout loadDataLayout;

    private void getChatHistory() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING); // loading
        }
        Map<String,String> map = new HashMap<>();
        map.put("chatid", getIntent().getStringExtra("chatId"));
        map.put("pageSize","20");
        map.put("currentPage",String.valueOf(page));
        AsynHttpRequest.httpGet(false, this, "https://apis.example/xwjk-im/api/im/users/userChatRecordsList", map, ChatHistoryResponse.class, new JsonHttpRepSuccessListener<ChatHistoryResponse>() {
            @Override
            public void onRequestSuccess(ChatHistoryResponse obj, String describe) {
                try {
                    if (showLoadDataLayout) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS); // success
                    }
                    if (page == 1) {
                        list.clear();
                    }
                    // The whole list is reversed after adding, not just the new page; a page
                    // returned as a, b, c is shown as c, b, a.
                    list.addAll(obj.list.data);
                    Collections.reverse(list); // 倒序
                    adapter.notifyDataSetChanged();
                    // The empty view is attached only after a successful load, so an empty result
                    // shows tvEmpty, and tapping it retries from page 1.
                    listView.setEmptyView(tvEmpty);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                if (showLoadDataLayout) {
                    // A failure reported by the server shows the error state with its describe
                    // text, while a transport failure below shows the no-network state instead.
                    loadDataLayout.setStatus(LoadDataLayout.ERROR); // error
                    loadDataLayout.setErrorText(describe);
                }
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                if (showLoadDataLayout) {
                    loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                }
            }
        });
    }
}
