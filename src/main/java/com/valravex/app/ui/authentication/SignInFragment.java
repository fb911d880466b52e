/*
 * Reads the username and password and marks any empty one with an error. It saves both through
 * PreferencesManager before calling AuthenticationManager.logIn, which takes only a handler. On
 * success it starts the chat login and runs the post-login steps, then finishes the host activity
 * with RESULT_OK. On failure it shows a field error or a toast, and NEED_RELOG also clears the
 * stored user and opens MainActivity in a new task.
 */
package com.valravex.app.ui.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.managers.AuthenticationManager;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.managers.PostLoginManager;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.BaseFragment;
import com.valravex.app.ui.chats.MainActivity;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.state.ContextManager;
import com.torravio.android.utils.ui.IntentUtils;
import com.torravio.android.utils.ui.TextViewUtils;
import com.torravio.android.utils.ui.ToastUtils;
import com.torravio.android.utils.ui.ViewUtils;

/**
 * Sign-in fragment for username and password authentication
 */
public class SignInFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Captured in onAttach and passed to the post-login steps, while finishing uses getActivity so
     * that a detached fragment can be detected.
     */
    private Activity activity =null;
    private EditText mUserEdit;
    private EditText mPassEdit;

    //************************************************
    // FRAGMENT LIFECYCLE
    //************************************************

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);

        if (view != null) {
            Button enterButton = (Button)view.findViewById(R.id.enter);
            enterButton.setOnClickListener(this);

            mUserEdit = (EditText)view.findViewById(R.id.username);
            mPassEdit = (EditText)view.findViewById(R.id.password);
            // An IME submit on the password field taps the enter button, so the keyboard path and
            // the button both go through onClick.
            mPassEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (TextViewUtils.isSubmitAction(actionId, event)) {
                        enterButton.performClick();
                        return true;
                    }
                    return false;
                }
            });

            TextView forgotPassText = (TextView)view.findViewById(R.id.forgot_pass);
            forgotPassText.setOnClickListener(this);
            TextView needHelpText = (TextView)view.findViewById(R.id.need_help);
            TextViewUtils.initHtmlText(needHelpText, R.string.primera_pantalla_texto_ayuda);


            TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", mUserEdit, mPassEdit);
            TypefaceUtils.setTypeface("fonts/Lato-Regular.ttf",
                    forgotPassText, needHelpText);
            TypefaceUtils.setTypeface("fonts/Lato-Bold.ttf", enterButton);
        }

        return view;
    }

    //************************************************
    // EVENTS
    //************************************************

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter:
                tryLogin();
                // The keyboard is hidden after the login attempt has started.
                ViewUtils.hideKeyboard(getActivity().getWindow().getDecorView().getWindowToken());
                break;
            case R.id.forgot_pass:{
                IntentUtils.openUrl(getActivity(), getString(R.string.ajustes_cambiar_contrasena_url));
                break;
            }
            default:
                break;
        }
    }

    //************************************************
    // AUXILIARY METHODS
    //************************************************

    private void tryLogin() {
        // The progress indicator is hidden in the else branch or on failure; on success it stays
        // until the activity finishes.
        setProgressVisible(true);
        String username = "";
        if (mUserEdit.getText() != null) {
            username = mUserEdit.getText().toString();
        }
        String password = "";
        if (mPassEdit.getText() != null) {
            password = mPassEdit.getText().toString();
        }

        // Both checks always run. Password comes second, so when both fields are empty, focus ends
        // on the password field.
        if (TextUtils.isEmpty(username)) {
            mUserEdit.requestFocus();
            mUserEdit.setError(getString(R.string.inicio_sesion_popup_error_nombre_usuario));
        }
        if (TextUtils.isEmpty(password)) {
            mPassEdit.requestFocus();
            mPassEdit.setError(getString(R.string.inicio_sesion_popup_error_contrasena));
        }

        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            // Credentials are stored before logIn is called, since logIn receives no username or
            // password arguments.
            PreferencesManager.saveUser(username, password);
            AuthenticationManager.logIn(new CuzzAsyncClient.AsyncHandler() {
                @Override
                public void onSuccess(Object response) {

                    // Chat login
                    ChatManager.get().initLogin();

                    PostLoginManager postlogin = new PostLoginManager();
                    postlogin.executePostLogin(activity, new AsyncHandler<Object>() {
                        @Override
                        public void onResult(Object result) {
                            // getActivity may be null if the fragment was detached while the
                            // post-login steps ran; finishing is then skipped.
                            Activity current = getActivity();
                            if (current == null) {
                                return;
                            }
                            current.setResult(Activity.RESULT_OK);
                            current.finish();
                        }
                    });


                }

                @Override
                public void onFailure(ApiConstants.ErrorCode error) {

                    // Starts MainActivity from the application context, which is why
                    // FLAG_ACTIVITY_NEW_TASK is added. NEED_RELOG is not
                    // INVALID_USERNAME_PASSWORD, so the network-error toast below is shown as
                    // well.
                    if(error == ApiConstants.ErrorCode.NEED_RELOG){
                        PreferencesManager.cleanUser();
                        Intent intent = new Intent(ContextManager.get(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ContextManager.get().startActivity(intent);
                    }

                    // A wrong username or password is marked on the password field; every other
                    // error shows the generic network toast.
                    if (error == ApiConstants.ErrorCode.INVALID_USERNAME_PASSWORD) {
                        mPassEdit.requestFocus();
                        mPassEdit.setError(
                                getString(R.string.inicio_sesion_popup_error_nombre_usuario_contrasena));
                    } else {
                        ToastUtils.show( R.string.generic_network_error);
                    }
                    setProgressVisible(false);
                }
            });
        } else {
            setProgressVisible(false);
        }
    }
}
