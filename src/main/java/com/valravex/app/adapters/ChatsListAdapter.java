/*
 * Adapts a list of Chat objects for a ListView, creating a ChatItemView per row or reusing a
 * recycled one and filling it through setChatInfo. Row ids come from Chat.getId() and are declared
 * stable, so ids must be unique and stay with their chat across updates. udpateChats only swaps
 * the list and notifies no observers, so a refresh needs a separate notifyDataSetChanged call.
 */
package com.valravex.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valravex.app.model.Chat;
import com.valravex.app.presenters.ChatsPresenter;
import com.valravex.app.ui.chats.ChatItemView;

import java.util.List;

public class ChatsListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Chat> mChats;
	private ChatsPresenter mPresenter; 

	public ChatsListAdapter(Context context, List<Chat> chats, ChatsPresenter presenter) {
		super();
		this.mContext = context;
		this.mChats = chats;
		this.mPresenter = presenter;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getItem and getView are not reached for it.
		return mChats != null ? mChats.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mChats.get(position);
	}

	@Override
	  public long getItemId(int position) {
	    return mChats.get(position).getId();
	  }
	
	@Override
	public boolean hasStableIds() {
	  return true;
	}
	

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ChatItemView mChatItemView;
		
		// Recycled views are cast straight to ChatItemView, since this adapter only ever returns
		// that type.
		if (view == null) {
			mChatItemView = new ChatItemView(mContext, mPresenter);
		} else {
			mChatItemView = (ChatItemView)view;
		}
		
		Chat chat = mChats.get(position);
		
		mChatItemView.setChatInfo(chat);
		
		return mChatItemView;
	}

	public void udpateChats(List<Chat> aliveChats) {
		mChats = aliveChats;
	}
}
