/*
 * A dialog fragment that draws the builder's message above a horizontal row of buttons. Negative
 * is on the left, positive on the right, and the two share the width equally. Views are built in
 * code and added to the content frame and button bar of the dialog_default layout. Clicking a
 * button passes this dialog as the DialogInterface to its listener and then dismisses it. If the
 * fragment is created with the no-argument constructor, mParams stays null and the dialog
 * dismisses itself without drawing anything.
 */
package com.valravex.app.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valravex.app.R;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.state.ContextManager;

@SuppressLint("ValidFragment") public class CuzzAlertDialogDefault extends CuzzDialogFragment implements DialogInterface {
    private AlertDialogBuilder.Params mParams;
    private Context mContext;

    public CuzzAlertDialogDefault() {
    }

    /**
     * The Params object is kept by reference, not copied, so later changes through the builder
     * show up in views created after this point.
     */
    public CuzzAlertDialogDefault(AlertDialogBuilder.Params mParams, Context context) {
        this.mParams = mParams;
        this.mContext = context;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mParams == null) {
            // Recreated by the system without its parameters; there is nothing to show.
            setShowsDialog(false);
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.dialog_default, container, false);
        if (view != null) {
            FrameLayout contentFrame = (FrameLayout) view.findViewById(R.id.content_frame);
            LinearLayout buttonBar = (LinearLayout) view.findViewById(R.id.button_bar);

            contentFrame.addView(createMessageText());

            if (mParams.mNegativeText != null) {
                // Negative is added before positive, so it sits on the left of the row.
                buttonBar.addView(createButton(mParams.mNegativeText, mParams.mNegativeListener, DialogInterface.BUTTON_NEGATIVE));
            }

            if (mParams.mPositiveText != null) {
                buttonBar.addView(createButton(mParams.mPositiveText, mParams.mPositiveListener, DialogInterface.BUTTON_POSITIVE));
            }
        }
        return view;
    }

    private View createButton(String text, final OnClickListener listener, final int type) {
        Button button = new Button(mContext);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A button with no listener does nothing when clicked, and the dialog stays open.
                // With a listener, it is called first and the dialog is then dismissed.
                if (listener != null) {
                    listener.onClick(CuzzAlertDialogDefault.this, type);
                    dismiss();
                }
            }
        });
        button.setBackgroundResource(R.drawable.button_white);
        button.setTextColor(getResources().getColorStateList(R.color.cyan_white_selector));

        // Width 0 with weight 1 gives each button an equal share of the row, whatever its label
        // length.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        Resources res = ContextManager.get().getResources();
        // The same spacing value is used for the side margins and the side padding. Top and bottom
        // padding keep the button's own defaults.
        int spaceBetweenButtons = res.getDimensionPixelSize(R.dimen.spacing_medium);
        params.setMargins(spaceBetweenButtons, 0, spaceBetweenButtons, 0);
        button.setLayoutParams(params);
        button.setPadding(spaceBetweenButtons, button.getPaddingTop(), spaceBetweenButtons, button.getPaddingBottom());

        TypefaceUtils.setTypeface("fonts/Lato-Bold.ttf", button);
        return button;
    }

    private View createMessageText() {
        TextView textView = new TextView(mContext);
        textView.setText(mParams.mMessage);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setTextColor(mContext.getResources().getColor(R.color.white));
        // Uses the gravity stored in Params, which defaults to 1 unless
        // AlertDialogBuilder.setGravity changed it.
        textView.setGravity(mParams.gravity);
        TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", textView);
        return textView;
    }

    /**
     * Required by DialogInterface. Cancelling does the same as dismissing, so listeners can call
     * cancel on the dialog they receive.
     */
    @Override public void cancel() {
        dismiss();
    }
}
