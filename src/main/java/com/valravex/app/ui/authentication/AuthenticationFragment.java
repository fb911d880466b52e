/*
 * Entry screen offering sign-in and sign-up, with the legal and help text shown as HTML. Taps open
 * SignInActivity or SignUpWizardActivity for a result, and sign-up also logs an analytics event.
 */
package com.valravex.app.ui.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.ui.BaseFragment;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.TextViewUtils;

public class AuthenticationFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        if (view != null) {
            Button signIn = (Button)view.findViewById(R.id.sign_in);
            Button signUp = (Button)view.findViewById(R.id.sign_up);
            TextView privacyPolicy = (TextView) view.findViewById(R.id.privacy_policy);
            // The legal and help strings are joined into one HTML text and drawn in white.
            TextViewUtils.initHtmlText(privacyPolicy,
                    getString(R.string.primera_pantalla_texto_legal)
                            + getString(R.string.primera_pantalla_texto_ayuda), R.color.white);

            signIn.setOnClickListener(this);
            signUp.setOnClickListener(this);

            TypefaceUtils.setTypeface("fonts/Lato-Bold.ttf", signIn, signUp);
            TypefaceUtils.setTypeface(privacyPolicy, "fonts/Lato-Regular.ttf");
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Request code 1 marks the sign-in flow and 2 the sign-up flow, so the result delivered
        // back to this fragment can tell which one returned.
        switch (v.getId()) {
            case R.id.sign_in:
                startActivityForResult(new Intent(getActivity(), SignInActivity.class), 1);
                break;
            case R.id.sign_up:
                AnalyticsManager.Instance.event("register_create");
                startActivityForResult(new Intent(getActivity(), SignUpWizardActivity.class), 2);
                break;
        }
    }
}
