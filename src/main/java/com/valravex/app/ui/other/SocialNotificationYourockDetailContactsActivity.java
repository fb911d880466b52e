/*
 * Lists the contacts linked to one icon of a social notification, read from the local notification
 * store, and opens a contact's public profile on tap. Both ids arrive as long extras; if either is
 * missing the activity finishes at once. Otherwise a background task reads the record and the list
 * adapter is bound on the UI thread when it completes.
 */
package com.valravex.app.ui.other;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valravex.app.R;
import com.valravex.app.adapters.SocialNotificationYourockContactAdapter;
import com.valravex.app.model.SocialNotificationYourockIcon;
import com.valravex.app.persistence.NotificationDataSource;
import com.valravex.app.ui.profile.PublicProfileActivity;
import com.valravex.app.utils.AsyncTaskCompat;

public class SocialNotificationYourockDetailContactsActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	
	private ListView list;
	/**
	 * Null until the load finishes and finds a record; onItemClick reads items from it.
	 */
	private SocialNotificationYourockContactAdapter adapter; 
	private long notificationId;
	private long iconId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_yourocks_trending_icon_layout);
		notificationId = getIntent().getLongExtra("item_gallery_extra", -1);
		iconId = getIntent().getLongExtra("new_item_extra", -1);
		
		// -1 is the default for a missing extra, so a missing id ends the screen.
		if(notificationId==-1 || iconId==-1)finish();
		else{
			list = (ListView) findViewById(R.id.listview_users);
			list.setOnItemClickListener(this);
			
			AsyncTaskCompat.execute(new LoadSocialNotificationUsers());
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PublicProfileActivity.class);
		// The contact id under item_gallery_extra selects whose profile PublicProfileActivity
		// shows.
		intent.putExtra("item_gallery_extra", adapter.getItem(position).getContactId());
		startActivity(intent);
	}
	
	private class LoadSocialNotificationUsers extends AsyncTask<Void, Void, Void>{

			private SocialNotificationYourockIcon notificationIcon;
			
			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the UI thread; the result is kept in a field and read in onPostExecute.
				NotificationDataSource db = new NotificationDataSource();
				notificationIcon = db.getSocialNotificationYourockIconByIconId(
						notificationId, iconId);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// When no record matches, no adapter is set and the list stays empty.
				if(notificationIcon!=null){
					adapter = new SocialNotificationYourockContactAdapter(
							SocialNotificationYourockDetailContactsActivity.this, 
						notificationIcon);
					list.setAdapter(adapter);
				}
			}
	}
}
