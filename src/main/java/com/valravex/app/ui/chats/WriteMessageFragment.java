/*
 * Hosts a standalone message editor. IconifiedEditText is the field, and KeyboardView, in simple
 * layout, is its input. Icon taps and the keyboard's back key are routed here through the two
 * listener interfaces and applied to the field. The hint and the set-phrases flag come from the
 * arguments built by newInstance. The Send menu item hands the field's server-format text to the
 * host activity through OnCallbackSendMessage.
 */
package com.valravex.app.ui.chats;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valravex.app.R;
import com.valravex.app.model.Icon;
import com.valravex.app.ui.BaseFragment;
import com.valravex.app.ui.chats.keyboard.IconsKeyboardPanelView;
import com.valravex.app.ui.chats.keyboard.KeyboardView;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.ViewUtils;

/**
 * Message editor outside a chat (broadcast, new set phrase): a large field fed by the icons
 * keyboard in simple layout. "Send" hands the text, in server format, to the host activity.
 */
public class WriteMessageFragment extends BaseFragment implements
        IconsKeyboardPanelView.OnIconClickListener, IconsKeyboardPanelView.OnIconsBackPressedListener {

    /**
     * Argument keys; the prefix keeps them apart from keys of other fragments in the same Bundle.
     */
    private static final String EXTRA_HINT = "WriteMessageFragment:hint";
    private static final String EXTRA_SET_PHRASES_ENABLED = "WriteMessageFragment:setPhrasesEnabled";

    private OnCallbackSendMessage mCallback;
    private IconifiedEditText mMessage;

    /**
     * @param setPhrasesEnabled whether the icons keyboard offers to create set phrases
     */
    public static Fragment newInstance(String hint, boolean setPhrasesEnabled) {
        // Both values travel as arguments, so they survive the system recreating the fragment.
        WriteMessageFragment fragment = new WriteMessageFragment();
        Bundle extras = new Bundle();
        extras.putString(EXTRA_HINT, hint);
        extras.putBoolean(EXTRA_SET_PHRASES_ENABLED, setPhrasesEnabled);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast below throws ClassCastException if the activity does not implement the
        // interface.
        super.onAttach(activity);
        // The host activity must implement OnCallbackSendMessage, since the text goes to it.
        mCallback = (OnCallbackSendMessage) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the Send item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_write_message, container, false);

        mMessage = (IconifiedEditText) v.findViewById(R.id.write_message_field);
        // getArguments() returns null unless the fragment was built through newInstance.
        mMessage.setHint(getArguments().getString(EXTRA_HINT));
        TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", mMessage);

        // In simple layout the keyboard hides its own field; taps on icons and on the keyboard's
        // back key come to this fragment instead.
        KeyboardView keyboard = (KeyboardView) v.findViewById(R.id.keyboard);
        keyboard.setAlternativeMessageField(mMessage);
        keyboard.setOnIconClickListener(this);
        keyboard.setOnIconsBackPressedListener(this);
        // Only this flag reaches the keyboard; the hint stays on the field.
        keyboard.setPhrasesEnabled(getArguments().getBoolean(EXTRA_SET_PHRASES_ENABLED));

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_broadcast, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.ic_send:
                // An empty field sends nothing.
                if (mMessage.getText().length() > 0) {
                    // The keyboard is hidden before the callback, since the host may leave this
                    // screen.
                    ViewUtils.hideKeyboard(mMessage.getWindowToken());
                    mCallback.send(mMessage.getStringText());
                }
                // Send counts as handled even when nothing was sent, so the press goes no further.
                handled = true;
                break;
        }

        // Any other item returns false and is left to the activity or other fragments.
        return handled;
    }

    @Override
    public void onIconClicked(Icon icon) {
        // Each tapped icon is added to the field itself, because the keyboard's own field is
        // hidden.
        mMessage.addIcon(icon);
    }

    @Override
    public void onIconsBackPressed() {
        // The keyboard's back key acts on this field instead of its own.
        mMessage.performBackPressed();
    }

    /**
     * Implemented by the host activity, which receives the text in server format.
     */
    public interface OnCallbackSendMessage {
        void send(String message);
    }
}
