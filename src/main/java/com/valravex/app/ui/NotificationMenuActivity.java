package com.valravex.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.adapters.NotificationMenuAdapter;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.managers.NotificationsManager;
import com.valravex.app.model.PendingNotification;
import com.valravex.app.model.SocialNotification;
import com.valravex.app.model.SocialNotificationContact;
import com.valravex.app.model.SocialNotificationTrending;
import com.valravex.app.model.SocialNotificationYourocks;
import com.valravex.app.persistence.NotificationDataSource;
import com.valravex.app.ui.gallery.DetailYourRocksTrendingInfoIconsActivity;
import com.valravex.app.ui.other.SocialNotificationYourockDetailContactsActivity;
import com.valravex.app.ui.other.SocialNotificationYourockIconActivity;
import com.valravex.app.ui.profile.PublicProfileActivity;
import com.valravex.app.utils.AsyncTaskCompat;
import com.torravio.android.utils.logging.LogD;

import java.util.ArrayList;

public abstract class NotificationMenuActivity extends MenuActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	private NotificationMenuAdapter notificationMenuAdapter;

	private ListView notificationDrawer;

	private TextView notificationText;

	private DrawerLayout notificationDrawerLayout;

	private ImageView notificationFlag;

	private ArrayList<SocialNotification> latestNotifications;

	private int numPendingNotifications;
	
	private boolean isActive;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		notificationDrawer = (ListView) findViewById(R.id.notificationDrawer);
		notificationMenuAdapter = new NotificationMenuAdapter(this);
		notificationDrawer.setAdapter(notificationMenuAdapter);
		notificationDrawer.setOnItemClickListener(this);

		notificationDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		notificationDrawerLayout.setDrawerShadow(
				R.drawable.drawer_notification_shadow, Gravity.RIGHT);

		setNotificationDrawerListener(notificationDrawerListener);
	}

	@Override
	protected void onDestroy() {
		BusProvider.getInstance().unregister(this);
		try{
			super.onDestroy();
		}catch (Exception e){

		}

	}

	// ///////////////////////////////////////
	// NOTIFICATION BADGE COUNTER *****
	// ///////////////////////////////////////

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_notification, menu);

		MenuItem item = menu.findItem(R.id.notification_badge);
		View actionView = MenuItemCompat.getActionView(item);

		if (actionView != null) {
			View notificationBadge = actionView
					.findViewById(R.id.notificationBadge);
			notificationBadge.setOnClickListener(this);
			notificationText = (TextView) notificationBadge
					.findViewById(R.id.notificationText);
			notificationFlag = (ImageView) notificationBadge
					.findViewById(R.id.notificationFlag);
			setNotificationCorrect(numPendingNotifications);
			
			refreshNotification(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	private void setNotificationCorrect(int num) {
		if (num <= 0) {
			notificationText.setVisibility(View.GONE);
			notificationFlag.setImageResource(R.drawable.notification_flag);
		} else {
			notificationText.setVisibility(View.VISIBLE);
			notificationText.setText(String.valueOf(num));
			notificationFlag.setImageResource(R.drawable.notification_flag_on);
		}
	}

	private void toggleNavigationDrawer() {
		if (notificationDrawerLayout.isDrawerOpen(notificationDrawer)) {
			notificationDrawerLayout.closeDrawer(notificationDrawer);
			
			clearAllNotifications();

			setCurrentTitle();

		} else {
			notificationDrawerLayout.openDrawer(notificationDrawer);
			changeTitleActionBar();
			refreshNotification(false);

		}
	}

	private void changeTitleActionBar() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.notific_titulo);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notificationBadge:
			toggleNavigationDrawer();
			closeMainMenu();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (parent == notificationDrawer && latestNotifications != null
				&& latestNotifications.size() > 0) {
			switch (latestNotifications.get(position).getType()) {
			case 10:
				proccessContactItemSelected(position);
				break;
			case 11:
				proccessTrendingItemSelected(position);
				NotificationsManager.get().clearNotifications(
						PendingNotification.TypeNotification.CONTACT_NOTIFICATION);
				break;
			case 12:
				proccessYourockItemSelected(position);
				NotificationsManager.get().clearNotifications(
						PendingNotification.TypeNotification.ICON_NOTIFICATION);
				break;

			default:
				LogD.d(TAG, "Tipo no valido en onItemClick");
				break;
			}
			
			refreshNotification(false);

		} else {
			super.onItemClick(parent, view, position, id);
		}

	}
	
	private void clearAllNotifications() {

		if (notificationMenuAdapter != null && latestNotifications != null) {

			for (int position = 0; position < notificationMenuAdapter
					.getCount() && latestNotifications.size() > 0; position++) {

				switch (latestNotifications.get(position).getType()) {
				case 10:
					SocialNotificationContact snc = (SocialNotificationContact) latestNotifications
							.get(position);
					updateDatabaseWithReadNotification(snc);
					break;
				case 11:
					SocialNotificationTrending snt = (SocialNotificationTrending) latestNotifications
							.get(position);
					updateDatabaseWithReadNotification(snt);
					NotificationsManager.get().clearNotifications(
							PendingNotification.TypeNotification.CONTACT_NOTIFICATION);
					break;
				case 12:
					SocialNotificationYourocks sny = (SocialNotificationYourocks) latestNotifications
							.get(position);
					updateDatabaseWithReadNotification(sny);
					NotificationsManager.get().clearNotifications(
							PendingNotification.TypeNotification.ICON_NOTIFICATION);
					break;

				default:
					LogD.d(TAG, "Tipo no valido en onItemClick");
					break;
				}

			}
		}
	}

	/**
	 * Carga en segundo plano las últimas notificaciones de la base de datos.
	 * 
	 * @param clear Indica si se marcan como leídas tras la carga.
	 */
	private void refreshNotification(boolean clear) {
		if (!isActive) {
			isActive = true;			
			
			try {
				RefreshNotitificationMenyTask refreshNotificactionsTask = new RefreshNotitificationMenyTask(clear);
				AsyncTaskCompat.execute(refreshNotificactionsTask);
			} catch (Throwable e) {
			}
		}
		
	}

	private void proccessContactItemSelected(int position) {
		SocialNotificationContact snc = (SocialNotificationContact) latestNotifications
				.get(position);
		startPublicProfileActivity(snc);
		updateDatabaseWithReadNotification(snc);
	}

	private void startPublicProfileActivity(SocialNotificationContact snc) {
		Intent startProfileIntent = new Intent(NotificationMenuActivity.this,
				PublicProfileActivity.class);
		startProfileIntent.putExtra("item_gallery_extra", snc.getContactId());
		startActivity(startProfileIntent);
	}

	private void proccessTrendingItemSelected(int position) {
		SocialNotificationTrending snt = (SocialNotificationTrending) latestNotifications
				.get(position);
		startDetailYourRocksTrendingInfoIconsActivity(snt.getIconId());
		updateDatabaseWithReadNotification(snt);
	}

	private void startDetailYourRocksTrendingInfoIconsActivity(long iconId) {
		Intent startIntent = new Intent(NotificationMenuActivity.this,
				DetailYourRocksTrendingInfoIconsActivity.class);
		startIntent.putExtra("item_gallery_extra", String.valueOf(iconId));
		startActivity(startIntent);
	}

	private void proccessYourockItemSelected(int position) {

		SocialNotificationYourocks sny = (SocialNotificationYourocks) latestNotifications
				.get(position);

		if (sny.sizeYourockIcon() > 1) {
			startDetailMoreOneIconActivity(sny.getId());
		} else {
			if (sny.getNotificationYourockIcon(0).sizeYourockContact() > 1) {
				startDetailOneIcon(sny.getId(), sny.getNotificationYourockIcon(
						0).getIconId());
			} else {
				SocialNotificationContact snc = sny
						.getNotificationYourockIcon(0).getYourockContact(0);
				startPublicProfileActivity(snc);
			}
		}

		updateDatabaseWithReadNotification(sny);
	}

	private void startDetailMoreOneIconActivity(long notificationId) {
		Intent startIntent = new Intent(NotificationMenuActivity.this,
				SocialNotificationYourockIconActivity.class);
		startIntent.putExtra("item_gallery_extra", notificationId);
		startActivity(startIntent);
	}

	private void startDetailOneIcon(long notificationId, long iconId) {
		Intent startIntent = new Intent(NotificationMenuActivity.this,
				SocialNotificationYourockDetailContactsActivity.class);
		startIntent.putExtra("item_gallery_extra", notificationId);
		startIntent.putExtra("new_item_extra", iconId);
		startActivity(startIntent);

	}

	private void updateDatabaseWithReadNotification(
			SocialNotification notification) {
		NotificationDataSource db = new NotificationDataSource();
		db.updateReadNotification(notification.getId());
	}

	protected void setNumNotifications() {
		if (notificationText != null) {
			NotificationDataSource db = new NotificationDataSource();
			numPendingNotifications = db.countUnreadNotifications();
			setNotificationCorrect(numPendingNotifications);
		}

	}

	MenuActivity.NotificationDrawerListener notificationDrawerListener = new MenuActivity.NotificationDrawerListener() {

		@Override
		public boolean isNotificationDrawerOpened() {
			return notificationDrawerLayout.isDrawerOpen(notificationDrawer);
		}

		@Override
		public void openNotificationDrawer() {
			changeTitleActionBar();
			refreshNotification(false);
		}

		@Override
		public void closeNotificationDrawer() {
			notificationDrawerLayout.closeDrawer(notificationDrawer);
			
			clearAllNotifications();
			
			refreshNotification(true);
		}
	};

	@Override
	abstract protected int getMainContentResource();

	
	private class RefreshNotitificationMenyTask extends AsyncTask<Void, Void, Void> {

		private boolean mClear;

		private ArrayList<SocialNotification> mLoadedNotifications;
		
		public RefreshNotitificationMenyTask(boolean clearPostRefresh) {
			mClear = clearPostRefresh;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Bajamos prioridad thread
			Thread.currentThread().setPriority(2);
			NotificationDataSource db = new NotificationDataSource();
			mLoadedNotifications = db.getLastestNotifications();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {			
			latestNotifications = mLoadedNotifications;
			if (notificationMenuAdapter != null) {
				notificationMenuAdapter.setUnreadNotifications(latestNotifications);
				setNumNotifications();
				notificationMenuAdapter.notifyDataSetChanged();
				isActive = false;
				
				if (mClear) {
					clearAllNotifications();
				}
			}
		}
	};
}
