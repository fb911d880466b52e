/*
 * Runs the chat input footer: a message field, a send button that trades places with a
 * hold-to-record voice button, a toggle for the icons keyboard and an icon suggestion bar. Each
 * text change flips between voice and send mode with scale animations. About 250 ms after the last
 * change, it loads suggestions for the word before the cursor, in FINDER mode when that word
 * starts with "/". Holding the voice button opens a recording popup after 300 ms. Releasing stops
 * it, and dragging outside the footer's height cancels it. Submits and keyboard requests go to
 * listeners the host sets.
 */
package com.valravex.app.ui.chats.keyboard;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.RefreshRecentIconEvent;
import com.valravex.app.icons.framework.images.IconKeywordSimplifier;
import com.valravex.app.icons.framework.server.model.SuggestMode;
import com.valravex.app.managers.AudioManager;
import com.valravex.app.model.Icon;
import com.valravex.app.ui.chats.AttachmentPopupWindow;
import com.valravex.app.ui.chats.AttatchmentPopupWindowRecordAudio;
import com.valravex.app.ui.chats.IconAsciiMarker;
import com.valravex.app.ui.chats.IconifiedEditText;
import com.valravex.app.ui.chats.IconsSuggestBarView;
import com.torravio.android.utils.listeners.SimpleTextWatcher;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.TextViewUtils;
import com.torravio.android.utils.ui.ViewUtils;

public class ChatFooterBarView extends LinearLayout implements View.OnClickListener,
        IconsSuggestBarView.OnSuggestBarVisibleListener, IconsSuggestBarView.OnIconClickListener,
        View.OnTouchListener {
    /**
     * Receives each submitted message and a call on every text change; nothing is reported while
     * it is null.
     */
    private OnEditorListener mSubmitListener;

    /**
     * Keyboard methods skip their request while this is null, but onTouch calls it whenever the
     * icons keyboard is flagged visible.
     */
    private OnShowKeyboardActionClickListener mKeyboardActionListener;
    private IconifiedEditText mMessageField;
    private View mSendButtons;
    private IconsSuggestBarView mIconsSuggestBar;
    private ImageView mSendbutton;
    private ImageView mIconsKeyboardButton;
    private ImageView mSendAudio;
    /**
     * True while the field is empty or whitespace, so the voice button shows instead of send; it
     * starts true to match the initial visibilities set in initSendButton and initSendAudio.
     */
    private boolean mInputAudioMode = true;
    /**
     * Public and read directly by onTouch; set it through setIconKeyboardShowing so the toggle
     * icon follows.
     */
    public boolean mIsIconsKeyboardVisible = false;
    /**
     * Main-thread handler for every delayed step: suggestion lookups, delayed hides and opening
     * the recorder.
     */
    private Handler handler = new Handler();
    /**
     * Last pending suggestion lookup; removed on each text change so only the lookup for the
     * latest text runs.
     */
    private Runnable runnable;
    /**
     * Prefix that turns a lookup into FINDER mode; it is stripped before the keyword is
     * simplified.
     */
    private final String FINDER_START = "/";
    private AttachmentPopupWindow.RecordVoiceListener mOnRecordVoiceListener = null;
    /**
     * Recording popup currently shown, or null when none is open; set by showRecordAudioRunnable
     * and cleared on dismiss or cancel.
     */
    private AttatchmentPopupWindowRecordAudio attatchmentPopupWindowRecordAudio = null;

    /**
     * Returning true claims the whole gesture, so MOVE and UP keep arriving here. A release before
     * the 300 ms delay has passed finds no popup, so stopRecordAudio shows a toast instead.
     */
    private OnTouchListener onSendAudioTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Drops any recorder opening still pending from an earlier press before
                    // scheduling a new one.
                    handler.removeCallbacks(showRecordAudioRunnable);
                    AudioManager.playRecord();
                    showRecordAudio();
                    v.setKeepScreenOn(true);
                    break;
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(showRecordAudioRunnable);
                    stopRecordAudio();
                    v.setKeepScreenOn(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Y is relative to the pressed button but is compared with the footer's
                    // height, so leaving that vertical band cancels.
                    if (event.getY() < 0 || event.getY() > getHeight()) {
                        handler.removeCallbacks(showRecordAudioRunnable);
                        cancelRecordAudio();
                        v.setKeepScreenOn(false);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Shared by both button animations, so it runs once per animation; the final state comes from
     * mInputAudioMode at end time, which makes the second run change nothing.
     */
    private Animation.AnimationListener onSendButtonsAnimation = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mSendAudio.setVisibility(mInputAudioMode ? View.VISIBLE : View.GONE);
            mSendAudio.setEnabled(mInputAudioMode);
            mSendbutton.setVisibility(!mInputAudioMode ? View.VISIBLE : View.GONE);
            mSendbutton.setEnabled(!mInputAudioMode);
        }
    };

    /**
     * Posted with a delay when the text becomes empty, and removed as soon as a non-space
     * character is typed.
     */
    private Runnable hideTheSuggestBar = new Runnable() {
        @Override
        public void run() {
            hideSuggestBar();
        }
    };

    /**
     * Opens the recording popup anchored to this footer and starts recording at once; nothing
     * happens until setmFragment has supplied a fragment.
     */
    private Runnable showRecordAudioRunnable = new Runnable() {
        @Override
        public void run() {
            if (mFragment != null) {
                try {
                    attatchmentPopupWindowRecordAudio = new AttatchmentPopupWindowRecordAudio(mFragment);
                    attatchmentPopupWindowRecordAudio.setOnDismissListener(onDismissPopupWindowsecordAudioListener);
                    attatchmentPopupWindowRecordAudio.showExactly(ChatFooterBarView.this);
                    attatchmentPopupWindowRecordAudio.forceRecord();
                } catch (Exception e) {
                }
            }
        }
    };


    /**
     * Hands the recorded file path to the voice listener only when both exist, then always forgets
     * the popup so the next press starts fresh.
     */
    private PopupWindow.OnDismissListener onDismissPopupWindowsecordAudioListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if (attatchmentPopupWindowRecordAudio != null) {
                String pathVoiceFile = attatchmentPopupWindowRecordAudio.getPathVoiceFile();
                if (pathVoiceFile != null && mOnRecordVoiceListener != null)
                    mOnRecordVoiceListener.onCompleteRecordVoice(pathVoiceFile);
            }
            attatchmentPopupWindowRecordAudio = null;
        }
    };

    /**
     * The layout is inflated into this view itself, and the suggest bar must be looked up before
     * initIconsSuggestBar, which calls into it.
     */
    public ChatFooterBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayoutConfiguration();
        View baseView = inflateFooterBarView(context);

        if (baseView != null) {
            mIconsSuggestBar = (IconsSuggestBarView) baseView.findViewById(R.id.icons_suggest_bar);
            initIconsSuggestBar(this, this);
            initSendButtons(baseView);
            initIconsKeyboardButton(baseView);
            initMessageField(baseView);
        }
    }

    public ChatFooterBarView(Context context) {
        this(context, null);
    }

    /**
     * Public so a host can route suggestion clicks and visibility callbacks elsewhere; the
     * constructor points both at this view.
     */
    public void initIconsSuggestBar(IconsSuggestBarView.OnIconClickListener onIconClickListener, IconsSuggestBarView.OnSuggestBarVisibleListener onSuggestBarVisibleListener) {
        mIconsSuggestBar.setOnIconClickListener(onIconClickListener);
        mIconsSuggestBar.setOnSuggestBarVisibleListener(onSuggestBarVisibleListener);
    }

    private void initSendButtons(View baseView) {
        mSendButtons = baseView.findViewById(R.id.send_buttons);
        initSendButton(mSendButtons);
        initSendAudio(mSendButtons);
    }

    private void initSendButton(View baseView) {
        mSendbutton = (ImageView) baseView.findViewById(R.id.send_button);
        mSendbutton.setOnClickListener(this);
        // Hidden at start because mInputAudioMode starts true.
        mSendbutton.setVisibility(View.INVISIBLE);
    }

    private void initSendAudio(View baseView) {
        mSendAudio = (ImageView) baseView.findViewById(R.id.send_audio);
        mSendAudio.setVisibility(View.VISIBLE);
        mSendAudio.setOnTouchListener(onSendAudioTouch);
    }

    private void initIconsKeyboardButton(View baseView) {
        mIconsKeyboardButton = (ImageView) baseView.findViewById(R.id.icons_keyboard);
        mIconsKeyboardButton.setOnClickListener(this);
    }

    private void initMessageField(View baseView) {
        mMessageField = (IconifiedEditText) baseView.findViewById(R.id.message_field);
        TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", mMessageField);
        addListenersToMessageField();

    }

    /**
     * Shared by the constructor and setAlternativeMessageField so both fields get the same editor
     * action, watcher, click and touch handling.
     */
    private void addListenersToMessageField() {
        mMessageField.setOnEditorActionListener(createOnEditorActionListener());
        mMessageField.addTextChangedListener(createTextWatcher());
        mMessageField.setOnClickListener(this);
        mMessageField.setOnTouchListener(this);
    }

    /**
     * Every later read and write goes to the given field; the field from the layout is left as it
     * is.
     */
    public void setAlternativeMessageField(IconifiedEditText iconifiedEditText) {
        mMessageField = iconifiedEditText;
        addListenersToMessageField();
    }

    private TextView.OnEditorActionListener createOnEditorActionListener() {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return submitIfIsSubmittableAction(actionId, event);
            }
        };
    }

    /**
     * Returns true only when TextViewUtils treats the action as a submit, telling the editor the
     * action was consumed.
     */
    private boolean submitIfIsSubmittableAction(int actionId, KeyEvent event) {
        boolean submitted = false;

        if (TextViewUtils.isSubmitAction(actionId, event)) {
            submit();
            submitted = true;
        }

        return submitted;
    }

    /**
     * Runs only on a real change of mode. Enabled states switch immediately, while visibility is
     * settled when the animations end. Example: typing the first letter passes false, so the send
     * button scales in and the voice button scales out.
     */
    private void setInputMethod(final boolean audio) {
        if (mInputAudioMode != audio) {
            mInputAudioMode = audio;
            Animation sendbuttonAnimation = AnimationUtils.loadAnimation(getContext(), audio ? R.anim.scaleout : R.anim.scalein);
            sendbuttonAnimation.setAnimationListener(onSendButtonsAnimation);
            Animation sendaudioAnimation = AnimationUtils.loadAnimation(getContext(), !audio ? R.anim.scaleout : R.anim.scalein);
            sendaudioAnimation.setAnimationListener(onSendButtonsAnimation);
            mSendAudio.setEnabled(audio);
            mSendbutton.setEnabled(!audio);
            mSendbutton.startAnimation(sendbuttonAnimation);
            mSendAudio.startAnimation(sendaudioAnimation);
        }
    }

    private SimpleTextWatcher createTextWatcher() {
        return new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable text) {
                // Whitespace-only text counts as empty, so it keeps voice mode.
                boolean emptyText = (text == null || text.toString().trim().length() == 0);
                setInputMethod(emptyText);
                if (mSubmitListener != null) {
                    mSubmitListener.onWriting();
                }

                // Cancels the previous lookup; a new one is posted below only if the current word
                // qualifies.
                handler.removeCallbacks(runnable);
                String lastWord = text.toString();
                // Only the text up to the cursor is used, so editing mid-message suggests for the
                // word being typed there.
                lastWord = lastWord.substring(0, mMessageField.getSelectionEnd());
                // Also true for a completely empty field, which takes the delayed-hide path.
                final boolean endInSpace = (lastWord.length() > 0 && lastWord.endsWith(" ")) || text.length() == 0;
                lastWord = lastWord.trim();
                if (endInSpace) {
                    // An emptied field hides after 250 ms, which the next non-space keystroke
                    // cancels; a trailing space hides at once.
                    if (text.length() == 0) {
                        handler.postDelayed(hideTheSuggestBar, 250);
                    } else {
                        hideSuggestBar();
                    }
                } else {
                    handler.removeCallbacks(hideTheSuggestBar);
                    // No lookup when the character before the cursor is an IconAsciiMarker.
                    if (lastWord.length() > 0 && !IconAsciiMarker.contains(lastWord.charAt(lastWord.length() - 1))) {
                        // Example, assuming no character involved is an IconAsciiMarker: for
                        // "hello /cat" the backward scan yields "/cat", getLastWord keeps it,
                        // showBar accepts it and after 250 ms the bar loads the simplified "cat"
                        // in FINDER mode.
                        lastWord = getLastWord(getfoundAsciiCharacter(lastWord));
                        if (showBar(lastWord)) {
                            final String asciiCharacterWord = lastWord;
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (asciiCharacterWord.startsWith(FINDER_START)) {
                                        mIconsSuggestBar.loadIcon(formatKey(asciiCharacterWord.substring(1)), SuggestMode.FINDER);
                                    } else {
                                        mIconsSuggestBar.loadIcon(formatKey(asciiCharacterWord), SuggestMode.REGULAR);
                                    }
                                }
                            };
                            handler.postDelayed(runnable, 250);
                        } else {
                            hideSuggestBar();
                        }
                    }
                }
            }

        };
    }

    /**
     * Creates a fresh simplifier per lookup; the result is the key passed to the suggest bar.
     */
    private String formatKey(String word) {
        IconKeywordSimplifier keywordSimplifier = new IconKeywordSimplifier();
        return keywordSimplifier.simplify(word);
    }

    /**
     * Rejects a lone "/", empty text, a single space and anything ending in a space or newline,
     * which covers the " " that getLastWord returns for trailing whitespace.
     */
    private boolean showBar(String after) {
        return !(after.length() == 1 && after.startsWith(FINDER_START)) && after.length() != 0 && !after.equalsIgnoreCase(" ") && !after.endsWith(" ") && !after.endsWith("\n");
    }

    /**
     * Walks back from the end, collecting characters until a space or IconAsciiMarker character
     * stops it; the stop character is left out and the builder is reversed to restore order. The
     * first character is added by the length-1 check, not the else branch, so it is appended once.
     * Example: "hi cat" gives "cat", and "cat" gives "cat".
     */
    private String getfoundAsciiCharacter(String text) {
        boolean isFounded = false;
        StringBuilder iconWord = new StringBuilder();
        int textLength = text.length();
        while (textLength > 0 && !isFounded) {
            char c = text.charAt(textLength - 1);
            if (textLength == 1 && !IconAsciiMarker.contains(c)) {
                iconWord.append(c);
            }
            if (c == ' ' || IconAsciiMarker.contains(c)) {
                isFounded = true;
            } else {
                if (textLength != 1)
                    iconWord.append(c);
                textLength--;
            }
        }
        return iconWord.reverse().toString();
    }

    /**
     * Takes the piece after the last space, then after the last newline. Example: "hi\ncat" gives
     * "cat".
     */
    private String getLastWord(String c) {
        if (c.endsWith(" ") || c.endsWith("\n")) {
            return " ";
        }
        String[] cArray = c.split(" ");
        String lastWord;
        // split drops trailing empty strings, so a string made only of spaces gives an empty
        // array.
        if (cArray.length == 0) {
            lastWord = c;
        } else {
            lastWord = cArray[cArray.length - 1];
            cArray = lastWord.split("\n");
            if (cArray.length > 0) {
                lastWord = cArray[cArray.length - 1];
            }
        }
        return lastWord;
    }

    /**
     * attachToRoot is true, so the children are added to this view and the returned view is this
     * view itself.
     */
    private View inflateFooterBarView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.view_chat_footer_bar, this, true);
    }

    private void initLayoutConfiguration() {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(generateLayoutParams());
    }

    private ViewGroup.LayoutParams generateLayoutParams() {
        return new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
    }

    /**
     * Handles the icons-keyboard toggle and the send button; the message field also routes clicks
     * here but has no case of its own.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icons_keyboard:
                switchKeyboards();
                break;
            case R.id.send_button:
                submit();
                break;
            case R.id.send_audio:
                showRecordAudio();
                break;
            default:
                break;
        }
    }

    /**
     * A press shorter than 300 ms never opens the recorder, because the touch handler removes this
     * runnable on release.
     */
    private void showRecordAudio() {
        handler.postDelayed(showRecordAudioRunnable, 300);
    }

    /**
     * Forgets the popup right after cancelling, so the ACTION_UP that follows takes the toast
     * branch of stopRecordAudio.
     */
    private void cancelRecordAudio() {
        if (attatchmentPopupWindowRecordAudio != null) {
            attatchmentPopupWindowRecordAudio.forceCancel();
            attatchmentPopupWindowRecordAudio = null;
        }
    }

    /**
     * With no popup open, the press ended before the recorder appeared or was cancelled; the toast
     * uses the fragment's activity, so setmFragment must have been called.
     */
    private void stopRecordAudio() {
        if (attatchmentPopupWindowRecordAudio != null) {
            attatchmentPopupWindowRecordAudio.forceStopRecord(true);
        } else {
            Toast.makeText(mFragment.getActivity(), R.string.chat_adjuntos_enviar_audio_minimo_segundos, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The four keyboard requests differ only in the flags passed. This one sends (false, false,
     * false), switchKeyboards (true, current icons visibility, false), showIconsKeyboardForce
     * (true, false, false) and showKeyboardForce (true, true, false), the last without focusing
     * the field.
     */
    public void showIconsKeyboard() {
        if (mKeyboardActionListener != null) {
            mKeyboardActionListener.onShowKeyboardActionClick(false, false, false);
            mMessageField.requestFocus();
        }
    }

    private void switchKeyboards() {
        if (mKeyboardActionListener != null) {
            mKeyboardActionListener.onShowKeyboardActionClick(true, isIconsKeyboardShowing(), false);
            mMessageField.requestFocus();
        }
    }

    public void showIconsKeyboardForce() {
        if (mKeyboardActionListener != null) {
            mKeyboardActionListener.onShowKeyboardActionClick(true, false, false);
            mMessageField.requestFocus();
        }
    }

    public void showKeyboardForce() {
        if (mKeyboardActionListener != null) {
            mKeyboardActionListener.onShowKeyboardActionClick(true, true, false);
        }
    }

    /**
     * While the icons keyboard is showing, the toggle offers the soft keyboard, otherwise the
     * icons keyboard.
     */
    public void setIconsKeyboardIcon() {
        mIconsKeyboardButton.setImageResource(isIconsKeyboardShowing() ? R.drawable.ic_soft_keyboard : R.drawable.ic_icons_keyboard);
    }


    /**
     * The length test does not trim, so a message of only spaces is still submitted. The text is
     * read before clear, then the bar is hidden and a RefreshRecentIconEvent is posted on the
     * shared bus.
     */
    private void submit() {
        if (mSubmitListener != null && mMessageField.getText() != null && mMessageField.getText().length() > 0) {
            mSubmitListener.onSubmit(mMessageField.getStringText());
            mMessageField.clear();
            hideSuggestBar();
            BusProvider.getInstance().post(new RefreshRecentIconEvent());
        }
    }

    public void setOnRecordVoiceListener(AttachmentPopupWindow.RecordVoiceListener onRecordVoiceListener) {
        mOnRecordVoiceListener = onRecordVoiceListener;
    }

    public void setmFragment(Fragment mFragment) {
        this.mFragment = mFragment;
    }

    /**
     * Host fragment for the recording popup and toast.
     */
    private Fragment mFragment;

    public interface OnShowKeyboardActionClickListener {

        void onShowKeyboardActionClick(boolean alreadyShown, boolean keyboardVisible, boolean closingFromInput);
    }

    public boolean isIconsKeyboardShowing() {
        return mIsIconsKeyboardVisible;
    }

    /**
     * Updates the flag and the toggle icon together; onTouch uses this to mark the icons keyboard
     * hidden.
     */
    public void setIconKeyboardShowing(boolean mIsIconsKeyboardVisible) {
        this.mIsIconsKeyboardVisible = mIsIconsKeyboardVisible;
        setIconsKeyboardIcon();
    }

    /**
     * INVISIBLE keeps the space of the field and send buttons in the layout while hiding them.
     */
    public void setSimpleLayout(boolean simpleLayout) {
        mMessageField.setVisibility(simpleLayout ? View.INVISIBLE : View.VISIBLE);
        mSendButtons.setVisibility(simpleLayout ? View.INVISIBLE : View.VISIBLE);
    }


    public void setOnSubmitListener(OnEditorListener listener) {
        mSubmitListener = listener;
    }

    public void setKeyboardActionListener(OnShowKeyboardActionClickListener keyboardActionListener) {
        mKeyboardActionListener = keyboardActionListener;
    }

    public void addIconToMessage(Icon icon) {
        mMessageField.addIcon(icon);
    }

    public void performBackPressed() {
        mMessageField.performBackPressed();
    }

    public void appendTextToMessage(String joinedText) {
        mMessageField.mergeMessages(joinedText);
    }

    /**
     * Hides the bar again if the field is empty or whitespace when the suggest bar reports itself
     * visible.
     */
    @Override
    public void onSuggestBarVisible() {
        String text = mMessageField.getText().toString();
        final boolean emptyText = (text == null || text.trim().length() == 0);
        LogD.i("scarabantes", text);
        if (emptyText) {
            hideSuggestBar();
            LogD.i("scarabantes", "hide");
        }
    }

    @Override
    public void onIconClicked(Icon icon) {
        mMessageField.replaceWithIcon(icon);
    }

    public void hideSuggestBar() {
        mIconsSuggestBar.setVisibility(View.GONE);
    }


    public interface OnEditorListener {
        public void onSubmit(String message);

        public void onWriting();
    }

    /**
     * Touching the field while the icons keyboard is flagged visible hides the soft keyboard and
     * reports (true, false, true), so a keyboard listener must be set by then. Every press clears
     * the flag and resets the toggle icon. Returning false lets the field still handle the touch
     * for focus and cursor.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogD.d("EEEE", "Es visible? " + mIsIconsKeyboardVisible);
            if (mIsIconsKeyboardVisible) {
                ViewUtils.hideKeyboard(mMessageField.getWindowToken());
                mKeyboardActionListener.onShowKeyboardActionClick(true, false, true);
            }
            setIconKeyboardShowing(false);
        }
        return false;
    }
}
