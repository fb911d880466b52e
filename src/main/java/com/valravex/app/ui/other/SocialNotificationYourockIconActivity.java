/*
 * Lists the icons of one social notification, read from the local notification store, and on tap
 * opens the contacts screen for the tapped icon. A missing notification id ends the activity.
 * Otherwise a background task loads the notification and the adapter is bound once it completes.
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
import com.valravex.app.adapters.SocialNotificationYourockDetailAdapter;
import com.valravex.app.model.SocialNotificationYourocks;
import com.valravex.app.persistence.NotificationDataSource;
import com.valravex.app.utils.AsyncTaskCompat;

public class SocialNotificationYourockIconActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	
	private ListView list;
	private SocialNotificationYourockDetailAdapter adapter; 
	/**
	 * Read from item_gallery_extra and passed on unchanged to the contacts screen.
	 */
	private long notificationId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_yourocks_trending_icon_layout);
		notificationId = getIntent().getLongExtra("item_gallery_extra", -1);
		
		if(notificationId==-1)finish();
		else{
			list = (ListView) findViewById(R.id.listview_users);
			list.setOnItemClickListener(this);
			
			AsyncTaskCompat.execute(new LoadSocialNotification());
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, SocialNotificationYourockDetailContactsActivity.class);
		intent.putExtra("item_gallery_extra", notificationId);
		// These extras match what the contacts screen reads: the notification id under
		// item_gallery_extra and the icon id under new_item_extra.
		intent.putExtra("new_item_extra", adapter.getItem(position).getIconId());
		startActivity(intent);
	}
	
	private class LoadSocialNotification extends AsyncTask<Void, Void, Void>{

			private SocialNotificationYourocks notification;
			
			@Override
			protected Void doInBackground(Void... params) {
				NotificationDataSource db = new NotificationDataSource();
				// Runs off the UI thread; the record is kept in a field for onPostExecute.
				notification = (SocialNotificationYourocks) 
						db.getSocialNotificationByNotificationId(notificationId);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The adapter is built from whatever the lookup returned, including null when no
				// notification matched.
				adapter = new SocialNotificationYourockDetailAdapter(
						SocialNotificationYourockIconActivity.this,notification);
				list.setAdapter(adapter);
			}
	}
}
