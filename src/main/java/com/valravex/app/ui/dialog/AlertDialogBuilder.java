/*
 * Collects a message, up to three labelled buttons with click listeners, and a text gravity into
 * one Params object, which show passes to one of three dialog fragments. Each setter returns the
 * builder so calls can be chained. show picks the dialog class from typeDialog and shows it with
 * no tag.
 */
package com.valravex.app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

public class AlertDialogBuilder {

    private Context mContext;
    /**
     * A single Params instance is shared by reference with every dialog this builder shows, so
     * setter calls made after show also change that object.
     */
    private Params mParams;

    public AlertDialogBuilder(Context context) {
        this.mContext = context;
        this.mParams = new Params();
    }

    public AlertDialogBuilder setMessage(int messageId) {
        return setMessage(mContext.getString(messageId));
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        mParams.mMessage = message;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int messageId, DialogInterface.OnClickListener listener) {
        // A resource id of 0 is ignored. Any earlier text and listener for this button stay in
        // place, and a button whose text stays null is not drawn.
        if (messageId != 0) {
            mParams.mPositiveText = mContext.getResources().getString(messageId);
            mParams.mPositiveListener = listener;
        }
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int messageId, DialogInterface.OnClickListener listener) {
        if (messageId != 0) {
            mParams.mNegativeText = mContext.getResources().getString(messageId);
            mParams.mNegativeListener = listener;
        }
        return this;
    }

    public AlertDialogBuilder setNeutralButton(int messageId, DialogInterface.OnClickListener listener) {
        // Only CuzzAlertDialogVerticalComplete draws the neutral button; the other two layouts
        // ignore it.
        if (messageId != 0) {
            mParams.mNeutralText = mContext.getResources().getString(messageId);
            mParams.mNeutralListener = listener;
        }
        return this;
    }

    public AlertDialogBuilder setGravity(int gravity) {
        mParams.gravity = gravity;
        return this;
    }

    public CuzzDialogFragment show(FragmentManager fragmentManager, int typeDialog) {
        CuzzDialogFragment dialog;
        // 0 gives the default horizontal dialog, 1 the vertical simple one, and 2 the vertical
        // complete one. Any other value falls back to the default.
        switch (typeDialog) {
            case 0:
                dialog = new CuzzAlertDialogDefault(mParams, mContext);
                dialog.show(fragmentManager, null);
                break;
            case 1:
                dialog = new CuzzAlertDialogVerticalSimple(mParams, mContext);
                dialog.show(fragmentManager, null);
                break;
            case 2:
                dialog = new CuzzAlertDialogVerticalComplete(mParams, mContext);
                dialog.show(fragmentManager, null);
                break;
            default:
                dialog = new CuzzAlertDialogDefault(mParams, mContext);
                dialog.show(fragmentManager, null);
                break;
        }
        return dialog;
    }

    protected class Params {
        CharSequence mMessage;
        String mPositiveText;
        DialogInterface.OnClickListener mPositiveListener;
        String mNegativeText;
        DialogInterface.OnClickListener mNegativeListener;
        String mNeutralText;
        DialogInterface.OnClickListener mNeutralListener;
        /**
         * Passed unchanged to TextView.setGravity for the message. It stays 1 unless setGravity is
         * called.
         */
        int gravity = 1;
    }
}
