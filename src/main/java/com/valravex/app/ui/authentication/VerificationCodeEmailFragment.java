/*
 * Email verification page, where the user enters a code received by email and submits it with the
 * keyboard's submit action or the activity's Next button. checkData rejects only empty input. A
 * non-empty code goes to AuthenticationManager.confirmRegistration, with progress shown until the
 * reply, and success advances the wizard. A failure is offered first to the activity's
 * dealWithError; if unhandled, INCORRECT_CODE and TOKEN_EXPIRED become errors on the code field
 * and other codes show a generic toast. The help text contains a clickable part that opens an
 * email composer.
 */
package com.valravex.app.ui.authentication;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.managers.AuthenticationManager;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.torravio.android.utils.ui.IntentUtils;
import com.torravio.android.utils.ui.TextViewUtils;
import com.torravio.android.utils.ui.ToastUtils;

/**
 *
 * Verify via E-Mail
 *
 */
public class VerificationCodeEmailFragment extends WizardFragment  {

    private EditText mVerificationCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verification_code_email, container, false);

        if (view != null) {
            mVerificationCode = (EditText) view.findViewById(R.id.verification_code);

            //Build & set verification mail help text
            TextView verificationMail = (TextView) view.findViewById(R.id.verification_mail_text);
            String message = mActivity.getString(R.string.telefono_introducir_codigo_email_2);
            SpannableString ss = new SpannableString(message);
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(final View textView) {
                    String receiver = mActivity.getString(R.string.email_cuzz);
                    String subject = mActivity.getString(R.string.enviar_mail_ayuda);
                    String message = mActivity.getString(R.string.enviar_mail_contenido_mail);
                    IntentUtils.sendEmail(mActivity, receiver, null, subject, message);
                }

                @Override
                public void updateDrawState(final TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.GRAY);
                }
            };
            // Unlike the registration page, the link stops two characters before the end. For
            // example, a 40-character message with a tab at index 10 links indices 12 to 37,
            // leaving the last two characters plain.
            ss.setSpan(clickableSpan, message.indexOf("\t") + 2, message.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            verificationMail.setText(ss);
            verificationMail.setMovementMethod(LinkMovementMethod.getInstance());

            // The keyboard's submit action sends the code as Next does, and is consumed only when
            // it is a submit action.
            mVerificationCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean consume = false;
                    if(TextViewUtils.isSubmitAction(actionId, event)){
                        validateNextStep();
                        consume = true;
                    }
                    return consume;
                }
            });
        }
        return view;
    }

    @Override
    public void validateNextStep() {
        // Called both by the activity's Next button and by the keyboard submit action above.
        sendVerificationCode();
    }

    private void sendVerificationCode() {
        if (checkData()) {

            AnalyticsManager.Instance.event("register_verification_ok");

            setProgressVisible(true);
            // The code is sent exactly as typed, with no trimming.
            AuthenticationManager.confirmRegistration(mVerificationCode.getText().toString(),
                    new CuzzAsyncClient.AsyncHandler() {
                        @Override
                        public void onSuccess(Object response) {
                            setProgressVisible(false);
                            // A confirmed code moves the wizard one page forward through the
                            // activity.
                            mActivity.nextStep(false);
                        }

                        @Override
                        public void onFailure(ApiConstants.ErrorCode error) {
                            setProgressVisible(false);
                            if (!mActivity.dealWithError(error)) {
                                switch (error) {
                                    case INCORRECT_CODE:
                                        mVerificationCode.setError(getString(R.string.codigo_popup_codigo_invalido));
                                        break;
                                    case TOKEN_EXPIRED:
                                        mVerificationCode.setError(getString(R.string.codigo_popup_error_codigo_caducado));
                                        break;
                                    default:
                                        //Show generic network error
                                        ToastUtils.show(R.string.generic_network_error);

                                }
                            }
                        }
                    });
        }
    }

    private boolean checkData() {
        boolean dataOk;

        // TextUtils.isEmpty treats both null and zero-length text as empty. A code made of spaces
        // is therefore not empty here and is sent to the server.
        if (TextUtils.isEmpty(mVerificationCode.getText())) {
            mVerificationCode.setError(getString(R.string.codigo_popup_codigo_invalido));
            dataOk = false;
        } else {
            dataOk = true;
        }

        return dataOk;
    }
}
