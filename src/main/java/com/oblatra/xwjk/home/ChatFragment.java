/*
 * Shows the user's chat conversations as a pull-to-refresh list. The list is loaded page by page
 * from the IM service, and each row can be pinned, unpinned or opened. getChatMsg is the single
 * loader: onResume, the empty view, the reload button, pull refresh and load-more all reset or
 * advance the shared page field and then call it. Its callbacks set the LoadDataLayout status and
 * pass each outcome to Utils.onLoad together with the XListView. Row actions arrive through the
 * adapter callback. Toggling the pin flag posts updateUserChat, whose success calls onRefresh to
 * reload from page 1.
 */
package com.oblatra.xwjk.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.adapter.AdapterChatMsg;
import com.oblatra.xwjk.mine.DetailsInfoAc;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.ChatMsgResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    public XListView xListView;

    /**
     * When true, getChatMsg puts loadDataLayout into LOADING before each request. onRefresh and
     * onLoadMore set it to false, and nothing in this class sets it back to true.
     */
    public boolean showLoadDataLayout = true;
    /**
     * The 1-based page number sent as currentPage. It is reset to 1 for a fresh load and
     * incremented by onLoadMore.
     */
    public int page = 1;
    /**
     * This backing list is shared with the adapter. It is changed in place and then
     * notifyDataSetChanged is called, so it must never be replaced by a new list.
     */
    private List<ChatMsgResponse.ChatMsg> list;
    private AdapterChatMsg adapter;
    private View view;
    private TextView tvEmpty;
    private LoadDataLayout loadDataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so initView, which creates the list and adapter, runs once
        // per fragment instance even if onCreateView is called again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list, null);
            initView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume using the current value of page, so coming back from a chat
        // screen shows fresh data.
        getChatMsg();
    }

    private void initView(View view) {
        xListView = view.findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapter = new AdapterChatMsg(activity, list);
        // Opaque grey divider, 2 px high.
        xListView.setDivider(new ColorDrawable(0xFF999999));
        xListView.setDividerHeight(2);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        tvEmpty = view.findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the empty view retries from the first page.
                page = 1;
                getChatMsg();
            }
        });
        loadDataLayout = view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getChatMsg();
            }
        });
        adapter.setToTopCallBack(new AdapterChatMsg.toTopCallBack() {
            @Override
            public void toTop(ChatMsgResponse.ChatMsg data) {
                // Sends the inverse of the current flag: isTop 1 becomes 0, and any other value
                // becomes 1.
                updateUserChat(data.isTop == 1 ? 0 : 1, data.chatId);
            }

            @Override
            public void onItemClick(ChatMsgResponse.ChatMsg data, View view, int position) {
                List<ChatMsgResponse.Member> memberList = new ArrayList<>(data.memberList);
                // The doctor is the member with role 3
                String docId = "";
                // The first matching member wins. If no member has role 3, docId stays empty and
                // is still passed to the detail screen.
                for (ChatMsgResponse.Member member : memberList) {
                    if (member.role == 3) {
                        docId = member.userId;
                        break;
                    }
                }
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, DetailsInfoAc.class)
                        .putExtra("docId", docId)
                        .putExtra("chatId", data.chatId)
                        .putExtra("groupId", data.groupId)
                        .putExtra("isChat", true));
            }
        });
    }

    /**
     * Requests one page of 20 chats for the current page value, so callers must set page before
     * calling.
     */
    public void getChatMsg() {
        if (showLoadDataLayout) loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("pageSize", "20");
        map.put("currentPage", String.valueOf(page));
        AsynHttpRequest.httpGet(false, activity, "https://api.health.example/xwjk-im/api/im/users/userChatList", map, ChatMsgResponse.class, new JsonHttpRepSuccessListener<ChatMsgResponse>() {
            @Override
            public void onRequestSuccess(ChatMsgResponse obj, String describe) {
                try {
                    // A reply without data counts as a failure. The layout shows the server's
                    // description, and Utils.onLoad gets false with a count of 0.
                    if (obj == null || obj.data == null) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                        Utils.onLoad(false, 0, xListView);
                        return;
                    }
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Page 1 replaces the list and later pages append. A missing data field is
                    // handled as a failure above, before the list is touched.
                    if (page == 1) list.clear();
                    list.addAll(obj.data);
                    adapter.notifyDataSetChanged();
                    // Passes success and this page's item count, for example 20 for a full page or
                    // fewer on the last one.
                    Utils.onLoad(true, obj.data.size(), xListView);
                    // The empty view is registered only here, so tvEmpty can appear only after a
                    // load has succeeded with no rows.
                    xListView.setEmptyView(tvEmpty);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFail(String code, String describe) {
                // A failure at the server level shows ERROR with the server's description text.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                // Every transport error shows NO_NETWORK, whatever the status code or the isNoNet
                // flag.
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    /**
     * Row taps are handled by the adapter's onItemClick callback instead, so this listener does
     * nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getChatMsg();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // page is advanced before the request is sent, and the response to a page above 1 is
        // appended to the list.
        page++;
        getChatMsg();
    }

    /**
     * Posts chatid, userid and isTop as a JSON body. On success it shows a toast and reloads from
     * page 1 through onRefresh.
     */
    private void updateUserChat(int isTop, String chatid) {
        try {
            // JSONObject.put can throw JSONException. It is caught below together with any other
            // exception and only printed.
            JSONObject object = new JSONObject();
            object.put("chatid", chatid);
            object.put("userid", preferences.getUserId());
            object.put("isTop", isTop);
            AsynHttpRequest.httpPost(false, requireContext(), "https://api.health.example/xwjk-im/api/im/users/updateUserChat", object, Object.class, new JsonHttpRepSuccessListener<Object>() {
                @Override
                public void onRequestSuccess(Object obj, String describe) {
                    // requireContext throws IllegalStateException if the fragment is detached by
                    // the time the response arrives.
                    Utils.showToast(requireContext(), "操作成功");
                    onRefresh();
                }

                @Override
                public void onRequestFail(String code, String describe) {
                    Utils.showToast(requireContext(), describe);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                    Utils.showToast(requireContext(), "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
