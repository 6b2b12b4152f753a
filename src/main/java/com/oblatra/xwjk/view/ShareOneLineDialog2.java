/*
 * Presents a bottom-anchored share sheet that sends one web link to a WeChat chat, the WeChat
 * timeline, QQ or Qzone. Here the WeChat image load is posted to the main thread's queue instead
 * of starting inside the click. The constructor stores title, plain-text summary, link and image
 * URL. onCreate, via findViewsInit, creates the SDK handles and wires the buttons, so sharing
 * needs the dialog created first. The WeChat request is built in the Glide callback from the
 * loaded or fallback thumbnail, and QQ and Qzone outcomes arrive in BaseUiListener. Each click
 * ends with dismiss.
 */
package com.oblatra.xwjk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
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

import org.json.JSONObject;

public class ShareOneLineDialog2 extends Dialog implements View.OnClickListener {

    private Context context;
    private IWXAPI api;
    private Tencent mTencent;
    private String title;
    private String content;
    private String url;
    /**
     * Thumbnail image URL; replaced by a fixed default icon URL when Utils.isEmpty accepts the
     * given one.
     */
    private String img;

    public interface OnShareDoneListener {
        void onShareDone();
    }

    private OnShareDoneListener onShareDoneListener;

    public void setOnShareDoneListener(OnShareDoneListener onShareDoneListener) {
        this.onShareDoneListener = onShareDoneListener;
    }

    public ShareOneLineDialog2(Context context, String title, String htmlText, String url, String imgUrl) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.title = title;
        // Html.fromHtml drops the markup, so every target receives a plain-text summary.
        this.content = Html.fromHtml(htmlText).toString();
        this.url = url;
        this.img = imgUrl;
        if (Utils.isEmpty(this.img)) {
            this.img = "http://static.example/share/icon.png";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_share_one_line);
        findViewsInit();
    }

    private void findViewsInit() {
        // The SDK handles exist only after onCreate, so every send method relies on the dialog
        // having been created.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.mystyle);    //添加动画
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;    //此处可以设置dialog宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;    //高度
        // Plain assignment leaves dim-behind as the window's only flag, and dimAmount sets its
        // strength.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f; //0.0f完全不暗，1.0f全暗
        window.setAttributes(lp);

        findViewById(R.id.tv_view_share_wechat).setOnClickListener(this);
        findViewById(R.id.tv_view_share_circle).setOnClickListener(this);
        findViewById(R.id.tv_view_share_qq).setOnClickListener(this);
        findViewById(R.id.tv_view_share_zone).setOnClickListener(this);
        findViewById(R.id.tv_view_share_sina).setOnClickListener(this);
        findViewById(R.id.btn_view_share_cancel).setOnClickListener(this);
    }

    private boolean sendToWechat(final boolean isTimelineCb) {
        //判断是否安装了微信客户端
        final boolean isWXAppInstalled = api.getWXAppSupportAPI() >= 0x22000001;
        if (!isWXAppInstalled) {
            Utils.showToast(context, "尚未安装微信客户端");
        } else {
            // Posting to the main looper defers the Glide load to a later pass of the main
            // thread's message queue. It therefore begins after onClick has returned and dismiss
            // has run, and the callbacks still read the dialog's fields and context.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // 使用Glide获取bitmap
                    Glide.with(context).asBitmap()
                            .load(img)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    // 缩略图缩小到100x100
                                    if (resource.getHeight() > 100 || resource.getWidth() > 100) {
                                        // If either side exceeds 100 pixels the bitmap is rescaled
                                        // to exactly 100 by 100, ignoring aspect ratio; a 300x150
                                        // image becomes 100x100.
                                        resource = Bitmap.createScaledBitmap(resource, 100, 100, true);
                                    }

                                    WXWebpageObject webpage = new WXWebpageObject();
                                    webpage.webpageUrl = url;
                                    WXMediaMessage msg = new WXMediaMessage(webpage);
                                    msg.title = title;
                                    msg.description = content;

                                    // Uses the bundled icon when a null bitmap arrives;
                                    // onLoadFailed also comes here, passing that icon.
                                    if (resource != null) {
                                        msg.thumbData = Utils.bmpToByteArray(resource, true);
                                    } else {
                                        msg.thumbData = Utils.bmpToByteArray(BitmapFactory.decodeResource(
                                                context.getResources(), R.drawable.icon), true);
                                    }
                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    // The transaction tag is "webpage" plus the current time in
                                    // milliseconds.
                                    req.transaction = buildTransaction("webpage");
                                    req.message = msg;
                                    // true from onClick selects the timeline, false a single chat.
                                    req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                                    api.sendReq(req);
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    // Re-enters onResourceReady with the bundled app icon so a
                                    // failed load still produces a share request.
                                    onResourceReady(BitmapFactory.decodeResource(
                                            context.getResources(), R.drawable.icon), null);
                                }
                            });
                }
            });
        }
        // Returns the client check alone; the posted load has not started yet when this returns.
        return isWXAppInstalled;
    }

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 分享到QQ
     */
    private void sendToQQ() {
        Bundle bundle = new Bundle();
        // Type 1 sends the image URL as one string; the Qzone path uses type 0 with a URL list.
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", content);
        bundle.putString("targetUrl", url);
        bundle.putString("imageUrl", img);
        bundle.putString("appName", context.getResources().getString(R.string.app_name));

        // Needs a BaseActivity or BaseFragmentActivity as context; any other Context makes the
        // second cast throw ClassCastException.
        Activity activity = (context instanceof BaseActivity)
                ? (BaseActivity) context
                : (BaseFragmentActivity) context;
        mTencent.shareToQQ(activity, bundle, new BaseUiListener());
    }

    /**
     * 分享到Qzone
     */
    private void sendToQzone() {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 0);
        bundle.putString("title", title);
        bundle.putString("summary", content);
        bundle.putString("targetUrl", url);
        ArrayList<String> imageUrls = new ArrayList<String>();
        // Qzone expects the image as a one-element list under the "imageUrl" key.
        imageUrls.add(img);
        bundle.putStringArrayList("imageUrl", imageUrls);

        Activity activity = (context instanceof BaseActivity)
                ? (BaseActivity) context
                : (BaseFragmentActivity) context;
        mTencent.shareToQzone(activity, bundle, new BaseUiListener());
    }

    /**
     * Maps QQ SDK callbacks to toasts and calls the share-done listener on success only.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // A null response or an empty JSON object is a failure. Anything else is cast to
            // JSONObject unchecked and treated as success.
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
            if (onShareDoneListener != null) {
                onShareDoneListener.onShareDone();
            }
        }

        @Override
        public void onError(UiError e) {
            // Shows the SDK's error detail without notifying the share-done listener.
            Utils.showToast(context, "QQ分享发生错误：" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            Utils.showToast(context, "已取消QQ分享");
        }
    }

    @Override
    public void onClick(View view) {
        // For WeChat the listener fires once the client check passes, before the posted load runs.
        // QQ and Qzone notify through BaseUiListener instead. Other wired views, such as cancel,
        // hit no case and only dismiss.
        switch (view.getId()) {
            case R.id.tv_view_share_wechat: // 微信
                if (sendToWechat(false) && onShareDoneListener != null) {
                    onShareDoneListener.onShareDone();
                }
                break;
            case R.id.tv_view_share_circle: // 朋友圈
                if (sendToWechat(true) && onShareDoneListener != null) {
                    onShareDoneListener.onShareDone();
                }
                break;
            case R.id.tv_view_share_qq: // QQ
                sendToQQ();
                break;
            case R.id.tv_view_share_zone: // Qzone
                sendToQzone();
                break;
        }
        // Runs after every click; for WeChat this is before the posted image load has begun.
        dismiss();
    }
}
