/*
 * Shows a centred two-button confirmation dialog whose title and button labels are fixed at
 * construction and applied in onCreate once the layout is inflated. Tapping either button reports
 * which one was pressed through the optional OnCancelListener and then dismisses the dialog.
 * Closing it with back or an outside touch gives no callback.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.oblatra.xwjk.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private final Context context;
    private final String title;
    private final String leftStr;
    private final String rightStr;
    private OnCancelListener onCancelListener;

    /**
     * This overloads Dialog's own cancel setter rather than overriding it, because the parameter
     * is the nested OnCancelListener type. The listener is read only when a button is clicked, so
     * it may be set before or after show.
     */
    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public ConfirmDialog(Context context, String title, String leftStr, String rightStr) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.title = title;
        this.leftStr = leftStr;
        this.rightStr = rightStr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_confirm);
        findViewsInit();
    }

    /**
     * This must run after setContentView, because the lookups below need the inflated view_confirm
     * layout.
     */
    private void findViewsInit() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Plain assignment leaves FLAG_DIM_BEHIND as the only window flag. With dimAmount, it
        // shades the screen behind at half strength.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;
        window.setAttributes(params);

        TextView tvConfirmTitle = findViewById(R.id.tv_confirm_title);
        tvConfirmTitle.setText(title);

        Button btnConfirmCancel = findViewById(R.id.btn_confirm_cancel);
        btnConfirmCancel.setText(leftStr);
        btnConfirmCancel.setOnClickListener(this);
        Button btnConfirmConfirm = findViewById(R.id.btn_confirm_confirm);
        btnConfirmConfirm.setText(rightStr);
        btnConfirmConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The left button reports true and the right button reports false. Dismiss runs after the
        // switch whether or not a listener is set.
        switch (v.getId()) {
            case R.id.btn_confirm_cancel:
                if (onCancelListener != null) {
                    onCancelListener.onCancelDone(true);
                }
                break;
            case R.id.btn_confirm_confirm:
                if (onCancelListener != null) {
                    onCancelListener.onCancelDone(false);
                }
                break;
        }
        dismiss();
    }

    public interface OnCancelListener {
        void onCancelDone(boolean isCancel);
    }
}
