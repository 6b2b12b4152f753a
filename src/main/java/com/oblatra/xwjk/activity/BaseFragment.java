/*
 * Base fragment that caches its host activity and preferences in onCreate and offers helpers for
 * the shared title bar layout. It also provides bannerJump, which routes a tapped banner to login,
 * a WeChat mini program, a web page, an article, a mall page or a course. The title helpers look
 * up views by the shared title-bar ids inside the view passed in. setTitles, setRightIcon and
 * setRightMenu register this fragment as the click listener of the title container; onClick is
 * empty here, so subclasses override it to react. bannerJump casts the host to
 * BaseFragmentActivity so it can navigate through that activity's mSwipeBackHelper.
 */
package com.oblatra.xwjk.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.home.KCDetailsAc;
import com.oblatra.xwjk.home.KPDetailsAc2;
import com.oblatra.xwjk.response.RecommendBannerResponse;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.StatusBarUtil;
import com.oblatra.xwjk.tools.Utils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * Fragment的基类
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    public MyPreferences preferences;

    public FragmentActivity activity;
    public TextView tvTitle, tvRight, tvLeft;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity and preferences are assigned here, so both are null until onCreate has run.
        activity = getActivity();
        preferences = MyPreferences.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view; subclasses override this to inflate their own layout.
        return null;
    }

    public void setTitles(View view, String title) {
        // Pads the title bar first so the title sits below the status bar.
        setStatusBarHeight(view);
        tvTitle = view.findViewById(R.id.tv_view_title);
        tvTitle.setText(title);
        view.findViewById(R.id.flayout_view_title).setOnClickListener(this);
    }

    public void setRightIcon(View view, int resId) {
        tvRight = view.findViewById(R.id.tv_view_title_menu);
        // The icon goes in the left compound-drawable slot of the menu TextView, using its
        // intrinsic size as bounds.
        tvRight.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        view.findViewById(R.id.flayout_view_title).setOnClickListener(this);
    }

    /**
     * 设置右边文字
     */
    public void setRightMenu(View view, String title) {
        tvRight = view.findViewById(R.id.tv_view_title_menu);
        tvRight.setText(title);
        view.findViewById(R.id.flayout_view_title).setOnClickListener(this);
    }

    /**
     * 隐藏返回键
     */
    public void setBackHidden(View view) {
        // Does nothing when the layout has no back button.
        if (view.findViewById(R.id.tv_view_title_back) != null) {
            view.findViewById(R.id.tv_view_title_back).setVisibility(View.GONE);
        }
    }

    /**
     * 显示返回键
     */
    public void setBackShow(View view) {
        if (view.findViewById(R.id.tv_view_title_back) != null) {
            view.findViewById(R.id.tv_view_title_back).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏关闭键
     */
    public void setChaHidden(View view) {
        // Unlike the back-button helpers, this one requires the layout to contain the close
        // button, because the lookup result is used without a null check.
        view.findViewById(R.id.tv_view_title_cha).setVisibility(View.GONE);
    }

    /**
     * 显示关闭键
     */
    public void setChaShow(View view, View.OnClickListener listener) {
        view.findViewById(R.id.tv_view_title_cha).setVisibility(View.VISIBLE);
        view.findViewById(R.id.tv_view_title_cha).setOnClickListener(listener);
    }

    /**
     * 设置状态栏高度
     */
    public void setStatusBarHeight(View view) {
        // Padding is applied only on API 19 and up, and only when the layout has the title
        // container. The top padding equals the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (view.findViewById(R.id.layout_view_title) != null) {
                View view1 = view.findViewById(R.id.layout_view_title);
                view1.setPadding(0, StatusBarUtil.getStatusBarHeight(activity), 0, 0);
            }
        }
    }

    /**
     * Expects position to be a valid index into datas and the host to be a BaseFragmentActivity.
     * The checks run in order: login requirement, then mini program type, then a non-empty
     * eventKey, then a bare url. A type 3 banner therefore launches the mini program whatever its
     * eventKey.
     */
    public void bannerJump(List<RecommendBannerResponse> datas, int position) {
        RecommendBannerResponse banner = datas.get(position);

        //是否需要登录才能点击
        if (Utils.isEmpty(preferences.getToken()) && banner.isLogin == 1) {
            ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginWayAc.class);
            // A banner with isLogin 1 sends a user who has no token to the login screen instead of
            // to its target.
            return;
        }

        //1：广告链接 3：小程序
        if (banner.eventType == 3) {
            //小程序
            if (Utils.isWeixinAvilible(requireActivity())) {
                // Launches the release build of the mini program named by the banner's appId,
                // opened at pagePath.
                IWXAPI api = WXAPIFactory.createWXAPI(requireContext(), "YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = banner.appId;
                req.path = banner.pagePath;
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                api.sendReq(req);
            } else {
                Utils.showToast(requireContext(), "请先安装微信");
            }
        } else if (!Utils.isEmpty(banner.eventKey)) { //点击
            // Type 1 is checked before the eventKey values, so a link banner opens its url even
            // when eventKey is article or mall.
            if (banner.eventType == 1) {
                //广告链接
                String url = banner.url;
                // Placeholders in the url are replaced. With ECS user id 42,
                // ...?u=#USERID#&s=#SOURCE# becomes ...?u=42&s=app.
                if (!Utils.isEmpty(url) && url.contains("#USERID#")) {
                    //#USERID# 用户id
                    url = url.replace("#USERID#", preferences.getECSUserId());
                }
                if (!Utils.isEmpty(url) && url.contains("#SOURCE#")) {
                    //#SOURCE# 来源
                    url = url.replace("#SOURCE#", "app");
                }
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class)
                        .putExtra("title", banner.title)
                        .putExtra("url", url));
            } else if (banner.eventKey.equals("article")) {
                //文章
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, KPDetailsAc2.class).
                        putExtra("articleId", banner.eventValue));
            } else if (banner.eventKey.equals("mall")) {
                //商品
                String path = "https://mall.example/app/index.html#pages/mall/goodsDetail/goodsDetail?" +
                        "from=app" + "&SOURCE=" + "APP" +
                        "&token=" + preferences.getToken() +
                        "&uid=" + preferences.getECSUserId() +
                        "&zfg_id=" + preferences.getUserId() + "&goodsId=" + banner.eventValue;
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class)
                        .putExtra("title", "商城")
                        .putExtra("url", path));
            } else {
                //课程id
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, KCDetailsAc.class).putExtra("kcId", banner.eventValue));
            }
        } else {
            //广告链接
            if (!Utils.isEmpty(banner.url)) {
                // With no eventKey, only a non-empty url leads anywhere; otherwise the tap does
                // nothing.
                String url = banner.url;
                if (banner.eventType == 1) {
                    // In this branch, placeholder replacement and the banner title apply only to
                    // type 1. Other types open the raw url with an empty title.
                    url = url.replace("#USERID#", preferences.getECSUserId()).replace("#SOURCE#", "app");
                }
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class)
                        .putExtra("title", banner.eventType == 1 ? banner.title : "")
                        .putExtra("url", url));
            }
        }
    }

    /**
     * Empty so subclasses can override it; the title helpers register this fragment as the
     * listener.
     */
    @Override
    public void onClick(View v) {

    }
}
