/*
 * Focuses an EditText and asks the input method to show the keyboard for it.
 */
package com.oblatra.xwjk.tools;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 弹出软键盘
 */
public class SoftInputUtils {

    public static void showSoftInput(Context context, EditText editText) {
        // The view must be focusable and focused first, since the input method shows only for the
        // view that holds focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is a request that the system may decline.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
