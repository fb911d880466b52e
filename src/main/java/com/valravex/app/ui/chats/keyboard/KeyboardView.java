/*
 * Combines the icon keyboard panel with the chat footer bar and switches between that panel and
 * the system soft keyboard. The footer bar reports keyboard-button presses through
 * onShowKeyboardActionClick, and the chat fragment reports hide requests through
 * onHideKeyboardActionClick. Both read and set the footer bar's icon-keyboard flag. Icon taps go
 * through a double-tap checker: a single tap adds the icon to the message (outside the simple
 * layout) and notifies a listener, while a double tap only animates it. The view stays on the app
 * event bus while attached, so a tutorial event can lay a double-tap guide over it.
 */
package com.valravex.app.ui.chats.keyboard;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valravex.app.R;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.LoadTutorialEvent;
import com.valravex.app.managers.PreferencesTutorialManager;
import com.valravex.app.model.Icon;
import com.valravex.app.ui.chats.AttachmentPopupWindow;
import com.valravex.app.ui.chats.ChatFragment;
import com.valravex.app.ui.chats.DoubleTapChecker;
import com.valravex.app.ui.chats.IconifiedEditText;
import com.valravex.app.ui.gallery.RotatingView;
import com.valravex.app.ui.tutorial.DoubleTapTutorial;
import com.torravio.android.utils.anim.AnimUtils;
import com.torravio.android.utils.ui.ViewUtils;
import com.squareup.otto.Subscribe;

public class KeyboardView extends FrameLayout
        implements ChatFooterBarView.OnShowKeyboardActionClickListener,
        ChatFragment.OnHideKeyboardListener {

    private IconsKeyboardPanelView mIconsPanel;
    private ChatFooterBarView mSendBar;
    /**
     * Told about single-tapped icons, in both the simple and the full layout.
     */
    private IconsKeyboardPanelView.OnIconClickListener mOnIconClickListener;
    /**
     * Used for the panel's back button only in the simple layout.
     */
    private IconsKeyboardPanelView.OnIconsBackPressedListener mOnIconsBackPressed;

    private DoubleTapChecker mDoubleTap;
    private Handler mHandler;

    private DoubleTapTutorial mDoubleTapTutorial;

    /**
     * Set by setAlternativeMessageField. In this mode icon taps are not added to the footer bar's
     * message, and back presses go to mOnIconsBackPressed when one is set.
     */
    private boolean mIsSimpleLayout;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated first because both init methods look up their views by id inside
        // it.
        LayoutInflater.from(context).inflate(R.layout.view_keyboard, this, true);

        // Registered here and unregistered in onDetachedFromWindow; the registration is needed to
        // receive the tutorial event that onSingleTap posts.
        BusProvider.getInstance().register(this);
        mHandler = new Handler();

        initIconsPanel();
        initSendBar();

    }

    @Override
    protected void onDetachedFromWindow() {
        BusProvider.getInstance().unregister(this);
        // Drops a pending delayed resize check so it cannot run on a detached view.
        mHandler.removeCallbacks(mOnNeedResizeCheck);
        super.onDetachedFromWindow();
    }

    private void initIconsPanel() {
        // Setup icons panel
        mDoubleTap = new DoubleTapChecker();
        // The checker is given separate handlers for single and double taps, and every icon view
        // click is fed to it below.
        mDoubleTap.setOnTap(onSingleTap);
        mDoubleTap.setOnDoubleTap(onDoubleTap);

        mIconsPanel = (IconsKeyboardPanelView) findViewById(R.id.icons_keyboard_panel);
        mIconsPanel.setOnBackPressed(new IconsKeyboardPanelView.OnIconsBackPressedListener() {
            @Override
            public void onIconsBackPressed() {
                // Outside the simple layout, or with no listener set, the back press goes to the
                // footer bar instead.
                if (mIsSimpleLayout && mOnIconsBackPressed != null) {
                    mOnIconsBackPressed.onIconsBackPressed();
                } else {
                    mSendBar.performBackPressed();
                }
            }
        });

        mIconsPanel.setOnIconViewClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This replaces the panel's direct handling: the tapped view reaches onSingleTap
                // or onDoubleTap only through the checker.
                mDoubleTap.tap(view);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Keeps the tutorial overlay exactly as tall as this view whenever the size changes.
        if (mDoubleTapTutorial != null) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, h);
            mDoubleTapTutorial.setLayoutParams(lp);
        }
    }


    @Subscribe
    @SuppressWarnings("unused")
    public void onLoadTutorialEvent(LoadTutorialEvent event) {
        // Only the double-tap key is handled; other tutorial keys on the bus are ignored here.
        if (event.keyEvent.equals("navigation:showKeyboardDoubleTapTutorial")) {
            showKeyboardTutorial();
        }
    }

    private void showKeyboardTutorial() {
        // Show keyboard before showing tutorial
        if (mIconsPanel.getVisibility() != View.VISIBLE) {
            onShowKeyboardActionClick(true, false, false);
            mHandler.postDelayed(mOnNeedResizeCheck, 500);
        }

        // The overlay takes the current height, starts GONE and fades in once it has been added.
        mDoubleTapTutorial = new DoubleTapTutorial(getContext(), null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, getHeight());
        mDoubleTapTutorial.setLayoutParams(lp);
        mDoubleTapTutorial.setVisibility(View.GONE);

        mDoubleTapTutorial.setOnCloseListener(onDoubleTapTutorialClose);
        addView(mDoubleTapTutorial);
        AnimUtils.show(mDoubleTapTutorial, R.anim.fadein);
    }

    private Runnable mOnNeedResizeCheck = new Runnable() {
        @Override
        public void run() {
            // Replays onSizeChanged with the current size; only h is read there, so zeros for the
            // old size do no harm.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
    };

    private OnClickListener onDoubleTapTutorialClose = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clearing the reference stops later size changes and keyboard switches from touching
            // the closed overlay.
            mDoubleTapTutorial = null;
        }
    };

    private OnClickListener onSingleTap = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapped views come from the icon grid and must be RotatingViews.
            Icon icon = ((RotatingView) view).getIcon();
            if (!mIsSimpleLayout) {
                mSendBar.addIconToMessage(icon);
            }
            if (mOnIconClickListener != null) {
                mOnIconClickListener.onIconClicked(icon);
            }
            // The first single tap ever saves the flag and posts the tutorial event, which this
            // view then receives through its own bus subscription.
            if (!PreferencesTutorialManager.getShowKeyboardIconDoubleTapTutorial()) {
                PreferencesTutorialManager.saveShowKeyboardIconDoubleTapTutorial(true);
                BusProvider.getInstance().post(
                        new LoadTutorialEvent("navigation:showKeyboardDoubleTapTutorial"));
            }
        }
    };

    private OnClickListener onDoubleTap = new OnClickListener() {
        @Override
        public void onClick(View view) {
            ((RotatingView) view).animateView();
        }
    };

    private void initSendBar() {
        mSendBar = (ChatFooterBarView) findViewById(R.id.footer_chat);
        mSendBar.setKeyboardActionListener(this);
    }

    public void showIconsKeyboard(int page) {
        // The footer bar is switched to icons before the page is chosen.
        mSendBar.showIconsKeyboardForce();
        mIconsPanel.setTab(page);
    }

    public void setOnIconClickListener(IconsKeyboardPanelView.OnIconClickListener iconClickListener) {
        mOnIconClickListener = iconClickListener;
    }

    public void setOnSubmitListener(ChatFooterBarView.OnEditorListener onSubmitListener) {
        mSendBar.setOnSubmitListener(onSubmitListener);
    }

    @Override
    public void onShowKeyboardActionClick(boolean force, boolean keyboard, boolean hide) {

        // For forced calls, the keyboard argument decides the branch: true shows the system
        // keyboard, false shows the icon panel.
        boolean showKeyboard = keyboard;

        if (!force) {
            // Unforced calls use the footer bar's flag: if the icon keyboard is marked as showing,
            // switch to the system keyboard, otherwise to icons.
            showKeyboard = mSendBar.isIconsKeyboardShowing();
        }

        // hide takes priority: the system keyboard is hidden, the panel is set GONE, and the
        // method returns before any toggle.
        if (hide) {
            mSendBar.setIconKeyboardShowing(true);
            ViewUtils.hideKeyboard(mIconsPanel.getWindowToken());
            mIconsPanel.setVisibility(View.GONE);
            return;
        }

        // Unforced, the call goes on only when the keyboard argument matches the flag; for
        // example, keyboard=true while the flag is false returns here with nothing changed.
        if (!force && keyboard != showKeyboard) {
            return;
        }

        // toggle icons vs. keyboard
        if (showKeyboard) {
            // The tutorial overlay is hidden along with the panel so it does not sit over the
            // system keyboard.
            mSendBar.setIconKeyboardShowing(false);
            mIconsPanel.setVisibility(View.GONE);
            if (mDoubleTapTutorial != null) {
                mDoubleTapTutorial.setVisibility(View.GONE);
            }
            ViewUtils.showKeyboard();
        } else {
            // The panel stays GONE here and is made visible in a posted task, after the request to
            // hide the system keyboard has been issued.
            mSendBar.setIconKeyboardShowing(true);
            ViewUtils.hideKeyboard(mIconsPanel.getWindowToken());
            mIconsPanel.setVisibility(View.GONE);

            //solo se muestra el teclado de iconos cuando el teclado del sistema se hace invisible
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                        mSendBar.setVisibility(View.VISIBLE);
                        mIconsPanel.setVisibility(View.VISIBLE);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns true when the icon panel was already hidden, which tells the caller to go on with
     * its own back handling. Otherwise it closes the panel and the overlay and returns false. The
     * footer flag ends up false in both cases.
     */
    public boolean setBackPressed() {
        boolean mustClose;
        if (mIconsPanel.getVisibility() == View.VISIBLE) {
            mIconsPanel.setVisibility(View.GONE);
            if (mDoubleTapTutorial != null) {
                mDoubleTapTutorial.setVisibility(View.GONE);
            }
            mSendBar.setIconKeyboardShowing(false);
            mustClose = false;
        } else {
            mSendBar.setIconKeyboardShowing(false);
            mustClose = true;
        }
        return mustClose;
    }


    public void appendText(String phrase) {
        mSendBar.appendTextToMessage(phrase);
    }

    public void setPhrasesEnabled(boolean setPhrasesEnabled) {
        mIconsPanel.setPhrasesEnabled(setPhrasesEnabled);
    }

    public void setOnIconsBackPressedListener(
            IconsKeyboardPanelView.OnIconsBackPressedListener onIconsBackPressedListener) {
        mOnIconsBackPressed = onIconsBackPressedListener;
    }

    /**
     * The footer bar gets the fragment only if it was found, while the fragment is always given
     * this view as its hide-keyboard listener, so fragment must not be null.
     */
    public void setFragment(ChatFragment fragment) {

        if (mSendBar != null) {
            mSendBar.setmFragment(fragment);
        }

        fragment.setOnHideKeyboardListener(this);


    }

    public void setOnRecordVoiceListener(AttachmentPopupWindow.RecordVoiceListener recordVoiceListener) {
        if(mSendBar!=null){
            mSendBar.setOnRecordVoiceListener(recordVoiceListener);
        }
    }

    @Override
    public void onHideKeyboardActionClick() {
        // With the icon keyboard flagged as up, the panel and overlay are hidden and the flag is
        // left set; otherwise the system keyboard is hidden.
        if (mSendBar.isIconsKeyboardShowing()) {
            mIconsPanel.setVisibility(View.GONE);
            if (mDoubleTapTutorial != null) {
                mDoubleTapTutorial.setVisibility(View.GONE);
            }
            mSendBar.setIconKeyboardShowing(true);
        } else {
            ViewUtils.hideKeyboard(mIconsPanel.getWindowToken());
        }
    }

    public void setAlternativeMessageField(IconifiedEditText mMessage) {
        // Switches to the simple layout: the footer bar is told, and it gets the external message
        // field.
        mIsSimpleLayout = true;
        mSendBar.setSimpleLayout(mIsSimpleLayout);
        mSendBar.setAlternativeMessageField(mMessage);
    }
}
