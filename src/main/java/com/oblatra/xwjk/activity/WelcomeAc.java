/*
 * Splash screen that shows a startup image and then routes the user on. getWelcomeData loads the
 * first startup entry's image with Glide. runnable calls openDialog either after the entry's times
 * in seconds or at once if the image fails, and an empty list calls openDialog directly.
 * openDialog picks the next screen from two preference flags, and the case where both are set goes
 * through getAdData to AdActivity or MainAc2. onDestroy removes any pending runnable so no route
 * fires after teardown.
 */
package com.oblatra.xwjk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.WelcomeDataResponse;
import com.oblatra.xwjk.section.base.BaseInitActivity;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.StatusBarUtil;
import com.oblatra.xwjk.tools.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeAc extends BaseInitActivity {
    /**
     * Set in initView and cleared in onDestroy, so it is null while no welcome screen exists.
     */
    public static  WelcomeAc instace;
    private ImageView ivWelcome;
    private final Handler handler = new Handler();
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending post of this same runnable, so openDialog runs once per
            // trigger.
            handler.removeCallbacks(this);
            openDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.loge("@@@"+ Utils.initTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        DemoApplication.getInstance().addActivity(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        instace=this;
        StatusBarUtil.translucentStatusBar(this, true);
        StatusBarUtil.setLightMode(this);
        preferences.setShowUpdate(true);
        ivWelcome = (ImageView) findViewById(R.id.iv_welcome);
        getWelcomeData();
        // When both flags are already set, the SDKs are set up and the first-run flag is cleared
        // before any network reply arrives.
        if (preferences.getAd() && preferences.getRule()) {
            DemoApplication.getInstance().initSdk();
            preferences.setFirst(false);
            loadHx();
        }
    }

    /**
     * Only calls getAdData.
     */
    private void loginHX() {
        getAdData();
    }

    private void getWelcomeData(){
        Map<String, String> params = new HashMap<>();
        params.put("eventKey", "appStart");
        AsynHttpRequest.httpGet(false, this, "https://api.example/xwjk-member/api/member/advert/startup", params, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray jsonWelcomeAry, String describe) {
                try{
                    // Only the first entry of the array is used. An empty array skips the image
                    // and routes at once.
                    if (jsonWelcomeAry.length() > 0){
                        JSONObject jsonWelcome = jsonWelcomeAry.getJSONObject(0);
                        final WelcomeDataResponse welcomeData = new Gson().fromJson(jsonWelcome.toString(), WelcomeDataResponse.class);
                        RequestBuilder<Drawable> builder = Glide.with(WelcomeAc.this).load(welcomeData.img).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false lets Glide show the error drawable. The
                                // runnable is posted at once so routing still continues.
                                handler.post(runnable);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // times is in seconds: with times 3, openDialog runs 3000 ms after
                                // the image is shown.
                                handler.postDelayed(runnable, welcomeData.times * 1000);
                                return false;
                            }
                        });
                        builder.apply(OptionsDefaultLogo(WelcomeAc.this, 0)).into(ivWelcome);
                    }else {
                        openDialog();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                // Both failure paths go straight to MainAc2 without checking the preference flags
                // in openDialog.
                mSwipeBackHelper.forwardAndFinish(MainAc2.class);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] responseBody, Map<String, String> header) {
                mSwipeBackHelper.forwardAndFinish(MainAc2.class);
            }
        });
    }

    /**
     * Both flags set leads to getAdData. Ad unset with rule set goes to MainAc2. Rule unset goes
     * to RuleAc whatever the ad flag is.
     */
    private void openDialog() {
        if (preferences.getAd() && preferences.getRule()) {
            loginHX();
        } else
        if (!preferences.getAd() && preferences.getRule()){
            mSwipeBackHelper.forwardAndFinish(MainAc2.class);
        }else{
            mSwipeBackHelper.forwardAndFinish(RuleAc.class);
        }
    }

    public void loadHx() {
    }

    /**
     * The cache signature comes from the stored head sign, so cached images are reused until that
     * value changes. DiskCacheStrategy.ALL caches both the source and the transformed image.
     */
    public RequestOptions OptionsDefaultLogo(Context context, int id) {
        return new RequestOptions()
                .placeholder(id)
                .error(id)
                .signature(new ObjectKey(MyPreferences.getInstance(context).getHead_sign()))
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /**
     * Fetches entries under the "advert" event key. A non-empty array is passed whole to
     * AdActivity as the "adData" string extra, and an empty array or any failure goes to MainAc2.
     */
    private void getAdData() {
        Map<String, String> params = new HashMap<>();
        params.put("eventKey", "advert");
        AsynHttpRequest.httpGet(false, this, "https://api.example/xwjk-member/api/member/advert/startup", params, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray jsonAdAry, String describe) {
                try {
                    if (jsonAdAry.length() > 0)
                        mSwipeBackHelper.forwardAndFinish(new Intent(WelcomeAc.this, AdActivity.class).putExtra("adData",jsonAdAry.toString()));
                    else
                        mSwipeBackHelper.forwardAndFinish(MainAc2.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                mSwipeBackHelper.forwardAndFinish(MainAc2.class);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] responseBody, Map<String, String> header) {
                mSwipeBackHelper.forwardAndFinish(MainAc2.class);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a delayed runnable from routing after this activity is destroyed.
        handler.removeCallbacks(runnable);
        instace=  null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_welcome;
    }
}
