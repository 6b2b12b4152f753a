/*
 * Shows a bottom-anchored comment sheet for one video and keeps its list in step with the server
 * through paged POST requests. getCommentList loads pages of 20 into commentList, which the
 * adapter renders. commentSubmit posts new comments or replies and then reloads from page 1.
 * praiseItemSubmit toggles a like on a single item. The reply prefix and target (atContent, atId)
 * are shared by the adapter's reply callback, the key and editor listeners, and the submit code.
 * Keyboard and emoji-panel callbacks switch the bottom bar between its resting state (reward icon)
 * and its typing state (emoji icon and send button).
 */
package com.oblatra.xwjk.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterCommentVideo;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.CommentListResponse;
import com.oblatra.xwjk.tools.KeyboardUtil;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.emoji.EmojiWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Comment sheet for one video, anchored to the bottom of the screen. Loading starts in onCreate,
 * and the first successful response calls show() if the dialog has not been shown yet.
 */
public class ShortVideoCommentDialog extends Dialog implements View.OnClickListener, XListView.IXListViewListener {

    private Context context;
    private TextView tvCount;
    private EditText etInput;
    private XListView xListView;
    private ImageView ivReward;
    private ImageView ivEmoji;
    private Button btnSend;
    private LinearLayout ll_emoji2;
    private ViewPager emoji_viewpage2;
    private LinearLayout emoji_cursor2;
    private EmojiWidget emojiWidget2;
    /**
     * Message code given to EmojiWidget and matched in mUIHandler2, so only emoji updates reach
     * refreshWidgetUI.
     */
    private static final int ON_EMOJI_CHANGE2 = 0xC2;
    /**
     * Page numbers start at 1; refresh and a successful submit reset this to 1, and load-more
     * increments it before the request.
     */
    private int page = 1;
    /**
     * Count shown in the header. It starts from the constructor value and only changes by local
     * increments after a successful submit; it is never read from the list response.
     */
    private int commentTotal = 0;
    private String videoId;
    private List<CommentListResponse.CommentList> commentList;
    private AdapterCommentVideo adapterCommentVideo;
    /**
     * The reply prefix currently in the input. Its text is stripped from the input before the
     * empty check and before sending.
     */
    private String atContent = "";
    /**
     * Parent comment id sent with a new comment; "0" is the top-level target that the code
     * restores after a submit or after the prefix is deleted.
     */
    private String atId = "0";
    private OnDialogOperationListener onDialogOperationListener;
    /**
     * Set just before the emoji button hides the keyboard, so onKeyboardHide does not reset the
     * bar while the emoji panel is opening.
     */
    private boolean isEmojiClicked = false;
    /**
     * Set once the dialog has started. It stops later list reloads from calling show() again after
     * the user has dismissed the dialog.
     */
    private boolean hasShown = false;

    @Override
    protected void onStart() {
        // onStart runs on every show, so any path that displays the dialog marks it as shown,
        // whether it is the caller or the load callback.
        super.onStart();
        hasShown = true;
    }

    public void setOnDialogOperationListener(OnDialogOperationListener onDialogOperationListener) {
        this.onDialogOperationListener = onDialogOperationListener;
    }

    public ShortVideoCommentDialog(Context context, String videoId, int commentTotal) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.videoId = videoId;
        this.commentTotal = commentTotal;
        // Also stores the id in the shared static field Const.video_id, which other code can read
        // while this dialog is in use.
        Const.video_id = videoId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_short_video_dialog);
        findViewsInit();
        // Starts with page 1. show() is only called from the success callback, unless the caller
        // has already shown the dialog.
        getCommentList();
    }

    /**
     * 控件初始化
     */
    private void findViewsInit() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.mystyle);
        setCanceledOnTouchOutside(true);    //点击外部能否关闭dialog
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置dialog宽度为屏幕的宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置dialog高度自适应内容
        // Assigning flags replaces every flag the window already had with just FLAG_DIM_BEHIND,
        // instead of adding it to them.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;    //背景变暗
        lp.dimAmount = 0.5f; //背景透明度0-1 完全透明到完全不透明
        window.setAttributes(lp);

        findViewById(R.id.iv_short_video_dialog_dismiss).setOnClickListener(this);//关闭对话框
        tvCount = (TextView) findViewById(R.id.tv_short_video_details_dialog_count);
        etInput = (EditText) findViewById(R.id.et_short_video_dialog_details_input);
        xListView = (XListView) findViewById(R.id.xlv_short_video_dialog_details);
        commentList = new ArrayList<>();
        adapterCommentVideo = new AdapterCommentVideo(context, commentList);
        adapterCommentVideo.setOnReplyClickListener(new AdapterCommentVideo.OnReplyClickListener() {
            @Override
            public void onReplyDone(String parentNickName, String parentId) {
                // The prefix ends with a space. The delete-key handler compares the text with this
                // prefix to recognise it as untouched.
                atContent = "回复" + parentNickName + "： ";
                // Any text the user had typed is replaced by the prefix, and the cursor is moved
                // after it.
                etInput.setText(atContent);
                etInput.setSelection(etInput.getText().toString().length());
                // A later submit sends this id as "parent", making the comment a reply to that
                // item.
                atId = parentId;
                Utils.showInputPad((BaseActivity) context, etInput);
            }

            @Override
            public void onReportDone(String id) {
                if (onDialogOperationListener != null) {
                    onDialogOperationListener.onReport(id);
                }
            }

            @Override
            public void onPraiseDone(CommentListResponse.CommentList data) {
                praiseItemSubmit(data);
            }
        });
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // Only the prefix is stripped before the check, so for a prefix like "回复Tom： "
                    // an input of exactly that prefix counts as empty, while "回复Tom： hi" sends
                    // "hi".
                    if (Utils.isEmpty(etInput.getText().toString().replace(atContent, ""))) {
                        Utils.showToast(context, "请输入评论内容");
                    } else {
                        // Resets the bar before submitting; commentSubmit repeats the empty check,
                        // so this path and the send button behave the same.
                        showInitStatus();
                        commentSubmit();
                    }
                    // Returning true consumes the send action even when only a toast is shown.
                    return true;
                }
                return false;
            }
        });

        etInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int code, KeyEvent keyEvent) {
                // One backspace, while the text is still exactly the reply prefix,
                // clears the whole prefix and resets the target to top-level. Returning false
                // passes the key on, and it then acts on the already emptied field.
                if (code == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    String content = etInput.getText().toString();
                    if (!Utils.isEmpty(content) && content.startsWith("回复") && content.equals(atContent)) {
                        etInput.setText("");
                        atId = "0";
                    }
                }
                return false;
            }
        });
        xListView.setAdapter(adapterCommentVideo);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled; whether it is enabled later depends on Utils.onLoad, which
        // gets the size of each page.
        xListView.setPullLoadEnable(false);

        ivReward = (ImageView) findViewById(R.id.iv_short_video_dialog_details_pay);
        ivReward.setOnClickListener(this);
        ivEmoji = (ImageView) findViewById(R.id.iv_short_video_dialog_details_emoji);
        ivEmoji.setOnClickListener(this);
        btnSend = (Button) findViewById(R.id.btn_short_video_dialog_details_send);
        btnSend.setOnClickListener(this);

        //表情
        ll_emoji2 = (LinearLayout) findViewById(R.id.ll_emoji2);
        emoji_viewpage2 = (ViewPager) findViewById(R.id.emoji_viewpage2);
        emoji_cursor2 = (LinearLayout) findViewById(R.id.emoji_cursor2);

        emojiWidget2 = new EmojiWidget(context, ON_EMOJI_CHANGE2, mUIHandler2, etInput, emoji_viewpage2, emoji_cursor2);
        KeyboardUtil keyboardUtil = new KeyboardUtil((BaseActivity) context);
        keyboardUtil.setOnKeyboardChangeListener(new KeyboardUtil.KeyboardChangeListener() {
            @Override
            public void onKeyboardShow(int currentHeight) {
                // Any keyboard appearance cancels emoji mode: the panel is hidden and the bar is
                // switched to its typing state.
                isEmojiClicked = false;
                ll_emoji2.setVisibility(View.GONE);
                ivReward.setVisibility(View.GONE);
                ivEmoji.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.VISIBLE);
            }

            @Override
            public void onKeyboardHide() {
                // When the emoji button hid the keyboard, the bar stays in typing state so the
                // delayed panel can appear.
                if (!isEmojiClicked) {
                    showInitStatus();
                }
            }
        });
    }

    /**
     * 点赞
     *
     * @param data
     */
    public void praiseItemSubmit(final CommentListResponse.CommentList data) {
        Map<String, String> params = new HashMap<>();
        params.put("video_id", videoId);
        // type is "0" when the item is already liked (unlike) and "1" otherwise. For example,
        // is_praise "1" with praise_total "5" sends type "0"; on success the item becomes "0" and
        // "4".
        params.put("type", data.is_praise.equals("1") ? "0" : "1");
        params.put("type2", "2");
        params.put("comment_id", data.id);
        AsynHttpRequest.httpPost(true, context, "https://app.example/base/version1.0/app", "3007", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object o, String msg) {
                // Local state changes only after the server confirms, so a failed request leaves
                // the item as it was.
                try {
                    if (data.is_praise.equals("1")) {
                        data.is_praise = "0";
                        // Integer.valueOf throws on a count that is not numeric. The catch below
                        // prints it, and the adapter is then not notified.
                        data.praise_total = String.valueOf(Integer.valueOf(data.praise_total) - 1);
                    } else {
                        data.is_praise = "1";
                        data.praise_total = String.valueOf(Integer.valueOf(data.praise_total) + 1);
                    }
                    adapterCommentVideo.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                Utils.showToast(context, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
                Utils.showToast(context, "网络开小差啦");
            }
        });
    }

    /**
     * 获取评论列表
     */
    public void getCommentList() {
        Map<String, String> params = new HashMap<>();
        // The request asks for page `page`, with 20 items per page.
        params.put("currentPage", String.valueOf(page));
        params.put("showCount", "20");
        params.put("video_id", videoId);
        // comment_id "0" requests the top-level list rather than the replies to one comment.
        params.put("comment_id", "0");
        AsynHttpRequest.httpPost(false, context, "https://app.example/base/version1.0/app", "3003", params, CommentListResponse.class, new JsonHttpRepSuccessListener<CommentListResponse>() {
            @Override
            public void onRequestSuccess(CommentListResponse o, String msg) {
                try {
                    tvCount.setText("全部评论（" + commentTotal + "）");
                    Utils.onLoad(true, o.list.size(), xListView);
                    // Page 1 replaces the list, which covers both pull-to-refresh and the reload
                    // after a submit; later pages are appended.
                    if (page == 1) {
                        commentList.clear();
                    }
                    commentList.addAll(o.list);
                    adapterCommentVideo.notifyDataSetChanged();
                    // Shows the dialog only when it is not visible and has never started, so a
                    // reload that ends after the user closed the dialog does not reopen it.
                    if (!isShowing() && !hasShown) {//判断当前dialog是否不可见
                        show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                // Undoes the increment from onLoadMore, so the next load-more asks for the same
                // page again; page 1 is never decremented.
                if (page > 1) {
                    page--;
                }
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
                if (page > 1) {
                    page--;
                }
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    /**
     * 发表评论
     */
    public void commentSubmit() {
        // Text with the reply prefix removed. String.replace removes every occurrence, not only
        // the leading one.
        String content = etInput.getText().toString().replace(atContent, "");
        if (Utils.isEmpty(content)) {
            Utils.showToast(context, "请输入评论内容");
            return;
        }
        // The keyboard is hidden before the request goes out, which makes the keyboard-hide
        // callback run.
        dismissInputPad();
        Map<String, String> params = new HashMap<>();
        params.put("video_id", videoId);
        params.put("parent", atId);
        params.put("content", content);
        AsynHttpRequest.httpPost(true, context, "https://app.example/base/version1.0/app", "3004", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object o, String msg) {
                try {
                    Utils.showToast(context, msg);
                    commentTotal++;
                    tvCount.setText("全部评论（" + commentTotal + "）");
                    etInput.setText("");
                    atId = "0";
                    // Scrolls to the top before reloading page 1, so the new comment appears in
                    // view at the head of the list.
                    xListView.setSelection(0);
                    page = 1;
                    getCommentList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                Utils.showToast(context, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
                Utils.showToast(context, "网络开小差啦");
            }
        });
    }

    /**
     * 恢复初始状态
     */
    private void showInitStatus() {
        // Resting state: emoji panel and send button hidden, reward icon shown.
        ll_emoji2.setVisibility(View.GONE);
        ivReward.setVisibility(View.VISIBLE);
        ivEmoji.setVisibility(View.GONE);
        btnSend.setVisibility(View.GONE);
    }

    /**
     * 隐藏输入法
     */
    private void dismissInputPad() {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard whatever its current state; nothing happens when it is already hidden.
        inputMethodManager.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
    }

    @Override
    public void onRefresh() {
        page = 1;
        getCommentList();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; the failure callbacks in getCommentList undo it.
        page++;
        getCommentList();
    }

    /**
     * Created on the thread that builds the dialog. EmojiWidget posts ON_EMOJI_CHANGE2 messages
     * here, and handleMessage passes them on to refreshWidgetUI.
     */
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_short_video_dialog_dismiss://关闭
                dismiss();
                break;
            // Returns the bar to its resting state before handing the tap to the listener.
            case R.id.iv_short_video_dialog_details_pay://打赏
                showInitStatus();
                if (onDialogOperationListener != null) {
                    onDialogOperationListener.onReward();
                }
                break;
            case R.id.iv_short_video_dialog_details_emoji://切换为表情布局，显示表情布局
                // The button toggles: a hidden panel is opened, and a visible one is closed by
                // resetting the bar.
                if (ll_emoji2.getVisibility() == View.GONE) {
                    isEmojiClicked = true;
                    dismissInputPad();
                    // The 500 ms delay lets the keyboard finish hiding before the panel is shown.
                    // Without it both would take space at once, and the keyboard-hide callback
                    // could arrive after the panel is already shown.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            ll_emoji2.setVisibility(View.VISIBLE);
                            ivReward.setVisibility(View.GONE);
                            ivEmoji.setVisibility(View.VISIBLE);
                            btnSend.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                } else {
                    showInitStatus();
                }
                break;
            case R.id.btn_short_video_dialog_details_send://发表评论
                showInitStatus();
                commentSubmit();
                break;
            default:
                break;
        }
    }

    /**
     * 关联对应的点击事件
     */
    public interface OnDialogOperationListener {

        /**
         * Called after the bar has been reset when the reward icon is tapped.
         */
        void onReward();

        /**
         * Receives the comment id passed up from the adapter's report callback.
         */
        void onReport(String id);
    }
}
