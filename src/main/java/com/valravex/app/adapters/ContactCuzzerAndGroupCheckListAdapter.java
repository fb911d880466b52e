/*
 * Builds a selectable share-target list of chats and contacts under section headers, filters it by
 * name, and tracks which entries are ticked. The constructor fills mItems with a chats header and
 * the chats, then a contacts header and the contacts sorted by ContactComparator. It skips
 * contacts that already have a one-to-one chat and copies the result into mAllItems as the
 * unfiltered source. filterByName rebuilds mItems from mAllItems, and mSelectedItems holds Item
 * objects, so the selection survives filtering. getView switches between a header layout and a
 * checkable row layout and draws the check state from the selection.
 */
package com.valravex.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.managers.UserProfileManager;
import com.valravex.app.model.Chat;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.utils.ContactComparator;
import com.valravex.app.utils.StringUtils;
import com.torravio.android.utils.resources.TypefaceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ContactCuzzerAndGroupCheckListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Item> mItems;
	private List<Item> mAllItems;
	private ArrayList<Item> mSelectedItems;

	/**
	 * One row, which is a header (headerName set), a chat (isChat, chat set) or a contact
	 * (cuzzContact set); name is the display name used for filtering and is null for headers.
	 */
	public static class Item {
		public boolean isChat = false;
		public boolean isHeader = false;
		public String headerName = null;
		public String name = null;
		public CuzzContact cuzzContact = null;
		public Chat chat = null;
		
		public Item(Chat chat) {
			this.chat = chat;
			this.isChat = true;
			name = chat.getDisplayName();
		}
		
		public Item(CuzzContact cuzzContact) {
			this.cuzzContact = cuzzContact;
			this.name = cuzzContact.getDisplayName();
		}
		
		public Item(String headerName) {
			this.isHeader = true;
			this.headerName = headerName;
		}
	}

	public ContactCuzzerAndGroupCheckListAdapter(Context context, List<CuzzContact> _cuzzersList, List<Chat> _chatsList) {
		mInflater = LayoutInflater.from(context);
		mItems = new ArrayList<Item>();
		mSelectedItems = new ArrayList<Item>();
		
		// A section header is added only when its section has entries.
		if (_chatsList.size() > 0)
			mItems.add(new Item(context.getString(R.string.share_chat)));
		for (Chat cc : _chatsList) {
			mItems.add(new Item(cc));
		}
		
		// This sorts the caller's contact list in place.
		Collections.sort(_cuzzersList, new ContactComparator());
		
		if (_cuzzersList.size() > 0)
			mItems.add(new Item(context.getString(R.string.share_contact)));
		for (CuzzContact cc : _cuzzersList) {
			boolean found = false;
			// A contact is dropped when a non-group chat has its id as chat id, so that person
			// appears once, under chats; the scan costs contacts × chats comparisons.
			for (Chat chat : _chatsList) {
				if (!chat.isGroup() && chat.getChatId() == cc.getId()) {
					found = true;
					break;
				}
			}
			if (!found)
				mItems.add(new Item(cc));
		}
		
		// mAllItems must be a separate list because filterByName clears and refills mItems.
		mAllItems = new ArrayList<Item>(); 
		for (Item i : mItems) {
			mAllItems.add(i);
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Item getItem(int i) {
		return mItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so rows are identified only by position.
		return 0;
	}
	
	public void filterByName(String name) {
		if (name == null) name = "";
		// Both query and names are upper-cased and passed through StringUtils.removeAccents before
		// a substring test, e.g. "an" becomes "AN" and matches "Juan" as "JUAN".
		name = StringUtils.removeAccents(name.toUpperCase());
		
		mItems.clear();
		Iterator<Item> it = mAllItems.iterator();
		while (it.hasNext()) {
			Item i = it.next();
			// An empty query keeps every item, and headers are always kept at this point and
			// pruned below.
			if (name.length() == 0 || i.isHeader) {
				mItems.add(i);
				continue;
			}
			
			String iname = StringUtils.removeAccents(i.name.toUpperCase());
			if (iname.indexOf(name) >= 0) {
				mItems.add(i);
			}
		}
		
		// borrar headers sin datos
		for (int i = 0; i < mItems.size(); i++) {
			// A header is dropped when it is last or followed by another header, and i-- rechecks
			// the slot that now holds the next item; e.g. [Chats, Contacts, Ann] becomes
			// [Contacts, Ann].
			if (mItems.get(i).isHeader && (i == mItems.size() - 1 || mItems.get(i + 1).isHeader)) {
				mItems.remove(i);
				i--;
			}
		}
		
		notifyDataSetChanged();
	}

	public List<Item> getSelectedItems() {
		return mSelectedItems;
	}

	public int getSelectionCount() {
		return mSelectedItems.size();
	}

	/**
	 * Toggles the Item at this index of the filtered list; because the selection holds Item
	 * objects rather than positions, it stays correct after refiltering.
	 */
	public void switchSelection(int index) {
		Item item = null;
		if (index >= 0 && index < mItems.size())
			item = mItems.get(index);
		if (mSelectedItems.contains(item))
			mSelectedItems.remove(item);
		else
			mSelectedItems.add(item);

		notifyDataSetChanged();
	}

	/**
	 * position and header record what the row last showed, so getView can tell a header view from
	 * a row view when it is recycled.
	 */
	private static class ViewHolder {
		ImageView user_photo;
		TextView user_name;
		int position = -1;
		boolean header = false;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		Item item = getItem(position);
		
		if (view != null) {
			holder = (ViewHolder) view.getTag();
			// A recycled view of the other layout kind (header or row) is discarded so the right
			// layout is inflated.
			if (holder.header != item.isHeader)
				view = null;
		}
		
		if (view == null) {
			view = mInflater.inflate(item.isHeader ? 
					R.layout.contact_friends_cuzz_header_item :
					R.layout.contact_friends_cuzz_check_item_list, parent, false);
			if (view != null) {
				holder = new ViewHolder();
				holder.user_photo = (ImageView) view.findViewById(R.id.user_photo);
				holder.user_name = (TextView) view.findViewById(R.id.user_name);
				view.setTag(holder);
				TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", holder.user_name);
			}
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		if (holder != null && item != null) {
			holder.header = item.isHeader;
			if (position != holder.position || !holder.user_name.equals(item.name)) {
				// Headers get only their title; chat and contact rows also get an avatar and a
				// check icon.
				if (item.isHeader) {
					holder.user_name.setText(item.headerName);
				} else {
					holder.user_name.setText(item.name);
					// The avatar id comes from the chat for chat rows and from the contact
					// otherwise, and the last argument is true only for group chats.
					UserProfileManager.downloadSmallUserAvatar(
							item.isChat ? item.chat.getChatId() : item.cuzzContact.getId(),
							210, holder.user_photo, null, item.isChat && item.chat.isGroup());
					holder.position = position;

					// The right-hand icon shows whether this Item is in mSelectedItems, so it
					// updates after switchSelection calls notifyDataSetChanged.
					holder.user_name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							(mSelectedItems.contains(item)) ? R.drawable.btn_check_on_holo_light
									: R.drawable.btn_check_off_holo_light,
							0);
				}
			}
		}
		return view;
	}
	
	@Override
	public boolean isEnabled(int position) {
		Item it = getItem(position);
		return (it != null && !it.isHeader);
	}
}
