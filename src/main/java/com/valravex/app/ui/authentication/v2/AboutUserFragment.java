/*
 * Collects a new account's username, password, email, gender and birthday, checks them locally,
 * and sends them to the registration call, mapping any server errors back onto the matching field.
 * onCreateView binds the views and wires the listeners; the OK button and an editor action on the
 * email field both go through onOkClick, and tapping or focusing the birthday opens a date picker.
 * Local checks stop at the first failure, which sets an error on one field and posts a focus
 * request for it through the handler. The picker writes a localized display date into the field,
 * keeps a yyyy-MM-dd copy for the server, and tags the field so validation can tell a picked date
 * from an empty one. The hosting CredentialsActivity shows progress and receives the final step on
 * success.
 */
package com.valravex.app.ui.authentication.v2;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.managers.AuthenticationManagerGamma;
import com.valravex.app.managers.PreferencesTutorialManager;
import com.valravex.app.model.AuthenticationModel;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.utils.DialogUtils;
import com.torravio.android.utils.listeners.SimpleTextWatcher;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.IntentUtils;
import com.torravio.android.utils.ui.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AboutUserFragment extends Fragment {

    private EditText mUsername;
    private EditText mPassword;
    private EditText mEmail;
    private EditText mBirthday;
    private EditText mSex;
    private RadioButton mMale;
    private RadioButton mFemale;
    private Button mOk;
    private DateFormat mFormatter;
    private DateFormat mFormatterServer;
    /**
     * Accepts only letters, digits, underscores and dots, 6 to 30 of them; checkPassword matches
     * the whole string, so "abc_12" passes while "abc-12" and "abc12" fail. checkForms tests the
     * length first so that a short password gets its own message.
     */
    public static final String PASSWORD_REGEX = "^[a-zA-Z0-9_.]{6,30}$";
    /**
     * Set only by the date picker callback, in yyyy-MM-dd form, and stays null until a date is
     * picked; submit sends this value, not the text shown in the field.
     */
    private String birthdate_for_server = null;
    /**
     * Created on the thread that builds the fragment, so posted runnables run later on that
     * thread's looper, after the current event has been handled.
     */
    private Handler handler = new Handler();
    /**
     * Field given the most recent error by setError; runnableShowError moves focus to it.
     */
    private View viewToFocus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_aboutuser, container, false);

        TextView tv = (TextView) view.findViewById(R.id.textView);
        TextView tv4 = (TextView) view.findViewById(R.id.textView4);
        mUsername = (EditText) view.findViewById(R.id.editText);
        mPassword = (EditText) view.findViewById(R.id.editText2);
        mEmail = (EditText) view.findViewById(R.id.editText3);
        mBirthday = (EditText) view.findViewById(R.id.editText4);
        mSex = (EditText) view.findViewById(R.id.editText5);
        mMale = (RadioButton) view.findViewById(R.id.radioButton);
        mFemale = (RadioButton) view.findViewById(R.id.radioButton2);
        mOk = (Button) view.findViewById(R.id.button);

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.registry_gamma_birthday);

        ImageView bHelp = (ImageView) view.findViewById(R.id.imageView3);
        ImageView bInfo = (ImageView) view.findViewById(R.id.imageView4);

        TypefaceUtils.setTypeface("fonts/Lato-Regular.ttf", mUsername, mPassword, mEmail, tv4, mMale, mFemale);
        TypefaceUtils.setTypeface("fonts/Lato-Bold.ttf", tv, mBirthday, mOk);

        mMale.setOnCheckedChangeListener(onSexCheckedChange);
        mFemale.setOnCheckedChangeListener(onSexCheckedChange);

        // Tapping the surrounding row opens the picker the same way as tapping the field.
        ll.setOnClickListener(onBirthDayClick);

        mBirthday.setOnClickListener(onBirthDayClick);
        // Focus reaching the birthday field, for example by moving from the previous field, also
        // opens the picker.
        mBirthday.setOnFocusChangeListener(onBirthDayFocus);
        mOk.setOnClickListener(onOkClick);

        mSex.setOnFocusChangeListener(onSexFocus);

        mEmail.setOnEditorActionListener(onEmailAction);

        mUsername.addTextChangedListener(onUserNameTextChanged);
        mPassword.addTextChangedListener(onPasswordTextChanged);
        mEmail.addTextChangedListener(onEmailTextChanged);

        tv4.setOnClickListener(onConditionsClick);

        bInfo.setOnClickListener(onInfoClick);
        bHelp.setOnClickListener(onHelpClick);

        // The display pattern comes from a string resource and can differ by locale; parseDate
        // reads the field back with this same formatter, so the text and the pattern must stay in
        // step.
        mFormatter = new SimpleDateFormat(getString(R.string.date_format));
        mFormatterServer = new SimpleDateFormat("yyyy-MM-dd");

        // Prefills the email from AuthenticationModel; the user can still edit it.
        mEmail.setText(new AuthenticationModel().getPrimaryEmail());

        return view;
    }

    private View.OnClickListener onInfoClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogUtils.showSimpleAlert(getActivity(), R.string.solo_paso_mas_texto_username);
        }
    };


    private View.OnClickListener onConditionsClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Item order must match the switch below: index 0 opens the privacy URL, index 1 the
            // terms URL.
            CharSequence[] colors = {getActivity().getString(R.string.register_privacy), getActivity().getString(R.string.register_terms)};

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.register_see);
            builder.setItems(colors, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: {

                            IntentUtils.openUrl(getActivity(),getString(R.string.ajustes_acerca_de_privacidad_url));

                            break;
                        }
                        case 1: {

                            IntentUtils.openUrl(getActivity(),getString(R.string.ajustes_acerca_de_condiciones_uso_url));
                            break;
                        }
                    }
                }
            });
            builder.show();
        }
    };

    private TextWatcher onUserNameTextChanged = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            mUsername.setError(null);
        }

    };

    private TextWatcher onPasswordTextChanged = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            mPassword.setError(null);
        }

    };

    private TextWatcher onEmailTextChanged = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            mEmail.setError(null);
        }

    };

    /**
     * Returning false lets the editor run its default handling as well. The form is submitted on
     * any editor action, including Enter, which submits on key down only.
     */
    private TextView.OnEditorActionListener onEmailAction = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // A hardware Enter key produces a down and an up event; returning early on the up
            // event keeps the form from being submitted twice. A null event comes from a
            // soft-keyboard action button and always submits.
            if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            onOkClick.onClick(textView);
            ViewUtils.hideKeyboard(getActivity().getWindow().getDecorView().getWindowToken());

            return false;
        }
    };

    private View.OnFocusChangeListener onSexFocus = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean b) {
            // Gender is chosen with the radio buttons, so the keyboard is hidden when this
            // error-holder field takes focus.
            if (b) {
                ViewUtils.hideKeyboard(getActivity().getWindow().getDecorView().getWindowToken());
            }
        }

    };

    private View.OnFocusChangeListener onBirthDayFocus = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                ViewUtils.hideKeyboard(getActivity().getWindow().getDecorView().getWindowToken());
                // Hides the keyboard, clears the selected state and opens the picker, so reaching
                // the field by focus never leaves a keyboard over the dialog.
                mBirthday.setSelected(false);
                onBirthDayClick.onClick(view);
            }
        }

    };

    private View.OnClickListener onOkClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The keyboard is hidden before validation, so the error popup on a failing field is
            // not covered.
            ViewUtils.hideKeyboard(getActivity().getWindow().getDecorView().getWindowToken());
            if (checkForms()) {
                submit();
            }
        }

    };

    private Runnable runnableShowError = new Runnable() {

        @Override
        public void run() {

            // Runs after the handler post, so the field that just got an error takes focus and
            // shows its message.
            viewToFocus.requestFocus();
        }
    };

    private View.OnClickListener onBackClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Hides the keyboard before going back so it does not stay open over the previous
            // screen.
            ViewUtils.hideKeyboard(getActivity().getWindow().getDecorView().getWindowToken());

            getActivity().onBackPressed();
        }

    };

    private View.OnClickListener onBirthDayClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            showBirthdayDialog();
        }

    };

    private View.OnClickListener onHelpClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            showHelp();
        }
    };

    private CompoundButton.OnCheckedChangeListener onSexCheckedChange = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Both listeners are detached while the buttons are set, otherwise each setChecked
            // call would re-enter this method. Example: checking female while male is checked
            // arrives with b true, so male becomes false and female true; an uncheck arrives with
            // b false and leaves both unchecked.
            mMale.setOnCheckedChangeListener(null);
            mFemale.setOnCheckedChangeListener(null);

            mMale.setChecked(b && compoundButton.equals(mMale));
            mFemale.setChecked(b && compoundButton.equals(mFemale));

            mMale.setOnCheckedChangeListener(onSexCheckedChange);
            mFemale.setOnCheckedChangeListener(onSexCheckedChange);
            // A gender has just been chosen or changed, so any earlier "needs gender" error is
            // cleared.
            mSex.setError(null);
        }

    };

    /**
     * Checks, in order, username length 3 to 15, password length 6 to 30, password characters,
     * email length of at least 5, a checked gender, and the birthday, stopping at the first
     * failure so only one error shows at a time. Returns true only when every check passes. Age is
     * the difference in calendar years, so a person born in the last month of year Y already
     * counts as 13 for all of year Y+13.
     */
    private boolean checkForms() {
        boolean ok = false;
        if (mUsername.getText().length() < 3 || mUsername.getText().length() > 15) {

            setError(mUsername, R.string.sobre_ti_popup_error_username_longitud);
        } else {
            if (mPassword.getText().length() < 6 || mPassword.getText().length() > 30) {
                setError(mPassword, R.string.sobre_ti_popup_error_contrasena_longitud);
            } else {

                if (!checkPassword(mPassword.getText().toString())) {
                    setError(mPassword, R.string.solo_paso_mas_popup_error_contrasena_caracteres);
                } else if (mEmail.getText().length() < 5) {
                    setError(mEmail, R.string.email_taken_error);
                } else if (!(mMale.isChecked() || mFemale.isChecked())) {
                    setError(mSex, R.string.register_need_sex);
                } else {
                    // A null tag means no date has been picked yet. Otherwise the age must lie
                    // between 13 and 110 inclusive; text that cannot be parsed gives an age of 0
                    // and falls into the under-13 branch.
                    if (mBirthday.getTag() == null || getAge(mBirthday.getText().toString()) < 13
                            || getAge(mBirthday.getText().toString()) > 110) {
                        if (mBirthday.getTag() == null) {
                            setError(mBirthday, R.string.sobre_ti_popup_error_campos_vacios);
                        } else if (getAge(mBirthday.getText().toString()) <= 110) {
                            setError(mBirthday, R.string.sobre_ti_popup_error_edad_menor_13);
                        } else {
                            setError(mBirthday, R.string.sobre_ti_popup_error_edad_mayor_110);
                        }
                    } else {
                        ok = true;
                    }
                }

            }
        }

        return ok;
    }

    /**
     * Stores the field and posts the focus request rather than focusing now; if this is called
     * twice before the handler runs, only the last field is focused.
     */
    private void setError(EditText et, int str) {
        viewToFocus = et;
        et.setError(getActivity().getString(str));
        handler.post(runnableShowError);
    }

    /**
     * Same as the resource overload, but takes text that is already formatted, such as the
     * email-taken message that includes the address.
     */
    private void setError(EditText et, String str) {
        viewToFocus = et;
        et.setError(str);
        handler.post(runnableShowError);
    }

    /**
     * Must run only after checkForms has passed, because the gender string assumes one button is
     * checked and the birthday comes from birthdate_for_server. Casts the host to
     * CredentialsActivity, shows its progress indicator and sends the fields; the handler reports
     * the result back to that activity.
     */
    private void submit() {

        final CredentialsActivity ac = (CredentialsActivity) getActivity();

        ac.setProgressVisible(true);

        AuthenticationManagerGamma.dataRegistration(mUsername.getText().toString(),
                mPassword.getText().toString(),
                mEmail.getText().toString(),
                mMale.isChecked() ? "Male" : "Female",
                birthdate_for_server,
                new CuzzAsyncClient.AsyncHandler() {

                    @Override
                    public void onSuccess(Object response) {
                        // On success the flow is handed to the activity's final step, and the
                        // login tutorials are saved as enabled.
                        AnalyticsManager.Instance.event("register_ok");

                        ac.step_end();
                        PreferencesTutorialManager.saveDisableLoginTutorials(false);
                    }

                    @Override
                    public void onFailure(ApiConstants.ErrorCode error) {
                        // Progress is hidden first. The activity's dealWithError handles the error
                        // first, and only the errors it returns false for are mapped onto a field
                        // here.
                        ac.setProgressVisible(false);

                        if (!ac.dealWithError(error)) {

                            switch (error) {

                                case USERNAME_NOT_SET:
                                case INVALID_USERNAME: {

                                    setError(mUsername, R.string.username_taken_error);

                                    break;
                                }
                                case USERNAME_TAKEN: {

                                    setError(mUsername, R.string.sobre_ti_popup_error_username_en_uso);

                                    break;
                                }
                                case INCORRECT_EMAIL_FORMAT:
                                case EMAIL_NOT_SET: {

                                    setError(mEmail, R.string.solo_paso_mas_popup_error_mail_invalido);

                                    break;
                                }
                                case EMAIL_TAKEN: {

                                    // The resource is a format string that takes the entered email
                                    // as its argument.
                                    String msg = String.format(getString(R.string.solo_paso_mas_popup_error_mail_existente), mEmail.getText());

                                    setError(mEmail, msg);

                                    break;
                                }
                                case PASSWORD_NOT_SET:
                                case INVALID_PASSWORD: {

                                    setError(mPassword, R.string.sobre_ti_popup_error_contrasena_caracteres);

                                    break;
                                }
                                case GENDER_NOT_SET: {

                                    // mSex holds no text; it only serves as the place where gender
                                    // errors appear.
                                    setError(mSex, R.string.sobre_ti_popup_error_campos_vacios);

                                    break;
                                }
                                case INCORRECT_DATE_OF_BIRTH:
                                case DATE_OF_BIRTH_NOT_SET: {

                                    setError(mBirthday, R.string.sobre_ti_popup_error_campos_vacios);

                                    break;
                                }
                                // Any other error code is reported with a connection-error toast.
                                default: {
                                    Toast.makeText(ac, R.string.telefono_popup_error_conexion, Toast.LENGTH_LONG).show();
                                    break;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Subtracts the birth year from the current year and ignores month and day, so text parsed as
     * 15 March of the year 20 years back gives 20 whether or not the birthday has passed. A
     * ParseException leaves the result at 0.
     */
    private int getAge(String strDate) {
        int i = 0;
        try {

            Calendar birth = parseDate(strDate);
            i = Calendar.getInstance().get(Calendar.YEAR) - birth.get(Calendar.YEAR);

        } catch (ParseException e) {

        }

        return i;
    }


    private boolean checkPassword(String password) {

        // The pattern is compiled again on each call.
        Pattern pattern = Pattern.compile(PASSWORD_REGEX);
        Matcher matcher = pattern.matcher(password);

        return matcher.matches();

    }


    /**
     * Builds an email to the address in a string resource, with a subject and an HTML body, and
     * tries to attach a text file of device and model info written to external storage. If any
     * step of writing the file throws, the file is left out and the chooser still opens.
     */
    private void showHelp() {

        AnalyticsManager.Instance.event("register_help");

        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity());
        builder.setType("message/rfc822");
        builder.addEmailTo(getActivity().getString(R.string.email_cuzz));
        builder.setSubject(getActivity().getString(R.string.need_help_create_account));
        builder.setHtmlText(getActivity().getString(R.string.need_help_create_account_body));

        try {

            File finfo = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Cuzz" + File.separator + "dev_statistics.txt");
            // createNewFile does not create parent directories; if the folder is missing it
            // throws, and the catch below skips the attachment. FileOutputStream replaces any
            // earlier contents of the file.
            finfo.createNewFile();

            FileOutputStream fos = new FileOutputStream(finfo);

            // UTF-8 byte order mark
            fos.write(239);
            fos.write(187);
            fos.write(191);
            fos.write(AuthenticationModel.generateModelInfo().getBytes("UTF-8"));

            fos.close();

            Uri uri = Uri.fromFile(finfo);

            builder.addStream(uri);


        } catch (Exception e) {

        }

        builder.setChooserTitle(R.string.send_email);
        builder.startChooser();

    }

    /**
     * The picker opens on the date already in the field, or on today if the field is empty or
     * cannot be parsed.
     */
    private void showBirthdayDialog() {

        Calendar c = getCurrentBirthday();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int yearp, int month, int day) {
                // The calendar starts from now, so only the date fields change and the time of day
                // stays the current one. The month arrives zero-based from the picker and is
                // stored the same way.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, yearp);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);

                mBirthday.setText(mFormatter.format(c.getTime()));
                mBirthday.setError(null);
                ViewUtils.hideKeyboard(getActivity().getWindow().getDecorView().getWindowToken());
                mBirthday.setSelected(false);
                // The tag marks that a date was picked; checkForms treats a null tag as an empty
                // birthday.
                mBirthday.setTag(Integer.valueOf(1));
                birthdate_for_server = mFormatterServer.format(c.getTime());
            }

        }, year, month, day);

        dialog.show();
    }

    /**
     * Returns the parsed field date, or the current date when the field is empty or its text does
     * not match the display format; only the second case is logged.
     */
    private Calendar getCurrentBirthday() {

        try {
            if (mBirthday != null && mBirthday.getText() != null && !TextUtils.isEmpty(mBirthday.getText())) {

                return parseDate(mBirthday.getText().toString());
            }
        } catch (ParseException e) {
            LogD.e("ABOUTUSERFRAGMENT", "Current content in birthday is not a valid date");
        }

        return Calendar.getInstance();
    }

    /**
     * Uses the display formatter, so it reads only text in the resource pattern and throws
     * ParseException otherwise.
     */
    private Calendar parseDate(String strDate) throws ParseException {

        Calendar birth = Calendar.getInstance();
        birth.setTime(mFormatter.parse(strDate));

        return birth;
    }

}
