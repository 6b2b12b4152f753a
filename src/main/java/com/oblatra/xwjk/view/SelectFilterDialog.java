/*
 * Shows a dimmed dialog anchored to the bottom with two label groups, one filled from listDisease
 * and one from listTag, and reports what is selected when the user submits. onCreate inflates the
 * layout, then findViewsInit sizes the window and binds both LineBreakLayout groups and the three
 * buttons. Selections live in each group's lableSelected collection. onClick clears those
 * collections on reset and hands them to the listener on submit. The listener is optional and must
 * be set before submit to receive anything.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.DictDataResponse;

import java.util.List;

public class SelectFilterDialog extends Dialog implements View.OnClickListener {
    private final List<DictDataResponse.DictData> listDisease;//病种
    private final List<DictDataResponse.DictData> listTag;//标签

    private LineBreakLayout lblDisease, lblTag;
    /**
     * Optional; when it is null, submit still dismisses the dialog but nothing is reported.
     */
    private OnSelectFilterListener onSelectFilterListener;

    public void setOnSelectFilterListener(OnSelectFilterListener onSelectFilterListener) {
        this.onSelectFilterListener = onSelectFilterListener;
    }

    private final Context context;

    /**
     * listDisease fills the first group (lblDisease) and listTag fills the second (lblTag).
     */
    public SelectFilterDialog(Context context, List<DictDataResponse.DictData> listDisease, List<DictDataResponse.DictData> listTag) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.listDisease = listDisease;
        this.listTag = listTag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_kp_filter);
        // findViewsInit runs after setContentView because its findViewById calls need the inflated
        // layout.
        findViewsInit();
    }

    /**
     * 初始化
     */
    private void findViewsInit() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.mystyle);
        this.setCanceledOnTouchOutside(true);
        // The attributes are edited on the returned object and written back with setAttributes:
        // full width, height fitted to content, and a half-strength dim behind the dialog.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 布局宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 布局高度
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // 透明度
        lp.dimAmount = 0.5f;
        dialogWindow.setAttributes(lp);
        lblDisease = findViewById(R.id.lbl_kp_filter_classic);
        lblDisease.setLables(listDisease, true);

        lblTag = findViewById(R.id.lbl_kp_filter_label);
        lblTag.setLables(listTag, true);

        findViewById(R.id.iv_kp_filter_close).setOnClickListener(this);
        findViewById(R.id.btn_kp_filter_reset).setOnClickListener(this);
        findViewById(R.id.btn_kp_filter_submit).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_kp_filter_close:
                this.dismiss();
                break;
            case R.id.btn_kp_filter_reset:
                // Reset empties both selection collections first, then rebinds each group from its
                // original list so the display matches the emptied selection.
                lblDisease.lableSelected.clear();
                lblTag.lableSelected.clear();
                lblDisease.setLables(listDisease, true);
                lblTag.setLables(listTag, true);
                break;
            case R.id.btn_kp_filter_submit:
                if (onSelectFilterListener != null)
                    onSelectFilterListener.onSelectDone(lblDisease.lableSelected, lblTag.lableSelected);
                this.dismiss();
                break;
            default:
                break;
        }

    }

    public interface OnSelectFilterListener {
        void onSelectDone(List<DictDataResponse.DictData> LabelIndexList, List<DictDataResponse.DictData> TagIndexList);
    }
}
