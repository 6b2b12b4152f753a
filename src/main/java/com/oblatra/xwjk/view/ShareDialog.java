/*
 * Bottom sheet that shares one link (title, summary, cover image, URL) to WeChat chat, WeChat
 * Moments, QQ or Qzone; the older constructor form can also open AddTopicActivity with the
 * ShareToFiverResponse. The WeChat and QQ SDK handles are built in onCreate, so the send methods
 * work only after the dialog is shown. Every click goes through onClick, which starts the matching
 * share, reports a channel number 1 to 4 to the optional listener and then dismisses. WeChat sends
 * are asynchronous: Glide fetches the cover first and the request goes out from its callback,
 * while QQ results come back as toasts through BaseUiListener.
 */
package com.oblatra.xwjk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.circle.AddTopicActivity;
import com.oblatra.xwjk.response.ShareToFiverResponse;
import com.oblatra.xwjk.tools.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 分享弹框
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Bottom share sheet with four targets, and 小五圈 in the older form. Every button, cancel
     * included, closes the dialog once its share has been dispatched.
     */
    private final Context context;
    private final String shareType;
    private final String link_url;
    private Tencent mTencent;
    private final String link_title;
    private final String link_content;
    private final String link_coverimg;
    private boolean isQQZONE = false;//是否是qq空间分享
    /**
     * Set only by the ShareToFiverResponse constructor; when non-null it turns on the 小五圈 button
     * in findViewsInit and is the payload passed to AddTopicActivity.
     */
    private ShareToFiverResponse share;

    public ShareDialog(Context context, String shareType, String link_title, String link_content, String link_coverimg, String link_url) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.shareType = shareType;
        this.link_title = link_title;
        this.link_content = link_content;
        // When Utils.isEmpty reports no cover, a fixed default image URL is stored instead, so the
        // WeChat load, the QQ imageUrl and the Qzone image list all get an address.
        this.link_coverimg = Utils.isEmpty(link_coverimg) ? "http://static.example/share_icon.png" : link_coverimg;
        this.link_url = link_url;
    }

    /**
     * 旧版的分享：内容在 ShareToFiverResponse 里，另可分享至小五圈
     */
    public ShareDialog(Context context, ShareToFiverResponse share, String shareType) {
        // The delegated call reads share's fields before anything else runs, so share must not be
        // null; share is assigned afterwards, which is still before onCreate looks at it.
        this(context, shareType, share.link_title, share.link_content, share.link_coverimg, share.link_url);
        this.share = share;
    }

    /**
     * 分享发出后回调渠道：1 微信，2 朋友圈，3 QQ，4 QQ空间
     */
    public interface OnShareDoneListener {
        void onShareDone(String channel);
    }

    /**
     * Optional; when unset, clicks still share and dismiss, but no channel is reported.
     */
    private OnShareDoneListener onShareDoneListener;

    public void setOnShareDoneListener(OnShareDoneListener onShareDoneListener) {
        this.onShareDoneListener = onShareDoneListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_share);
        findViewsInit();
    }

    /**
     * Created in findViewsInit together with mTencent; both stay null until the dialog's onCreate
     * has run.
     */
    private IWXAPI api;

    private void findViewsInit() {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);

        // Pins the sheet to the bottom at full width and content height, with a 50% dim behind it;
        // assigning flags replaces any window flags the theme set, leaving only FLAG_DIM_BEHIND.
        Window win = this.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.mystyle);
        this.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        win.setAttributes(lp);

        findViewById(R.id.tv_view_share_wechat).setOnClickListener(this);
        findViewById(R.id.tv_view_share_circle).setOnClickListener(this);
        findViewById(R.id.tv_view_share_qq).setOnClickListener(this);
        findViewById(R.id.tv_view_share_zone).setOnClickListener(this);
        findViewById(R.id.btn_view_share_cancel).setOnClickListener(this);
        // The 小五圈 button is shown and wired only in the older form; otherwise it keeps the
        // visibility the layout gives it and has no click handler.
        if (share != null) {
            findViewById(R.id.tv_view_share_fiver).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_view_share_fiver).setOnClickListener(this);
        }

    }

    private void sendToWechat(boolean flag) {
        // Below this support level the WeChat client is treated as missing: a toast is shown and
        // nothing is sent.
        boolean isSupported = api.getWXAppSupportAPI() >= 0x22000001;
        if (!isSupported) {
            Utils.showToast(context, "尚未安装微信客户端");
            return;
        }
        // The request is only built inside onResourceReady, which a failed cover load also calls
        // without a bitmap. The dialog may already be dismissed when this runs, so the callback
        // reads only fields, not views.
        Glide.with(context)
                .asBitmap()
                .load(link_coverimg)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Bitmap bmp;
                        // Images larger than 100 on either side are scaled, to exactly 100x100
                        // without keeping the aspect ratio. A 400x200 or a 400x80 image becomes
                        // 100x100.
                        if (resource != null && (resource.getHeight() > 100 || resource.getWidth() > 100)) {
                            bmp = Bitmap.createScaledBitmap(resource, 100, 100, true);
                        } else {
                            bmp = resource;
                        }

                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = link_url;
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = link_title;
                        // Descriptions over 100 characters are cut to their first 99, so a
                        // 150-character summary sends 99 characters while one of exactly 100 is
                        // sent whole; null or empty content passes through unchanged.
                        msg.description = !Utils.isEmpty(link_content) && link_content.length() > 100 ? link_content.substring(0, 99) : link_content;
                        // Without a cover bitmap, as after a failed load, the app launcher icon is
                        // used as the thumbnail.
                        if (bmp != null) {
                            msg.thumbData = Utils.bmpToByteArray(bmp, true);
                        } else {
                            msg.thumbData = Utils.bmpToByteArray(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher), true);
                        }

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        // flag true targets Moments (the timeline), false a single chat.
                        req.scene = flag ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                        api.sendReq(req);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // Falls through to the same send path with no bitmap, so a broken cover
                        // still shares, with the launcher icon as thumbnail.
                        onResourceReady(null, null);
                    }
                });
    }

    /**
     * Builds an id from the type followed by the current millisecond count, so sends in different
     * milliseconds get different ids; a null type gives the bare count.
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Shares the link as a QQ message; unlike Qzone, the cover goes as a single imageUrl string
     * and the app name is added.
     */
    private void sendToQQ() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", link_title);
        params.putString("summary", link_content);
        params.putString("targetUrl", link_url);
        params.putString("imageUrl", link_coverimg);
        params.putString("appName", context.getResources().getString(R.string.app_name));
        FragmentActivity baseActivity;
        // The context must be a BaseActivity or a BaseFragmentActivity; any other Context fails
        // the cast with a ClassCastException.
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
        } else {
            baseActivity = (BaseFragmentActivity) context;
        }
        mTencent.shareToQQ(baseActivity, params, new BaseUiListener());
    }

    /**
     * Qzone takes the cover as a one-element string list under imageUrl and gets no app name.
     */
    private void sendToQzone() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 0);
        params.putString("title", link_title);
        params.putString("summary", link_content);
        params.putString("targetUrl", link_url);
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(link_coverimg);
        params.putStringArrayList("imageUrl", arrayList);
        FragmentActivity baseActivity;
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
        } else {
            baseActivity = (BaseFragmentActivity) context;
        }
        mTencent.shareToQzone(baseActivity, params, new BaseUiListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_view_share_fiver:
                // AddTopicActivity posts the share to 小五圈 and answers RESULT_OK to request 999.
                ((Activity) context).startActivityForResult(new Intent(context, AddTopicActivity.class).putExtra("shareData", share), 999);
                break;
            case R.id.tv_view_share_wechat:
                sendToWechat(false);
                break;
            case R.id.tv_view_share_circle:
                sendToWechat(true);
                break;
            case R.id.tv_view_share_qq:
                isQQZONE = false;
                sendToQQ();
                break;
            case R.id.tv_view_share_zone:
                isQQZONE = true;
                sendToQzone();
                break;
            default:
                break;
        }
        // Maps the clicked id to its position in this list plus one: WeChat 1, Moments 2, QQ 3,
        // Qzone 4. 小五圈 and cancel are not in the list, so they give 0 and report nothing. The
        // report fires right after the share is started, not when the other app confirms it.
        int channel = Arrays.asList(R.id.tv_view_share_wechat, R.id.tv_view_share_circle, R.id.tv_view_share_qq, R.id.tv_view_share_zone).indexOf(v.getId()) + 1;
        if (channel > 0 && onShareDoneListener != null)
            onShareDoneListener.onShareDone(String.valueOf(channel));
        // Runs for every button, so the sheet closes even while the WeChat cover is still loading
        // or QQ is opening.
        dismiss();
    }

    /**
     * qq分享监听
     */
    private class BaseUiListener implements IUiListener {

        /**
         * A null response or an empty JSON object counts as failure, and any other JSON object as
         * success; the response is cast to JSONObject, so any other type would throw.
         */
        @Override
        public void onComplete(Object response) {
            if (null == response) {
                Utils.showToast(context, "QQ分享失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Utils.showToast(context, "QQ分享失败");
                return;
            }
            Utils.showToast(context, "QQ分享成功");
        }

        @Override
        public void onError(UiError e) {
            // The SDK's errorDetail text is shown to the user as it is.
            Utils.showToast(context, "QQ分享发生错误："+ e.errorDetail);
        }

        @Override
        public void onCancel() {
            Utils.showToast(context, "已取消QQ分享");
        }

        /**
         * Warnings are ignored.
         */
        @Override
        public void onWarning(int p0) {
        }
    }

}
