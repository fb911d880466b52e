package com.torravio.android.utils.ui;

import android.widget.Toast;

import com.torravio.android.utils.state.ContextManager;

/**
 * Utils for toasts. Wraps the default Toast behaviour removing the Toast.make and show stuffs
 */
public class ToastUtils {

    /**
     * Show a toast whose text is in toastText
     *
     * @param toastText text to show in the toast
     */
    public static void show(String toastText) {
        // Always uses LENGTH_LONG. Needs ContextManager to be initialised.
        Toast.makeText(ContextManager.get(), toastText, Toast.LENGTH_LONG).show();
    }

    /**
     * Show a toast whose text is a string resource
     *
     * @param id string resource
     */
    public static void show(int id) {
        show(ContextManager.get().getString(id));
    }

}
