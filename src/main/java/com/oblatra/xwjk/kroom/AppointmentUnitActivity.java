/*
 * Hosts a single AppointmentFragment in the layout_unit container under a titled screen with a
 * right-hand menu. A tap on the title area opens the user's appointment records, or the login
 * screen when no user id is stored. initView sets the texts and then builds one fragment
 * transaction that adds the fragment if needed and shows it.
 */
package com.oblatra.xwjk.kroom;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.LoginActivity;
import com.oblatra.xwjk.appointment.AppointmentFragment;
import com.oblatra.xwjk.appointment.AppointmentRecordActivity;
import com.oblatra.xwjk.tools.Utils;

public class AppointmentUnitActivity extends BaseFragmentActivity {

    private AppointmentFragment appointmentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_unit);
        initView();
    }

    private void initView() {
        setTitles("\u4e13\u5bb6\u9884\u7ea6");
        setRightMenu("\u6211\u7684\u9884\u7ea6");
        initAppointmentFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initAppointmentFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is created and added only when none exists yet. Later calls, and a
        // recreated activity, reuse the existing instance.
        if (appointmentFragment == null) {
            appointmentFragment = (AppointmentFragment) getSupportFragmentManager().findFragmentById(R.id.layout_unit);
        }
        if (appointmentFragment == null) {
            appointmentFragment = new AppointmentFragment();
            transaction.add(R.id.layout_unit, appointmentFragment);
        }
        // hideFragment hides the same fragment that the next step shows again, so in this
        // transaction the net result is that appointmentFragment ends up visible.
        hideFragment(transaction);
        transaction.show(appointmentFragment);
        transaction.commit();
    }

    private void hideFragment(FragmentTransaction transaction) {
        if (appointmentFragment != null) {
            transaction.hide(appointmentFragment);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; the switch below only adds the title-area
        // case.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.flayout_view_title:
                // An empty user id means no login, so the login screen opens instead of
                // AppointmentRecordActivity.
                mSwipeBackHelper.forward(Utils.isEmpty(preferences.getUserId()) ? LoginActivity.class : AppointmentRecordActivity.class);
                break;

            default:
                break;
        }
    }

}
