/*
 * Bottom-sheet picker with four options. Each option maps to a display label and a string code
 * from "1" to "4", which go to OnSelectHabitusListener before the dialog closes. Unlike the
 * food-type and info pickers, it has no cancel control. Touching outside or pressing back closes
 * it without reaching onClick or the listener.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.oblatra.xwjk.R;

public class SelectHabitusDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private OnSelectHabitusListener onSelectHabitusListener;

    public void setOnSelectHabitusListener(
            OnSelectHabitusListener onSelectHabitusListener) {
        this.onSelectHabitusListener = onSelectHabitusListener;
    }

    public SelectHabitusDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_habitus);
        findViewsInit();
    }

    private void findViewsInit() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        // Only these four views route clicks to onClick, so each click handled there matches one
        // of its cases.
        findViewById(R.id.tv_select_habitus_thin).setOnClickListener(this);
        findViewById(R.id.tv_select_habitus_normal).setOnClickListener(this);
        findViewById(R.id.tv_select_habitus_fit).setOnClickListener(this);
        findViewById(R.id.tv_select_habitus_fitplus).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Codes are strings, not ints, and rise with the order of the views: thin "1", normal
            // "2", fit "3", fitplus "4".
            case R.id.tv_select_habitus_fit:
                if (onSelectHabitusListener != null) {
                    onSelectHabitusListener.onSelectDone("偏胖", "3");
                }
                break;
            case R.id.tv_select_habitus_fitplus:
                if (onSelectHabitusListener != null) {
                    onSelectHabitusListener.onSelectDone("肥胖", "4");
                }
                break;
            case R.id.tv_select_habitus_normal:
                if (onSelectHabitusListener != null) {
                    onSelectHabitusListener.onSelectDone("标准", "2");
                }
                break;
            case R.id.tv_select_habitus_thin:
                if (onSelectHabitusListener != null) {
                    onSelectHabitusListener.onSelectDone("偏瘦", "1");
                }
                break;
        }
        // Dismisses even when no listener is set, so a tap always closes the sheet.
        dismiss();
    }

    public interface OnSelectHabitusListener {
        public void onSelectDone(String name, String code);
    }
}
