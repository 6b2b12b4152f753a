/*
 * Lists the entries for one review, whose id arrives as the "replayId" fragment argument, fetched
 * with request "5013" when the view is first built. Tapping an entry does not navigate. It writes
 * the entry's id into the static ReplayActivity.instance and asks that activity to reload its
 * details, so this fragment relies on that activity existing.
 */
package com.oblatra.xwjk.kroom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.adapter.AdapterReplyIndex;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.ReplayIndexResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReplayIndexFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private View view;
    private AdapterReplyIndex adapterReplyIndex;
    private List<ReplayIndexResponse.ReplayIndex> list;
    private LoadDataLayout loadDataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in a field. When the fragment's view is recreated, the same
        // view is returned and the list is neither rebuilt nor re-fetched.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_replay_index, null);
            initView(view);
            getReplayIndexList();
        }
        return view;
    }

    private void initView(View v) {
        ListView listView = v.findViewById(R.id.lv_replay_index);
        list = new ArrayList<>();
        adapterReplyIndex = new AdapterReplyIndex(activity, list);
        listView.setAdapter(adapterReplyIndex);
        listView.setOnItemClickListener(this);
        loadDataLayout = v.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getReplayIndexList();
            }
        });
    }

    public void getReplayIndexList() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        // Requires fragment arguments carrying "replayId". getArguments returns null when none
        // were set, and the call would then throw.
        map.put("review_id", getArguments().getString("replayId"));
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "5013", map,
                ReplayIndexResponse.class, new
                JsonHttpRepSuccessListener<ReplayIndexResponse>() {
                    @Override
                    public void onRequestSuccess(ReplayIndexResponse obj, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // The list is cleared and refilled in place because the adapter holds
                            // this same list object.
                            list.clear();
                            list.addAll(obj.list);
                            adapterReplyIndex.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String retCode, String resultNote) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(resultNote);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int errorNo, byte[] errorResponse, Map<String, String>
                            headers) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition lets the ListView resolve the position to the adapter's item. The
        // chosen id then drives the host activity's getReplayDetails call.
        ReplayIndexResponse.ReplayIndex item = (ReplayIndexResponse.ReplayIndex) parent.getItemAtPosition(position);
        ReplayActivity.instance.replayId = item.id;
        ReplayActivity.instance.getReplayDetails();
    }
}
