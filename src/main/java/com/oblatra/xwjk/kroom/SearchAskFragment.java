/*
 * Lists search results for a keyword from the fragment arguments, and each result opens a question
 * details screen when tapped. Unlike the article and lesson lists, the server response is read as
 * a raw JSONArray, and each element is converted to AskListResponse one at a time with Gson.
 * Pull-to-refresh, load-more, reload and refreshData all reset or advance the shared page field
 * and then call getAskList. The view is inflated once and reused.
 */
package com.oblatra.xwjk.kroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.adapter.AdapterAsk;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.AskListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchAskFragment extends BaseFragment implements android.widget.AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private int page = 1;

	private LoadDataLayout loadDataLayout;
	private XListView xListView;
	private View view;

	/**
	 * Holds the parsed array elements themselves rather than a wrapper response's list.
	 */
	private List<AskListResponse> list;
	private AdapterAsk adapterAsk;
	private boolean showLoadDataLayout = true;
	/**
	 * Private here, so it changes only through the keyWord argument or refreshData.
	 */
	private String keyStr = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (view == null) {
			view = inflater.inflate(R.layout.fragment_list, null);
			initView(view);
			// Only the first creation triggers a fetch; later onCreateView calls return the cached
			// view.
			getAskList();
		}

		return view;
	}

	private void initView(View view) {
		keyStr = getArguments().getString("keyWord", "");
		xListView = (XListView) view.findViewById(R.id.lv_list);

		list = new ArrayList<AskListResponse>();
		adapterAsk = new AdapterAsk(activity, list);

		xListView.setAdapter(adapterAsk);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(this);

		loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
		loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {

			@Override
			public void onReload(View v, int status) {
				getAskList();
			}
		});
	}

	public void getAskList() {

		if (showLoadDataLayout) {
			loadDataLayout.setStatus(LoadDataLayout.LOADING);
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("currentPage", String.valueOf(page));
		map.put("showCount", "20");
		// An empty keyword is sent as is when no keyWord argument was passed.
		map.put("keyword", keyStr);
		// The response type is JSONArray, so the success callback receives the top-level array
		// directly.
		AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "4001", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
			@Override
			public void onRequestSuccess(JSONArray response, String msg) {
				try {
					loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
					// Page 1 replaces the previous results; higher pages are appended after them.
					if (page == 1) {
						list.clear();
					}

					int length = response.length();
					// The raw array length is reported even for elements that fail to parse below;
					// for example, 20 elements with one bad entry report 20 while only 19 are
					// added.
					Utils.onLoad(true, length, xListView);
					for (int i = 0; i < length; i++) {
						// Each element is parsed in its own try, so one malformed entry is skipped
						// without losing the rest of the page.
						try {
							JSONObject object = response.getJSONObject(i);
							// Converting the JSONObject back to a string lets Gson map its fields
							// onto AskListResponse.
							AskListResponse ask = new Gson().fromJson(object.toString(), AskListResponse.class);
							list.add(ask);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					adapterAsk.notifyDataSetChanged();

					xListView.setEmptyView(view.findViewById(R.id.empty));
				} catch (Exception e) {
					// Only failures outside the per-element loop reach here, and the status set to
					// SUCCESS above is not changed.
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String errorCode, String errorMessage) {
				loadDataLayout.setStatus(LoadDataLayout.ERROR);
				// The server's message is shown on the error screen, and its reload button retries
				// with the current page.
				loadDataLayout.setErrorText(errorMessage);
				Utils.onLoad(false, 0, xListView);
			}
		}, new JsonHttpRepFailListener() {

			@Override
			public void onError(boolean isNetError, int statusCode, byte[] responseBody, Map<String, String> headers) {
				// Transport-level failures show the no-network state without any message text.
				loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
				Utils.onLoad(false, 0, xListView);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		AskListResponse item = (AskListResponse) parent.getItemAtPosition(position);

		// The question's qid is passed on as questionId.
		Intent intent = new Intent(activity, QuestionDetailsActivity.class).putExtra("questionId", item.qid);
		((BaseFragmentActivity) activity).mSwipeBackHelper.forward(intent);
	}

	public void refreshData(String keyStr) {
		this.keyStr = keyStr;
		// Returns to the top so the new keyword's results are shown from the first row.
		xListView.setSelection(0);
		showLoadDataLayout = false;
		page = 1;
		getAskList();
	}

	@Override
	public void onRefresh() {
		showLoadDataLayout = false;
		page = 1;
		getAskList();
	}

	@Override
	public void onLoadMore() {
		showLoadDataLayout = false;
		// The page advances before the request; after a failure a reload asks for this same page
		// again.
		page++;
		getAskList();

	}

}
