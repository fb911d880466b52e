/*
 * Runs the SMS-code step of the sign-up wizard: the user types or receives a code, it is sent to
 * the server, and success advances the wizard with nextStep(true). An SMS receiver, created in
 * onAttach and registered only between onResume and onPause, fills in and submits the code when a
 * matching message arrives. A static timer started by setResendTimer advances a progress bar every
 * 500 ms and, once its count reaches 180, shows a link that moves on by email instead with
 * nextStep(false). The timer, progress bar, link and activity are static so the timer callbacks
 * can reach them; onCreateView and onAttach set them, and onDestroyView and onDetach clear them.
 */
package com.valravex.app.ui.authentication;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.managers.AuthenticationManager;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.torravio.android.utils.receivers.SmsBroadcastReceiver;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.TextViewUtils;
import com.torravio.android.utils.ui.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("JavaDoc")
public class VerificationCodeFragment extends WizardFragment implements View.OnClickListener {

    /**
     * The sender address must contain this text, anywhere in it, for the message to be used.
     */
    public final static String CUZZ_SMS_ADDRESS = "Cuzz";
    /**
     * The body must contain this marker; the code is then taken as everything after its length in
     * characters.
     */
    public final static String VALID_SMS_CONTENT = "PIN:";

    /**
     * Tick counter for the resend progress, reset to 0 by setResendTimer and incremented on the UI
     * thread after each progress update.
     */
    private static int mCountProgress = 0;
    /**
     * Static so the static setResendTimer and stopTimer can reach it without an instance.
     */
    private static Timer mTimer;
    /**
     * Points at the most recently created view's bar; onDestroyView clears it only when it belongs
     * to the view being destroyed.
     */
    private static ProgressBar mProgress;
    private static TextView mStartEmail;

    /**
     * Assigned in onAttach and cleared in onDetach; the static timer callbacks reach the activity
     * through this field and do nothing while it is unset.
     */
    private static SignUpWizardActivity mActivity;

    private EditText mVerificationCode;
    private boolean mAllowResend;
    /**
     * Built in onAttach, which always runs before onResume registers it.
     */
    private SmsBroadcastReceiver mSmsReceiver;

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits auto-fill to while the fragment is
        // resumed.
        getActivity().registerReceiver(mSmsReceiver, SmsBroadcastReceiver.getSmsIntentFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mSmsReceiver);
    }

    @Override
    public void onDestroyView() {
        View rootView = getView();
        // The identity check keeps another instance's newer view, which may already own the static
        // fields, from being torn down.
        if (rootView != null && mProgress != null && mProgress == rootView.findViewById(R.id.progress_email)) {
            // Cancelled before the fields are nulled; any tick already posted to the UI thread
            // then finds mProgress null and returns.
            stopTimer();
            mTimer = null;
            mProgress = null;
            mStartEmail = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Cleared only if it still points at this fragment's activity, so a reference set by a
        // fragment on a newer activity survives.
        if (mActivity == getActivity()) {
            mActivity = null;
        }
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This static field hides the inherited mActivity that super.onAttach sets; the cast
        // throws ClassCastException if the host is not a SignUpWizardActivity.
        mActivity = (SignUpWizardActivity) activity;
        // Fills in and submits the code automatically when the verification SMS arrives
        mSmsReceiver = new SmsBroadcastReceiver(new SmsBroadcastReceiver.SmsReceiverListener() {
            @Override
            public void onSmsReceived(String messageBody, String address) {
                // A null body or address is ignored.
                if ( (messageBody != null) && (address != null) ) {
                    if (address.contains(CUZZ_SMS_ADDRESS) && (messageBody.contains(VALID_SMS_CONTENT))) {
                        // Example: body "PIN: 1234" gives substring(4) = " 1234", trimmed to
                        // "1234".
                        String verificationCode = messageBody.substring(VALID_SMS_CONTENT.length()).trim();
                        mVerificationCode.setText(verificationCode);
                        // Submits straight away, with the same empty-text check and server call as
                        // a manual submit.
                        sendVerificationCode();
                    }
                }
            }
        });
    }

    @Override
    public void validateNextStep() {
        // The wizard's next action and the keyboard submit both come here.
        sendVerificationCode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_verification_code, container, false);

        if (rootView != null) {
            TextView introText = (TextView) rootView.findViewById(R.id.verification_intro_text);
            mProgress = (ProgressBar) rootView.findViewById(R.id.progress_email);
            mStartEmail = (TextView) rootView.findViewById(R.id.start_verification_email);
            // The link is only made visible by the timer once its count reaches 180.
            mStartEmail.setOnClickListener(this);
            mVerificationCode = (EditText) rootView.findViewById(R.id.verification_code);
            mVerificationCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;

                    // Returning true only for a submit action consumes that event and leaves other
                    // editor actions to the default handling.
                    if (TextViewUtils.isSubmitAction(actionId, event)) {
                        validateNextStep();
                        handled = true;
                    }

                    return handled;
                }
            });

            TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", mVerificationCode);
        }


        return rootView;
    }

    private void sendVerificationCode() {
        // Empty input stops here with an inline error and no network call.
        if (checkData()) {

            // setProgressVisible is inherited and goes through the inherited mActivity, not this
            // class's static one.
            setProgressVisible(true);

            AuthenticationManager.confirmRegistration(mVerificationCode.getText().toString(),
                    new CuzzAsyncClient.AsyncHandler() {
                        @Override
                        public void onSuccess(Object response) {
                            setProgressVisible(false);

                            if (mActivity != null) {
                                // True here, while the email link passes false.
                                mActivity.nextStep(true);
                            }
                        }

                        @Override
                        public void onFailure(ApiConstants.ErrorCode error) {
                            setProgressVisible(false);

                            // The activity's dealWithError gets the error first; only when it
                            // returns false does the fragment show its own message, inline for
                            // INCORRECT_CODE and as a toast otherwise.
                            if (mActivity != null && !mActivity.dealWithError(error)) {
                                switch (error) {
                                    case INCORRECT_CODE:
                                        mVerificationCode.setError(getString(R.string.codigo_popup_codigo_invalido));
                                        break;

                                    default:
                                        ToastUtils.show(R.string.generic_network_error);
                                        break;
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Checks only that some text is present; length and content are left to the server.
     */
    private boolean checkData() {
        boolean allOk = true;

        if (TextUtils.isEmpty(mVerificationCode.getText())) {
            mVerificationCode.setError(getString(R.string.codigo_popup_codigo_invalido));
            allOk = false;
        }

        return allOk;
    }

    /**
     * Fires immediately and then every 500 ms on the Timer's own thread; each tick hands the view
     * work to the UI thread through the activity.
     */
    public static void setResendTimer() {

        mTimer = new Timer();
        mCountProgress = 0;
        // Advances the progress every 500 ms; after 180 ticks the email option is shown
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Read once into a local so a concurrent onDetach cannot null it between the check
                // and the call.
                final Activity activity = mActivity;
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been destroyed since this runnable was posted.
                        if (mProgress == null) {
                            return;
                        }
                        mProgress.setProgress(mCountProgress);
                        // Count 180 is reached on the 181st tick, 180 × 500 ms = 90 seconds after
                        // the start.
                        if (mCountProgress == 180) {
                            mStartEmail.setVisibility(View.VISIBLE);
                            // Cancel stops later ticks; this one still increments the count to
                            // 181.
                            mTimer.cancel();
                        }
                        mCountProgress++;
                    }
                });
            }
        }, 0, 500);
    }

    public static void stopTimer(){
        // Does nothing if setResendTimer has never run.
        if (mTimer!=null) {
            mTimer.cancel();
            mProgress.setProgress(0);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_verification_email: {
                // The email option advances without finishing the wizard.
                mActivity.nextStep(false);
            }
            break;
        }
    }
}
