/*
 * Asks for a country and a phone number to start registration, then moves the host activity to its
 * next step based on the server's answer. The spinner shows the allowed countries, and its
 * selected position indexes the same countries list to get the dialling prefix. The OK button and
 * the keyboard action share onOkClick, which checks the form and then submits. A success goes to
 * the data step; a number that is already registered goes to the password step.
 */
package com.valravex.app.ui.authentication.v2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.adapters.CountrySpinnerAdapterGamma;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.managers.AuthenticationManagerGamma;
import com.valravex.app.model.LocalizedCountry;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.utils.PhoneUtils;
import com.torravio.android.utils.listeners.SimpleTextWatcher;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.ViewUtils;

import java.util.List;

public class CheckPhoneFragment extends Fragment {

    private Spinner mSpinner;
    private EditText mPhoneNumber;
    private TextView mMsg1;
    private TextView mMsg2;
    private Button mOk;

    /**
     * Filtered list shared with the spinner adapter, so a spinner position is also an index into
     * this list in submit.
     */
    private List<LocalizedCountry> countries;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_checkphone, container, false);

        countries = PhoneUtils.filterAllowedCountries(LocalizedCountry.getLocalizedCountries());

        mSpinner = (Spinner) view.findViewById(R.id.spinner_country);
        mSpinner.setAdapter(new CountrySpinnerAdapterGamma(getActivity(), countries));
        // The first allowed country is preselected, so the spinner starts with a valid position.
        mSpinner.setSelection(0);

        mPhoneNumber = (EditText) view.findViewById(R.id.checkphone_edittext1);

        mMsg1 = (TextView) view.findViewById(R.id.checkphone_textview1);
        mMsg2 = (TextView) view.findViewById(R.id.checkphone_textview2);
        mOk = (Button) view.findViewById(R.id.checkphone_ok);
        mOk.setOnClickListener(onOkClick);

        TypefaceUtils.setTypeface("fonts/Lato-Light.ttf",
                mMsg1);

        TypefaceUtils.setTypeface("fonts/Lato-Regular.ttf",
                mPhoneNumber);

        TypefaceUtils.setTypeface("fonts/Lato-Bold.ttf",
                mMsg2, mOk);


        mPhoneNumber.addTextChangedListener(onmPhoneNumberChange);
        mPhoneNumber.setOnEditorActionListener(onmPhoneNumberAction);

        return view;
    }


    /**
     * Returning true consumes the editor action, so the keyboard's default handling does not run
     * after submitting. Enter submits on key down only.
     */
    private TextView.OnEditorActionListener onmPhoneNumberAction = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Returns true for the release event as well, so a hardware Enter submits once and the
            // key is still consumed.
            if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            onOkClick.onClick(textView);
            return true;
        }

    };

    private SimpleTextWatcher onmPhoneNumberChange = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            mPhoneNumber.setError(null);
        }

    };

    /**
     * Returns the row index in COUNTRY_PREFIX whose first column equals the code from
     * PhoneUtils.getCountryPhoneCode, falls back to the "US" row when that code is null or not
     * found, and returns -1 if neither is present. The index refers to COUNTRY_PREFIX, not to the
     * filtered countries list.
     */
    private int getDefaultCode() {

        String c = PhoneUtils.getCountryPhoneCode(getActivity());

        if (c != null)
            for (int i = 0; i < PhoneUtils.COUNTRY_PREFIX.length; i++)
                if (PhoneUtils.COUNTRY_PREFIX[i][0].equals(c))
                    return i;

        c = "US";

        for (int i = 0; i < PhoneUtils.COUNTRY_PREFIX.length; i++)
            if (PhoneUtils.COUNTRY_PREFIX[i][0].equals(c))
                return i;

        return -1;

    }

    /**
     * Copies the second column of each COUNTRY_PREFIX row into an array in the same order, so
     * index i matches row i.
     */
    private String[] getCodes() {

        String[] res = new String[PhoneUtils.COUNTRY_PREFIX.length];

        for (int i = 0; i < res.length; i++)
            res[i] = PhoneUtils.COUNTRY_PREFIX[i][1];

        return res;
    }

    /**
     * Passes when a country is selected and the number is non-empty; the number's format is not
     * checked here. With no country selected it only moves focus to the spinner and shows no
     * message.
     */
    private boolean checkForm() {

        boolean ok = false;

        if (mSpinner.getSelectedItemPosition() == -1)
            mSpinner.requestFocus();

        else if (mPhoneNumber.getText().length() == 0) {
            mPhoneNumber.setError(getString(R.string.telefono_popup_error_numero_telefono));
            mPhoneNumber.requestFocus();
        } else {
            ok = true;
        }

        return ok;
    }

    private View.OnClickListener onOkClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            ViewUtils.hideKeyboard(getActivity().getWindow().getDecorView().getWindowToken());

            if (checkForm()) {

                submit();
            }
        }
    };

    private void submit() {

        final CredentialsActivity ac = (CredentialsActivity) getActivity();

        ac.setProgressVisible(true);

        // Reads the prefix of the selected country, then removes the plus sign, so "+34" is sent
        // as "34", separate from the number.
        String prefix = countries.get(mSpinner.getSelectedItemPosition()).getPrefix();
        String number = mPhoneNumber.getText().toString();


        prefix = prefix.replace("+", "");

        AnalyticsManager.Instance.event("check_phone_ok");
        AuthenticationManagerGamma.startRegistration(prefix, number, new CuzzAsyncClient.AsyncHandler() {

            @Override
            public void onSuccess(Object responseObject) {
                // Progress is hidden before the activity moves to the data step.
                ac.setProgressVisible(false);
                ac.step_data();

            }

            @Override
            public void onFailure(ApiConstants.ErrorCode error) {
                ac.setProgressVisible(false);

                // The activity's dealWithError handles the error first; only errors it returns
                // false for reach this switch.
                if (!ac.dealWithError(error)) {

                    switch (error) {

                        case PREFIX_NOT_FOUND: {
                            Toast.makeText(ac, R.string.login_no_country, Toast.LENGTH_LONG).show();
                            break;
                        }

                        // A number that is already registered continues to the password step
                        // instead of showing an error.
                        case PREUSER_REGISTERED_PHONE:
                        case PHONE_NUMBER_TAKEN: {

                            ac.step_password();

                            break;
                        }

                        default: {
                            Toast.makeText(ac, R.string.telefono_popup_error_conexion, Toast.LENGTH_LONG).show();
                            break;
                        }
                    }

                }
            }
        });

    }

}
