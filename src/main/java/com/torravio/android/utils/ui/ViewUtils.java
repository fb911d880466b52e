/*
 * Hides or shows the soft keyboard through the input method service taken from the ContextManager
 * context, so ContextManager.init must run first.
 */
package com.torravio.android.utils.ui;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import com.torravio.android.utils.state.ContextManager;

/**
 * Some View utils
 */
public class ViewUtils {

    /**
     * Hide the keyboard from the current view
     */
    public static void hideKeyboard(IBinder viewToken) {
        InputMethodManager imm = (InputMethodManager) ContextManager.get().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The token picks the window whose keyboard is hidden.
        imm.hideSoftInputFromWindow(viewToken, 0);
    }

    /**
     * Shows the keyboard
     */
    public static void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) ContextManager.get().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The call toggles, so it hides a keyboard that is already shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
