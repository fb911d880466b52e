/*
 * Lets the user type a new password twice, checks it on the device and sends it to the server
 * through ApiUser.changePassword. The change button runs checkForms; if it passes, the password is
 * stored in the static mNEW_PASS, makePetition starts the request and the activity finishes
 * without waiting for the reply. The response handler, the retry dialog and makePetition are all
 * static, so a failure is shown on whatever activity mApp reports as current, and Retry resends
 * the same mNEW_PASS. askForRetry needs mApp, which only onCreate sets.
 */
package com.valravex.app.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valravex.app.R;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.LoadCurrentSectionBack;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.server.api.calls.ApiUser;
import com.valravex.app.ui.App;
import com.valravex.app.ui.BaseActivity;
import com.valravex.app.ui.dialog.AlertDialogBuilder;
import com.torravio.android.utils.listeners.SimpleTextWatcher;
import com.torravio.android.utils.ui.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsChangePasswordActivity extends BaseActivity {

    /**
     * Six to thirty characters, each a letter, digit, underscore or dot. For example, "abc_12"
     * matches but "abc-12" fails on the hyphen.
     */
    public static final String PASSWORD_REGEX = "^[a-zA-Z0-9_.]{6,30}$";

    private static App mApp;
    /**
     * Holds the last validated password. It is static so the retry dialog, which can outlive this
     * activity, can resend it through makePetition. It starts empty.
     */
    private static String mNEW_PASS = "";
    private Handler handler = new Handler();
    private EditText mET1, mET2;
    /**
     * setError sets this to the field that failed, and runnableShowError later moves focus to it.
     */
    private View viewToFocus;
    /**
     * One static handler serves every request makePetition starts, including retries. Success
     * shows a toast; failure opens the retry dialog. It holds no activity instance, so it still
     * works after finish().
     */
    private static CuzzAsyncClient.AsyncHandler mHandler = new CuzzAsyncClient.AsyncHandler() {

        @Override
        public void onSuccess(Object result) {
            ToastUtils.show(R.string.ajuste_configuracion_cambio_contrasena_ok);
        }

        @Override
        public void onFailure(ApiConstants.ErrorCode error) {
            askForRetry();
        }
    };
    private View.OnClickListener onChangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (checkForms()) {
                mNEW_PASS = mET1.getText().toString();
                makePetition();
                // finish() is called as soon as the request is queued. The toast or retry dialog
                // therefore appears on whichever screen the user reaches next.
                finish();
            }
        }
    };
    private SimpleTextWatcher onTextChangedListener = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // Any edit in either field clears the error marks on both fields, so a mismatch error
            // on the second field goes away when the first field changes.
            mET1.setError(null);
            mET2.setError(null);
        }
    };
    private Runnable runnableShowError = new Runnable() {
        @Override
        public void run() {
            // The focus request runs from a posted message, so it happens after the click that
            // raised the error has been handled.
            viewToFocus.requestFocus();
        }

    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_change_password);

        final Button b = (Button) findViewById(R.id.button);
        b.setOnClickListener(onChangeClickListener);
        mET1 = (EditText) findViewById(R.id.editText);
        mET2 = (EditText) findViewById(R.id.editText2);

        mET1.addTextChangedListener(onTextChangedListener);
        mET2.addTextChangedListener(onTextChangedListener);
        // Stored in a static field so the static askForRetry can look up the current activity.
        mApp = (App) getApplication();

    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(getString(R.string.ajuste_configuración_cambio_de_contrasena));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The event is posted only when leaving by back press, not when the change button calls
        // finish().
        BusProvider.getInstance().post(new LoadCurrentSectionBack(4));
    }

    private static void askForRetry() {
        // This activity has already finished when the failure arrives, so the app's current
        // activity hosts the dialog. If there is none, nothing is shown.
        final Activity ac = mApp.getCurrentActivity();
        if (ac != null) {
            // Whatever thread delivered the failure, the dialog is built on that activity's UI
            // thread.
            ac.runOnUiThread(new Runnable() {
                public void run() {
                    // A FragmentActivity gets the app's AlertDialogBuilder, shown through its
                    // support fragment manager. Any other activity gets a platform AlertDialog,
                    // with Cancel on the neutral button.
                    if ((ac instanceof FragmentActivity)) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(ac);

                        builder.setMessage(R.string.ajustes_configuracion_fail);
                        builder.setPositiveButton(R.string.ajustes_configuracion_retry, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int paramInt) {
                                // Retry resends the same mNEW_PASS with the same mHandler, so
                                // another failure opens another dialog.
                                makePetition();
                            }
                        });
                        builder.setNegativeButton(R.string.ajustes_configuracion_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int paramInt) {
                                dialogInterface.dismiss();
                            }
                        });

                        FragmentActivity fa = ((FragmentActivity) ac);
                        builder.show(fa.getSupportFragmentManager(), 0);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ac);

                        builder.setMessage(R.string.ajustes_configuracion_fail);
                        builder.setPositiveButton(R.string.ajustes_configuracion_retry, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int paramInt) {
                                makePetition();
                            }
                        });
                        builder.setNeutralButton(R.string.ajustes_configuracion_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int paramInt) {
                                dialogInterface.dismiss();
                            }
                        });
                        // Only the platform dialog is made non-cancelable, so the user must press
                        // Retry or Cancel.
                        builder.setCancelable(false);


                        builder.show();
                    }
                }
            });
        }
    }

    private static void makePetition() {
        ApiUser.changePassword(mNEW_PASS, mHandler);
    }

    /**
     * Marks the field with the message text, remembers the field, then queues the focus change.
     */
    private void setError(final EditText et, final int error) {
        viewToFocus = et;
        et.setError(getString(error));
        handler.post(runnableShowError);
    }

    /**
     * Checks length, then allowed characters, then that both fields match, stopping at the first
     * failure so only one error shows. For example, "abc" fails on length in the first field,
     * while "abcdef" against "abcdeg" passes the first two checks and marks the second field. The
     * result is true only when all three checks pass.
     */
    private boolean checkForms() {
        boolean res = false;
        // Length is tested apart from the regex so that a short or long input gets the length
        // message rather than the characters one.
        if ((mET1.getText().length() < 6) || (mET1.getText().length() > 30)) {
            setError(mET1, R.string.sobre_ti_popup_error_contrasena_longitud);
        } else {
            if (!checkPassword(mET1.getText().toString())) {
                setError(mET1, R.string.solo_paso_mas_popup_error_contrasena_caracteres);
            } else {

                if (!mET1.getText().toString().equals(mET2.getText().toString())) {
                    setError(mET2, R.string.ajustes_configuracion_contrasena_no_coinciden);
                } else {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * Compiles the pattern on each call and uses matches(), so the whole string must fit.
     */
    private boolean checkPassword(final String pass) {
        final Pattern pattern = Pattern.compile(PASSWORD_REGEX);

        // Match the given input against this pattern
        final Matcher matcher = pattern.matcher(pass);

        return matcher.matches();
    }

}
