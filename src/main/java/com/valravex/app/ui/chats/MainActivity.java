/*
 * Hosts the app's top-level sections, swapping one fragment into the main content frame for the
 * section picked from the side menu, the floating chat button, the launching intent or back
 * navigation. Every switch goes through changeVisibleSection, which records the section in a
 * static history list, replaces the fragment, toggles the floating button and sets the title.
 * onBackPressed first lets the current fragment consume the press, then pops the history one entry
 * per press. The activity listens on the event bus between onCreate and onDestroy.
 */
package com.valravex.app.ui.chats;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;

import com.crashlytics.android.Crashlytics;
import com.valravex.app.R;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.LoadCurrentSectionBack;
import com.valravex.app.bus.SocialNotificationReceivedEvent;
import com.valravex.app.icons.interactors.PreloadBasicIconsInteractor;
import com.valravex.app.loaders.LoadContactsFromDevice;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.ui.App;
import com.valravex.app.ui.BaseFragment;
import com.valravex.app.ui.NotificationMenuActivity;
import com.valravex.app.ui.contact.ContactsFragment;
import com.valravex.app.ui.gallery.GalleryFragment;
import com.valravex.app.ui.profile.ProfileFragment;
import com.valravex.app.ui.settings.SettingsMainFragment;
import com.torravio.android.utils.anim.AnimUtils;
import com.torravio.android.utils.logging.LogD;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;

public class MainActivity extends NotificationMenuActivity implements View.OnClickListener {

    /**
     * Section history, most recent last; an entry equal to the current top is never pushed.
     * Because it is static, every instance shares it and it survives activity recreation within
     * the process.
     */
    private static ArrayList<Integer> mPositionsStack = new ArrayList<Integer>();

    /**
     * -1 means no section has been chosen yet; changeVisibleSection turns it into SECTION_CHAT.
     */
    private int mCurrentSection = -1;

    private ChatImageView mFloatingChat;

    private BaseFragment mCurrentFragment;

    private FragmentManager mFragmentManager;

    @Inject
    PreloadBasicIconsInteractor mPreloadBasicIconsInteractor;

    @Override
    protected int getMainContentResource() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogD.d("TMP", "START " + new Date().toString());
        Crashlytics.start(this);

        ((App) getApplication()).inject(this);

        // Uses the field injected by the call just above, so it must stay after that call.
        mPreloadBasicIconsInteractor.preload();

        activateHomeAsMenu();

        mFloatingChat = (ChatImageView) findViewById(R.id.floating_chat);
        mFloatingChat.setOnClickListener(this);

        mFragmentManager = getSupportFragmentManager();

        setMenuListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                changeVisibleSection(position);
            }
        });

        // Shows the section asked for by the launching intent; on a fresh process this first call
        // also seeds the empty history.
        updateSectionFromIntent(getIntent());

        BusProvider.getInstance().register(this);
    }

    /**
     * The MenuActivity key wins, the gallery key is only its default, and with neither extra
     * present the section is 0.
     */
    private void updateSectionFromIntent(final Intent intent) {
        final int section = intent.getIntExtra("gallery:section", 0);
        changeVisibleSection(intent.getIntExtra("MenuActivity:section", section));
    }

    private void changeVisibleSection(final int position) {
        changeVisibleSection(position, false);
    }

    /**
     * Without force, a request for the section already on top of the history is ignored, so
     * repeated taps and onResume do not rebuild the fragment. Back navigation passes force because
     * it has already popped the history, so the target is on top again; the push check then skips
     * a duplicate. Example: history [0, 2], back pops 2 and forces 0, leaving [0].
     */
    private void changeVisibleSection(final int position, final boolean force) {
        if (force || (mPositionsStack.size() <= 0 || mPositionsStack.get(mPositionsStack.size() - 1) != position)) {
            mCurrentSection = position;
            if (mCurrentSection == -1) {
                mCurrentSection = SECTION_CHAT;
            }
            if (mPositionsStack.size() == 0 || (mPositionsStack.size() > 0 && mPositionsStack.get(mPositionsStack.size() - 1) != mCurrentSection)) {
                mPositionsStack.add(mCurrentSection);
            }

            mCurrentFragment = null;
            setSelectedSection(mCurrentSection);
            // Unknown section values fall back to the chats list, just like SECTION_CHAT.
            switch (mCurrentSection) {
                case SECTION_CHAT:
                    mCurrentFragment = ChatsListFragment.newInstance();
                    break;
                case SECTION_GALLERY:
                    mCurrentFragment = GalleryFragment.newInstance();
                    break;
                case SECTION_CONTACTS:
                    mCurrentFragment = ContactsFragment.newInstance();
                    break;
                case SECTION_PROFILE:
                    mCurrentFragment = ProfileFragment.newInstance();
                    break;
                case SECTION_SETTINGS:
                    mCurrentFragment = SettingsMainFragment.newInstance();
                    break;

                default:
                    mCurrentFragment = ChatsListFragment.newInstance();
                    break;
            }
            if (mCurrentFragment != null) {
                try {
                    // Only the enter and exit animations are set; popping uses none. A change
                    // after the state was saved still shows the section the history records.
                    mFragmentManager.beginTransaction().setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, 0, 0).replace(R.id.main_content_frame, mCurrentFragment)
                            .commitAllowingStateLoss();
                } catch (final Exception e) {
                }
            }
            // Runs even when the transaction above threw, so the button and title follow the
            // recorded section.
            updateFloatingButtonVisibility();

            setTitleFromPosition(mCurrentSection);
        }
    }

    private void updateFloatingButtonVisibility() {
        // The button leads to chats, so it is hidden only while chats are shown.
        final boolean isVisible = mCurrentSection != SECTION_CHAT;
        if (isVisible) {
            AnimUtils.show(mFloatingChat, R.anim.fadein);
        } else {
            AnimUtils.hide(mFloatingChat, R.anim.fadeout);
        }
    }

    @Override
    public void onClick(final View v) {
        // The floating button logs an analytics event and jumps to chats; any other view id goes
        // to the superclass handler.
        switch (v.getId()) {
            case R.id.floating_chat:
                AnalyticsManager.Instance.event("chat_float_button");
                changeVisibleSection(SECTION_CHAT);
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsManager.Instance.startSession();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFloatingChat.enableAnimation();
        // Usually does nothing, because the current section is already on top of the history. It
        // rebuilds the screen when onLoadCurrentSectionBack has set a different section.
        changeVisibleSection(mCurrentSection);
        LoadContactsFromDevice.processContactsIntel(this, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFloatingChat.disableAnimation();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        updateSectionFromIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // A fragment returning true has handled the press itself. mCurrentFragment is first set by
        // the changeVisibleSection call in onCreate.
        if (!mCurrentFragment.onBackPressed()) {
            if (mPositionsStack.size() > 1) {
                // With more than one entry and a top other than 0, the top is popped and the entry
                // under it is shown: [0, 3, 1] becomes [0, 3] and section 3 opens. A top of 0 or a
                // single entry leaves through the superclass, with finish as the fallback if that
                // throws.
                if (mPositionsStack.get(mPositionsStack.size() - 1) != 0) {
                    final int pos = mPositionsStack.get(mPositionsStack.size() - 2);
                    mPositionsStack.remove(mPositionsStack.size() - 1);
                    changeVisibleSection(pos, true);
                } else {
                    try {
                        super.onBackPressed();
                    } catch (final Exception e) {
                        MainActivity.this.finish();
                    }
                }
            } else {
                try {
                    super.onBackPressed();
                } catch (final Exception e) {
                    MainActivity.this.finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown so the bus stops delivering to this instance.
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
        AnalyticsManager.Instance.endSession();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void socialNotificationReceivedEvent(final SocialNotificationReceivedEvent event) {
        // The bus delivers on the posting thread, so the notification count refresh is posted to
        // the UI thread.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                MainActivity.this.setNumNotifications();
            }
        });

    }

    @Subscribe
    public void onLoadCurrentSectionBack(final LoadCurrentSectionBack event) {
        // Only records the section; the screen changes when onResume next calls
        // changeVisibleSection.
        mCurrentSection = event.section;
    }

}
