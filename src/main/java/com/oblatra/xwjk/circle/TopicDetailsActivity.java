/*
 * Shows one circle post with its comment list and lets the user comment, reply, like, collect,
 * share, report or delete it. onCreate builds the views, then getTopicDetails loads the post and
 * only on success calls getCommentList, so comments never load before the header. The post is held
 * in topicDetailsResponse, and the collect, praise, comment and delete paths change it and the
 * header views only after the server accepts the request. The reply state lives in atContent and
 * atId, which the input listeners set and commentSubmit sends. Paging is driven by the page field,
 * which refresh, load-more, delete and submit all reset or step before calling getCommentList.
 */
package com.oblatra.xwjk.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterArticlePics;
import com.oblatra.xwjk.adapter.AdapterCommentArticle;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.CommentListResponse;
import com.oblatra.xwjk.response.GetPointResponse;
import com.oblatra.xwjk.response.TopicDetailsResponse;
import com.oblatra.xwjk.tools.KeyboardUtil;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.ConfirmDialog;
import com.oblatra.xwjk.view.DynamicOperationDialog;
import com.oblatra.xwjk.view.MyGridView;
import com.oblatra.xwjk.view.ReportDialog;
import com.oblatra.xwjk.view.ShareOneLineDialog;
import com.oblatra.xwjk.view.XListView;
import com.oblatra.xwjk.view.emoji.EmojiConversionUtils;
import com.oblatra.xwjk.view.emoji.EmojiWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 话题详情
 */
public class TopicDetailsActivity extends BaseActivity implements XListView.IXListViewListener {

    private TextView tvName, tvTime, tvContent, tvCollect, tvComment, tvPraise;
    private CircularImage ivHead;
    private MyGridView myGridView;
    private XListView xListView;
    private AdapterCommentArticle adapterComment;
    private List<CommentListResponse.CommentList> commentList;
    private EditText etInput;
    private Button btnSend;
    private ShareOneLineDialog shareOneLineDialog;
    private DynamicOperationDialog discoveryOperationDialogWithReport;
    private DynamicOperationDialog dynamicOperationDialogWithDelete;
    private ConfirmDialog confirmDialog;
    /**
     * Stays null until the details request succeeds; collectSubmit, praiseSubmit and the
     * more-button branch check for this before using it.
     */
    private TopicDetailsResponse topicDetailsResponse;
    /**
     * Replaced in initView by the "topicId" intent extra; it is sent as post_id in every request
     * made here.
     */
    private String topicId = "";
    /**
     * One-based page number for the comment list; getCommentList reads it, and its failure paths
     * step it back.
     */
    private int page = 1;
    /**
     * atContent holds the reply prefix shown in the input, and atId the target that is sent as
     * "parent". "0" means a plain comment on the post rather than a reply.
     */
    private String atContent = "", atId = "0";
    private LinearLayout ll_emoji2;
    private ViewPager emoji_viewpage2;
    private LinearLayout emoji_cursor2;
    private EmojiWidget emojiWidget2;
    /**
     * Message code given to EmojiWidget and matched in mUIHandler2, so only the widget's own
     * messages reach refreshWidgetUI.
     */
    private static final int ON_EMOJI_CHANGE2 = 0xc2;

    @SuppressLint("HandlerLeak")
    private Handler mUIHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ON_EMOJI_CHANGE2) {
                emojiWidget2.refreshWidgetUI(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView has to run before getTopicDetails, because the request reads topicId and its
        // callback writes to the header views that initView finds.
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_topic_details);
        initView();
        getTopicDetails();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared Const.topic_id that initView set from this screen's post id.
        Const.topic_id = "";
    }

    @SuppressLint("InflateParams")
    private void initView() {
        titleTv = (TextView) findViewById(R.id.tv_view_title);
        titleTv.setText("动态详情");
        topicId = getIntent().getStringExtra("topicId");
        // Publishes the current post id in a static field of Const, which onDestroy clears again.
        Const.topic_id = topicId;

        xListView = (XListView) findViewById(R.id.xlv_topic_details);
        // The post body is inflated as a list header so it scrolls together with the comments;
        // passing null as the parent means no layout params are inherited from the list.
        View view = getLayoutInflater().inflate(R.layout.view_topic_details_head, null);
        ivHead = (CircularImage) view.findViewById(R.id.iv_topic_details_head_head);
        tvName = (TextView) view.findViewById(R.id.tv_topic_details_head_name);
        tvTime = (TextView) view.findViewById(R.id.tv_topic_details_head_time);
        view.findViewById(R.id.iv_topic_details_head_more).setOnClickListener(this);
        tvContent = (TextView) view.findViewById(R.id.tv_topic_details_head_content);
        myGridView = (MyGridView) view.findViewById(R.id.mgv_topic_details_head_three);
        tvCollect = (TextView) view.findViewById(R.id.tv_topic_details_head_collect);
        tvCollect.setOnClickListener(this);
        tvComment = (TextView) view.findViewById(R.id.tv_topic_details_head_comment);
        tvComment.setOnClickListener(this);
        tvPraise = (TextView) view.findViewById(R.id.tv_topic_details_head_praise);
        tvPraise.setOnClickListener(this);
        commentList = new ArrayList<CommentListResponse.CommentList>();
        adapterComment = new AdapterCommentArticle(this, commentList);
        adapterComment.setOnReplyClickListener(new AdapterCommentArticle.OnReplyClickListener() {

            @Override
            public void onReplyDone(String name, String replyId) {
                // For example, a name of "Li" gives the prefix "回复Li： ". The cursor is then moved
                // past it, and replyId becomes the parent of the next comment.
                atContent = "回复" + name + "： ";
                etInput.setText(atContent);
                etInput.setSelection(etInput.getText().toString().length());
                atId = replyId;
                Utils.showInputPad(TopicDetailsActivity.this, etInput);
            }

            @Override
            public void onReportDone(String commentId) {
                showReportDialog(commentId);
            }

            @Override
            public void onPraiseDone(CommentListResponse.CommentList data) {
                praiseItemSubmit(data);
            }

            @Override
            public void onDelDone() {
                // Pre-decrements the stored total, so a count of 1 becomes 0 and the label goes
                // blank. It then reloads page 1, since the deleted row may be on any page.
                int total = --topicDetailsResponse.comment_total;
                tvComment.setText(total > 0 ? String.valueOf(total) : "");
                xListView.setSelection(0);
                page = 1;
                getCommentList();
            }
        });
        xListView.addHeaderView(view);
        xListView.setAdapter(adapterComment);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Pull-to-refresh is on from the start and load-more starts off; getCommentList passes
        // each page's size to Utils.onLoad.
        xListView.setPullLoadEnable(false);
        btnSend = (Button) findViewById(R.id.btn_topic_details_send);
        btnSend.setOnClickListener(this);
        etInput = (EditText) findViewById(R.id.et_topic_details_input);
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // The reply prefix is removed before the empty check, so an input holding only
                    // "回复Li： " counts as empty. Returning true consumes the send action whether or
                    // not a comment is sent.
                    if (Utils.isEmpty(etInput.getText().toString().replace(atContent, ""))) {
                        Utils.showToast(TopicDetailsActivity.this, "请输入评论内容");
                    } else {
                        commentSubmit();
                    }
                    return true;
                }
                return false;
            }
        });
        etInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A delete key-down on text that still starts with "回复" and ends with a space is
                // taken as the bare reply prefix. The whole prefix is cleared at once and atId
                // goes back to "0", which ends reply mode. Returning false lets the normal delete
                // handling run too.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String editStr = etInput.getText().toString();
                    if (!Utils.isEmpty(editStr) && editStr.startsWith("回复") && editStr.endsWith(" ")) {
                        etInput.setText("");
                        atId = "0";
                    }
                }
                return false;
            }
        });
        findViewById(R.id.iv_topic_details_emoji).setOnClickListener(this);

        ll_emoji2 = (LinearLayout) findViewById(R.id.ll_emoji2);
        emoji_viewpage2 = (ViewPager) findViewById(R.id.emoji_viewpage2);
        emoji_cursor2 = (LinearLayout) findViewById(R.id.emoji_cursor2);
        // The widget gets the handler and message code it must post with, along with the input
        // field it writes into.
        emojiWidget2 = new EmojiWidget(this, ON_EMOJI_CHANGE2, mUIHandler2, etInput, emoji_viewpage2, emoji_cursor2);
        KeyboardUtil keyboardUtil = new KeyboardUtil(this);
        keyboardUtil.setOnKeyboardChangeListener(new KeyboardUtil.KeyboardChangeListener() {
            @Override
            public void onKeyboardShow(int keyboardHeight) {
                // When the soft keyboard opens, the emoji panel is hidden and the send button is
                // shown.
                ll_emoji2.setVisibility(View.GONE);
                btnSend.setVisibility(View.VISIBLE);
            }

            @Override
            public void onKeyboardHide() {
                // When the keyboard closes, the send button stays only if the emoji panel is open,
                // so the panel can still submit text.
                if (ll_emoji2.getVisibility() == View.GONE) {
                    btnSend.setVisibility(View.GONE);
                }
            }
        });

        // Callers that set the "commentNow" extra get the input focused on arrival.
        if (getIntent().getBooleanExtra("commentNow", false)) {
            etInput.requestFocus();
        }
    }

    /**
     * Fetches the post by post_id and fills the header. All header updates sit in one try block,
     * so an exception stops the rest of the header and the comment load without crashing. Both
     * failure callbacks are empty, so a failed load leaves the header blank and
     * topicDetailsResponse null.
     */
    public void getTopicDetails() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("post_id", topicId);
        AsynHttpRequest.httpPost(false, this, "https://app-api.example/base/version1.0/app", "9013", map, TopicDetailsResponse.class, new JsonHttpRepSuccessListener<TopicDetailsResponse>() {
            @Override
            public void onRequestSuccess(TopicDetailsResponse data, String msg) {
                try {
                    topicDetailsResponse = data;
                    Utils.showImage(TopicDetailsActivity.this, topicDetailsResponse.headimg, R.drawable.default_head, ivHead);
                    tvName.setText(topicDetailsResponse.realname);
                    tvTime.setText(topicDetailsResponse.create_time_format);
                    // With no topic, the content goes through emoji conversion alone. Otherwise a
                    // clickable "#topic# " label comes before it.
                    if (Utils.isEmpty(topicDetailsResponse.topic)) {
                        tvContent.setText(EmojiConversionUtils.INSTANCE.getExpressionString(TopicDetailsActivity.this, topicDetailsResponse.content));
                    } else {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        SpannableString spannableString = new SpannableString("#" + topicDetailsResponse.topic + "# ");
                        // The span ends at topic.length() + 2, which covers both '#' marks but not
                        // the trailing space. For the topic "run", the text is "#run# " and
                        // characters 0 to 5 are colored.
                        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_blue)), 0, topicDetailsResponse.topic.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ClickableSpan() {
                            // Leaving this empty skips ClickableSpan's default link color and
                            // underline, so the blue ForegroundColorSpan shows unchanged.
                            @Override
                            public void updateDrawState(TextPaint paint) {
                            }

                            @Override
                            public void onClick(View widget) {
                                // Opens the topic's list screen and passes the topic text,
                                // clock_type and post type from the loaded post.
                                mSwipeBackHelper.forward(
                                        new Intent(TopicDetailsActivity.this, TopicClassicActivity.class)
                                                .putExtra("topicStr", topicDetailsResponse.topic)
                                                .putExtra("clock_type", topicDetailsResponse.clock_type)
                                                .putExtra("post_type", topicDetailsResponse.type));
                            }
                        }, 0, topicDetailsResponse.topic.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(spannableString);
                        builder.append(EmojiConversionUtils.INSTANCE.getExpressionString(TopicDetailsActivity.this, topicDetailsResponse.content));
                        tvContent.setText(builder);
                        // LinkMovementMethod is needed for the ClickableSpan to get taps, and the
                        // transparent highlight hides the press highlight on the label.
                        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                        tvContent.setHighlightColor(Color.TRANSPARENT);
                    }
                    // When a video thumbnail exists, it replaces the image list, so the grid shows
                    // one tile and the adapter also gets the video.
                    if (!Utils.isEmpty(topicDetailsResponse.video_Thumb)) {
                        topicDetailsResponse.images_list.clear();
                        topicDetailsResponse.images_list.add(topicDetailsResponse.video_Thumb);
                    }
                    myGridView.setAdapter(new AdapterArticlePics(TopicDetailsActivity.this, topicDetailsResponse.images_list, topicDetailsResponse.video));
                    // Counts of zero or less are shown as blank text rather than "0". The icon
                    // depends on whether is_collect is 0.
                    tvCollect.setText(topicDetailsResponse.collect_total > 0 ? String.valueOf(topicDetailsResponse.collect_total) : "");
                    tvCollect.setCompoundDrawablesWithIntrinsicBounds(topicDetailsResponse.is_collect == 0 ?
                            R.drawable.icon_xx2 : R.drawable.icon_xx, 0, 0, 0);
                    tvComment.setText(topicDetailsResponse.comment_total > 0 ? String.valueOf(topicDetailsResponse.comment_total) : "");
                    tvPraise.setText(topicDetailsResponse.praise_total > 0 ? String.valueOf(topicDetailsResponse.praise_total) : "");
                    tvPraise.setCompoundDrawablesWithIntrinsicBounds(topicDetailsResponse.is_praise == 0 ?
                            R.drawable.icon_dz_topic : R.drawable.icon_dzcg, 0, 0, 0);
                    // The comment list is requested only after the details succeed, inside the
                    // same try block.
                    getCommentList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseBytes, Map<String, String> headers) {
            }
        });
    }

    /**
     * Requests page number page with 20 rows per page, using comment_id "0". Page 1 replaces the
     * list and later pages append, and the adapter shares the commentList instance.
     */
    public void getCommentList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("currentPage", String.valueOf(page));
        map.put("showCount", "20");
        map.put("post_id", topicId);
        map.put("comment_id", "0");
        AsynHttpRequest.httpPost(false, this, "https://app-api.example/base/version1.0/app", "9009", map, CommentListResponse.class, new JsonHttpRepSuccessListener<CommentListResponse>() {
            @Override
            public void onRequestSuccess(CommentListResponse data, String msg) {
                try {
                    // Any exception here, such as a null list in the response, is caught before
                    // the list is touched.
                    Utils.onLoad(true, data.list.size(), xListView);
                    if (page == 1) {
                        commentList.clear();
                    }
                    commentList.addAll(data.list);
                    adapterComment.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                // Steps page back after a failed load-more, so the next attempt asks for the same
                // page again. For example, a failed request for page 3 leaves page at 2, and the
                // next load-more retries page 3.
                if (page > 1) {
                    page--;
                }
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseBytes, Map<String, String> headers) {
                if (page > 1) {
                    page--;
                }
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    /**
     * Toggles the collected state. "1" is sent to collect and "0" to undo, based on the current
     * is_collect. The local flag, count and icon flip only after success, and nothing is reloaded.
     */
    public void collectSubmit() {
        if (topicDetailsResponse == null) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("post_id", topicId);
        map.put("type", topicDetailsResponse.is_collect == 0 ? "1" : "0");
        // The first argument is true here but false for the details and list loads.
        AsynHttpRequest.httpPost(true, this, "https://app-api.example/base/version1.0/app", "9005", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object data, String msg) {
                try {
                    if (topicDetailsResponse.is_collect == 0) {
                        topicDetailsResponse.is_collect = 1;
                        topicDetailsResponse.collect_total++;
                    } else {
                        topicDetailsResponse.is_collect = 0;
                        topicDetailsResponse.collect_total--;
                    }
                    tvCollect.setText(topicDetailsResponse.collect_total > 0 ? String.valueOf(topicDetailsResponse.collect_total) : "");
                    tvCollect.setCompoundDrawablesWithIntrinsicBounds(topicDetailsResponse.is_collect == 0 ?
                            R.drawable.icon_xx2 : R.drawable.icon_xx, 0, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                Utils.showToast(TopicDetailsActivity.this, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseBytes, Map<String, String> headers) {
                Utils.showToast(TopicDetailsActivity.this, "网络开小差啦");
            }
        });
    }

    /**
     * Toggles the like on the post itself, the same way collectSubmit does. On the same request
     * code, type2 "1" and comment_id "0" set this apart from a like on a comment, which
     * praiseItemSubmit sends with type2 "2".
     */
    public void praiseSubmit() {
        if (topicDetailsResponse == null) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("post_id", topicId);
        map.put("type", topicDetailsResponse.is_praise == 0 ? "1" : "0");
        map.put("type2", "1");
        map.put("comment_id", "0");
        AsynHttpRequest.httpPost(true, this, "https://app-api.example/base/version1.0/app", "9004", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object data, String msg) {
                try {
                    if (topicDetailsResponse.is_praise == 0) {
                        topicDetailsResponse.is_praise = 1;
                        topicDetailsResponse.praise_total++;
                    } else {
                        topicDetailsResponse.is_praise = 0;
                        topicDetailsResponse.praise_total--;
                    }
                    tvPraise.setText(topicDetailsResponse.praise_total > 0 ? String.valueOf(topicDetailsResponse.praise_total) : "");
                    tvPraise.setCompoundDrawablesWithIntrinsicBounds(topicDetailsResponse.is_praise == 0 ?
                            R.drawable.icon_dz_topic : R.drawable.icon_dzcg, 0, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                Utils.showToast(TopicDetailsActivity.this, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseBytes, Map<String, String> headers) {
                Utils.showToast(TopicDetailsActivity.this, "网络开小差啦");
            }
        });
    }

    /**
     * Sends the input text with the reply prefix removed, under the parent id atId. On success it
     * raises the comment count, clears reply mode, scrolls to the top and reloads page 1, so the
     * new comment appears.
     */
    public void commentSubmit() {
        final String content = etInput.getText().toString().replace(atContent, "");
        if (Utils.isEmpty(content)) {
            Utils.showToast(this, "请输入评论内容");
            return;
        }
        // The keyboard is hidden before the request is sent, so it also stays hidden if the
        // request fails; the input text is kept for a retry.
        Utils.dismissInputPad(this, etInput);

        Map<String, String> map = new HashMap<String, String>();
        map.put("post_id", topicId);
        map.put("parent", atId);
        map.put("content", content);
        AsynHttpRequest.httpPost(true, this, "https://app-api.example/base/version1.0/app", "9006", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object data, String msg) {
                try {
                    // Pre-increments the stored total, so the label shows the new count, such as 4
                    // after 3.
                    tvComment.setText(String.valueOf(++topicDetailsResponse.comment_total));
                    Utils.showToast(TopicDetailsActivity.this, msg);
                    etInput.setText("");
                    atId = "0";
                    xListView.setSelection(0);
                    page = 1;
                    getCommentList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                Utils.showToast(TopicDetailsActivity.this, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseBytes, Map<String, String> headers) {
                Utils.showToast(TopicDetailsActivity.this, "网络开小差啦");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, and the switch below handles only this screen's
        // views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_topic_details_send:
                commentSubmit();
                break;
            case R.id.iv_topic_details_emoji:
                // Hides the keyboard before showing the panel, so the two do not take the same
                // space. Closing the panel hides the send button too.
                if (ll_emoji2.getVisibility() == View.GONE) {
                    Utils.dismissInputPad(this, etInput);
                    ll_emoji2.setVisibility(View.VISIBLE);
                    btnSend.setVisibility(View.VISIBLE);
                } else {
                    ll_emoji2.setVisibility(View.GONE);
                    btnSend.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_topic_details_head_more:
                ll_emoji2.setVisibility(View.GONE);
                btnSend.setVisibility(View.GONE);
                // Before the details load there is no owner to check, so the more button then only
                // closes the emoji panel.
                if (topicDetailsResponse == null) {
                    break;
                }
                // The owner of the post gets the delete menu and everyone else gets the report
                // menu.
                if (topicDetailsResponse.userid.equals(preferences.getUserId())) {
                    showOperationDialogWithDelete();
                } else {
                    showOperationDialogWithReport();
                }
                break;
            case R.id.tv_topic_details_head_collect:
                ll_emoji2.setVisibility(View.GONE);
                btnSend.setVisibility(View.GONE);
                collectSubmit();
                break;
            case R.id.tv_topic_details_head_comment:
                ll_emoji2.setVisibility(View.GONE);
                btnSend.setVisibility(View.GONE);
                // Posting with a 100 ms delay runs the focus and keyboard request after the panel
                // and button changes above.
                etInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etInput.requestFocus();
                        Utils.showInputPad(TopicDetailsActivity.this, etInput);
                    }
                }, 100);
                break;
            case R.id.tv_topic_details_head_praise:
                ll_emoji2.setVisibility(View.GONE);
                btnSend.setVisibility(View.GONE);
                praiseSubmit();
                break;
        }
    }

    /**
     * Built on first use and reused after that. The non-share choice opens the report dialog with
     * an empty comment id, which reports the post rather than a comment.
     */
    private void showOperationDialogWithReport() {
        if (null == discoveryOperationDialogWithReport) {
            discoveryOperationDialogWithReport = new DynamicOperationDialog(this, "举报");
            discoveryOperationDialogWithReport.setOnCancelListener(new DynamicOperationDialog.OnCancelListener() {

                @Override
                public void onCancelDone(boolean needShare) {
                    if (needShare) {
                        showShareOneLineDialog();
                    } else {
                        showReportDialog("");
                    }
                }
            });
        }
        discoveryOperationDialogWithReport.show();
    }

    /**
     * Like the report menu, it is created once. Here the non-share choice asks for confirmation
     * before deleting.
     */
    private void showOperationDialogWithDelete() {
        if (null == dynamicOperationDialogWithDelete) {
            dynamicOperationDialogWithDelete = new DynamicOperationDialog(this);
            dynamicOperationDialogWithDelete.setOnCancelListener(new DynamicOperationDialog.OnCancelListener() {

                @Override
                public void onCancelDone(boolean needShare) {
                    if (needShare) {
                        showShareOneLineDialog();
                    } else {
                        showConfirmDialog();
                    }
                }
            });
        }
        dynamicOperationDialogWithDelete.show();
    }

    private void showShareOneLineDialog() {
        // The dialog is built from topicDetailsResponse on its first show and then reused, so its
        // text, link and image stay as they were at that moment. The description keeps at most the
        // first 100 characters of the content, and the image is the first entry of images_list, or
        // "" when the list is empty.
        if (null == shareOneLineDialog) {
            shareOneLineDialog = new ShareOneLineDialog(this,
                    "小五健康——小五圈",
                    topicDetailsResponse.content.length() > 100 ?
                            topicDetailsResponse.content.substring(0, 100) : topicDetailsResponse.content,
                    topicDetailsResponse.share_url,
                    topicDetailsResponse.images_list.size() > 0 ?
                            topicDetailsResponse.images_list.get(0) : "");
            shareOneLineDialog.setOnShareDoneListener(new ShareOneLineDialog.OnShareDoneListener() {

                @Override
                public void onShareDone() {
                    // A completed share calls the points request, passing "7" as its type.
                    getPointCallBack("7");
                }
            });
        }
        shareOneLineDialog.show();
    }

    /**
     * 分享回调接口
     */
    public void getPointCallBack(final String type) {
        // Users with no stored user id are skipped. The request has empty callbacks, so its result
        // is never shown.
        if (Utils.isEmpty(preferences.getUserId())) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        map.put("id", topicId);
        map.put("order_sn", "");
        map.put("invitation_no", "");
        AsynHttpRequest.httpPost(false, this, "https://app-api.example/base/version1.0/app", "8042", map, GetPointResponse.class, new JsonHttpRepSuccessListener<GetPointResponse>() {
            @Override
            public void onRequestSuccess(GetPointResponse data, String msg) {
            }

            @Override
            public void onRequestFail(String code, String msg) {
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseBytes, Map<String, String> headers) {
            }
        });
    }

    /**
     * A new dialog is built for each report. cid is "" for the post and a comment id for a
     * comment, and a reportType of "0" sends nothing.
     */
    private void showReportDialog(final String cid) {
        ReportDialog reportDialog = new ReportDialog(this);
        reportDialog.setOnCancelListener(new ReportDialog.OnCancelListener() {

            @Override
            public void onCancelDone(String reportType) {
                if (!"0".equals(reportType)) {
                    reportDiscovery(cid, reportType);
                }
            }
        });
        reportDialog.show();
    }

    /**
     * Sends the post id, comment id and chosen report type, and shows the server message as a
     * toast both on success and on failure.
     */
    private void reportDiscovery(String cid, final String reportType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("post_id", topicId);
        map.put("comment_id", cid);
        map.put("type", reportType);
        AsynHttpRequest.httpPost(true, this, "https://app-api.example/base/version1.0/app", "9007", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object data, String msg) {
                try {
                    Utils.showToast(TopicDetailsActivity.this, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                Utils.showToast(TopicDetailsActivity.this, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseBytes, Map<String, String> headers) {
                Utils.showToast(TopicDetailsActivity.this, "网络开小差啦");
            }
        });
    }

    private void showConfirmDialog() {
        // Built once and reused. Only the non-cancel answer goes on to delete the post.
        if (null == confirmDialog) {
            confirmDialog = new ConfirmDialog(this,
                    "确定要删除此动态吗？", "取消", "确定");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {

                @Override
                public void onCancelDone(boolean cancel) {
                    if (!cancel) {
                        deleteDynamic();
                    }
                }
            });
        }
        confirmDialog.show();
    }

    /**
     * On success the screen finishes with RESULT_OK, which a caller that started it for a result
     * can use to refresh its list.
     */
    private void deleteDynamic() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("post_id", topicId);
        AsynHttpRequest.httpPost(true, this, "https://app-api.example/base/version1.0/app", "9011", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object data, String msg) {
                try {
                    Utils.showToast(TopicDetailsActivity.this, msg);
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                Utils.showToast(TopicDetailsActivity.this, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseBytes, Map<String, String> headers) {
                Utils.showToast(TopicDetailsActivity.this, "网络开小差啦");
            }
        });
    }

    /**
     * Likes or unlikes a single comment. is_praise and praise_total are strings on the row, so the
     * count is parsed and rewritten, for example "5" becomes "6" on a like. The row object is
     * changed in place, and notifyDataSetChanged redraws it.
     */
    public void praiseItemSubmit(final CommentListResponse.CommentList data) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("post_id", topicId);
        // Sends "0" when the comment is already liked ("1"), and "1" for any other value.
        map.put("type", data.is_praise.equals("1") ? "0" : "1");
        map.put("type2", "2");
        map.put("comment_id", data.id);
        AsynHttpRequest.httpPost(true, this, "https://app-api.example/base/version1.0/app", "9004", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object data2, String msg) {
                try {
                    if (data.is_praise.equals("1")) {
                        data.is_praise = "0";
                        data.praise_total = String.valueOf(Integer.valueOf(data.praise_total) - 1);
                    } else {
                        data.is_praise = "1";
                        data.praise_total = String.valueOf(Integer.valueOf(data.praise_total) + 1);
                    }
                    adapterComment.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                Utils.showToast(TopicDetailsActivity.this, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseBytes, Map<String, String> headers) {
                Utils.showToast(TopicDetailsActivity.this, "网络开小差啦");
            }
        });
    }

    @Override
    public void back(View view) {
        // The first back press closes an open emoji panel, and only a press with the panel hidden
        // finishes the screen.
        if (ll_emoji2.getVisibility() == View.GONE) {
            finish();
        } else {
            ll_emoji2.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same two-step rule, and returning true stops the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (ll_emoji2.getVisibility() == View.GONE) {
                finish();
            } else {
                ll_emoji2.setVisibility(View.GONE);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh always restarts from page 1, and getCommentList clears the list for
        // that page.
        page = 1;
        getCommentList();
    }

    @Override
    public void onLoadMore() {
        // Advances before the request is sent; getCommentList's failure paths undo this step.
        page++;
        getCommentList();
    }
}
