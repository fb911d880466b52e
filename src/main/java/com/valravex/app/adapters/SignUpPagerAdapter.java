/*
 * Provides the four sign-up wizard pages in a fixed order: number verification, email code,
 * about-you details and submission. The pager calls getItem to create a fresh fragment for a
 * position when it needs one. setPrimaryItem records the page currently shown, so getCurrentView
 * can hand that page to the host as a WizardFragment.
 */
package com.valravex.app.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.valravex.app.ui.authentication.AboutYouFragment;
import com.valravex.app.ui.authentication.SubmitRegistrationFragment;
import com.valravex.app.ui.authentication.VerificationCodeEmailFragment;
import com.valravex.app.ui.authentication.VerifyNumberFragment;
import com.valravex.app.ui.authentication.WizardFragment;

public class SignUpPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must match the cases in getItem. A position with no case returns null.
     */
    private static int PAGES_NUMBER = 4;

    private WizardFragment mCurrentView;

    public SignUpPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new VerifyNumberFragment();
                break;
            case 1:
                fragment = new VerificationCodeEmailFragment();
                break;
            case 2:
                fragment = new AboutYouFragment();
                break;
            case 3:
                fragment = new SubmitRegistrationFragment();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return PAGES_NUMBER;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Every page object is cast to WizardFragment, so each page class has to extend it.
        // mCurrentView stays null until the pager first sets a primary item.
        mCurrentView = (WizardFragment) object;
    }

    public WizardFragment getCurrentView() {
        return mCurrentView;
    }
}
