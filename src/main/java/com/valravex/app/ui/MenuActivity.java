package com.valravex.app.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.valravex.app.R;
import com.valravex.app.adapters.MenuListAdapter;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.ui.chats.MainActivity;
import com.torravio.android.utils.resources.TypedArrayUtils;

public abstract class MenuActivity extends AuthenticatedActivity implements AdapterView.OnItemClickListener {

	public static final String EXTRA_SECTION = "MenuActivity:section";

	public static final int SECTION_CHAT = 0;
	public static final int SECTION_GALLERY = 1;
	public static final int SECTION_CONTACTS = 2;
	public static final int SECTION_PROFILE = 3;
	public static final int SECTION_SETTINGS = 4;

	private static final int CLOSE_DRAWER_DELAY = 300;

	protected DrawerLayout mDrawer;

	private String mCurrentTitle;
	private int[] mTitles;
	private int[] mItemTitles;
	private int[] mIcons;

	private ActionBarDrawerToggle mToggle;
	private ListView mDrawerOptions;
	private MenuListAdapter mMenuAdapter;
	private AdapterView.OnItemClickListener mMenuListener;

	private NotificationDrawerListener notificationDrawerListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_menu);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		mTitles = TypedArrayUtils.getResourcesArray(R.array.menu_items);
		mItemTitles = TypedArrayUtils.getResourcesArray(R.array.menu_items_titles);
		mIcons = TypedArrayUtils.getResourcesArray(R.array.menu_icons);

		FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
		View.inflate(this, getMainContentResource(), content);

		mDrawerOptions = (ListView) findViewById(R.id.drawer);
		mMenuAdapter = new MenuListAdapter(this);
		mDrawerOptions.setAdapter(mMenuAdapter);
		mDrawerOptions.setOnItemClickListener(this);

		mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDrawer.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);

	}

	abstract protected int getMainContentResource();

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if (mToggle != null) {
			mToggle.syncState();
		}

		if (notificationDrawerListener == null) {
			View d = findViewById(R.id.notificationDrawer);
			d.setLayoutParams(new DrawerLayout.LayoutParams(0, 0));
			d.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mToggle != null) {
			mToggle.onConfigurationChanged(newConfig);
		}

	}

	// The click listener for ListView in the navigation drawer
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if (mMenuListener == null) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra(EXTRA_SECTION, position);
			startActivity(intent);
			finish();
		} else {
			eventFlurryMenu(position);
			mMenuListener.onItemClick(parent, view, position, id);
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mCurrentTitle = getString(mItemTitles[position]);
				mDrawer.closeDrawer(mDrawerOptions);
			}
		}, CLOSE_DRAWER_DELAY);
	}

	private void updateActionBarLogo(int position) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setLogo(mIcons[position]);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (mToggle != null) {
			if (notificationDrawerListener != null) {
				if (notificationDrawerListener.isNotificationDrawerOpened()) {
					notificationDrawerListener.closeNotificationDrawer();
				}
			}
			return mToggle.onOptionsItemSelected(item);
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	protected void activateHomeAsMenu() {
		mToggle = new ActionBarDrawerToggle(this, mDrawer, R.drawable.ic_drawer, 0, 0) {

			@Override
			public void onDrawerClosed(View drawerView) {
				if (mDrawerOptions == drawerView) {
					if (notificationDrawerListener == null) {
						setCurrentTitle();
					} else {
						setCurrentTitleIfNotificationMenuIsImplemented();
					}
				} else {
					setCurrentTitle();
					if (notificationDrawerListener != null) {
						notificationDrawerListener.closeNotificationDrawer();
					}
				}

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				if (mDrawerOptions == drawerView) {
					ActivityCompat.invalidateOptionsMenu(MenuActivity.this);
					if (mDrawer.isDrawerOpen(mDrawerOptions)) {
						if (getSupportActionBar() != null) {
							getSupportActionBar().setTitle(R.string.menu_mas_titulo);
						}
					}
				} else {
					if (notificationDrawerListener != null) {
						notificationDrawerListener.openNotificationDrawer();
					}
					AnalyticsManager.Instance.event("social-notifications");
				}

			}
		};

		mToggle.setDrawerIndicatorEnabled(true);

		mDrawer.setDrawerListener(mToggle);
	}

	private void setCurrentTitleIfNotificationMenuIsImplemented() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!notificationDrawerListener.isNotificationDrawerOpened()) {
					setCurrentTitle();
				}
			}
		}, 10);
	}

	protected void setCurrentTitle() {
		ActivityCompat.invalidateOptionsMenu(this);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(mCurrentTitle);
		}
	}

	public void setMenuListener(AdapterView.OnItemClickListener listener) {
		mMenuListener = listener;
	}

	@Override
	public void setTitle(CharSequence title) {
		mCurrentTitle = title.toString();

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(mCurrentTitle);
		}
	}

	protected void setTitleFromPosition(int currentSection) {
		if (currentSection < mItemTitles.length) {
			setTitle(mItemTitles[currentSection]);
		} else {
			setTitle(R.string.chats_titulo);
		}
	}

	protected void setSelectedSection(int currentSection) {
		mMenuAdapter.setSelectedItem(currentSection);
		updateActionBarLogo(currentSection);

	}

	protected void closeMainMenu() {
		mDrawer.closeDrawer(mDrawerOptions);

	}

	protected interface NotificationDrawerListener {
		boolean isNotificationDrawerOpened();

		void openNotificationDrawer();

		void closeNotificationDrawer();
	}

	protected void setNotificationDrawerListener(NotificationDrawerListener notificationDrawerListener) {
		this.notificationDrawerListener = notificationDrawerListener;
	}

	private void eventFlurryMenu(int position) {
		switch (position) {
		case SECTION_CHAT:
			AnalyticsManager.Instance.event("chat_menu");
			break;
		case SECTION_GALLERY:
			AnalyticsManager.Instance.event("gallery_menu");
			break;
		case SECTION_CONTACTS:
			AnalyticsManager.Instance.event("contacts_menu");
			break;
		case SECTION_PROFILE:
			AnalyticsManager.Instance.event("profile_menu");
			break;
		case SECTION_SETTINGS:
			AnalyticsManager.Instance.event("setting_menu");
			break;
		}
	}

}
