/*
 * Shows a bottom-anchored dialog that asks for morning or afternoon on a date already chosen, and
 * passes both back through OnSelectDoneListener. The apm value given to the constructor limits the
 * choice: 1 hides the afternoon button, 2 hides the morning one, and any other value shows both.
 * Checking a button stores "1" or "2" in apmStr. Confirming forwards dateStr with that string, and
 * confirming with nothing checked is refused with a toast.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.tools.Utils;

public class AppointmentApmDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private Context context;
    private RadioGroup radioGroup;
    private RadioButton rbAm, rbPm;
    private String dateStr = "";
    /**
     * Empty until a radio button is checked, then "1" or "2"; the confirm branch tests this
     * emptiness.
     */
    private String apmStr = "";
    private int apm = -1;
    private OnSelectDoneListener onSelectDoneListener;

    public AppointmentApmDialog(Context context, String dateStr, int apm) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.dateStr = dateStr;
        this.apm = apm;
    }

    /**
     * Overloads Dialog's cancel-listener method by parameter type; it sets the listener for the
     * confirmed date and half-day, not a cancel callback.
     */
    public void setOnCancelListener(OnSelectDoneListener onSelectDoneListener) {
        this.onSelectDoneListener = onSelectDoneListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_appointment_apm);
        findViewsInit();
    }

    private void findViewsInit() {
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        this.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The assignment replaces every flag already in the attributes, so dim-behind is left as
        // the only one.
        wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND; // 背景变暗
        wl.dimAmount = 0.5f;// 设置屏幕昏暗度
        window.setAttributes(wl);

        radioGroup = (RadioGroup) findViewById(R.id.rg_appointment_apm);
        radioGroup.setOnCheckedChangeListener(this);
        rbAm = (RadioButton) findViewById(R.id.rb_appointment_apm_am);
        rbPm = (RadioButton) findViewById(R.id.rb_appointment_apm_pm);
        // Example: with apm 1 only the morning button stays, so apmStr can only become "1". Hiding
        // checks nothing, so the user still has to tap it.
        if (apm == 1)
            rbPm.setVisibility(View.GONE);
        else if (apm == 2)
            rbAm.setVisibility(View.GONE);

        findViewById(R.id.tv_appointment_apm_back).setOnClickListener(this);
        findViewById(R.id.tv_appointment_apm_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view, here the back text, falls through to dismiss without notifying
        // the listener.
        switch (v.getId()) {
            case R.id.tv_appointment_apm_confirm:
                if (Utils.isEmpty(apmStr)) {
                    Utils.showToast(context, "请选择上午或下午");
                    return;
                }
                if (onSelectDoneListener != null)
                    onSelectDoneListener.onSelectDone(dateStr, apmStr);
                break;
        }
        this.dismiss();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_appointment_apm_am:
                apmStr = "1";
                break;
            case R.id.rb_appointment_apm_pm:
                apmStr = "2";
                break;
        }
    }

    public interface OnSelectDoneListener {
        public void onSelectDone(String date, String apm);
    }
}
