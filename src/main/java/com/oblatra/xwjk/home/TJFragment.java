/*
 * Recommendation tab with a pull-to-refresh XListView. The list's header holds a banner carousel,
 * a recent-views grid and an article grid, and a paged course list sits below it. The banner,
 * article and first course requests run only on the first onCreateView, while the recent-views
 * request repeats on every onResume. Course paging depends on page and showLoadDataLayout: refresh
 * and reload set page to 1, and load-more increments it. getKcData replaces the list on page 1 and
 * appends on later pages. Banner taps are routed in OnBannerClick by eventKey and eventType.
 */
package com.oblatra.xwjk.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.adapter.AdapterKc;
import com.oblatra.xwjk.adapter.AdapterNice;
import com.oblatra.xwjk.adapter.AdapterRecent;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.KcDataResponse;
import com.oblatra.xwjk.response.KpDataResponse;
import com.oblatra.xwjk.response.RecentDataResponse;
import com.oblatra.xwjk.response.RecommendBannerResponse;
import com.oblatra.xwjk.tools.GlideImageLoader;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.MyGridView;
import com.oblatra.xwjk.view.XListView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName :TJFragment
 * @Description 推荐Fragment
 */
public class TJFragment extends BaseFragment implements AdapterView.OnItemClickListener,XListView.IXListViewListener, OnBannerListener {

    /**
     * Cached root view, so a later onCreateView returns the same view, with its header and loaded
     * lists, instead of inflating and requesting again.
     */
    private View view;
    private LoadDataLayout loadDataLayout;
    private XListView xListView;

    private RelativeLayout layoutKC;
    private LinearLayout layoutNice,layoutRecent;

    /**
     * Backs adapter and the rows below the header; cleared only when a page-1 response arrives.
     */
    private List<KcDataResponse.KcData> list;
    private AdapterKc adapter;

    /**
     * Parallel to the image list built in getRecommendBanner, so a banner click position indexes
     * straight into it.
     */
    private List<RecommendBannerResponse> bannerList;
    private Banner banner;

    /**
     * Replaced on each successful onResume request, so the grid shows the latest three entries
     * without duplicates.
     */
    private List<RecentDataResponse.RecentData> recentList;
    private AdapterRecent adapterRecent;
    /**
     * Filled once from the first-page request for three articles; appended to, not replaced.
     */
    private List<KpDataResponse.KpData> niceList;
    private AdapterNice adapterNice;

    /**
     * True only until the first refresh or load-more; after that getKcData no longer sets the
     * LOADING status.
     */
    private boolean showLoadDataLayout = true;
    /**
     * 1-based page index, sent as currentPage; 1 means the response replaces the list.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Guards the one-time setup: inflation, header wiring and the three initial requests.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list, null);
            initView(view);
            getRecommendBanner();
            getNiceData();
            getKcData();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume always follows onCreateView, so recentList and adapterRecent exist before this
        // request's callback can run.
        getRecentData();
    }

    private void initView(View view){
        xListView = view.findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        bannerList = new ArrayList<>();

        View headView = LayoutInflater.from(activity).inflate(R.layout.view_tj_head,null);
        banner = headView.findViewById(R.id.b_tj_head_banner);
        // Banner width is screen width minus 40dp, matching the 20dp margins on both sides. Height
        // keeps a 335:97 ratio with integer division: a 1080px screen at density 3 gives 1080 -
        // 120 = 960 wide and 960 * 97 / 335 = 277 high.
        int bWidth = Utils.getScreenWidth(activity) - Utils.dp2px(activity,40);
        int bHeight = bWidth * 97 / 335;
        int bMargin = Utils.dp2px(activity,20);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bWidth,bHeight);
        layoutParams.setMargins(bMargin,bMargin,bMargin,0);
        banner.setLayoutParams(layoutParams);

        // The three "more" buttons share the fragment as listener; onClick routes them by id.
        headView.findViewById(R.id.tv_tj_head_more_recent).setOnClickListener(this);
        headView.findViewById(R.id.tv_tj_head_more_kp).setOnClickListener(this);
        headView.findViewById(R.id.tv_tj_head_more_kc).setOnClickListener(this);

        layoutNice = headView.findViewById(R.id.layout_tj_head_nice);
        layoutRecent = headView.findViewById(R.id.layout_tj_head_recent);
        layoutKC = headView.findViewById(R.id.layout_tj_head_kc);
        MyGridView mgvRecent = headView.findViewById(R.id.mgv_tj_recent);
        MyGridView mgvNice = headView.findViewById(R.id.mgv_tj_nice);
        recentList = new ArrayList<>();
        adapterRecent = new AdapterRecent(activity,recentList);
        niceList = new ArrayList<>();
        adapterNice= new AdapterNice(activity,niceList);
        mgvRecent.setAdapter(adapterRecent);
        mgvRecent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecentDataResponse.RecentData data = (RecentDataResponse.RecentData)parent.getItemAtPosition(position);
                // A type of 0 opens the article detail with targetId as "articleId"; any other
                // type opens the course detail with targetId as "kcId".
                if (data.type==0){ // 科普
                    ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(new Intent(activity,KPDetailsAc2.class).putExtra("articleId",data.targetId));
                }else{ // 课程
                    ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(new Intent(activity,KCDetailsAc.class).putExtra("kcId",data.targetId));
                }

            }
        });
        mgvNice.setAdapter(adapterNice);
        mgvNice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KpDataResponse.KpData data = (KpDataResponse.KpData)parent.getItemAtPosition(position);
                 ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(new Intent(activity,KPDetailsAc2.class).putExtra("articleId",data.id));
            }
        });


        // The course adapter shares list, so getKcData only has to modify list and notify it.
        adapter = new AdapterKc(activity,list);
        // The header holds all the grids and the banner, so they scroll together with the course
        // rows.
        xListView.addHeaderView(headView);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Pull-up loading starts disabled; after each course request, Utils.onLoad is given the
        // outcome and the page's item count.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View view, int status) {
                // Reloading from the status layout always restarts from the first page, replacing
                // whatever the list held.
                page = 1;
                getKcData();
            }
        });
    }

    /**
     * 获取轮播图
     */
    private void getRecommendBanner(){
        Map<String,String> params = new HashMap<>();
        params.put("type","1");
        AsynHttpRequest.httpGet(false,activity, "https://api.example/app-member/api/member/banner", params, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String desc) {
                try {
                    JSONObject tempJSONObject;
                    int count = obj.length();
                    // An empty array hides the banner and returns before start, so the carousel
                    // never runs with no images.
                    if (count > 0)
                        banner.setVisibility(View.VISIBLE);
                    else {
                        banner.setVisibility(View.GONE);
                        return;
                    }
                    List<String> imgList = new ArrayList<>();
                    RecommendBannerResponse rbr;
                    for (int i = 0; i < count; i++) {
                        tempJSONObject = obj.getJSONObject(i);
                        // Each element is re-serialized and parsed by Gson; bannerList and imgList
                        // are filled in the same order, so click positions match entries.
                        rbr = new Gson().fromJson(tempJSONObject.toString(), RecommendBannerResponse.class);
                        bannerList.add(rbr);
                        imgList.add(rbr.img);
                    }
                    // The fragment is the banner's click listener, handled in OnBannerClick.
                    banner.setImages(imgList).setImageLoader(new GlideImageLoader()).setOnBannerListener(TJFragment.this).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String desc) {
                // A server-side failure shows the server's desc text; a network error in onError
                // shows a fixed message instead.
                Utils.showToast(activity,desc);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(final boolean isNetworkException, final int errorStatusCode, final byte[] responseBody, final Map<String, String> responseHeaders) {
                Utils.showToast(activity,"网络开小差啦");
            }
        });
    }

    /**
     * 获取科普three
     */
    private void getNiceData(){
        Map<String,String> params = new HashMap<>();
        // Requests only the first page of three items for the header grid.
        params.put("pageSize","3");
        params.put("currentPage","1");
        AsynHttpRequest.httpGet(false,activity, "https://api.example/app-member/api/member/article/list/index", params, KpDataResponse.class, new JsonHttpRepSuccessListener<KpDataResponse>() {
            @Override
            public void onRequestSuccess(KpDataResponse obj, String desc) {
                try {
                    int count = obj.data.size();
                    // An empty result leaves layoutNice's visibility unchanged and niceList
                    // untouched.
                    if (count > 0){
                        layoutNice.setVisibility(View.VISIBLE);
                        niceList.addAll(obj.data);
                        adapterNice.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String desc) {
                Utils.showToast(activity,desc);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNetworkException, int errorStatusCode, byte[] responseBody, Map<String, String> responseHeaders) {
                Utils.showToast(activity,"网络开小差啦");
            }
        });
    }

    /**
     * 获取最新浏览
     */
    private void getRecentData(){
        Map<String,String> params = new HashMap<>();
        // Same paging parameters as getNiceData: first page, three items.
        params.put("pageSize","3");
        params.put("currentPage","1");
        AsynHttpRequest.httpGet(false,activity, "https://api.example/app-member/api/member/user/view/list", params, RecentDataResponse.class, new JsonHttpRepSuccessListener<RecentDataResponse>() {
            @Override
            public void onRequestSuccess(RecentDataResponse obj, String desc) {
                try {
                    int count = obj.data.size();
                    if (count > 0){
                        layoutRecent.setVisibility(View.VISIBLE);
                        // Clearing before addAll keeps repeated onResume calls from stacking
                        // entries; an empty result skips this and keeps the previous items.
                        recentList.clear();
                        recentList.addAll(obj.data);
                        adapterRecent.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String desc) {
               Utils.showToast(activity,desc);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNetworkException, int errorStatusCode, byte[] responseBody, Map<String, String> responseHeaders) {
                Utils.showToast(activity,"网络开小差啦");
            }
        });
    }


    private void getKcData(){
        // LOADING is set only while showLoadDataLayout is still true, that is, before any
        // refresh or load-more.
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String,String> params = new HashMap<>();
        params.put("pageSize","20");
        // Twenty items per page; with page 3 this sends currentPage=3.
        params.put("currentPage",String.valueOf(page));
        AsynHttpRequest.httpGet(false,activity, "https://api.example/app-member/api/member/classroom/list/index", params, KcDataResponse.class, new JsonHttpRepSuccessListener<KcDataResponse>() {
            @Override
            public void onRequestSuccess(KcDataResponse obj, String desc) {
                try {
                    // SUCCESS is set before the data is checked, so an empty or failing response
                    // still removes any LOADING or ERROR state.
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Only a first page clears the list and can reveal layoutKC; later pages
                    // simply append.
                    if(page == 1) {
                        list.clear();
                        if (obj.data.size() > 0){
                            layoutKC.setVisibility(View.VISIBLE);
                        }
                    }
                    list.addAll(obj.data);
                    adapter.notifyDataSetChanged();
                    // The success flag and the number of items just received are passed to
                    // Utils.onLoad together with xListView.
                    Utils.onLoad(true, obj.data.size(), xListView);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String desc) {
                // A server failure shows its desc text in the status layout; a network error in
                // onError sets NO_NETWORK without any text.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(desc);
                // A failure reports a count of 0 to Utils.onLoad, in both this path and onError.
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(final boolean isNetworkException, final int errorStatusCode, final byte[] responseBody, final Map<String, String> responseHeaders) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                Utils.onLoad(false,0,xListView);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KcDataResponse.KcData kcData = (KcDataResponse.KcData)parent.getItemAtPosition(position);
        // A click that yields no course item, such as one with no matching entry, is ignored.
        if (kcData == null) return;
        ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(new Intent(activity,KCDetailsAc.class).putExtra("kcId",kcData.id));
    }

    @Override
    public void onRefresh() {
        // Switching this flag off means later requests skip the LOADING status.
        showLoadDataLayout = false;
        page = 1;
        getKcData();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // The page number advances before the request, so the response is appended after the rows
        // already shown.
        page++;
        getKcData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each header "more" button opens its own list screen; any other id gets only
        // BaseFragment's handling.
        switch (v.getId()){
            case R.id.tv_tj_head_more_kc:  // 课程更多
                ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(KcFreeAc.class);
                break;
            case R.id.tv_tj_head_more_kp: // 科普更多
                ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(KPMoreAc.class);
                break;
            case R.id.tv_tj_head_more_recent: // 最近更多
                ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(KPAllAc.class);
                break;
        }
    }

    @Override
    public void OnBannerClick(int position) {
        // Relies on the banner reporting positions in the same order the images were added in
        // getRecommendBanner.
        RecommendBannerResponse rbr = bannerList.get(position);
        if (!Utils.isEmpty(rbr.eventKey)) {
            // With an eventKey and eventType 1, the url is opened with the banner's title. The
            // #USERID# placeholder becomes the ECS user id and #SOURCE# becomes "app"; for example
            // "p?u=#USERID#&s=#SOURCE#" with id 42 becomes "p?u=42&s=app".
            if (rbr.eventType == 1) { //外部链接
                String wUrl = rbr.url;
                if (!Utils.isEmpty(wUrl) && wUrl.contains("#USERID#")) {
                    wUrl = wUrl.replace("#USERID#", preferences.getECSUserId());
                }
                if (!Utils.isEmpty(wUrl) && wUrl.contains("#SOURCE#")) {
                    wUrl = wUrl.replace("#SOURCE#", "app");
                }
                ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).putExtra("title", rbr.title)
                        .putExtra("url",wUrl));
                return;
            }
            // 科普文章
            if (rbr.eventKey.equals("article")) {
                ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(new Intent(activity, KPDetailsAc2.class).putExtra("articleId", rbr.eventValue));
            }
            // 商城商品详情
            else if (rbr.eventKey.equals("mall")){
                // Builds the mall goods page address from the saved token, ECS user id and user
                // id, with eventValue as the goods id.
                String url ="https://api.example/shop/index.html#pages/mall/goodsDetail/goodsDetail?from=app&SOURCE=APP&token="+ preferences.getToken() +"&uid="+preferences.getECSUserId()+"&zfg_id="+preferences.getUserId()+"&goodsId=" + rbr.eventValue;
                ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).putExtra("title", "商城").putExtra("url", url));
            } else { // 课程详情
                ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(new Intent(activity, KCDetailsAc.class).putExtra("kcId", rbr.eventValue));
            }
        }else {
            // Without an eventKey, only a non-empty url opens, with an empty title (eventType 1: its
            // title, placeholders filled); otherwise the click does nothing.
            if (!Utils.isEmpty(rbr.url)){ //WebAc
                String wUrl = rbr.url;
                if (rbr.eventType == 1) {
                    // Both placeholders are replaced in one chain; replace leaves the url
                    // unchanged when a placeholder is absent.
                    wUrl = wUrl.replace("#USERID#", preferences.getECSUserId()).replace("#SOURCE#", "app");
                }
                ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(new Intent(activity,WebAc.class).putExtra("title",rbr.eventType == 1 ? rbr.title : "").putExtra("url",wUrl));
            }
        }
    }
}
