/*
 * Collects a user's name, birthday, sex, height, starting weight and target weight in a
 * full-screen dialog anchored to the bottom, seeded from the UserInfoBean passed in. onCreate
 * fills the views from that bean and wires three snapping ruler lists; their listeners write into
 * the height, initWeight and targetWeight fields, and the radio group writes into sex. Tapping the
 * birthday field opens a date picker that is built once, reused, and writes the chosen date back
 * as yyyy-MM-dd. On confirm, once name and birthday are non-empty, a new bean is built from these
 * fields and handed to the listener before the dialog closes.
 */
package com.oblatra.xwjk.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.adapter.WeightAdapter;
import com.oblatra.xwjk.response.UserInfoBean;
import com.oblatra.xwjk.view.AttachRecyclerView;
import com.oblatra.xwjk.view.TickMarkItemDecoration;

import java.util.Calendar;
import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class UserInfoDialog extends Dialog {
    /**
     * Receives a freshly built bean on confirm; when null, confirm still validates and dismisses
     * but reports nothing.
     */
    private final OnClickListener clickListener;
    /**
     * 0:男   1:女
     */
    private int sex;
    private final Context context;
    /**
     * Created on the first showTime call and kept, so later taps reopen the same picker.
     */
    private TimePickerView pvTime;
    /**
     * Caller's bean, read for the starting values; onCreate also writes defaults into its height
     * and weights when they are not positive.
     */
    private final UserInfoBean bean;
    /**
     * Kept as a field because the picker callback in showTime writes the chosen date into it.
     */
    private TextView etBrith;
    /**
     * Defaults apply only when the bean holds no positive value; afterwards each field tracks its
     * ruler's snapped entry, e.g. bean.weight 0 gives 52 kg shown and scrolled to.
     */
    private float initWeight = 52f;
    private float targetWeight = 52f;
    private float height = 150f;

    public interface OnClickListener {
        void onClick(UserInfoBean userInfoBean);
    }

    public UserInfoDialog(Context context, UserInfoBean userInfoBean, OnClickListener clickListener) {
        super(context, R.style.dialog_center);
        this.context = context;
        this.bean = userInfoBean;
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
        setContentView(R.layout.dialog_user_info);
        EditText etName = findViewById(R.id.etName);
        etBrith = findViewById(R.id.etBrith);
        etName.setText(bean.userName);
        etBrith.setText(bean.birthday);
        TextView sureView = findViewById(R.id.tvSure);
        TextView cancelView = findViewById(R.id.tvCancel);
        // Checks run name first, then birthday; the first empty one shows a short toast and
        // returns, leaving the dialog open.
        sureView.setOnClickListener(v -> {
            if (TextUtils.isEmpty(etName.getText().toString())) {
                ToastUtils.showShort("请填写姓名");
                return;
            }
            if (TextUtils.isEmpty(etBrith.getText().toString())) {
                ToastUtils.showShort("请选择生日");
                return;
            }
            if (clickListener != null) {
                // Sex is sent as the string "0" or "1", the same form the initial check below
                // reads back.
                UserInfoBean userInfoBean = new UserInfoBean();
                userInfoBean.userName = etName.getText().toString();
                userInfoBean.birthday = etBrith.getText().toString();
                userInfoBean.height = height;
                userInfoBean.sex = "" + sex;
                userInfoBean.weight = initWeight;
                userInfoBean.targetWeight = targetWeight;
                clickListener.onClick(userInfoBean);
            }
            // Runs whether or not a listener is set, so a valid confirm always closes the dialog.
            dismiss();
        });
        cancelView.setOnClickListener(v -> dismiss());
        RadioGroup group = findViewById(R.id.group);
        RadioButton sexMan = findViewById(R.id.sexMan);
        RadioButton sexWoMan = findViewById(R.id.sexWoMan);
        // Any value other than "1", including null or empty, starts as 0 with the first button
        // checked.
        if ("1".equals(bean.sex)) {
            sex = 1;
            sexMan.setChecked(false);
            sexWoMan.setChecked(true);
        } else {
            sex = 0;
            sexMan.setChecked(true);
            sexWoMan.setChecked(false);
        }
        // Registered after the initial checks, so the sex field was set directly above instead of
        // through this listener.
        group.setOnCheckedChangeListener((group1, checkedId) -> {
            switch (checkedId) {
                case R.id.sexMan:
                    sex = 0;
                    break;
                case R.id.sexWoMan:
                    sex = 1;
                    break;
                default:
                    break;
            }
        });
        // One paint, grey text 7dp high, is shared by the tick labels of all three rulers.
        Paint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(SizeUtils.dp2px(7));
        textPaint.setColor(Color.parseColor("#666666"));

        // A non-positive height is replaced by 150 and written back into the bean, so the label
        // and the scroll position below use the same number.
        if (bean.height <= 0) {
            bean.height = height;
        } else {
            height = bean.height;
        }
        final TextView tvHeight = findViewById(R.id.tvHeight);
        tvHeight.setText(bean.height + "cm");
        final AttachRecyclerView recyclerHeight = findViewById(R.id.recyclerHeight);
        WeightAdapter weightAdapter = new WeightAdapter(getContext(), true);
        recyclerHeight.setAdapter(weightAdapter);
        recyclerHeight.setCenterXyPro(0.5f);
        // List.indexOf compares boxed floats with equals, so the bean's height must match a list
        // entry exactly to be found.
        recyclerHeight.scrollToProPost(weightAdapter.getList().indexOf(bean.height), true);
        // The listener returns null to satisfy the Kotlin function type it implements; the snapped
        // index is mapped to its list value, e.g. index i gives getList().get(i) cm.
        recyclerHeight.setOnSelectSnapChangeListener((v, integer) -> {
            height = weightAdapter.getList().get(integer);
            tvHeight.setText(height + "cm");
            return null;
        });
        // Draws a label only under entries the adapter flags as long ticks, placed at 1.2 times
        // the tick line's y.
        recyclerHeight.addItemDecoration(new TickMarkItemDecoration() {
            @Override
            public void drawTickMark(Canvas c, View itemView, int position, float itemViewCenterX, float lineDrawY) {
                float aFloat = weightAdapter.getList().get(position);
                if (weightAdapter.isLong(aFloat)) {
                    c.drawText(KtxKt.formatPoint1(aFloat), itemViewCenterX, lineDrawY * 1.2f, textPaint);
                }
            }
        });

        // Same default-or-adopt step as height, for the starting weight.
        if (bean.weight <= 0) {
            bean.weight = initWeight;
        } else {
            initWeight = bean.weight;
        }
        final TextView tvInitWeight = findViewById(R.id.tvInitWeight);
        tvInitWeight.setText(bean.weight + "kg");
        final AttachRecyclerView recyclerInit = findViewById(R.id.recyclerInit);
        WeightAdapter weightInitAdapter = new WeightAdapter(getContext(), false);
        recyclerInit.setAdapter(weightInitAdapter);
        recyclerInit.setCenterXyPro(0.5f);
        // Scrolls to the starting weight by exact value lookup, as for height.
        recyclerInit.scrollToProPost(weightInitAdapter.getList().indexOf(bean.weight), true);
        recyclerInit.setOnSelectSnapChangeListener((v, integer) -> {
            initWeight = weightInitAdapter.getList().get(integer);
            tvInitWeight.setText(initWeight + "kg");
            return null;
        });
        recyclerInit.addItemDecoration(new TickMarkItemDecoration() {
            @Override
            public void drawTickMark(Canvas c, View itemView, int position, float itemViewCenterX, float lineDrawY) {
                float aFloat = weightInitAdapter.getList().get(position);
                if (weightInitAdapter.isLong(aFloat)) {
                    c.drawText(KtxKt.formatPoint1(aFloat), itemViewCenterX, lineDrawY * 1.2f, textPaint);
                }
            }
        });

        // Same default-or-adopt step for the target weight.
        if (bean.targetWeight <= 0) {
            bean.targetWeight = targetWeight;
        } else {
            targetWeight = bean.targetWeight;
        }
        final TextView tvGlobWeight = findViewById(R.id.tvGlobWeight);
        tvGlobWeight.setText(bean.targetWeight + "kg");
        final AttachRecyclerView recyclerGlob = findViewById(R.id.recyclerGlob);
        WeightAdapter weightTargetAdapter = new WeightAdapter(getContext(), false);
        recyclerGlob.setAdapter(weightTargetAdapter);
        recyclerGlob.setCenterXyPro(0.5f);
        recyclerGlob.scrollToProPost(weightTargetAdapter.getList().indexOf(bean.targetWeight), true);
        // Snapping updates targetWeight and its kg label, which confirm later reads.
        recyclerGlob.setOnSelectSnapChangeListener((v, integer) -> {
            targetWeight = weightTargetAdapter.getList().get(integer);
            tvGlobWeight.setText(targetWeight + "kg");
            return null;
        });
        recyclerGlob.addItemDecoration(new TickMarkItemDecoration() {
            @Override
            public void drawTickMark(Canvas c, View itemView, int position, float itemViewCenterX, float lineDrawY) {
                float aFloat = weightInitAdapter.getList().get(position);
                if (weightInitAdapter.isLong(aFloat)) {
                    c.drawText(KtxKt.formatPoint1(aFloat), itemViewCenterX, lineDrawY * 1.2f, textPaint);
                }
            }
        });

        // The birthday is only set through the picker, not typed.
        etBrith.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTime();
            }
        });
    }

    //时间选择器始
    private Calendar getStart() {
        // Calendar months are zero-based, so (1970, 0, 1) is 1 January 1970, the earliest
        // selectable date.
        Calendar year_1 = Calendar.getInstance();
        year_1.set(1970, 0, 1);
        return year_1;
    }

    /**
     * Ends at the current moment, so no future birthday can be chosen.
     */
    private Calendar getEnd() {
        return Calendar.getInstance();
    }

    /**
     * Opens on the bean's birthday parsed as yyyy-MM-dd, or on today when the bean has none.
     */
    private Calendar getCurrent() {
        Calendar calendar = Calendar.getInstance();
        if (bean != null && !TextUtils.isEmpty(bean.birthday)) {
            calendar.setTime(TimeUtils.string2Date(bean.birthday, "yyyy-MM-dd"));
        }
        return calendar;
    }

    private void showTime() {
        if (pvTime == null) {
            pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    etBrith.setText(TimeUtils.date2String(date, "yyyy-MM-dd"));
                }
            })
                    .setRangDate(getStart(), getEnd())
                    .setDate(getCurrent())
                    .setType(new boolean[]{true, true, true, false, false, false})
                    .setItemVisibleCount(6)
                    .setLineSpacingMultiplier(2.0f)
                    .isAlphaGradient(true)
                    .isDialog(true)
                    .build();
            // Stretches the picker's container and window to full width, pinned to the bottom with
            // the input-method animation used by this dialog too.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pvTime.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = pvTime.getDialog().getWindow();
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(android.R.style.Animation_InputMethod);
        }
        pvTime.show();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applied at attach time so the full-screen, bottom-anchored layout holds; with cancelling
        // disabled, only the two buttons close the dialog.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setWindowAnimations(android.R.style.Animation_InputMethod);
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
