/*
 * Text message bubble with the left-side layout; all behaviour comes from TextMessageView.
 */
package com.valravex.app.ui.chats;

import android.content.Context;

import com.valravex.app.R;

public class LeftMessageView extends TextMessageView {

    public LeftMessageView(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_message_left;
    }
}
