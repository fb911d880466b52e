/*
 * A dialog fragment that draws the builder's message above a vertical stack of full-width buttons:
 * negative first, then positive. Any neutral button in Params is ignored. Like the other variants,
 * it builds its views in code inside dialog_default. A button with a listener calls it with this
 * dialog and its type, then dismisses. If the fragment is created without Params, it dismisses
 * itself and shows nothing.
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

@SuppressLint("ValidFragment") public class CuzzAlertDialogVerticalSimple extends CuzzDialogFragment implements DialogInterface{

    private AlertDialogBuilder.Params mParams;
    private Context mContext;

    public CuzzAlertDialogVerticalSimple() {
    }

    public CuzzAlertDialogVerticalSimple(AlertDialogBuilder.Params params, Context context) {
        this.mParams = params;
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
            // A vertical bar places the buttons one under another instead of side by side.
            buttonBar.setOrientation(LinearLayout.VERTICAL);

            contentFrame.addView(createMessageText());

            // Negative is added first, so it sits above positive, the reverse of the complete
            // variant. Buttons whose text is null are left out.
            if (mParams.mNegativeText != null) {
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
                    listener.onClick(CuzzAlertDialogVerticalSimple.this, type);
                    dismiss();
                }
            }
        });
        button.setBackgroundResource(R.drawable.button_white);
        button.setTextColor(getResources().getColorStateList(R.color.cyan_white_selector));

        // Full width with margins on all four sides, so stacked buttons are spaced from each other
        // and from the edges of the bar.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        Resources res = ContextManager.get().getResources();
        int spaceBetweenButtons = res.getDimensionPixelSize(R.dimen.spacing_medium);
        params.setMargins(spaceBetweenButtons, spaceBetweenButtons, spaceBetweenButtons, spaceBetweenButtons);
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
     * Required by DialogInterface; cancelling simply dismisses the fragment.
     */
    @Override
    public void cancel() {
        dismiss();
    }
}
