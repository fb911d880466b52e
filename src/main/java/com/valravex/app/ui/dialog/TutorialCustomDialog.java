/*
 * A plain Dialog that fills the screen with a given layout, using the platform's translucent
 * no-title theme.
 */
package com.valravex.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;

public class TutorialCustomDialog extends Dialog {

    public TutorialCustomDialog(Context context, int layoutId) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(layoutId);
    }
}
