package com.valravex.app.ui.chats;

import android.os.Handler;
import android.view.View;

/**
 * Clase para detectar si se ha realizado un doble tap sobre una vista, con un timeout de 200 milisegundos.
 * <p/>
 * Si sólo existe un tap sobre una view, el listener onTap es el que se llama,
 * pasado el timeout sin que nadie haya vuelto a cliclar.
 * <p/>
 * Si existe un doble tap, se ejecuta el listener onDoubleTap
 */
public class DoubleTapChecker {
    private static final long MS_TO_DOUBLE_TAP = 200;
    private View.OnClickListener mOnTap;
    private View.OnClickListener mOnDoubleTap;
    private View mTapped;

    /**
     * Fires after the window with no second tap; clearing mTapped lets the next tap start a new
     * window.
     */
    private Runnable mOnNoDoubleTap = new Runnable() {
        public void run() {
            if (mOnTap != null) {
                mOnTap.onClick(mTapped);
            }
            mTapped = null;
        }
    };

    /**
     * mTapped is cleared even without a double-tap listener, so the next tap on the same view
     * starts a new window.
     */
    private Runnable mOnDoDoubleTap = new Runnable() {
        public void run() {
            if (mOnDoubleTap != null) {
                mOnDoubleTap.onClick(mTapped);
            }
            mTapped = null;
        }
    };

    private Handler mHandler = new Handler();

    public DoubleTapChecker() {
    }

    public void setOnTap(View.OnClickListener listener) {
        mOnTap = listener;
    }

    public void setOnDoubleTap(View.OnClickListener listener) {
        mOnDoubleTap = listener;
    }

    public void tap(View view) {
        // A tap on a different view restarts the 200 ms window for that view; a second tap on the
        // same view inside the window cancels the single-tap callback.
        if (mTapped != view) {
            mHandler.removeCallbacks(mOnNoDoubleTap);
            mTapped = view;
            mHandler.postDelayed(mOnNoDoubleTap, MS_TO_DOUBLE_TAP);
        } else {
            mHandler.removeCallbacks(mOnNoDoubleTap);
            // Posted rather than called directly so the listener runs on the handler's thread,
            // like the single-tap path.
            mHandler.post(mOnDoDoubleTap);
        }
    }
}
