/*
 * Maps each ChatMessage to a list view type and to the renderer for the chat screen.
 * getViewItemType and generateRendererFromItem branch the same way, so a recycled view handed to a
 * renderer was built by the same kind of renderer. The order is server-origin messages first, then
 * the message type, with the user's own messages getting base id + 1. Every message is first run
 * through a shared ConversationColorChooser, and the builder's listener is passed on to the
 * load-older-messages button.
 */
package com.valravex.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valravex.app.misc.ConversationColorChooser;
import com.valravex.app.model.ChatMessage;
import com.torravio.android.utils.adapters.AbstractRenderer;
import com.torravio.android.utils.adapters.AbstractRendererBuilder;

public class ChatRendererBuilder extends AbstractRendererBuilder<ChatMessage> {
	private OnChangeLimitMessageChatListener listener;

	// Base view types; messages of the current user use the base type + 1
	private static final int GROUP_CHANGE = 0;
	/**
	 * Each base id is odd and the next even number is its "mine" variant, e.g. TEXT_LEFT is 7 for
	 * others and 8 for the user's own; GROUP_CHANGE 0 has no pair.
	 */
	private static final int MEDIA_LOADING_LEFT = 1;
	private static final int MEDIA_LEFT = 3;
	private static final int TIME_STAMP_LEFT = 5;
	private static final int TEXT_LEFT = 7;
	/**
	 * 9 covers ids 0 to 8, the highest being TEXT_LEFT + 1, so adding a type means raising this
	 * count.
	 */
	private static final int TYPE_COUNT = 9;
	private ConversationColorChooser mColorChooser = new ConversationColorChooser();

	public ChatRendererBuilder(Context context,
			OnChangeLimitMessageChatListener onChangeLimitMessageChatListener) {
		super(context);
		
		listener = onChangeLimitMessageChatListener;
	}

	@Override
	public int getViewItemType(ChatMessage chat) {
		// Server origin wins over the message type, matching the same check in
		// generateRendererFromItem.
		if(chat.getOrigin() == ChatMessage.ORIGIN_SERVER){
			return GROUP_CHANGE;
		}else{
			switch (chat.getType()) {
			case ChatMessage.TYPE_BUTTON_OLD_MESSAGE:
				// The old-messages button uses the TIME_STAMP slot, so it gets id 5 or 6.
				return TIME_STAMP_LEFT + ((chat.isMine()) ? 1 : 0);
			case ChatMessage.TYPE_MEDIA_HAS_TO_DOWNLOAD:
			case ChatMessage.TYPE_MEDIA_ERROR:
			case ChatMessage.TYPE_MEDIA_LOADED:
				return MEDIA_LEFT + ((chat.isMine()) ? 1 : 0);
			case ChatMessage.TYPE_MEDIA_LOADING:
				return MEDIA_LOADING_LEFT + ((chat.isMine()) ? 1 : 0);
			default:
				return TEXT_LEFT + (chat.isMine() ? 1 : 0);
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	protected AbstractRenderer<ChatMessage> generateRendererFromItem(Context context, ChatMessage chat, View recycledView, ViewGroup mParent) {
		
		// A color is set on the message before any renderer is chosen, including for server
		// messages.
		mColorChooser.setColor(chat);
		
		if(chat.getOrigin() == ChatMessage.ORIGIN_SERVER){
			return new GroupChangeInfoRenderer (context, chat, recycledView, mParent);
		}else{
			switch (chat.getType()) {
			
			case ChatMessage.TYPE_BUTTON_OLD_MESSAGE:
				return new ChatButtonOldMessagesRenderer(context, chat,recycledView, mParent, listener);
			case ChatMessage.TYPE_MEDIA_HAS_TO_DOWNLOAD:
			case ChatMessage.TYPE_MEDIA_ERROR:
			case ChatMessage.TYPE_MEDIA_LOADED:
				return new MediaLoadedMessageRenderer(context, chat, recycledView);
			case ChatMessage.TYPE_MEDIA_LOADING:
				return new MediaLoadingMessageRenderer(context, chat, recycledView);
			default:
				return new ChatMessageRenderer(context, chat, recycledView);
			}
		}
		
	}

	/**
	 * Called by ChatButtonOldMessagesRenderer after it has raised the stored old-message limit.
	 */
	public interface OnChangeLimitMessageChatListener {
		public void onChangeLimitMessageChat();
	}

}
