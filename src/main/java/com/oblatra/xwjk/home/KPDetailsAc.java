/*
 * Shows one popular-science article, chosen by the articleId intent extra, as the header of a
 * pull-to-refresh comment list. The header holds the title, author line, cover image, HTML body in
 * a WebView, and praise and collect buttons. onCreate builds the views and requests the article
 * details; the comment request starts only from the details success callback. The fields page and
 * showLoadDataLayout are shared by refresh, load-more and comment posting: they pick which page to
 * fetch and whether the full-page loading state appears. Praise and collect clicks send the
 * opposite of the current flag in response, and on success update both response and the header
 * views without refetching.
 */
package com.oblatra.xwjk.home;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.LoginWayAc;
import com.oblatra.xwjk.adapter.AdapterComment;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.KPDetailsResponse;
import com.oblatra.xwjk.response.KpCommentResponse;
import com.oblatra.xwjk.tools.KeyboardUtil;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.InputTextMsgDialog;
import com.oblatra.xwjk.view.ShareDialog;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

//科普详情的页面
public class KPDetailsAc extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Set to the current screen in onCreate and set back to null in onDestroy; a screen created
     * later overwrites it.
     */
    public static KPDetailsAc instance;
    private XListView xListView;
    private LoadDataLayout loadDataLayout;

    public String articleId;
    /**
     * Read only by getKPDetails. Once refresh, load-more or a posted comment sets it false, a
     * later reload from the error view no longer shows the LOADING state.
     */
    private boolean showLoadDataLayout = true;
    /**
     * 1-based page number sent as currentPage. Page 1 replaces the list contents, and higher pages
     * append to it.
     */
    private int page = 1;
    private List<KpCommentResponse.KpComment> list;
    private AdapterComment adapter;
    /**
     * Null until the details request succeeds, which is why sharing, praise and collect check it
     * first.
     */
    private KPDetailsResponse response;
    private TextView tvTitle, tvInfo, tvPraise, tvCollection;
    private LinearLayout layoutWeb;
    private InputTextMsgDialog inputTextMsgDialog;
    private ShareDialog shareDialog;
    private ImageView ivPic;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        instance = this;
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_list);

        initView();
        getKPDetails();
    }

    private void initView() {
        setTitles("");
        setRightMenu("分享");

        // Sent to the server as is, including null when the extra is missing.
        articleId = getIntent().getStringExtra("articleId");

        xListView = (XListView) findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapter = new AdapterComment(this, list);

        View view = LayoutInflater.from(this).inflate(
                R.layout.view_kp_details_head, null);

        tvTitle = (TextView) view.findViewById(R.id.tv_kp_details_title);
        tvInfo = (TextView) view.findViewById(R.id.tv_kp_details_info);
        ivPic = (ImageView) view.findViewById(R.id.iv_kp_details_pic);
        layoutWeb = (LinearLayout) view.findViewById(R.id.layout_kp_details_web);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        tvPraise = (TextView) view.findViewById(R.id.tv_kp_details_praise);
        // Praise, reply and collect clicks in the header all go to this activity's onClick.
        tvPraise.setOnClickListener(this);
        view.findViewById(R.id.tv_kp_details_reply).setOnClickListener(this);
        tvCollection = (TextView) view.findViewById(R.id.tv_kp_details_collection);
        tvCollection.setOnClickListener(this);

        xListView.addHeaderView(view);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Pull-up paging starts switched off here; only pull-down refresh is enabled at this
        // point.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // Reload fetches the details again, which then fetches comments using whatever page value
        // is current, not necessarily page 1.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getKPDetails();
            }
        });

        KeyboardUtil util = new KeyboardUtil(this);
        // When the soft keyboard hides, any open reply dialog is dismissed as well.
        util.setOnKeyboardChangeListener(new KeyboardUtil.KeyboardChangeListener() {
            @Override
            public void onKeyboardShow(int height) {
            }

            @Override
            public void onKeyboardHide() {
                if (inputTextMsgDialog != null) {
                    inputTextMsgDialog.dismiss();
                }
            }
        });
    }

    private void showShareDialog() {
        // The share text comes from response, so sharing does nothing before the details arrive.
        if (response == null) return;
        // Built once and reused, so a later reload that replaces response does not change what is
        // shared.
        if (shareDialog == null) {
            // Html.fromHtml turns the article HTML into spanned text, and toString keeps only its
            // plain characters for the share description.
            shareDialog = new ShareDialog(this, "kp", response.title, Html.fromHtml(response.content).toString(), response.coverimg, response.sharUrl);
        }
        shareDialog.show();
    }

    private void getKPDetails() {
        // True only on the first load and on reloads that happen before any refresh, load-more or
        // comment post.
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("articleId", articleId);
        // A request made without a login token is tagged with operateSource=H5.
        if (TextUtils.isEmpty(preferences.getToken())) {
            map.put("operateSource", "H5");
        }
        AsynHttpRequest.httpGet(false, this, "https://api.health.example/app-member/api/member/article/info", map, KPDetailsResponse.class, new JsonHttpRepSuccessListener<KPDetailsResponse>() {
            @Override
            public void onRequestSuccess(KPDetailsResponse obj, String describe) {
                // Any exception while filling the header is printed and swallowed, and because
                // getKPComments is the last step, the comment request is then skipped.
                try {
                    response = obj;

                    tvTitle.setText(response.title);
                    tvInfo.setText(response.author + " " + response.createTime);

                    // Clears the previous WebView so a repeated success, such as after a reload,
                    // does not stack two article bodies.
                    layoutWeb.removeAllViews();
                    WebView myWebView = new WebView(KPDetailsAc.this);
                    myWebView.setHorizontalScrollBarEnabled(false);
                    myWebView.setVerticalScrollBarEnabled(false);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    myWebView.setLayoutParams(layoutParams);
                    WebSettings webSettings = myWebView.getSettings();
                    // Chooses the default zoom from screen density: low density gets CLOSE, high
                    // density gets FAR, and medium or any other density, such as 320 dpi, gets
                    // MEDIUM.
                    switch (KPDetailsAc.this.getResources().getDisplayMetrics().densityDpi) {
                        case DisplayMetrics.DENSITY_LOW:
                            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                            break;
                        case DisplayMetrics.DENSITY_HIGH:
                            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                            break;
                        case DisplayMetrics.DENSITY_MEDIUM:
                        default:
                            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                            break;
                    }
                    webSettings.setJavaScriptEnabled(true);//支持JS
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    webSettings.setSupportZoom(false);
                    webSettings.setBuiltInZoomControls(false);
                    // Links tapped in the body load inside this same WebView; returning true tells
                    // the WebView that the URL was handled here.
                    myWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            // After each page load, this defines ResizeImages in the page and then
                            // calls it. The function sets any image wider than
                            // document.body.clientWidth to that width, so an 800px image in a
                            // 360px-wide body becomes 360px wide.
                            String js = "javascript:function ResizeImages() {var myimg,oldwidth;" +
                                    "var maxwidth = document.body.clientWidth;" +
                                    "for(i=0;i <document.images.length;i++){" +
                                    "myimg = document.images[i];" +
                                    "if(myimg.width > maxwidth){" +
                                    "oldwidth = myimg.width;" +
                                    "myimg.width = maxwidth;" +
                                    "}}}";
                            view.loadUrl(js);
                            view.loadUrl("javascript:ResizeImages();");
                        }
                    });

                    String content = response.content;
                    // The lazy .*? stops at the first closing quote, so each style attribute is
                    // matched separately. For example, <p style="color:red">x</p> becomes
                    // <p>x</p>.
                    String regex = " style=\"(.*?)\"";

                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(content);
                    String cleanString = content;
                    // replaceAll resets the matcher and removes every match, including the one
                    // find just located. When there is no match, the content is kept unchanged.
                    if (matcher.find()) {
                        cleanString = matcher.replaceAll("");
                    }

                    //禁止选中文本
                    String str = "<a onselectstart = \"return false\">" + cleanString.replace("<img", "<img style=\"max-width:100%;height:auto\"") + "</a>";
                    // str wraps the stripped content and gives every <img> tag
                    // max-width:100%;height:auto, so images scale to the column. This line then
                    // adds a body carrying a fixed font size, colour and word breaking.
                    String data = "<body style=\"word-break:break-all; font-size:15px; color:#333333;\"" + str
                            + "</body>";

                    String mimeType = "text/html";
                    String encoding = "UTF-8";
                    // With a null base URL the data loads as about:blank, so relative URLs in the
                    // content have no host to resolve against.
                    myWebView.loadDataWithBaseURL(null, data, mimeType, encoding, null);
                    layoutWeb.addView(myWebView);
                    tvPraise.setText(String.valueOf(KPDetailsAc.this.response.praiseTotal));
                    // Only isPraise == 1 shows the praised colour and icon; any other value shows
                    // the unpraised look.
                    tvPraise.setTextColor(Color.parseColor(KPDetailsAc.this.response.isPraise == 1 ? "#2ED0C3" : "#999999"));
                    tvPraise.setCompoundDrawablesRelativeWithIntrinsicBounds(KPDetailsAc.this.response.isPraise == 1 ? R.drawable.zan_true : R.drawable.zan_false, 0, 0, 0);
                    tvCollection.setTextColor(Color.parseColor(KPDetailsAc.this.response.isCollect == 1 ? "#F4756E" : "#999999"));
                    tvCollection.setCompoundDrawablesRelativeWithIntrinsicBounds(KPDetailsAc.this.response.isCollect == 1 ? R.drawable.collection_true : R.drawable.collection_false, 0, 0, 0);

                    // An imgsStyle of 3 hides the cover image. Any other value shows coverimg,
                    // with no_banner passed to Utils.showImage as the fallback drawable.
                    if (KPDetailsAc.this.response.imgsStyle == 3) { //3:不显示图片
                        KPDetailsAc.this.ivPic.setVisibility(View.GONE);
                    } else {
                        KPDetailsAc.this.ivPic.setVisibility(View.VISIBLE);
                        Utils.showImage(KPDetailsAc.this, KPDetailsAc.this.response.coverimg, R.drawable.no_banner, KPDetailsAc.this.ivPic);
                    }
                    // Comments are requested only after the header has been filled without error.
                    getKPComments();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                // onRequestFail shows the server's message in the error view, while onError below
                // handles network-level failures as NO_NETWORK.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] response, Map<String, String> headers) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    /**
     * Requests pages of 20 comments; the page number comes from the shared page field.
     */
    private void getKPComments() {
        Map<String, String> map = new HashMap<>();
        map.put("articleId", articleId);
        map.put("pageSize", "20");
        map.put("currentPage", String.valueOf(page));
        AsynHttpRequest.httpGet(false, this, "https://api.health.example/app-member/api/member/article/comment/list", map, KpCommentResponse.class, new JsonHttpRepSuccessListener<KpCommentResponse>() {
            @Override
            public void onRequestSuccess(KpCommentResponse obj, String describe) {
                try {
                    // SUCCESS is set here rather than in getKPDetails, so the loading state from
                    // the first load stays until the comments arrive.
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // With 45 comments loaded over pages 1 to 3, a refresh sets page to 1, and the
                    // list is cleared down to the first 20 returned.
                    if (page == 1) {
                        list.clear();
                    }
                    // A null data field throws here, and the catch below leaves the list and the
                    // pull state untouched.
                    list.addAll(obj.data);
                    adapter.notifyDataSetChanged();
                    Utils.onLoad(true, obj.data.size(), xListView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] response, Map<String, String> headers) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    //点赞/取消点赞
    private void praise(final String type) {
        // JSONException from put, as well as anything thrown while starting the request, is
        // printed and ignored.
        try {
            JSONObject object = new JSONObject();
            object.put("articleId", articleId);
            object.put("type", type);  //0取消点赞 1 点赞
            object.put("type2", "1");  //0从评论列表点赞 1从详情点赞
            object.put("commentId", "0");
            // The view changes only in the success callback, so a failed request leaves the praise
            // state and count as they were.
            AsynHttpRequest.httpPost(false, this, "https://api.health.example/app-member/api/member/article/praise", object, Object.class, new JsonHttpRepSuccessListener<Object>() {
                @Override
                public void onRequestSuccess(Object obj, String describe) {
                    if (type.equals("1")) {
                        response.isPraise = 1;
                        // The count is adjusted locally rather than fetched again: 12 becomes 13
                        // on praise and goes back to 12 on cancel.
                        response.praiseTotal++;
                        tvPraise.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.zan_true, 0, 0, 0);
                        tvPraise.setTextColor(Color.parseColor("#2ED0C3"));
                    } else {
                        response.isPraise = 0;
                        response.praiseTotal--;
                        tvPraise.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.zan_false, 0, 0, 0);
                        tvPraise.setTextColor(Color.parseColor("#999999"));
                    }
                    tvPraise.setText(String.valueOf(response.praiseTotal));
                }

                @Override
                public void onRequestFail(String code, String describe) {
                    Utils.showToast(KPDetailsAc.this, describe);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] response, Map<String, String> headers) {
                    Utils.showToast(KPDetailsAc.this, "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //收藏/取消收藏
    private void collection(final String type) {
        try {
            JSONObject object = new JSONObject();
            object.put("articleId", articleId);
            object.put("type", type);
            AsynHttpRequest.httpPost(false, this, "https://api.health.example/app-member/api/member/article/collect", object, Object.class, new JsonHttpRepSuccessListener<Object>() {
                @Override
                public void onRequestSuccess(Object obj, String describe) {
                    // Like praise, the collect flag and icon change only after the server accepts
                    // the request; no collect count is kept.
                    if (type.equals("1")) {
                        response.isCollect = 1;
                        tvCollection.setTextColor(Color.parseColor("#F4756E"));
                        tvCollection.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.collection_true, 0, 0, 0);
                    } else {
                        response.isCollect = 0;
                        tvCollection.setTextColor(Color.parseColor("#999999"));
                        tvCollection.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.collection_false, 0, 0, 0);
                    }
                }

                @Override
                public void onRequestFail(String code, String describe) {
                    Utils.showToast(KPDetailsAc.this, describe);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] response, Map<String, String> headers) {
                    Utils.showToast(KPDetailsAc.this, "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //发表评论
    public void saveComment(String parentCommentId, String content) {
        try {
            JSONObject object = new JSONObject();
            object.put("articleId", articleId);
            object.put("parent", parentCommentId);
            object.put("content", content);
            // Passes true as the first argument, whereas every other request in this class passes
            // false.
            AsynHttpRequest.httpPost(true, this, "https://api.health.example/app-member/api/member/article/comment/save", object, Object.class, new JsonHttpRepSuccessListener<Object>() {
                @Override
                public void onRequestSuccess(Object obj, String describe) {
                    Utils.showToast(KPDetailsAc.this, describe);
                    // After posting, comments reload from page 1 without the full-page loading
                    // state, so the new comment appears in the refreshed list.
                    showLoadDataLayout = false;
                    page = 1;
                    getKPComments();
                }

                @Override
                public void onRequestFail(String code, String describe) {
                    Utils.showToast(KPDetailsAc.this, describe);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] response, Map<String, String> headers) {
                    Utils.showToast(KPDetailsAc.this, "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One dialog is created and reused. Later calls only retarget it with setPid, so the send
     * listener receives the pid set most recently.
     */
    public void showReplyDialog(String pid, String hintTitle) {
        if (inputTextMsgDialog == null) {
            inputTextMsgDialog = new InputTextMsgDialog(KPDetailsAc.this, R.style.dialog_center, pid, hintTitle);
            inputTextMsgDialog.setmOnTextSendListener(new InputTextMsgDialog.OnTextSendListener() {
                @Override
                public void onTextSend(String pId, String msg) {
                    // The parent id comes from the dialog, so the same listener serves both
                    // top-level comments and replies.
                    saveComment(pId, msg);
                }
            });
        } else {
            inputTextMsgDialog.setPid(pid, hintTitle);
        }
        inputTextMsgDialog.show();
    }

    @Override
    public void onRefresh() {
        // Pull-down refresh reloads only the comments, starting from page 1; the article header is
        // not fetched again.
        showLoadDataLayout = false;
        page = 1;
        getKPComments();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // page is advanced before the request is sent and stays advanced if the request fails.
        page++;
        getKPComments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.flayout_view_title:
                // Sharing from the title-bar view requires a login token; without one the user is
                // sent to LoginWayAc instead.
                if (Utils.isEmpty(preferences.getToken())) {
                    mSwipeBackHelper.forward(LoginWayAc.class);
                } else {
                    showShareDialog();
                }
                break;
            case R.id.tv_kp_details_reply:
                // "0" as the parent id marks a top-level comment on the article itself rather than
                // a reply.
                showReplyDialog("0", "");
                break;
            case R.id.tv_kp_details_praise:
                if (response != null) {
                    // Toggles the praise: sends "0" (cancel) when already praised, otherwise "1".
                    praise(response.isPraise == 1 ? "0" : "1");
                }
                break;
            case R.id.tv_kp_details_collection:
                if (response != null) {
                    // Toggles the collection the same way, based on isCollect.
                    collection(response.isCollect == 1 ? "0" : "1");
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
