/*
 * Shows a replay's details. An HTML description is rendered in a WebView used as the list header,
 * and below it a paged chat list is fetched from the server for the replay id given in the
 * fragment arguments. onCreateView builds the view once and starts the first fetch.
 * Pull-to-refresh, load-more and the load layout's reload button all lead into getReplayChatList,
 * which reads the shared page and showLoadDataLayout fields. Each successful response either
 * replaces the list (page 1) or is appended to it, then the adapter, the host activity's tab label
 * and the scroll position are updated.
 */
package com.oblatra.xwjk.kroom;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.adapter.AdapterReplalyChat;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.ReplayChatListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.MyWebView;
import com.oblatra.xwjk.view.XListView;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReplayVideoDetailsFragment extends BaseFragment implements XListView.IXListViewListener {

	/**
	 * One-based page number sent as currentPage; onRefresh resets it to 1 and onLoadMore
	 * increments it.
	 */
	public int page = 1;

	private LoadDataLayout loadDataLayout;
	public XListView xListView;
	private View view;
	public MyWebView tvInfo;

	private List<ReplayChatListResponse.ReplayChatList> list;
	private AdapterReplalyChat adapterReplalyChat;
	/**
	 * True only until the first pull gesture, so the full-screen loading state appears for the
	 * initial fetch while refresh and load-more rely on the list's own indicator; nothing in this
	 * class sets it back to true.
	 */
	private boolean showLoadDataLayout = true;
	public String replayId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is cached, so when the fragment's view is recreated the same hierarchy
		// is returned and neither initView nor the first request runs again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_list, null);
			initView(view);
			getReplayChatList();
		}

		return view;
	}

	private void initView(View view) {
		xListView = (XListView) view.findViewById(R.id.lv_list);

		View headView = getLayoutInflater().inflate(R.layout.view_replay_video_details_head, null);
		tvInfo = (MyWebView) headView.findViewById(R.id.tv_replay_video_details_info);

		// This applies to the whole host window, not just this fragment.
		activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		WebSettings settings = tvInfo.getSettings();
		int scrrenDensity = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		// Picks the default zoom from screen density: densityDpi 240 (DENSITY_HIGH) gives FAR and
		// 120 gives CLOSE, while any density without a case, such as 320 or 480, keeps the MEDIUM
		// default.
		switch (scrrenDensity) {
			case DisplayMetrics.DENSITY_LOW:
				zoomDensity = WebSettings.ZoomDensity.CLOSE;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				zoomDensity = WebSettings.ZoomDensity.MEDIUM;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				zoomDensity = WebSettings.ZoomDensity.FAR;
				break;
		}

		settings.setDefaultZoom(zoomDensity);
		settings.setJavaScriptEnabled(true);
		// With caching off, the WebView does not reuse cached copies of resources the description
		// refers to.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);

		// Returning true after loading the URL in the same view keeps link taps inside this
		// WebView instead of handing them to another app.
		tvInfo.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		// The replay description arrives as an HTML string argument and is rendered with no base
		// URL, so relative links in it have nothing to resolve against.
		tvInfo.loadDataWithBaseURL(null, getArguments().getString("replayInfo"), "text/html", "UTF-8", null);
		replayId = getArguments().getString("replayId");

		list = new ArrayList<ReplayChatListResponse.ReplayChatList>();
		adapterReplalyChat = new AdapterReplalyChat(activity, list);

		// The header is added before setAdapter, which older ListView versions require for a
		// header to be accepted.
		xListView.addHeaderView(headView);

		xListView.setAdapter(adapterReplalyChat);

		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);

		loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
		loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {

			@Override
			public void onReload(View v, int status) {
				getReplayChatList();
			}
		});

	}

	public void getReplayChatList() {

		if (showLoadDataLayout) {
			loadDataLayout.setStatus(LoadDataLayout.LOADING);
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("currentPage", String.valueOf(page));
		// Pages are requested 20 records at a time; for example, page 3 sends currentPage "3" and
		// showCount "20" together with review_id.
		map.put("showCount", "20");
		map.put("review_id", replayId);

		AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "5009", map, ReplayChatListResponse.class, new JsonHttpRepSuccessListener<ReplayChatListResponse>() {
			@Override
			public void onRequestSuccess(ReplayChatListResponse response, String msg) {

				try {
					loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
					int size = response.list.size();
					// The host activity's tab label is switched according to whether this page
					// returned any chat items. The activity is reached through its static
					// instance, and if that throws, the catch below skips the rest of the list
					// update.
					ReplayActivity.instance.rbVideoDetails.setText(size == 0 ? "视频详情" : "图文回放");
					Utils.onLoad(true, size, xListView);

					// Page 1 replaces the earlier results so a refresh does not duplicate rows;
					// later pages are appended.
					if (page == 1) {
						list.clear();
					}

					list.addAll(response.list);
					adapterReplalyChat.notifyDataSetChanged();
					// Posted to the list's message queue so the selection is applied after the
					// adapter change has been processed.
					xListView.post(new Runnable() {
						@Override
						public void run() {
							xListView.setSelection(adapterReplalyChat.getCount() - 1); // 把listview显示到最后
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String errorCode, String errorMessage) {
				// A server-side failure shows the server's message in the error state, where the
				// reload button calls getReplayChatList again with the current page.
				loadDataLayout.setStatus(LoadDataLayout.ERROR);
				loadDataLayout.setErrorText(errorMessage);
				Utils.onLoad(false, 0, xListView);
			}
		}, new JsonHttpRepFailListener() {

			@Override
			public void onError(boolean isNetError, int statusCode, byte[] responseBody, Map<String, String> headers) {
				// Network-level errors get the no-network state instead of the error text.
				loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
				Utils.onLoad(false, 0, xListView);
			}
		});
	}

	@Override
	public void onRefresh() {
		showLoadDataLayout = false;
		page = 1;
		getReplayChatList();
	}

	@Override
	public void onLoadMore() {
		showLoadDataLayout = false;
		// The page advances before the request and is not reduced on failure, so a reload after a
		// failed load-more asks for this same page again.
		page++;
		getReplayChatList();

	}

}
