/*
 * Shows article search results for a keyword taken from the fragment arguments, along with a grid
 * of hot keywords that start a new search when tapped. The view is built once. The first fetch,
 * pull-to-refresh, load-more, the reload button and refreshData all call getArticleList, which
 * sends the shared keyStr and page fields and merges the response into the adapter's list. Tapping
 * a result opens that article's details screen through the host activity's swipe-back helper.
 */
package com.oblatra.xwjk.kroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.adapter.AdapterArticle;
import com.oblatra.xwjk.adapter.AdapterSearchHot;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.ArticleListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.MyGridView;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchArticleFragment extends BaseFragment implements android.widget.AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/**
	 * Page counter sent as currentPage, starting at 1; page-1 responses replace the list and later
	 * pages are appended.
	 */
	private int page = 1;

	private LoadDataLayout loadDataLayout;
	private XListView xListView;
	private View view;

	private List<ArticleListResponse.ArticleList> list;
	private AdapterArticle adapterArticle;
	/**
	 * Shows the full-screen loading state for the first fetch only; every user-triggered reload
	 * path sets it false and nothing sets it back.
	 */
	private boolean showLoadDataLayout = true;
	/**
	 * Current search keyword. It starts from the keyWord argument (an empty string when none was
	 * passed) and is replaced by refreshData or a hot-keyword tap.
	 */
	public String keyStr = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (view == null) {
			view = inflater.inflate(R.layout.fragment_list_search, null);
			initView(view);
			getArticleList();
		}

		return view;
	}

	private void initView(View view) {
		keyStr = getArguments().getString("keyWord","");
		xListView = (XListView) view.findViewById(R.id.lv_list);

		list = new ArrayList<ArticleListResponse.ArticleList>();
		adapterArticle = new AdapterArticle(activity, list);

		xListView.setAdapter(adapterArticle);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(this);

		MyGridView mgvSearchResultHot = (MyGridView) view.findViewById(R.id.mgv_search_result_hot);
		// The hot keywords come from the "list" string-array argument and are shown in the order
		// passed.
		mgvSearchResultHot.setAdapter(new AdapterSearchHot(activity, getArguments().getStringArrayList("list")));
		mgvSearchResultHot.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tapped hot keyword becomes the new search term and restarts the search from
				// page 1 via refreshData.
				keyStr = (String) parent.getItemAtPosition(position);
				refreshData(keyStr);
			}
		});

		loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
		loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {

			@Override
			public void onReload(View v, int status) {
				getArticleList();
			}
		});
	}

	public void getArticleList() {

		if (showLoadDataLayout) {
			loadDataLayout.setStatus(LoadDataLayout.LOADING);
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("currentPage", String.valueOf(page));
		map.put("showCount", "20");
		map.put("keyword",keyStr);

		AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "2001", map, ArticleListResponse.class, new JsonHttpRepSuccessListener<ArticleListResponse>() {
			@Override
			public void onRequestSuccess(ArticleListResponse response, String msg) {

				try {
					loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

					// The list is cleared only here, after a page-1 response arrives, so old
					// results stay visible while a new search is in flight.
					if (page == 1) {
						list.clear();
					}

					Utils.onLoad(true,response.list.size(), xListView);
					list.addAll(response.list);
					adapterArticle.notifyDataSetChanged();

					// The empty placeholder is attached only after a response, so it cannot show
					// before the first request has answered.
					xListView.setEmptyView(view.findViewById(R.id.empty));
				} catch (Exception e) {
					// A response that cannot be processed, such as one with a missing list, lands
					// here: the adapter is refreshed with whatever the list already holds and the
					// error state is shown.
					e.printStackTrace();
					adapterArticle.notifyDataSetChanged();
					loadDataLayout.setStatus(LoadDataLayout.ERROR);
					Utils.onLoad(false, 0, xListView);
				}
			}

			@Override
			public void onRequestFail(String errorCode, String errorMessage) {
				// Server-reported failures show their message; the reload button then repeats the
				// request with the current keyword and page.
				loadDataLayout.setStatus(LoadDataLayout.ERROR);
				loadDataLayout.setErrorText(errorMessage);
				Utils.onLoad(false, 0, xListView);
			}
		}, new JsonHttpRepFailListener() {

			@Override
			public void onError(boolean isNetError, int statusCode, byte[] responseBody, Map<String, String> headers) {
				loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
				Utils.onLoad(false, 0, xListView);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The item is read through the parent so that the list view's own adapter resolves the
		// tapped position.
		ArticleListResponse.ArticleList item = (ArticleListResponse.ArticleList) parent.getItemAtPosition(position);

		// The host activity must be a BaseFragmentActivity, otherwise the cast below throws
		// ClassCastException.
		Intent intent = new Intent(activity, ArticleDetailsActivity.class).putExtra("articleId", item.id);
		((BaseFragmentActivity) activity).mSwipeBackHelper.forward(intent);
	}

	public void refreshData(String keyStr) {
		this.keyStr = keyStr;
		// Scrolls back to the top before fetching so the new keyword's first page is shown from
		// its start.
		xListView.setSelection(0);
		showLoadDataLayout = false;
		page = 1;
		getArticleList();
	}

	@Override
	public void onRefresh() {
		showLoadDataLayout = false;
		page = 1;
		getArticleList();
	}

	@Override
	public void onLoadMore() {
		showLoadDataLayout = false;
		// The page advances before the request and is not reduced on failure, so a reload after a
		// failed load-more repeats this page.
		page++;
		getArticleList();

	}

}
