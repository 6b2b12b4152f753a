/*
 * Shows one category of articles as a paged, pull-to-refresh list that the user can narrow by
 * disease and tag filters. Every load goes through getKpData, which builds the query from the
 * category in the fragment arguments, the keyword held by KPAc.instance, the filter chips now in
 * layoutFilter, and the page field, then fills the shared list and adapter. Refresh, load-more,
 * retry taps and filter changes differ only in how they set page and showLoadDataLayout before
 * calling it. The filter dictionaries are fetched on the first filter tap, disease first and then
 * tag, and the dialog opens only after both arrive; its onSelectDone rebuilds the chips and
 * reloads from page 1.
 */
package com.oblatra.xwjk.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.adapter.AdapterKp;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.DictDataResponse;
import com.oblatra.xwjk.response.KpDataResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.SelectFilterDialog;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KPFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener, SelectFilterDialog.OnSelectFilterListener {

    private LoadDataLayout loadDataLayout;
    private TextView tvEmpty;
    /**
     * When true, getKpData switches the layout to LOADING before requesting. It starts true for
     * the first load; pull refresh, load-more and filter reloads set it false, and nothing here
     * sets it back, so later retries load without that state.
     */
    private boolean showLoadDataLayout = true;

    /**
     * Inflated once and kept, so onCreateView returns the same tree and does not refetch when the
     * fragment's view is created again.
     */
    private View view;
    public XListView xListView;
    /**
     * 1-based page sent as currentPage. It is reset to 1 for a fresh list and incremented by
     * onLoadMore, and it is public, as xListView is.
     */
    public int page = 1;
    /**
     * Counter bumped by each getKpData call; a success response is applied only if no newer
     * request was started after it.
     */
    private int requestSeq = 0;
    /**
     * Category id read from the arguments key "type" and sent as articleCategoriesId.
     */
    private String typeStr = "";
    private AdapterKp adapter;
    /**
     * Backing list for adapter; it is cleared on a page-1 success and appended to for later pages.
     */
    private List<KpDataResponse.KpData> list;

    private SelectFilterDialog selectFilterDialog;
    /**
     * Dictionary entries for the filter dialog, filled by getKpFilterDiseaseData and
     * getKpFilterTagData; if either list is empty, the next filter tap fetches both again.
     */
    private List<DictDataResponse.DictData> listDisease;
    private List<DictDataResponse.DictData> listTag;
    /**
     * Holds one chip view per selected filter; getTags reads these chips to build the tags
     * parameter.
     */
    private LinearLayout layoutFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating, wiring and the first fetch happen only on the first call; later calls return
        // the cached view with its list contents as they were.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_kp, null);
            initView(view);
            getKpData();
        }
        return view;
    }

    private void initView(View view) {
        // getArguments returns null if the fragment was created without arguments, so a bundle
        // must be supplied. A missing "type" key gives null, which goes into the query as is.
        typeStr = getArguments().getString("type");
        layoutFilter = (LinearLayout) view.findViewById(R.id.layout_kp_filter);
        // The fragment itself is the click listener; onClick sends tv_kp_filter taps to the filter
        // flow.
        view.findViewById(R.id.tv_kp_filter).setOnClickListener(this);

        xListView = (XListView) view.findViewById(R.id.xlv_list);
        listDisease = new ArrayList<>();
        listTag = new ArrayList<>();
        list = new ArrayList<>();
        adapter = new AdapterKp(activity, list);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Only pull-to-refresh starts enabled; load-more is left off here.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        tvEmpty = (TextView) view.findViewById(R.id.empty);
        // Tapping the empty view retries from page 1 and leaves showLoadDataLayout as it is.
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                getKpData();
            }
        });

        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        // A reload from the LoadDataLayout error or no-network state also restarts at page 1,
        // whatever the status value.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getKpData();
            }
        });
    }

    /**
     * Requests one page of 20 articles. seq and reqPage are captured before the async call so the
     * callback judges the response by the request that made it, not by fields changed since.
     */
    public void getKpData() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("articleCategoriesId", typeStr);
        map.put("keyword", KPAc.instance.keyStr);
        map.put("pageSize", "20");
        map.put("tags", getTags());
        map.put("currentPage", String.valueOf(page));
        // Example: a pull refresh sends seq 3 and a load-more then sends seq 4. If the seq 3
        // response arrives last, requestSeq is 4 and the response is dropped, so it cannot wipe
        // the page-2 results.
        final int seq = ++requestSeq;
        final int reqPage = page;
        map.put("operateSource", "H5");
        AsynHttpRequest.httpGet(false, activity, "https://api.example/xwjk-member/api/member/article/list", map, KpDataResponse.class, new JsonHttpRepSuccessListener<KpDataResponse>() {
            @Override
            public void onRequestSuccess(KpDataResponse obj, String describe) {
                if (seq != requestSeq) {
                    return;
                }
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Page 1 replaces the list; any later page appends to it.
                    if (reqPage == 1) {
                        list.clear();
                    }
                    // If obj.data is null this throws inside the try and the exception is only
                    // printed; on page 1 the list has already been cleared by then.
                    list.addAll(obj.data);
                    adapter.notifyDataSetChanged();
                    Utils.onLoad(true, obj.data.size(), xListView);
                    // The empty view is attached only after a successful response, so the empty
                    // text is not shown while the first load is pending.
                    xListView.setEmptyView(tvEmpty);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFail(String code, String describe) {
                // On a server-side failure the layout shows the ERROR state with the server's
                // describe text.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                // On a transport failure the layout shows NO_NETWORK, whatever isNoNet or
                // httpStatusCode hold.
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                Utils.onLoad(false, 0, xListView);
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the parent AdapterView, so position is in the list view's own
        // numbering. The cast requires the host to be a BaseFragmentActivity, whose
        // mSwipeBackHelper opens KPDetailsAc2 with the article id.
        KpDataResponse.KpData itemAtPosition = (KpDataResponse.KpData) parent.getItemAtPosition(position);
        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, KPDetailsAc2.class).putExtra("articleId", itemAtPosition.id));
    }


    /**
     * First half of the filter-data chain: it loads the disease dictionary and on success calls
     * getKpFilterTagData, which opens the dialog. A failure at either step stops the chain with a
     * toast.
     */
    public void getKpFilterDiseaseData() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "xwjk_article_disease");
        AsynHttpRequest.httpGet(false, activity, "https://api.example/xwjk-member/api/member/dict/data/type", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    listDisease.clear();
                    int length = obj.length();
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject = obj.getJSONObject(i);
                            // Each element is turned back into JSON text and parsed by Gson into a
                            // DictData; a parse error aborts the loop and skips the tag fetch,
                            // keeping only the entries already added.
                            DictDataResponse.DictData data = new Gson().fromJson(jsonObject.toString(), DictDataResponse.DictData.class);
                            // Entries from an earlier call are cleared above before these are added.
                            listDisease.add(data);
                        }
                    }
                    // This runs after the loop even when the disease list came back empty.
                    getKpFilterTagData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                Utils.showToast(activity, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(activity, "网络开小差啦");
            }
        });
    }

    /**
     * Second half of the chain: it refills listTag and then opens the dialog.
     */
    public void getKpFilterTagData() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "xwjk_article_tag");
        AsynHttpRequest.httpGet(false, activity, "https://api.example/xwjk-member/api/member/dict/data/type", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    listTag.clear();
                    int length = obj.length();
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject = obj.getJSONObject(i);
                            DictDataResponse.DictData data = new Gson().fromJson(jsonObject.toString(), DictDataResponse.DictData.class);
                            listTag.add(data);
                        }
                    }
                    // The dialog opens even if both dictionaries are empty; the next filter tap
                    // would then fetch both again.
                    showFilterDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                Utils.showToast(activity, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(activity, "网络开小差啦");
            }
        });
    }

    private void showFilterDialog() {
        // The dialog is built once with the listDisease and listTag objects themselves; later
        // refetches refill those same lists.
        if (selectFilterDialog == null) {
            selectFilterDialog = new SelectFilterDialog(activity, listDisease, listTag);
            selectFilterDialog.setOnSelectFilterListener(this);
        }
        selectFilterDialog.show();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_kp_filter) {
            // Fetches when either dictionary is empty, which also covers an earlier failed fetch;
            // otherwise it reuses the loaded data.
            if (listDisease.size() == 0 || listTag.size() == 0) {
                getKpFilterDiseaseData();
            } else {
                showFilterDialog();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull refresh keeps the list visible instead of showing the LOADING state.
        showLoadDataLayout = false;
        page = 1;
        getKpData();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Example: after two load-mores from page 1, the request sends currentPage 3.
        page = page + 1;
        getKpData();
    }


    /**
     * Joins the chip labels, as displayed, with commas and no trailing comma: chips "A" and "B"
     * give "A,B", and no chips give an empty string.
     */
    private String getTags() {
        StringBuilder stringBuilder = new StringBuilder();
        int childCount = layoutFilter.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Each child must hold a TextView with id tv_kp_filter_text, as the chips inflated in
            // onSelectDone do.
            stringBuilder.append(((TextView) layoutFilter.getChildAt(i).findViewById(R.id.tv_kp_filter_text)).getText().toString());
            if (i != childCount - 1) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }


    @Override
    public void onSelectDone(List<DictDataResponse.DictData> listDisease, List<DictDataResponse.DictData> listTag1) {
        layoutFilter.removeAllViews();
        int size = listDisease.size();
        int size1 = listTag1.size();
        for (int i = 0; i < size; i++) {
            DictDataResponse.DictData data = listDisease.get(i);
            View viewDisease = LayoutInflater.from(activity).inflate(R.layout.item_label_del, null);
            TextView view1 = (TextView) viewDisease.findViewById(R.id.tv_kp_filter_text);
            view1.setText(data.dictLabel);
            // dictValue is stored as the view tag, while getTags sends the label text.
            view1.setTag(data.dictValue);
            TextView view2 = (TextView) viewDisease.findViewById(R.id.tv_kp_filter_del);
            // Each delete button removes only the chip captured in this iteration, then reloads
            // with the remaining filters.
            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutFilter.removeView(viewDisease);
                    refreshDataForFilter();
                }
            });
            layoutFilter.addView(viewDisease);
        }

        for (int i = 0; i < size1; i++) {
            DictDataResponse.DictData data = listTag1.get(i);
            View viewTag = LayoutInflater.from(activity).inflate(R.layout.item_label_del, null);
            TextView view1 = (TextView) viewTag.findViewById(R.id.tv_kp_filter_text);
            view1.setText(data.dictLabel);
            view1.setTag(data.dictValue);
            TextView view2 = (TextView) viewTag.findViewById(R.id.tv_kp_filter_del);
            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutFilter.removeView(viewTag);
                    refreshDataForFilter();
                }
            });
            layoutFilter.addView(viewTag);
        }
        // One reload covers the whole selection, including when both lists are empty and all chips
        // were cleared.
        refreshDataForFilter();
    }

    /**
     * Scrolls to the top and reloads page 1 without the LOADING state, so the query picks up the
     * current chips.
     */
    private void refreshDataForFilter() {
        xListView.setSelection(0);
        showLoadDataLayout = false;
        page = 1;
        getKpData();
    }

}
