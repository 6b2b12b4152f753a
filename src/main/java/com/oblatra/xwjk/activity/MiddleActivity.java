package com.oblatra.xwjk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.oblatra.xwjk.circle.TopicDetailsActivity;
import com.oblatra.xwjk.kroom.ArticleDetailsActivity;
import com.oblatra.xwjk.kroom.LessonDetailsActivity;
import com.oblatra.xwjk.kroom.LiveAppointmentActivity;
import com.oblatra.xwjk.kroom.LiveDetailsActivity;
import com.oblatra.xwjk.kroom.ReplayActivity;
import com.oblatra.xwjk.kroom.VideoListActivity2;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.LiveDetailsResponse;
import com.oblatra.xwjk.tools.MyPreferences;
import com.microquation.linkedme.android.util.LinkProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * A trampoline screen with no layout that routes a LinkedME deep link to a screen chosen by the
 * "View" control parameter. It then always finishes.
 */
public class MiddleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        if (null != in) {
            LinkProperties properties = in.getParcelableExtra("lmLinkProperties");
            if (properties != null) {
                Log.i("LinkedME-Demo", "Channel " + properties.getChannel());
                // 用于自定义页面传参
                Log.i("LinkedME-Demo", "control params " + properties.getControlParams());
                // 获取Link, 即封装传递参数的短链接
                Log.i("LinkedME-Demo", "link(深度链接) " + properties.getLMLink());
                //是否为新安装
                Log.i("LinkedME-Demo", "是否为新安装 " + properties.isLMNewUser());

                HashMap<String, String> params = properties.getControlParams();
                // The keys "View" and "Id" must match exactly. An unknown or missing view opens
                // nothing, and the activity still finishes.
                String view = params.get("View");
                if (null != view) {
                    if (view.equals("detail")) {
                        startActivity(new Intent(this, MainActivity.class));
                    } else if (view.equals("video_course")) {
                        Intent intent = new Intent(this, LessonDetailsActivity.class);//章节列表
                        intent.putExtra("lessonId", params.get("Id"));
                        startActivity(intent);
                    } else if (view.equals("video_live")) {
                        // A live link needs the live status before choosing a screen. The screen
                        // is opened from the request callback, which arrives after finish() below
                        // has run.
                        getLiveDetails(params.get("Id")); //直播
                    } else if (view.equals("video_review")) {
                        Intent intent = new Intent(this, ReplayActivity.class);//直播回放
                        intent.putExtra("replayId", params.get("Id"));
                        startActivity(intent);
                    } else if (view.equals("video_short")) {
                        Intent intent = new Intent(this, VideoListActivity2.class); //单个短视频
                        intent.putExtra("id", params.get("Id"));
                        intent.putExtra("collect", true);
                        startActivity(intent);
                    } else if (view.equals("goods")) {
                        Intent intent = new Intent(this, WebAc.class);//商品
                        // The product page needs both stored user ids plus the goods id from the
                        // link.
                        String urlPath = "http://web.health-app.example/mall_web/com/healthyMall/mall/goods-details.html?user_id="
                                + MyPreferences.getInstance(this).getECUid() + "&zfg_id=" + MyPreferences.getInstance(MiddleActivity.this).getUserId() + "&goods_id=" + params.get("Id");
                        intent.putExtra("title", "商品详情");
                        intent.putExtra("url", urlPath);
                        startActivity(intent);
                    } else if (view.equals("article")) {
                        Intent intent = new Intent(this, ArticleDetailsActivity.class);//文章
                        intent.putExtra("articleId", params.get("Id"));
                        startActivity(intent);
                    } else if (view.equals("circle")) {
                        Intent intent = new Intent(this, TopicDetailsActivity.class);//圈子
                        intent.putExtra("topicId", params.get("Id"));
                        startActivity(intent);
                    }
                }
            }
        }
        // Runs in every case, with or without link data, so this screen never stays on the back
        // stack.
        finish();
    }

    public void getLiveDetails(final String liveId) {
        final Map<String, String> params = new HashMap<>();
        params.put("live_id", liveId);
        //功能输出: 点击直播
        AsynHttpRequest.httpPost(false, this, "https://api.health-app.example/service/xwjk/base/version1.0/app", "5003", params, LiveDetailsResponse.class, new JsonHttpRepSuccessListener<LiveDetailsResponse>() {
            @Override
            public void onRequestSuccess(LiveDetailsResponse response, String infoMessage) {
                try {
                    // Status 0 opens the appointment screen; any other status opens the live
                    // details.
                    if (response.live_details.status != 0) {
                        Intent intent = new Intent(MiddleActivity.this, LiveDetailsActivity.class);
                        intent.putExtra("liveId", liveId);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MiddleActivity.this, LiveAppointmentActivity.class);
                        intent.putExtra("liveId", liveId);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String json, String errorMessage) {
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int errorCode, byte[] responseBody, Map<String, String> headers) {

            }
        });
    }
}
