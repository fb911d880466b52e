/*
 * Final wizard page, collecting a username, a password and its confirmation. Each field's text
 * watcher clears its error as soon as the user edits it. Both the Next button and the submit
 * action on the confirmation field call validateNextStep. Only when the local checks in
 * validateForm pass is the data sent to AuthenticationManager.finishRegistration, with progress
 * shown until the reply. Success asks the activity for the next step, while failures go first to
 * the activity's dealWithError and are then mapped to field errors or a toast. The help text ends
 * in a clickable part that opens an email composer.
 */
package com.valravex.app.ui.authentication;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.managers.AuthenticationManager;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.torravio.android.utils.listeners.RightDrawableOnTouchListener;
import com.torravio.android.utils.listeners.SimpleTextWatcher;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.IntentUtils;
import com.torravio.android.utils.ui.TextViewUtils;
import com.torravio.android.utils.ui.ToastUtils;
import com.torravio.android.utils.ui.ViewUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Get user info like the chosen username and password
 * to complete registration process.
 *
 */
public class SubmitRegistrationFragment extends WizardFragment {

    private EditText mUser;
    private EditText mPassword;
    private EditText mConfirmPassword;

    /**
     * Accepts 6 to 30 letters, digits, underscores or dots: "abc_12" matches, "abc-12" fails on
     * the hyphen and "abc12" fails on length.
     */
    public static final String PASSWORD_REGEX = "^[a-zA-Z0-9_.]{6,30}$";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submit_registration, container, false);

        // The views are set up only when inflation returned a view.
        if (view != null) {
            //Init UI
            TextView userText = (TextView) view.findViewById(R.id.username_text);
            mUser = (EditText) view.findViewById(R.id.username);

            // A touch on the field's right-hand drawable shows an info toast and is consumed, so
            // it does not reach the text field.
            mUser.setOnTouchListener(new RightDrawableOnTouchListener(mUser) {
                @Override
                public boolean onDrawableTouch(final MotionEvent event) {
                    Toast.makeText(getActivity(), R.string.solo_paso_mas_popup_mas_info,
                            Toast.LENGTH_LONG).show();

                    //Consume event
                    return true;
                }
            });

            // Clearing the error on each edit means a message from validation or the server
            // disappears as soon as the user corrects the field.
            mUser.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    mUser.setError(null);
                }
            });

            mPassword = (EditText) view.findViewById(R.id.password);
            mPassword.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    mPassword.setError(null);
                }
            });

            mConfirmPassword = (EditText) view.findViewById(R.id.confirm_password);
            mConfirmPassword.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    mConfirmPassword.setError(null);
                }
            });

            // The keyboard's submit action runs the same check as Next. It returns true only when
            // it handled the action, so other editor actions keep their default behaviour.
            mConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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

            //Build & set help text
            TextView helpText = (TextView) view.findViewById(R.id.help_text);
            String message = mActivity.getString(R.string.solo_paso_mas_texto_ayuda);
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
                    // The link is drawn gray instead of in the default link colour; the super call
                    // keeps the rest of the link styling.
                    ds.setColor(Color.GRAY);
                }
            };
            // The link starts two characters after the first tab and runs to the end. For example,
            // with a tab at index 5 the span covers index 7 onward; with no tab, indexOf gives -1
            // and the span starts at 1.
            ss.setSpan(clickableSpan, message.indexOf("\t") + 2, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            helpText.setText(ss);
            helpText.setMovementMethod(LinkMovementMethod.getInstance());

            //Set Custom font
            TypefaceUtils.setTypeface("fonts/Lato-Regular.ttf",
                    helpText);

            TypefaceUtils.setTypeface("fonts/Lato-Light.ttf",
                    userText, mUser, mPassword, mConfirmPassword);
        }

        return view;
    }

    @Override
    public void validateNextStep() {
        //This method checks if the form contains valid values
        if (validateForm()) {

            // The event is logged only after local validation passes, before the server answers.
            AnalyticsManager.Instance.event("register_one_more_step_ok");

            // Null is passed on when a field has no text.
            String username = (mUser.getText() != null ? mUser.getText().toString() : null);
            String password = (mPassword.getText() != null ? mPassword.getText().toString() : null);

            // Progress is hidden again in both callbacks before anything else happens.
            setProgressVisible(true);
            AuthenticationManager.finishRegistration(username, password, new CuzzAsyncClient.AsyncHandler() {
                @Override
                public void onSuccess(Object response) {
                    setProgressVisible(false);
                    // This is an ordinary advance. Because this is the last page in the activity's
                    // flow, nextStep ends up finishing the registration.
                    mActivity.nextStep(false);

                    AnalyticsManager.Instance.event("register_success");
                }

                @Override
                public void onFailure(final ApiConstants.ErrorCode error) {
                    setProgressVisible(false);

                    //Errors the activity does not handle are managed here
                    if (!mActivity.dealWithError(error)) {
                        // Each field error also takes focus, so the user lands on the field to
                        // fix.
                        switch (error) {
                            case USERNAME_TAKEN:
                                mUser.requestFocus();
                                mUser.setError(getString(R.string.sobre_ti_popup_error_username_en_uso));
                                break;
                            case INVALID_USERNAME:
                                mUser.requestFocus();
                                mUser.setError(getString(R.string.username_taken_error));
                                break;
                            case INVALID_PASSWORD:
                                mPassword.requestFocus();
                                mPassword.setError(getString(R.string.sobre_ti_popup_error_contrasena_caracteres));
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

    /**
     * Hides the keyboard, then checks all three fields without stopping at the first failure, so
     * every invalid field shows its error at once. It returns true only if all three pass.
     */
    private boolean validateForm() {
        boolean validated = true;

        //Hide keyboard
        ViewUtils.hideKeyboard(mActivity.getWindow().getDecorView().getWindowToken());

        if (validateEmpty(mUser)) {
            // Username length must be 3 to 15 inclusive: "ab" is rejected, "abc" is accepted, and
            // a 16-character name is rejected.
            if (mUser.getText() != null && mUser.getText().length() < 3 || mUser.getText().length() > 15) {
                mUser.setError(getString(R.string.sobre_ti_popup_error_username_longitud));
                validated = false;
            } else {
                mUser.setError(null);
            }
        } else {
            mUser.setError(getString(R.string.sobre_ti_popup_error_username_longitud));
            validated = false;
        }

        if (validateEmpty(mPassword)) {
            // Length is checked before the character pattern so that the length message takes
            // precedence. "abc" gets the length error; "abc-def" passes length but gets the
            // characters error.
            if (mPassword.getText() != null && (mPassword.getText().length() < 6 || mPassword.getText().length() > 30)) {
                mPassword.setError(getString(R.string.solo_paso_mas_popup_error_contrasena_longitud));
                validated = false;
            } else if(!checkPassword(mPassword.getText().toString())) {
                mPassword.setError(getString(R.string.solo_paso_mas_popup_error_contrasena_caracteres));
                validated = false;
            } else {
                mPassword.setError(null);
            }
        } else {
            mPassword.setError(getString(R.string.solo_paso_mas_popup_error_contrasena_longitud));
            validated = false;
        }

        // The confirmation must be non-empty and match the password exactly, case included. Both
        // failures show the same message.
        if (mConfirmPassword.getText() == null || !validateEmpty(mConfirmPassword)) {
            mConfirmPassword.setError(getString(R.string.solo_paso_mas_popup_error_contrasena_no_coincide));
            validated = false;
        } else if(!mPassword.getText().toString().equals(mConfirmPassword.getText().toString())) {
            mConfirmPassword.setError(getString(R.string.solo_paso_mas_popup_error_contrasena_no_coincide));
            validated = false;
        } else {
            mConfirmPassword.setError(null);
        }

        return  validated;
    }

    private boolean checkPassword(String password) {
        // Compiles the pattern on every call and requires the whole string to match.
        Pattern pattern = Pattern.compile(PASSWORD_REGEX);
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }
}
