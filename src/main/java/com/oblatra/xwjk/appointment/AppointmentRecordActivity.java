/*
 * Hosts three appointment-record fragments (all, waiting, done) in one container and switches
 * between them from a radio group. onCreate first looks each fragment up by its class-name tag, so
 * after the activity is recreated it reuses the fragments the FragmentManager restored instead of
 * adding them again. Each init method adds its fragment only if none exists, hides every existing
 * one, then shows the chosen one in one transaction.
 */
package com.oblatra.xwjk.appointment;

import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;

public class AppointmentRecordActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private AppointmentAllFragment appointmentAllFragment;
    private AppointmentWaitFragment appointmentWaitFragment;
    private AppointmentDoneFragment appointmentDoneFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_appointment_record);
        FragmentManager fm = getSupportFragmentManager();
        appointmentAllFragment = (AppointmentAllFragment) fm.findFragmentByTag(AppointmentAllFragment.class.getName());
        appointmentWaitFragment = (AppointmentWaitFragment) fm.findFragmentByTag(AppointmentWaitFragment.class.getName());
        appointmentDoneFragment = (AppointmentDoneFragment) fm.findFragmentByTag(AppointmentDoneFragment.class.getName());
        initView();
    }

    private void initView() {
        setTitles("预约记录");
        ((RadioGroup) findViewById(R.id.rg_appointment_record)).setOnCheckedChangeListener(this);
        // The all tab is shown first, whichever radio button the layout has checked.
        initAppointmentAllFragment();
    }

    /**
     * Defers to the superclass, which saves the fragment state that the tag lookups in onCreate
     * depend on.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initAppointmentAllFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Adding only when the field is null keeps one instance per tag; the tag must match the
        // lookup in onCreate.
        if (appointmentAllFragment == null) {
            appointmentAllFragment = new AppointmentAllFragment();
            ft.add(R.id.layout_appointment_record, appointmentAllFragment, AppointmentAllFragment.class.getName());
        }
        // All fragments are hidden, the target included, and then the target is shown in the same
        // commit, so exactly one of the three stays visible.
        hideFragment(ft);
        ft.show(appointmentAllFragment);
        ft.commit();
    }

    private void initAppointmentWaitFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (appointmentWaitFragment == null) {
            appointmentWaitFragment = new AppointmentWaitFragment();
            ft.add(R.id.layout_appointment_record, appointmentWaitFragment, AppointmentWaitFragment.class.getName());
        }
        hideFragment(ft);
        ft.show(appointmentWaitFragment);
        ft.commit();
    }

    private void initAppointmentDoneFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (appointmentDoneFragment == null) {
            appointmentDoneFragment = new AppointmentDoneFragment();
            ft.add(R.id.layout_appointment_record, appointmentDoneFragment, AppointmentDoneFragment.class.getName());
        }
        hideFragment(ft);
        ft.show(appointmentDoneFragment);
        ft.commit();
    }

    /**
     * 隐藏Fragment
     */
    private void hideFragment(FragmentTransaction ft) {
        if (appointmentAllFragment != null) {
            ft.hide(appointmentAllFragment);
        }
        if (appointmentWaitFragment != null) {
            ft.hide(appointmentWaitFragment);
        }
        if (appointmentDoneFragment != null) {
            ft.hide(appointmentDoneFragment);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Each radio id opens its tab; any other id is ignored.
        switch (checkedId) {
            case R.id.rb_appointment_record_all:
                initAppointmentAllFragment();
                break;
            case R.id.rb_appointment_record_wait:
                initAppointmentWaitFragment();
                break;
            case R.id.rb_appointment_record_done:
                initAppointmentDoneFragment();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        }
    }
}
