/*
 * Builds the row for a text or media chat message. With no recycled view, render() picks one of
 * six MessageView subclasses: Right* for the user's own messages and Left* for others, chosen by
 * loading, loaded/error or other type. It then binds the message to whichever view it holds. The
 * cast works because ChatRendererBuilder gives each class its own view-type id, so a recycled view
 * already has the matching class.
 */
package com.valravex.app.adapters;

import android.content.Context;
import android.view.View;

import com.valravex.app.model.ChatMessage;
import com.valravex.app.ui.chats.LeftLoadedMediaMessageView;
import com.valravex.app.ui.chats.LeftLoadingMediaMessageView;
import com.valravex.app.ui.chats.LeftMessageView;
import com.valravex.app.ui.chats.MessageView;
import com.valravex.app.ui.chats.RightLoadedMediaMessageView;
import com.valravex.app.ui.chats.RightLoadingMediaMessageView;
import com.valravex.app.ui.chats.RightMessageView;
import com.torravio.android.utils.adapters.AbstractRenderer;

public class ChatMessageRenderer extends AbstractRenderer<ChatMessage> {

	private View mView;
	private ChatMessage mContent;
	private Context mContext;
	
	public ChatMessageRenderer(Context context, ChatMessage content,
			View view) {
		super(context, content, view);
		mView = view;
		mContent = content;
		mContext = context;
	}

	@Override
	public View render() {
		// A recycled view is kept, and the view-type ids guarantee its class matches this message.
		if (mView == null) {
			switch (mContent.getType()) {
			case ChatMessage.TYPE_MEDIA_LOADING: {
				if (mContent.isMine()) {
					mView = new RightLoadingMediaMessageView(mContext);
				}
				else {
					mView = new LeftLoadingMediaMessageView(mContext);
				}
			}
				break;
			// Error messages share the loaded-media view, which then shows the message's state.
			case ChatMessage.TYPE_MEDIA_ERROR:
			case ChatMessage.TYPE_MEDIA_LOADED: {
				if (mContent.isMine()) {
					mView = new RightLoadedMediaMessageView(mContext);
				}
				else {
					mView = new LeftLoadedMediaMessageView(mContext);
				}
			}
				break;
			// Any other type, including plain text, gets a plain message bubble.
			default: {
				if (mContent.isMine()) {
					mView = new RightMessageView(mContext);
				} else {
					mView = new LeftMessageView(mContext);
				}
			}
				break;
			}
		}

		((MessageView)mView).setMessage(mContent);
		return mView;
	}

}
