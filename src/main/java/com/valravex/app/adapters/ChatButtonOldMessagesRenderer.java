/*
 * Renders the chat row that lets the user load older messages. render() reuses a recycled view or
 * inflates the button layout, sets the button text's font, and attaches a click handler. Each tap
 * raises the stored old-message limit in PreferencesManager by 20 and then calls the listener that
 * ChatRendererBuilder passed in, so the chat screen can react to the new limit.
 */
package com.valravex.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.model.ChatMessage;
import com.torravio.android.utils.adapters.AbstractRenderer;
import com.torravio.android.utils.resources.TypefaceUtils;

public class ChatButtonOldMessagesRenderer extends AbstractRenderer<ChatMessage> {
	private static final String TAG = ChatButtonOldMessagesRenderer.class.getSimpleName();

	private View mView;
	private Context mContext;
	private ViewGroup mParent;
    private ChatRendererBuilder.OnChangeLimitMessageChatListener changeLimit;

	public ChatButtonOldMessagesRenderer(Context context, ChatMessage content, View view, ViewGroup parent ,
			ChatRendererBuilder.OnChangeLimitMessageChatListener changeLimit) {
		super(context, content, view);
		mView = view;
		mContent = content;
		mContext = context;
		mParent = parent;
        this.changeLimit = changeLimit;
	}

	@Override
	public View render() {
		return createView(mView);
	}

	private View createView(View view) {
		// A recycled row is reused as it is, and only a null view is inflated; attachToRoot is
		// false so the list adds the row to the parent itself.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.view_button_old_messages,
					mParent, false);
		}

		if (view != null) {
			TextView textButton = (TextView) view.findViewById(R.id.textButton);
			TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", textButton);
			// The click listener is set again on every render, replacing any listener left on a
			// recycled view.
			textButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Example: a stored limit of 20 becomes 40, and it is written before the
					// listener is called.
					int value = PreferencesManager.getLimitOldMessagesForChat();
					PreferencesManager.setLimitOldMessagesForChat(value+20);
                    // This needs a non-null listener, and ChatRendererBuilder passes the one it
                    // was built with.
                    changeLimit.onChangeLimitMessageChat();
				}
			});
		}
		return view;
	}
}
