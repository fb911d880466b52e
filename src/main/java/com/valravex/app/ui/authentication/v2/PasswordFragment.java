/*
 * Holds the password step of sign-in. The typed password is checked locally against PASSWORD_REGEX
 * and then sent through AuthenticationManagerGamma.logIn. The outcome is reported to the host,
 * which must be a CredentialsActivity because submit casts to it. Success advances with step_end.
 * On failure progress is hidden, token errors go to the activity, and the remaining codes become a
 * field error or a toast. The help link opens an email chooser with a generated info file
 * attached, and field errors go through setError, which posts a focus request.
 */
package com.valravex.app.ui.authentication.v2;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.managers.AuthenticationManagerGamma;
import com.valravex.app.model.AuthenticationModel;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.torravio.android.utils.listeners.SimpleTextWatcher;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.IntentUtils;
import com.torravio.android.utils.ui.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordFragment extends Fragment {

	/**
	 * Allows 6 to 30 letters, digits, underscores or dots: "abc_12" matches, while "abc-12" fails
	 * on the hyphen.
	 */
	public static final String PASSWORD_REGEX = "^[a-zA-Z0-9_.]{6,30}$";

	private Button mOk;

	private EditText mPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_password, container, false);

		// references
		TextView mLabel1 = (TextView) view.findViewById(R.id.textView);
		mPassword = (EditText) view.findViewById(R.id.editText2);
		TextView mForgotPassword = (TextView) view.findViewById(R.id.textView2);
		mOk = (Button) view.findViewById(R.id.button);
		TextView mNeedHelp = (TextView) view.findViewById(R.id.textView4);
		LinearLayout mActionsHelp = (LinearLayout) view.findViewById(R.id.linearLayout1);

		// setup
		TypefaceUtils.setTypeface("fonts/Lato-Bold.ttf", mLabel1, mOk);
		TypefaceUtils.setTypeface("fonts/Lato-Regular.ttf", mForgotPassword, mPassword, mNeedHelp);

		// events
		mOk.setOnClickListener(onOkClick);
		// Typing any character clears a previously shown field error.
		mPassword.addTextChangedListener(onPasswordTextChanged);
		mForgotPassword.setOnClickListener(onForgotClick);
		mActionsHelp.setOnClickListener(onHelpClick);

		return view;
	}

	private OnClickListener onForgotClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AnalyticsManager.Instance.event("login_restore_password");
			IntentUtils.openUrl(getActivity(), getString(R.string.ajustes_cambiar_contrasena_url));
		}
	};

	private OnClickListener onHelpClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showHelp();
		}
	};

	/**
	 * Builds an email intent to the support address. If writing the info file fails at any point,
	 * the attachment is skipped but the chooser still opens.
	 */
	private void showHelp() {
		AnalyticsManager.Instance.event("login_help");

		ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity());
		builder.setType("message/rfc822");
		builder.addEmailTo(getActivity().getString(R.string.email_cuzz));
		builder.setSubject(getActivity().getString(R.string.need_help_create_login));
		builder.setChooserTitle(R.string.send_email);

		try {
			File finfo = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Cuzz"
					+ File.separator + "dev_statistics.txt");
			// createNewFile leaves an existing file in place, but FileOutputStream truncates it,
			// so each help request overwrites the previous contents.
			finfo.createNewFile();
			FileOutputStream fos = new FileOutputStream(finfo);
			fos.write(239);
			fos.write(187);
			fos.write(191);
			fos.write(AuthenticationModel.generateModelInfo().getBytes("UTF-8"));
			fos.close();

			Uri uri = Uri.fromFile(finfo);
			builder.addStream(uri);
		} catch (Exception e) {
		}

		builder.startChooser();
	}

	private OnClickListener onBackClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ViewUtils.hideKeyboard(getActivity().getWindow().getDecorView().getWindowToken());

			getActivity().onBackPressed();
		}
	};

	private OnClickListener onOkClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			ViewUtils.hideKeyboard(getActivity().getWindow().getDecorView().getWindowToken());

			if (checkForms()) {
				submit();
			}

		}
	};

	private TextWatcher onPasswordTextChanged = new SimpleTextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// clear error
			mPassword.setError(null);
		}
	};

	/**
	 * The pattern is compiled on every call, and matches() requires the whole string to fit rather
	 * than just a substring.
	 */
	private boolean checkPassword(String password) {

		Pattern p = Pattern.compile(PASSWORD_REGEX);
		Matcher m = p.matcher(password);

		return m.matches();

	}

	/**
	 * Reads viewToFocus when it runs, so if setError is called twice before it runs, the later
	 * field wins.
	 */
	private Runnable runnableShowError = new Runnable() {
		@Override
		public void run() {
			viewToFocus.requestFocus();
		}
	};

	private View viewToFocus;

	/**
	 * Runnables posted here run on the looper of the thread that created the fragment, after the
	 * current event has been handled.
	 */
	private Handler handler = new Handler();

	/**
	 * The field is recorded before posting because the runnable reads it later. Focus is requested
	 * after the click handling that hid the keyboard has finished.
	 */
	private void setError(EditText et, int error) {
		viewToFocus = et;
		et.setError(getActivity().getString(error));

		handler.post(runnableShowError);

	}

	/**
	 * Length is checked first only to choose the message, even though the regex also limits
	 * length. "abc" (3 chars) gets the length error, "abc def" gets the character error for its
	 * space, and "abc_def" passes.
	 */
	private boolean checkForms() {

		boolean ok = false;

		// check password length
		if ((mPassword.getText().length() >= 6) && (mPassword.getText().length() <= 30)) {

			if (!checkPassword(mPassword.getText().toString())) {
				setError(mPassword, R.string.solo_paso_mas_popup_error_contrasena_caracteres);
			} else {
				ok = true;
			}

		} else {
			setError(mPassword, R.string.sobre_ti_popup_error_contrasena_longitud);
		}

		return ok;
	}

	private void submit() {

		// Showing progress disables the container and makes Back only hide the keyboard until the
		// request answers.
		final CredentialsActivity ac = (CredentialsActivity) getActivity();
		ac.setProgressVisible(true);

		AuthenticationManagerGamma.logIn(mPassword.getText().toString(), new CuzzAsyncClient.AsyncHandler() {

			@Override
			public void onSuccess(Object response) {
				AnalyticsManager.Instance.event("login_ok");

				ac.step_end();

			}

			@Override
			public void onFailure(ApiConstants.ErrorCode error) {

				// Progress is turned off before any error is shown, so the field is usable again.
				ac.setProgressVisible(false);

				// Token codes are handled by the activity's alert; only codes it returns false for
				// are handled below.
				if (!ac.dealWithError(error)) {
					switch (error) {
					case PASSWORD_NOT_SET:
					case INVALID_PASSWORD:
						setError(mPassword, R.string.sobre_ti_popup_error_contrasena_caracteres);
						break;
					case INVALID_USERNAME_PASSWORD:
						setError(mPassword, R.string.inicio_sesion_popup_error_contrasena);
						break;
					// Any other code, including network failures, shows the connection-error
					// toast.
					default:
						Toast.makeText(ac, R.string.telefono_popup_error_conexion, Toast.LENGTH_LONG).show();
					}
				}
			}

		});

	}


}
