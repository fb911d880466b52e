/*
 * Runs the sign-up flow as a ViewPager of wizard pages supplied by SignUpPagerAdapter. On creation
 * it clears the saved email user, shows progress and asks AuthenticationManager for the current
 * registration step. init then wires the Prev/Next buttons, loads the page titles and opens the
 * pager at that step, or at step 0 if the request failed. Next does not move the pager itself: the
 * current page validates and calls back nextStep, and on the last page that call runs
 * finishRegistration. Pages pass server errors to dealWithError first, and token errors restart
 * the wizard at page 0.
 */
package com.valravex.app.ui.authentication;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.adapters.SignUpPagerAdapter;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.managers.AuthenticationManager;
import com.valravex.app.managers.PostLoginManager;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.utils.DialogUtils;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.ViewUtils;

/**
 *
 * Manage Sign Up wizard flow
 *
 */
public class SignUpWizardActivity extends WizardActivity implements View.OnClickListener {
    private SignUpPagerAdapter mPagerAdapter;
    private Button mNextButton;
    private Button mPrevButton;
    private ViewPager mPager;

    private String[] mTitles;
    /**
     * Stays -1 until the page-change listener records a selection, so setProgressVisible keeps
     * Prev disabled until then.
     */
    private int mPageAdapterPos = -1;

    /**
     * Progress is shown before the step request so the buttons stay disabled until init runs; the
     * analytics session opened here is closed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Reset email login information
        PreferencesManager.saveEmailUser("");

        setContentView(R.layout.activity_sign_up_wizard);
        setProgressVisible(true);

        //Check where we are in order to set the right wizard step
        AuthenticationManager.getCurrentRegistrationStep(new CuzzAsyncClient.AsyncHandler() {
            @Override
            public void onSuccess(Object response) {
                // The server's step is unboxed and used directly as the pager index to open.
                init((Integer) response);
            }

            @Override
            public void onFailure(ApiConstants.ErrorCode error) {
                // The wizard still starts at the first page on failure; the connection toast
                // appears only for errors dealWithError does not handle.
                init(0);
                if(!dealWithError(error)) {
                    Toast.makeText(SignUpWizardActivity.this, R.string.telefono_popup_error_conexion, Toast.LENGTH_LONG).show();
                }
            }
        });
        AnalyticsManager.Instance.startSession();
    }

    @Override
    protected void onDestroy() {
        AnalyticsManager.Instance.endSession();
        super.onDestroy();
    }

    @Override
    public void setProgressVisible(final boolean visible) {
        // Both buttons are disabled while progress shows, so no second request can start. Prev
        // also stays off while the recorded page is not above 0. The null checks are needed
        // because onCreate calls this before initNavigationButtons has found the buttons.
        super.setProgressVisible(visible);
        if(mPrevButton != null) {
            mPrevButton.setEnabled(!visible && mPageAdapterPos > 0 );
        }
        if(mNextButton != null) {
            mNextButton.setEnabled(!visible);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops the static timer kept by VerificationCodeFragment whenever the activity comes back
        // to the foreground.
        VerificationCodeFragment.stopTimer();
    }

    /**
     * Buttons and titles must be set before initPager, because its page listener reads
     * mPrevButton, mNextButton and mTitles. Hiding progress last re-enables the buttons.
     */
    public void init(final int currentStep) {
        //Init Navigation buttons
        initNavigationButtons();

        //Init string array for titles
        mTitles = getResources().getStringArray(R.array.sign_up_titles);

        //Init pager with the specified view
        initPager(currentStep);

        setProgressVisible(false);
    }

    /**
     * Builds a new adapter and pager listener each time it runs, then opens the given page through
     * pagerSetCurrentItem so that the analytics event is logged.
     */
    private void initPager(final int position) {
        //Init pager
        mPagerAdapter = new SignUpPagerAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // On each selection the title comes from mTitles[position], so the title array
                // needs at least one entry per page. Prev is then enabled whatever the page is.
                mPageAdapterPos = position;

                //Set title
                setTitle(mTitles[position]);

                //Enable previous button
                mPrevButton.setEnabled(true);
                // With a five-page adapter, only position 4 counts as last; it gets the bold
                // "enter" label, and every other page gets the light "next" label.
                boolean lastPosition = position == mPagerAdapter.getCount() - 1;

                //Set button texts
                mNextButton.setText(   lastPosition
                        ? R.string.solo_paso_mas_boton_entrar
                        : R.string.next);

                TypefaceUtils.setTypeface((lastPosition
                                ? "fonts/Lato-Bold.ttf"
                                : "fonts/Lato-Light.ttf"),
                        mNextButton);
            }
        });

        //Set position in order to start with the current status
        pagerSetCurrentItem(position);
    }

    private void initNavigationButtons() {
        //init navigation buttons
        mPrevButton = (Button) findViewById(R.id.prev_button);
        mNextButton = (Button) findViewById(R.id.next_button);

        mPrevButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);

        mPrevButton.setEnabled(false);

        TypefaceUtils.setTypeface("fonts/Lato-Light.ttf",
                mPrevButton, mNextButton);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prev_button:
                // Prev does nothing on the first page here, although previousStep would otherwise
                // close the activity.
                if (mPager.getCurrentItem() > 0) {
                    previousStep();
                }
                break;

            case R.id.next_button:
                // The current page validates its own fields and calls nextStep only when the data
                // is accepted.
                mPagerAdapter.getCurrentView().validateNextStep();
                break;
        }
    }

    /**
     * The registration token is cleared before post-login runs; RESULT_OK and finish follow only
     * once post-login reports a result.
     */
    private void finishRegistration() {
        //Remove access token and create new identity data
        PreferencesManager.cleanRegistrationToken();

        PostLoginManager postlogin = new PostLoginManager();
        postlogin.executePostLogin(this, new AsyncHandler<Object>() {
            @Override
            public void onResult(Object result) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Navigation methods
     */

    public void previousStep() {
        // Goes back one page. On page 0 it closes the activity instead, which can happen through
        // onBackPressed.
        if(mPager.getCurrentItem() > 0) {
            //Hide keyboard
            ViewUtils.hideKeyboard(getWindow().getDecorView().getWindowToken());

            //Go to previous step
            pagerSetCurrentItem(mPager.getCurrentItem() - 1);
        } else {
            finish();
        }
    }

    @Override
    public void nextStep(final boolean withMailVerification) {
        //Hide keyboard
        ViewUtils.hideKeyboard(getWindow().getDecorView().getWindowToken());

        if (!withMailVerification) {
            // On the last page the registration is completed instead of moving forward.
            if(mPager.getCurrentItem() == mPagerAdapter.getCount() - 1) {
                finishRegistration();
            } else {
                //Go to next step
                pagerSetCurrentItem(mPager.getCurrentItem() + 1);
            }
        } else {
            //Go to the email verification step
            pagerSetCurrentItem(4);
        }
    }

    /**
     * Error management
     */
    @Override
    public boolean dealWithError(final ApiConstants.ErrorCode error) {
        // Returns true only for the three token errors, so callers handle every other code
        // themselves.
        boolean correctlyManaged = true;
        switch (error) {
            case TOKEN_EXPIRED:
            case TOKEN_NOT_FOUND:
            case TOKEN_NOT_SET:
                //Token no longer valid, restart the wizard from the first step
                DialogUtils.showSimpleAlert(this, R.string.token_expired_error,
                        new DialogUtils.SimpleDialogListener() {
                            @Override
                            public void onPositiveClicked() {
                                // The token is cleared and page 0 reopened only after the user
                                // confirms the alert.
                                PreferencesManager.saveRegistrationToken(null);
                                pagerSetCurrentItem(0);
                            }
                        });
                break;

            default:
                correctlyManaged = false;
        }
        return correctlyManaged;
    }

    @Override
    public void onBackPressed() {
        // Back behaves like Prev while Prev is enabled; otherwise the default back handling closes
        // the activity.
        if (mPrevButton != null && mPrevButton.isEnabled()) {
            previousStep();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Logs one analytics event for indexes 0 to 3 before moving the pager; any other index moves
     * without an event.
     */
    private void pagerSetCurrentItem(int index) {
        /* Analytics events */
        switch (index) {
            case 0:
                AnalyticsManager.Instance.event("register_info");
                break;
            case 1:
                AnalyticsManager.Instance.event("register_verification");
                break;
            case 2:
                AnalyticsManager.Instance.event("register_about_me");
                break;
            case 3:
                AnalyticsManager.Instance.event("register_one_more_step");
                break;
        }
        mPager.setCurrentItem(index);
    }
}
