/*
 * Right-hand text bubble that sets the delivery icon on every bind, and plays a sound when a
 * rebound message has just reached the sent state.
 */
package com.valravex.app.ui.chats;

import android.content.Context;

import com.valravex.app.R;
import com.valravex.app.managers.AudioManager;
import com.valravex.app.model.ChatMessage;

/**
 * Outgoing text message bubble, aligned to the right; its date shows a delivery-state icon.
 */
public class RightMessageView extends TextMessageView {

    /**
     * The last id and state seen are kept to detect a state change when the same message is bound
     * again.
     */
    private int mLastMessageState = -1;
    /**
     * Starts at 0, so a first bind does not count as a rebind unless the message id is itself 0.
     */
    private long mLastMessageId = 0;

    public RightMessageView(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_message_right;
    }

    @Override
    public void setMessage(ChatMessage message) {
        super.setMessage(message);
        // The icon goes to the left of the date text, and the other three drawable positions are
        // cleared.
        mDate.setCompoundDrawablesWithIntrinsicBounds(getStatusImageRes(), 0, 0, 0);
    }

    private int getStatusImageRes() {
        // The check sound plays only when the same message is rebound and has just moved to state
        // 1; the first bind only records the state.
        if (mMessage.getId() == mLastMessageId && mMessage.getState() == ChatMessage.STATE_SENT && mLastMessageState != ChatMessage.STATE_SENT) {
            // Example: message 7 bound first in another state and then in the sent state plays the
            // sound once. Binding it again while it is still sent does not play it.
            AudioManager.playCheck();
        }

        // Recorded after the check, so the comparison above always sees the previous bind.
        mLastMessageId = mMessage.getId();
        mLastMessageState = mMessage.getState();

        // State 1 maps to a single check and 2 to a double check; any other state shows not sent.
        switch (mMessage.getState()) {
            case ChatMessage.STATE_SENT:
                return R.drawable.ic_simple_check;
            case ChatMessage.STATE_RECEIVED:
                return R.drawable.ic_double_check;
            default:
                return R.drawable.ic_not_sent;
        }
    }
}
