/*
 * Runs the sign-in flow as a series of fragments swapped into one container. The phone check comes
 * first, then either the profile-data step or the password step, and both of those are pushed on
 * the back stack under "checkphone". Fragments move the flow on by calling the public step_
 * methods, and step_end runs post-login work before opening the main screen. mShowingProgress is
 * the shared state: setProgressVisible sets it and disables the container, and while it is true
 * Back only hides the keyboard. Fragments pass failed request codes to dealWithError so that token
 * problems are handled in one place.
 */
package com.valravex.app.ui.authentication.v2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.valravex.app.R;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.managers.PostLoginManager;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.ui.chats.MainActivity;
import com.valravex.app.utils.DialogUtils;
import com.torravio.android.utils.ui.ViewUtils;

public class CredentialsActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_credentials);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The analytics session opened here is paired with endSession in onDestroy.
		AnalyticsManager.Instance.startSession();

		// On a fresh start the container starts disabled. step_phone turns progress off again once
		// the first fragment is swapped in. A restored step is kept as it was.
		setProgressVisible(savedInstanceState == null);
		
		if (savedInstanceState == null) {
			step_phone();
		}
		
	}

	@Override
	protected void onDestroy() {

		AnalyticsManager.Instance.endSession();

		super.onDestroy();
	}

	/**
	 * Returns true only for TOKEN_NOT_FOUND, TOKEN_NOT_SET and TOKEN_EXPIRED, after showing an
	 * alert whose positive button clears the saved registration token; every other code returns
	 * false with nothing shown, so the caller must report it itself.
	 */
	public boolean dealWithError(ApiConstants.ErrorCode error) {

		boolean dealed = false;

		switch (error) {
		case TOKEN_NOT_FOUND:
		case TOKEN_NOT_SET:
		case TOKEN_EXPIRED:
			dealed = true;
			DialogUtils.showSimpleAlert(this, R.string.token_expired_error, new DialogUtils.SimpleDialogListener() {

				@Override
				public void onPositiveClicked() {
					PreferencesManager.saveRegistrationToken(null);
				}

			});
			break;
		default:
		}

		return dealed;
	}

	/**
	 * Reuses a fragment already registered under tag, otherwise creates one through the class's
	 * no-argument constructor. A null or empty backstackTag keeps the transaction off the back
	 * stack, so Back from that screen leaves the activity instead of popping.
	 */
	private void showFragment(Class fragment, String tag, String backstackTag) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		Fragment frg = fragmentManager.findFragmentByTag(tag);
		if (frg == null) {
			try {
				frg = (Fragment) fragment.newInstance();
			} catch (Exception e) {
			}
		}

		if ((backstackTag != null) && (backstackTag.length() > 0)) {
			fragmentTransaction.addToBackStack(backstackTag);
		}

		// The first pair animates going forward; the framework pair plays when the back stack is
		// popped.
		fragmentTransaction.setCustomAnimations(R.anim.right_slide_in, R.anim.left_slide_out,
			android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		fragmentTransaction.replace(R.id.fragment_container, frg, tag);
		// Allowing state loss lets a step change be committed from an async callback after the
		// state has been saved, at the cost of losing it if the activity is later restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	private void show_checkphone() {
		AnalyticsManager.Instance.event("check_phone");
		showFragment(CheckPhoneFragment.class, "checkphone", "");
	}

	private void show_data() {
		AnalyticsManager.Instance.event("register");
		showFragment(AboutUserFragment.class, "aboutuser", "checkphone");
	}

	private void show_password() {
		AnalyticsManager.Instance.event("login");
		showFragment(PasswordFragment.class, "password", "checkphone");
	}

	// ==== Steps

	public void step_end() {
		// The registration token is cleared before the post-login work starts.
		PreferencesManager.cleanRegistrationToken();

		PostLoginManager postLogin = new PostLoginManager();
		postLogin.executePostLogin(this, new com.valravex.app.async.AsyncHandler<Object>() {

			@Override
			public void onResult(Object response) {

				// RESULT_OK is set before finish so any caller that started this screen for a
				// result sees success, while MainActivity replaces it on screen.
				setResult(Activity.RESULT_OK);
				startActivity(new Intent(CredentialsActivity.this, MainActivity.class));
				finish();

			}

		});

	}

	public void step_data() {
		setProgressVisible(false);
		show_data();
	}

	public void step_phone() {
		setProgressVisible(false);
		show_checkphone();
	}

	public void step_password() {
		setProgressVisible(false);
		show_password();
	}
	
	@Override
	public void onBackPressed() {
		// While a request is in progress Back is swallowed and only the keyboard is hidden.
		if (mShowingProgress) {
			ViewUtils.hideKeyboard(this.getWindow().getDecorView().getWindowToken());
		} else {
			// Any exception thrown by the default Back handling is caught, and the activity is
			// simply finished.
			try {
				 super.onBackPressed();
			} catch (Exception e) {
				finish();
			}
		}
	}

	// === Utils
	private boolean mShowingProgress = false;
	/**
	 * Both views are looked up on every call, and a missing view is skipped. INVISIBLE rather than
	 * GONE keeps the overlay's layout space when it is hidden.
	 */
	protected void setProgressVisible(boolean visible) {

		mShowingProgress = visible;

		View content = findViewById(R.id.fragment_container);
		final View progress = findViewById(R.id.progress);

		if (content != null) {
			content.setEnabled(!visible);
		}

		if (progress != null) {
			ProgressBar progressView = (ProgressBar) progress.findViewById(R.id.progressBar);
			progressView.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
			progress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

}
