/*
 * Base for wizard step fragments: on attach it keeps the host as a WizardActivity, it forwards
 * progress requests to that host, and it makes each step define validateNextStep.
 */
package com.valravex.app.ui.authentication;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.valravex.app.ui.BaseFragment;

@SuppressWarnings("JavaDoc")
public abstract class WizardFragment extends BaseFragment {
    private static final String TAG = WizardFragment.class.getSimpleName();

    protected WizardActivity mActivity;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        try {
            mActivity = (WizardActivity) activity;
        } catch (final ClassCastException exception) {
            // A host of another type is only logged; mActivity keeps its previous value, and if it
            // was never set, setProgressVisible does nothing.
            Log.e(TAG, "Parent activity must be a WizardActivity");
        }
    }

    public abstract void validateNextStep();

    @Override
    public void setProgressVisible(final boolean visible) {
        if (mActivity != null) {
            mActivity.setProgressVisible(visible);
        }
    }

    protected boolean validateEmpty(final TextView editText) {
        // True only for non-empty text; TextUtils.isEmpty already treats null as empty.
        return ((editText.getText() != null) && (!TextUtils.isEmpty(editText.getText())));
    }

}
