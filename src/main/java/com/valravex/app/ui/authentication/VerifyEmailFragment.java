/*
 * Runs the wizard step where the user enters an email address, confirms it in a dialog and sends
 * it to the server; on success the address is saved in preferences and the wizard advances with
 * nextStep(false). The button click and validateNextStep both lead to goToEmail. Server errors go
 * first to the activity's dealWithError, and only errors it leaves unhandled become an inline
 * field error or a toast.
 */
package com.valravex.app.ui.authentication;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.managers.AuthenticationManager;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.utils.DialogUtils;
import com.torravio.android.utils.ui.ToastUtils;

@SuppressWarnings("JavaDoc")
public class VerifyEmailFragment extends WizardFragment implements View.OnClickListener {

    private TextView mEmailText;
    private Button mVerifyButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_verify_email, container, false);

        // The view is cast to EditText, but only getText and setError are used through the field.
        mEmailText = (EditText) rootView.findViewById(R.id.email_text);

        mVerifyButton = (Button) rootView.findViewById(R.id.verify_button);
        mVerifyButton.setOnClickListener(this);

        return rootView;
    }


    @Override
    public void validateNextStep() {
        goToEmail();
    }

    private void goToEmail() {

        if (checkData()) {
            // Final so the dialog and network callbacks can use the same address the user
            // confirmed.
            final String email = mEmailText.getText().toString();

            // The confirmation question is followed by a line break and the entered address.
            String message = "\u00bfEs tu direcci\u00f3n correcta? \n" + email;

            // Only the positive answer is overridden, so cancelling just closes the dialog and
            // nothing is sent.
            DialogUtils.showCustomAlertDialog(getActivity(), message,
                    R.string.telefono_popup_enviar_sms_boton_si,
                    R.string.telefono_popup_enviar_sms_boton_cancelar,
                    0,
                    new DialogUtils.SimpleDialogListener() {

                        @Override
                        public void onPositiveClicked() {

                            AuthenticationManager.sendUserEmail(email, new CuzzAsyncClient.AsyncHandler() {
                                @Override
                                public void onSuccess(Object response) {
                                    // Saved only after the server accepts it, so a rejected
                                    // address is never stored.
                                    PreferencesManager.saveEmailUser(email);
                                    // Uses the mActivity inherited from WizardFragment, set in
                                    // onAttach.
                                    mActivity.nextStep(false);
                                }

                                @Override
                                public void onFailure(ApiConstants.ErrorCode error) {
                                    // Only errors the activity leaves unhandled reach the switch
                                    // below.
                                    if (!mActivity.dealWithError(error)) {
                                        switch (error) {
                                            case EMAIL_TAKEN:
                                                mEmailText.setError(getString(R.string.email_taken_error));
                                                break;
                                            case INCORRECT_EMAIL_FORMAT:
                                                mEmailText.setError(getString(R.string.email_taken_error));
                                                break;
                                            default:
                                                ToastUtils.show(R.string.generic_network_error);
                                                break;
                                        }
                                    }
                                }
                            });

                        }

                    });
        }

    }


    /**
     * Only emptiness is checked here; the server can still answer INCORRECT_EMAIL_FORMAT.
     */
    private boolean checkData() {
        boolean allOk = true;

        if (TextUtils.isEmpty(mEmailText.getText())) {
            mEmailText.setError(getString(R.string.email_taken_error));
            allOk = false;
        }
        return allOk;
    }

    @Override
    public void onClick(View v) {
        // Only the verify button is handled; other ids fall through and do nothing.
        switch (v.getId()) {
            case R.id.verify_button:
                validateNextStep();
                break;
        }
    }

}
