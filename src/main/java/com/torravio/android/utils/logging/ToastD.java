package com.torravio.android.utils.logging;

import android.content.res.Resources;
import android.widget.Toast;

import com.torravio.android.utils.state.ContextManager;

/**
 * Tool for testing, logging is more useful
 */
public class ToastD {

    //change and set to false before build release version
    public static boolean DEBUG = false;

    /**
     * Show a standard Toast that uses the text in the char sequence
     * @param text the text to show
     * @param toastDuration lenght time for showing the toast
     */
    public static void showText(CharSequence text, int toastDuration) {
        // Nothing is shown while DEBUG is false, which is its default, so calls cost nothing in
        // release builds. The toast needs ContextManager to have been initialised first.
        if (DEBUG) {
            Toast.makeText(ContextManager.get(), text, toastDuration).show();
        }
    }

    /**
     * Show a standard Toast by Resource ID
     * @param resId resource ID that belongs to a string
     * @param toastDuration length time for showing the toast
     * @throws Resources.NotFoundException if the resource does not exist
     */
    public static void showText(int resId, int toastDuration) throws Resources.NotFoundException {
        // Same as the text overload. A missing resource id can only throw while DEBUG is true,
        // because the resource is not looked up otherwise.
        if (DEBUG) {
            Toast.makeText(ContextManager.get(), resId, toastDuration).show();
        }
    }
}
