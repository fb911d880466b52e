/*
 * Renders a chat message whose media has finished loading. When no recycled view is given, it
 * creates a right-side view for the user's own messages and a left-side view for others. It then
 * binds the message to that view.
 */
package com.valravex.app.adapters;

import android.content.Context;
import android.view.View;

import com.valravex.app.model.ChatMessage;
import com.valravex.app.ui.chats.LeftLoadedMediaMessageView;
import com.valravex.app.ui.chats.MessageView;
import com.valravex.app.ui.chats.RightLoadedMediaMessageView;
import com.torravio.android.utils.adapters.AbstractRenderer;

public class MediaLoadedMessageRenderer extends AbstractRenderer<ChatMessage> {

    private Context mContext;
    private ChatMessage mContent;
    private View mView;

    public MediaLoadedMessageRenderer(Context context, ChatMessage content, View recycled) {
        super(context, content, recycled);
        mView = recycled;
        mContent = content;
        mContext = context;
    }

    @Override
    public View render() {
        // A recycled view is reused as is; its side is not checked against isMine, so it must
        // already match the message's side.
        if (mView == null) {
            if (mContent.isMine()) {
                mView = new RightLoadedMediaMessageView(mContext);
            } else {
                mView = new LeftLoadedMediaMessageView(mContext);
            }
        }
        ((MessageView)mView).setMessage(mContent);
        return mView;
    }
}
