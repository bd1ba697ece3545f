/*
 * Shows or hides the soft keyboard for an EditText through the system InputMethodManager, and both
 * methods reject a null EditText with IllegalArgumentException.
 */
package com.belberio.equalizerplus.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class KeyboardUtils {
    public static void hideKeyboard(EditText editText) {
        if (editText == null) {
            throw new IllegalArgumentException("EditText can't be null");
        }
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding targets the window that holds the EditText, found through its window token, with
        // no flags.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showKeyboard(EditText editText) {
        if (editText == null) {
            throw new IllegalArgumentException("EditText can't be null");
        }
        InputMethodManager img = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks this as a request the user did not explicitly make.
        img.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
