/*
 * Runs the first sign-up step: it collects a country prefix from a spinner, a phone number and an
 * email, shows them in a confirmation dialog, then calls startRegistration and advances the wizard
 * with nextStep(false) on success. Errors the activity does not handle become field errors, toasts
 * or a chain of dialogs: a taken email offers sign-in, and a taken phone leads either to a sign-in
 * dialog or to one that opens an email to the support address, each of whose cancel buttons
 * reopens the phone dialog. Keyboard submit and validateNextStep both go through performClick on
 * the verify button, so validation and sending all start in onClick.
 */
package com.valravex.app.ui.authentication;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.adapters.CountrySpinnerAdapter;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.managers.AuthenticationManager;
import com.valravex.app.model.LocalizedCountry;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.utils.DialogUtils;
import com.torravio.android.utils.listeners.RightDrawableOnTouchListener;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.IntentUtils;
import com.torravio.android.utils.ui.TextViewUtils;
import com.torravio.android.utils.ui.ToastUtils;

import java.util.List;

@SuppressWarnings("JavaDoc")
public class VerifyNumberFragment extends WizardFragment implements View.OnClickListener {

    private EditText mPhoneNumber;
    private EditText mEmail;
    private Button mVerifyButton;
    private Spinner mCountrySpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_verify_number, container, false);
        if (rootView != null) {
            // Its adapter is set further down, once the country list is loaded.
            mCountrySpinner = (Spinner) rootView.findViewById(R.id.country_selector);

            final TextView explainText = (TextView) rootView.findViewById(R.id.explainPhoneText);
            // Touching the text's right-hand drawable shows the explanation string in a long
            // toast; returning true consumes that touch.
            explainText.setOnTouchListener(new RightDrawableOnTouchListener(explainText) {
                @Override
                public boolean onDrawableTouch(final MotionEvent event) {
                    Toast.makeText(mActivity, R.string.telefono_explicacion_sincronizacion, Toast.LENGTH_LONG).show();
                    return true;
                }
            });

            mVerifyButton = (Button) rootView.findViewById(R.id.verify_button);
            mVerifyButton.setOnClickListener(this);

            mPhoneNumber = (EditText) rootView.findViewById(R.id.phone_number);
            mPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;

                    if (TextViewUtils.isSubmitAction(actionId, event)) {
                        // Ends in performClick on the verify button, so the same checks and dialog
                        // run as for a tap.
                        validateNextStep();
                        handled = true;
                    }

                    return handled;
                }
            });

            mEmail = (EditText) rootView.findViewById(R.id.email);
            mEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;

                    if (TextViewUtils.isSubmitAction(actionId, event)) {
                        validateNextStep();
                        handled = true;
                    }

                    return handled;
                }
            });

            List<LocalizedCountry> localizedCountryList = LocalizedCountry.getLocalizedCountries();
            // mActivity comes from WizardFragment.onAttach, which runs before onCreateView, so it
            // is set whenever the host is a WizardActivity.
            mCountrySpinner.setAdapter(new CountrySpinnerAdapter(mActivity, localizedCountryList));

            TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", mEmail);
            TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", mPhoneNumber);
            TypefaceUtils.setTypeface("fonts/Lato-Bold.ttf", mVerifyButton);

        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The view id is not checked; only the verify button has this fragment as its click
        // listener.
        if (checkData()) {
            // Logged once the local checks pass, before the user confirms or the server answers.
            AnalyticsManager.Instance.event("register_info_ok");
            final LocalizedCountry localizedCountry = (LocalizedCountry) mCountrySpinner.getSelectedItem();
            // With no item selected the prefix is null and the message shows the text "null" after
            // the plus sign.
            final String countryCode = (localizedCountry != null) ? localizedCountry.getPrefix() : null;
            final String phoneNumber = (mPhoneNumber.getText() != null) ? mPhoneNumber.getText().toString() : null;
            final String email = (mEmail.getText() != null) ? mEmail.getText().toString() : null;

            // Example: prefix "34" and number "600000000" give "+34600000000", then a line break
            // and the email, as the format argument; the leading char joins as a String because
            // countryCode is a String.
            String message = String.format(mActivity.getString(R.string.telefono_comprobacion_datos_1), '+' + countryCode + phoneNumber + "\n" + email);

            DialogUtils.showCustomAlertDialog(mActivity, message,
                    R.string.telefono_popup_enviar_sms_boton_si,
                    R.string.telefono_popup_enviar_sms_boton_cancelar,
                    0,
                    new DialogUtils.SimpleDialogListener() {

                        @Override
                        public void onPositiveClicked() {
                            // Progress is shown only after the user confirms, and both callbacks
                            // hide it again.
                            setProgressVisible(true);

                            AuthenticationManager.startRegistration(countryCode, phoneNumber, email, new CuzzAsyncClient.AsyncHandler() {
                                @Override
                                public void onSuccess(Object response) {
                                    setProgressVisible(false);

                                    mActivity.nextStep(false);
                                }

                                @Override
                                public void onFailure(ApiConstants.ErrorCode error) {
                                    setProgressVisible(false);

                                    // Only errors the activity leaves unhandled reach the switch
                                    // below.
                                    if (!mActivity.dealWithError(error)) {
                                        switch (error) {
                                            case PHONE_NUMBER_TAKEN:
                                                openDialogAlreadyExistPhone();
                                                break;
                                            // Unlike a taken phone, this case focuses the number
                                            // field with an inline error instead of opening
                                            // dialogs.
                                            case PREUSER_REGISTERED_PHONE:

                                                mPhoneNumber.requestFocus();
                                                mPhoneNumber.setError(getString(R.string.telefono_popup_error_numero_existente));
                                                break;
                                            case INCORRECT_COUNTRY_PREFIX:
                                                ToastUtils.show(R.string.telefono_popup_error_numero_telefono);
                                                break;
                                            case EMAIL_TAKEN:
                                                openDialogAlreadyExistEmail();
                                                break;
                                            case INCORRECT_EMAIL_FORMAT:
                                                mEmail.requestFocus();
                                                mEmail.setError(getString(R.string.solo_paso_mas_popup_error_mail_invalido));
                                                break;
                                            default:
                                                ToastUtils.show(R.string.telefono_popup_error_conexion);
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
     * The email-taken dialog fills the format string with the current email text; only the
     * positive button acts, by opening sign-in.
     */
    private void openDialogAlreadyExistEmail() {

        String message = String.format(mActivity.getString(R.string.solo_paso_mas_popup_error_mail_existente), mEmail.getText());

        DialogUtils.showCustomAlertDialog(mActivity, message, R.string.dialog_inicio_sesion_1, R.string.dialog_inicio_sesion_2, 0, 1, new DialogUtils.DialogListener() {
            @Override
            public void onPositiveClicked() {
                openLoginActivity();
            }
            @Override
            public void onNegativeClicked() {

            }
            @Override
            public void onNeutralClicked() {

            }
        });
    }

    /**
     * Finishing the wizard activity after starting sign-in removes it from the back stack, so back
     * does not return to this step.
     */
    private void openLoginActivity() {
        Intent intent = new Intent(mActivity, SignInActivity.class);
        startActivity(intent);
        mActivity.finish();
    }

    /**
     * The positive choice leads to the sign-in offer and the negative to the contact dialog; both
     * of those reopen this one on cancel, so the user can move between them until choosing an
     * action.
     */
    private void openDialogAlreadyExistPhone() {

        String message = String.format(mActivity.getString(R.string.dialog_numero_registrado_1), mPhoneNumber.getText());

        DialogUtils.showCustomAlertDialog(mActivity, message, R.string.dialog_numero_registrado_2, R.string.dialog_numero_registrado_3, R.string.dialog_numero_registrado_4, 2, new DialogUtils.DialogListener() {
            @Override
            public void onPositiveClicked() {
                openDialogAlreadyHadCuzz();
            }

            @Override
            public void onNegativeClicked() {
                openDialogFirstTimeInCuzz();
            }

            @Override
            public void onNeutralClicked() {

            }
        });
    }

    /**
     * For users who already have an account: positive opens sign-in, negative returns to the
     * phone-taken dialog.
     */
    private void openDialogAlreadyHadCuzz(){

        String message = mActivity.getString(R.string.dialog_numero_con_cuzz_password);

        DialogUtils.showCustomAlertDialog(mActivity, message, R.string.dialog_numero_con_cuzz_ok, R.string.dialog_numero_con_cuzz_cancel, 0, new DialogUtils.DialogListener() {
            @Override
            public void onPositiveClicked() {
                openLoginActivity();
            }

            @Override
            public void onNegativeClicked() {
                openDialogAlreadyExistPhone();
            }

            @Override
            public void onNeutralClicked() {

            }
        });
    }

    /**
     * For first-time users whose number is already registered: positive opens an email to the
     * support address with a fixed subject and body, negative returns to the phone-taken dialog.
     */
    private void openDialogFirstTimeInCuzz(){

        String message = mActivity.getString(R.string.dialog_numero_con_cuzz_contacto);
        DialogUtils.showCustomAlertDialog(mActivity, message, R.string.dialog_numero_con_cuzz_escribenos, R.string.dialog_numero_con_cuzz_cancel, 0, new DialogUtils.DialogListener() {
            @Override
            public void onPositiveClicked() {
                String emailReceiver = mActivity.getString(R.string.email_cuzz);
                String emailSubject = mActivity.getString(R.string.enviar_mail_asunto);
                String emailBody = mActivity.getString(R.string.enviar_mail_contenido_telefono);
                IntentUtils.sendEmail(mActivity, emailReceiver, null, emailSubject, emailBody);
            }

            @Override
            public void onNegativeClicked() {
                openDialogAlreadyExistPhone();
            }

            @Override
            public void onNeutralClicked() {

            }
        });

    }

    private void sendEmail(String subject, String content) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", mActivity.getString(R.string.email_cuzz), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, content);
        mActivity.startActivity(Intent.createChooser(emailIntent, null));
    }

    /**
     * The phone is checked first, and only the first empty field gets focus and an error; allOk
     * becomes true only when both fields have text.
     */
    private boolean checkData() {
        boolean allOk = false;

        if (TextUtils.isEmpty(mPhoneNumber.getText())) {
            mPhoneNumber.requestFocus();
            mPhoneNumber.setError(getString(R.string.telefono_popup_error_numero_telefono));
        } else if (TextUtils.isEmpty(mEmail.getText())) {
            mEmail.requestFocus();
            mEmail.setError(getString(R.string.solo_paso_mas_popup_error_mail_invalido));
        } else {
            allOk = true;
        }

        return allOk;
    }

    @Override
    public void validateNextStep() {
        // Running the button's click keeps a single path through onClick for every way of moving
        // on.
        mVerifyButton.performClick();
    }

}
