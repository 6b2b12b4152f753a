package com.oblatra.xwjk.circle;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.LoginActivity;
import com.oblatra.xwjk.activity.MainActivity;
import com.oblatra.xwjk.mine.MsgActivity;
import com.oblatra.xwjk.tools.StatusBarUtil;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.SelectFoodTypeDialog;

/**
 * Hosts the discovery and dynamic tabs in R.id.layout_circle. Each child fragment is added once
 * and after that only shown or hidden, so its list and page state survive tab switches.
 */
public class CircleFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener{

    private View view;
    private DiscoveryFragment discoveryFragment;
    private DynamicFragment dynamicFragment;
    public TextView tvUnreadNum;
    private PopupWindow popupWindow;
    private ImageView ivAdd;
    private SelectFoodTypeDialog selectFoodTypeDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            StatusBarUtil.setLightMode(activity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused. A second onCreateView returns the same tree, and
        // initView, with its child transaction, does not run again.
        if(view==null){
            view = inflater.inflate(R.layout.fragment_circle,null);
            initView(view);
        }
        return view;
    }

    private void initView(View view) {
        setStatusBarHeight(view);
        tvUnreadNum = (TextView) view.findViewById(R.id.tv_circle_num);
        // The badge shows the unread count when it is above zero and is gone otherwise.
        // MainActivity.instance must already be set when this view is first built, and the count
        // is read only at that time.
        tvUnreadNum.setVisibility(MainActivity.instance.unreadTotal>0?View.VISIBLE:View.GONE);
        tvUnreadNum.setText(String.valueOf(MainActivity.instance.unreadTotal));
        RadioGroup rgBack = (RadioGroup) view.findViewById(R.id.rg_circle);
        rgBack.setOnCheckedChangeListener(this);
        ivAdd = (ImageView) view.findViewById(R.id.iv_circle_add);
        ivAdd.setOnClickListener(this);
        view.findViewById(R.id.layout_circle_msg).setOnClickListener(this);
        initDiscoveryFragment();
    }


    /**
     * The fragment is created on first use only. Later calls reuse the same instance, so the tab
     * keeps its loaded data.
     */
    private void initDiscoveryFragment() {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if(discoveryFragment==null){
            discoveryFragment = new DiscoveryFragment();
            ft.add(R.id.layout_circle,discoveryFragment);
        }
        // hideFragment also hides the fragment about to be shown. show must come after it in the
        // same transaction, or the tab would stay hidden.
        hideFragment(ft);
        ft.show(discoveryFragment);
        ft.commit();
    }

    private void initDynamicFragment(){
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if(dynamicFragment==null){
            dynamicFragment = new DynamicFragment();
            ft.add(R.id.layout_circle,dynamicFragment);
        }
        hideFragment(ft);
        ft.show(dynamicFragment);
        ft.commit();
    }
    /**
     * Either tab may not have been created yet, so each one is checked for null before it is
     * hidden.
     */
    private void hideFragment(FragmentTransaction ft) {
        if (discoveryFragment != null) {
            ft.hide(discoveryFragment);
        }
        if (dynamicFragment != null) {
            ft.hide(dynamicFragment);
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId){
            case R.id.rb_circle_discovery:
                initDiscoveryFragment();
                break;
            case R.id.rb_circle_dynamic:
                // With no user id, the dynamic tab is refused. Re-checking the discovery button
                // fires onCheckedChanged again and shows discovery, and then the login screen
                // opens.
                if(Utils.isEmpty(preferences.getUserId())){
                    RadioButton rbDiscovery = (RadioButton) view.findViewById(R.id.rb_circle_discovery);
                    rbDiscovery.setChecked(true);
                    ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(LoginActivity.class);
                    return;
                }

                initDynamicFragment();
                break;
        }
    }

    private void showFoodTypeDialog(){
        // The dialog and its listener are built once and reused. Entries made from it carry
        // topicType 2, and those from the popup carry topicType 1.
        if(selectFoodTypeDialog==null){
            selectFoodTypeDialog =  new SelectFoodTypeDialog(activity);
            selectFoodTypeDialog.setOnSelectFoodTypeListener(new SelectFoodTypeDialog.OnSelectListener() {
                @Override
                public void onSelectDone(String topicStr, int clockType) {
                    ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(new Intent(activity,AddTopicActivity.class)
                            .putExtra("topicStr",topicStr)
                            .putExtra("topicType",2)
                            .putExtra("clockType",clockType));
                }
            });
        }
        selectFoodTypeDialog.show();
    }

    private void showPopupWindow() {
        // The popup is built once at 118 x 91 dp and is focusable. The background drawable is set
        // so that taps outside it dismiss it.
        if(popupWindow==null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.view_circle_add, null);
            //实例化一个popupwindow

            popupWindow = new PopupWindow(view, Utils.dp2px(activity,118),
                    Utils.dp2px(activity,91), true);
            //设置popupwindow可点击
            popupWindow.setTouchable(true);
            // Returning false passes every touch on to normal popup handling.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.touming));


            view.findViewById(R.id.tv_circle_add_republish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(new Intent(activity,AddTopicActivity.class)
                            .putExtra("topicStr","")
                            .putExtra("topicType",1)
                            .putExtra("clockType",-1));
                }
            });

            view.findViewById(R.id.tv_circle_add_sign).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    showFoodTypeDialog();
                }
            });
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }

        // The popup sits directly above the add icon: y = icon top - popup height. At 3x density
        // the height is 273 px, so an icon at y=1500 puts the popup at y=1227.
        int [] loaction  = new int[2];
        ivAdd.getLocationOnScreen(loaction);
        popupWindow.showAtLocation(ivAdd,Gravity.NO_GRAVITY,loaction[0],loaction[1]-popupWindow.getHeight());
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.iv_circle_add:
                showPopupWindow();
                break;
            // The message entry goes to login instead while no user id is stored.
            case R.id.layout_circle_msg:
                ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(Utils.isEmpty(preferences.getUserId())? LoginActivity.class: MsgActivity.class);
                break;
        }
    }

}
