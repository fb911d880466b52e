/*
 * Wizard step that collects a display name, a gender and a birthday, checks them locally and sends
 * them to the server. onCreateView wires each field so that editing or tapping it clears its shown
 * error. Tapping the birthday opens a date picker prefilled from the current text, and writes the
 * chosen date back as text through mFormatter. validateNextStep runs checkData, and only when
 * every check passes does it send the data with a progress indicator, moving the wizard on when
 * the server succeeds or showing a toast when it fails. The same mFormatter both writes and parses
 * the birthday text, so the shown date and the age check stay consistent.
 */
package com.valravex.app.ui.authentication;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.managers.AuthenticationManager;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.torravio.android.utils.listeners.SimpleTextWatcher;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.ToastUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AboutYouFragment extends WizardFragment {

    private String TAG = AboutYouFragment.class.getSimpleName();

    private EditText mNameField;
    private RadioButton mMaleRadio;
    private RadioButton mFemaleRadio;
    private TextView mBirthField;
    /**
     * Built in onCreateView from the localized R.string.date_format pattern; it is null until the
     * view has been created.
     */
    private DateFormat mFormatter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_you, container, false);

        if (view != null) {
            TextView nameText = (TextView)view.findViewById(R.id.about_you_intro_text);

            mNameField = (EditText)view.findViewById(R.id.name_to_show);
            // Clears the name error as soon as the user edits the field again.
            mNameField.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    mNameField.setError(null);
                }
            });

            mMaleRadio = (RadioButton)view.findViewById(R.id.male_radio);
            mMaleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    mMaleRadio.setError(null);
                }
            });
            mFemaleRadio = (RadioButton)view.findViewById(R.id.female_radio);
            // Clears the error on the male radio, because checkData shows the missing-gender error
            // only on that button.
            mFemaleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mMaleRadio.setError(null);
                }
            });

            TextView birthText = (TextView)view.findViewById(R.id.birthday_text);
            mBirthField = (TextView)view.findViewById(R.id.birthday_edit);
            // The birthday text changes only through the date picker, so this clears the error
            // once a date is chosen.
            mBirthField.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    mBirthField.setError(null);
                }
            });
            mBirthField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBirthField.setError(null);
                    showBirthdayDialog();
                }
            });


            TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", mNameField, mMaleRadio,
                    mFemaleRadio, mBirthField);
            TypefaceUtils.setTypeface("fonts/Lato-Regular.ttf", nameText, birthText);

            // Uses the default locale. The pattern must round-trip, since parseDate reads back
            // exactly what the picker wrote.
            mFormatter = new SimpleDateFormat(getString(R.string.date_format));
        }

        return view;
    }

    @Override
    public void validateNextStep() {

        // If any check fails, nothing is sent; checkData has already put the errors on the fields.
        if (checkData()) {
            AnalyticsManager.Instance.event("register_about_me_ok");

            String name = "";
            if (mNameField != null && mNameField.getText() != null) {
                name = mNameField.getText().toString();
            }
            // checkData guarantees that one radio is checked, so an unchecked male button means
            // female.
            String gender = mMaleRadio.isChecked() ? "Male" : "Female";
            String birthday = "";
            if (mBirthField != null && mBirthField.getText() != null) {
                birthday = mBirthField.getText().toString();
            }
            // The progress indicator is hidden again in both callbacks.
            setProgressVisible(true);
            AuthenticationManager.sendUserData(name, gender, birthday, new CuzzAsyncClient.AsyncHandler() {
                @Override
                public void onSuccess(Object result) {
                    setProgressVisible(false);
                    mActivity.nextStep(false);
                }

                @Override
                public void onFailure(ApiConstants.ErrorCode error) {
                    setProgressVisible(false);
                    // Only INCORRECT_DISPLAY_NAME gets its own message; every other error code
                    // shows the generic network error.
                    switch (error) {
                        case INCORRECT_DISPLAY_NAME:
                            ToastUtils.show(R.string.sobre_ti_popup_error_username_longitud);
                            break;
                        default:
                            ToastUtils.show(R.string.generic_network_error);
                            break;
                    }

                }
            });
        }
    }

    /**
     * Runs all three checks even after one fails, so every bad field shows its error at once; it
     * returns true only when all pass. Only the name check requests focus.
     */
    private boolean checkData() {
        // False if there is some empty data
        boolean validated = true;

        // Name is empty or shorter than 3 characters
        if (TextUtils.isEmpty(mNameField.getText())) {
            mNameField.setError(getString(R.string.sobre_ti_popup_error_campos_vacios));
            // The name is checked first, so validated is still true here and focus always goes to
            // the name field.
            if (validated) {
                mNameField.requestFocus();
            }
            validated = false;
        } else if (mNameField.getText().length() < 3) {
            mNameField.setError(getString(R.string.sobre_ti_popup_error_name_length));
            if (validated) {
                mNameField.requestFocus();
            }
            validated = false;
        } else {
            mNameField.setError(null);
        }

        // Gender not selected
        if (!mMaleRadio.isChecked() && !mFemaleRadio.isChecked()) {
            mMaleRadio.setError(getString(R.string.sobre_ti_popup_error_campos_vacios));
            validated = false;
        } else {
            mMaleRadio.setError(null);
        }

        // Birthdate not set
        if (TextUtils.isEmpty(mBirthField.getText())) {
            mBirthField.setError(getString(R.string.sobre_ti_popup_error_campos_vacios));
            validated = false;
        } else if (mBirthField != null && mBirthField.getText() != null) {
            // Birthdate specifies age of 13 or lower, or higher than 110
            int age = getAge(mBirthField.getText().toString());
            // This reduces to age <= 13, and a value of 0 also comes from text that cannot be
            // parsed. Example: a birth year 13 years before the current year gives 13 and is
            // rejected, 14 years gives 14 and is accepted, and anything over 110 is rejected
            // below.
            if ((age <= 13 && age > 0) || age <= 0) {
                mBirthField.setError(getString(R.string.sobre_ti_popup_error_edad_menor_13));
                validated = false;
            } else if (age > 110) {
                mBirthField.setError(getString(R.string.sobre_ti_popup_error_edad_mayor_110));
                validated = false;
            } else {
                mBirthField.setError(null);
            }
        }

        return validated;
    }

    /**
     * The age is the difference in calendar years only, ignoring month and day. On a parse failure
     * it returns 0, which checkData treats as too young.
     */
    private int getAge(String date) {
        int age = 0;
        try {
            Calendar birth = parseDate(date);
            age = Calendar.getInstance().get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        } catch (ParseException e) {
            //Invalid date :(
        }
        return age;
    }

    private void showBirthdayDialog() {
        // The picker opens on the date already entered, or on today when there is none.
        Calendar c = getCurrentBirthday();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The time of day comes from now, but only the date part reaches the text
                        // through mFormatter.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, year);
                        // Both the picker's monthOfYear and Calendar.MONTH are zero-based, so the
                        // value is passed through unchanged.
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        mBirthField.setText(mFormatter.format(c.getTime()));
                    }
                }, year, month, day);
        dialog.show();
    }

    /**
     * Falls back to today when the field is empty or holds text that mFormatter cannot parse.
     */
    private Calendar getCurrentBirthday() {
        try {
            if (mBirthField != null && mBirthField.getText() != null
                    && !TextUtils.isEmpty(mBirthField.getText())) {
                return parseDate(mBirthField.getText().toString());
            }
        } catch (ParseException e) {
            LogD.e(TAG, "Current content in birthday is not a valid date");
        }
        return Calendar.getInstance();
    }

    /**
     * Parses in the default time zone, and the ParseException is passed on for the caller to
     * handle.
     */
    private Calendar parseDate(String date) throws ParseException {
        Calendar birth = Calendar.getInstance();
        birth.setTime(mFormatter.parse(date));
        return birth;
    }

}
