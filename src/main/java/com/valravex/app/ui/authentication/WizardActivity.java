/*
 * Host contract for wizard fragments: nextStep advances the wizard, and dealWithError returns true
 * when it handles an error itself.
 */
package com.valravex.app.ui.authentication;

import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.ui.BaseActivity;

@SuppressWarnings("JavaDoc")
public abstract class WizardActivity extends BaseActivity {

    public abstract void nextStep(boolean finishWizard);

    public abstract boolean dealWithError(ApiConstants.ErrorCode error);

}
