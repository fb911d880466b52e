/*
 * Gives its subclasses a dialog with no title bar and the app's own dialog theme.
 */
package com.valravex.app.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valravex.app.R;

/**
 * Base of the app's alert dialogs: no system title and the app's dialog theme, so the subclass
 * view is the whole dialog.
 */
public class CuzzDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate.
        setStyle(STYLE_NO_TITLE, R.style.Theme_Cuzz_Dialog);
    }
}
