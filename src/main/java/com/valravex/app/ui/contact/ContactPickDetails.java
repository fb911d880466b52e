/*
 * Shows the phone and email lines of one vCard, passed in the launching intent, as a checklist,
 * then returns a new vCard with only the checked lines. onCreate takes the title from the card's
 * FN property through getContactName and builds an Item for each line starting with TEL; or
 * EMAIL;. CustomAdapter shows the Items as checkboxes that write their state back to each Item.
 * onOk rebuilds a card from the checked Items and finishes with RESULT_OK.
 */
package com.valravex.app.ui.contact;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.vcard.VCardException;
import a_vcard.android.syncml.pim.vcard.VCardParser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.valravex.app.R;
import com.valravex.app.ui.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactPickDetails extends BaseActivity {

	public static final int CONTACT_PICK_CONTACT_REQUEST_CODE = 8854;
	/**
	 * Key used both for the incoming vCard text and for the reduced card sent back.
	 */
	public static final String INTENT_DATA_STRING = "contactpickdetails:data";
	private String data;
	/**
	 * Stays empty if parsing throws, and then the returned card has empty N and FN values.
	 */
	private String the_title = "";
	private CustomAdapter customAdapter;
	private ListView lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactpickdetails);
		List<Item> list = new ArrayList<Item>();
		data = getIntent().getStringExtra(INTENT_DATA_STRING);
		
		try{
			the_title = getContactName(data);
			setTitle(the_title);
		}catch(Exception e){
			e.printStackTrace();
		}

		try {
			// Lines are split on carriage returns and trimmed, which also drops the line feed of
			// CRLF endings. A line "TEL;CELL:12345" gives type TEL and the rest "CELL:12345",
			// which Item splits further.
			String[] s = data.split("\r");
			if (s != null) {
				for (int i = 0; i < s.length; i++) {
					s[i] = s[i].trim();
					if (s[i].startsWith("TEL;")) {
						list.add(new Item("TEL", s[i].substring(4).trim()));
					} else if (s[i].startsWith("EMAIL;")) {
						list.add(new Item("EMAIL", s[i].substring(6).trim()));
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		lv = (ListView) findViewById(R.id.listView);
		customAdapter = new CustomAdapter(this, list);
		lv.setAdapter(customAdapter);
		
		Button b = (Button) findViewById(R.id.button);
		b.setOnClickListener(onOk);

	}

	private View.OnClickListener onOk = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Builds a vCard 2.1 with the title in the given-name slot of N and in FN. Each
			// checked item then adds a line type;subContent:content, for example TEL;CELL:12345.
			String str = "BEGIN:VCARD\nVERSION:2.1\nN:;" + the_title + ";;;\nFN:" + the_title;
			for (int i = 0; i < customAdapter.getCount(); i++) {
				if (customAdapter.getItem(i).checked) {
					Item it = customAdapter.getItem(i);
					str += "\n" + it.type + ";" + it.subContent + ":" + it.content;
				}
			}
			str += "\n\nEND:VCARD";
			Intent data = new Intent();
			data.putExtra(INTENT_DATA_STRING, str);
			setResult(RESULT_OK, data);
			finish();
		}
	};

	private static class CustomAdapter extends BaseAdapter {

		private List<Item> mItems;
		private LayoutInflater mInflater;

		public CustomAdapter(Context context, List<Item> items) {
			mItems = items;
			mInflater = LayoutInflater.from(context); // LayoutInflater gets
														// used
														// when we invoke
														// getView call .! Here
														// we
														// initialize our Layout
														// inflater object once.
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
			// The position doubles as the row id.
			return (long) i;
		}

		private CompoundButton.OnCheckedChangeListener onCheckBoxChange = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The checkbox tag always holds the Item of the row it is showing, so a toggle
				// updates that Item's checked flag.
				Item item = (Item) buttonView.getTag();
				item.checked = isChecked;
			}
		};

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			CheckBox checkbox;
			if (view == null) {
				view = mInflater.inflate(R.layout.item_contact, viewGroup, false);
				checkbox = (CheckBox) view.findViewById(R.id.checkBox);
				// The row view's tag caches its checkbox, so recycled rows skip findViewById.
				view.setTag(checkbox);
			} else {
				checkbox = (CheckBox) view.getTag();
			}

			Item it = getItem(i);
			checkbox.setText(it.content);
			// The new Item is tagged before setChecked, so if the recycled checkbox's listener
			// fires, it writes to this row's Item and not the one shown before.
			checkbox.setTag(it);
			checkbox.setChecked(it.checked);

			checkbox.setOnCheckedChangeListener(onCheckBoxChange);
			return view;
		}
	};


	private static class Item {
		public Item(String t, String content) {
			this.type = t;
			this.content = content;

			// Content is split on colons: the first piece becomes subContent and the second
			// becomes content. Without a colon, subContent stays empty.
			if (content.indexOf(":") > -1) {
				String[] a = content.split(":");
				this.content = a[1];
				subContent = a[0];
			}

		}

		public String type = "";
		public String content = "";
		public String subContent = "";
		/**
		 * Every line starts checked, so confirming without changes returns all phone and email
		 * lines.
		 */
		public boolean checked = true;
	}

	private String getContactName(final String inputStreamContent) throws VCardException, IOException {
		String nameString = null;
		VCardParser parser = new VCardParser();
		VDataBuilder builder = new VDataBuilder();
		// A parse error throws, and onCreate catches it and keeps an empty title. Only the first
		// card's first FN property is used. If parsing returns false or there is no FN, a string
		// resource becomes the title.
		boolean parsed = parser.parse(inputStreamContent, "UTF-8", builder);

		if (parsed) {
			ArrayList<PropertyNode> propList = builder.vNodeList.get(0).propList;
			for (PropertyNode node : propList) {
				String propName = node.propName;
				if ("FN".equals(propName)) {
					nameString = node.propValue;
					break;
				}
			}
		}

		if (nameString != null)
			return nameString;
		else
			return getString(R.string.chat_adjuntos_abrir);
	}
}
