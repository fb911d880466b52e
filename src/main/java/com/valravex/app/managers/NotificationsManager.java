/*
 * Turns pending notifications from the presenter into one Android status-bar notification.
 * setNotifications hands the list to NotificationsFormatter and at once runs dispatchNotification.
 * That method asks the formatter for a NotificationModel, and in its callback fills the shared
 * static builder with title, text, icons, sound, vibration, inbox style and a tap target chosen by
 * notification type, then posts the result if popup notifications are enabled. Settings are read
 * on each dispatch, so a change applies to the next notification. init must run first, since it
 * wires the presenter, handler, system NotificationManager and formatter onto a fresh singleton.
 */
package com.valravex.app.managers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.valravex.app.R;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.model.Chat;
import com.valravex.app.model.NotificationModel;
import com.valravex.app.model.PendingChatNotification;
import com.valravex.app.model.PendingContactNotification;
import com.valravex.app.model.PendingNotification;
import com.valravex.app.persistence.ChatsDataSource;
import com.valravex.app.presenters.NotificationsPresenter;
import com.valravex.app.ui.chats.ChatActivity;
import com.valravex.app.ui.chats.MainActivity;
import com.valravex.app.ui.profile.PublicProfileActivity;
import com.valravex.app.utils.NotificationsFormatter;
import com.valravex.app.views.NotificationsView;
import com.torravio.android.utils.state.ContextManager;

import java.util.List;

public class NotificationsManager implements NotificationsView {

	/**
	 * Used by notify() only for a grouped notification; a single one uses its type's ordinal as the id.
	 */
	private static final int NOTIFICATION_ID = 23984289;

	/**
	 * Vibration pattern in milliseconds, used in this order: start delay 0, buzz 500, pause 100,
	 * buzz 500.
	 */
	private static final long NOTIFICATION_SOUND_INIT = 0;
	private static final long NOTIFICATION_SOUND_TIME = 500;
	private static final long NOTIFICATION_SOUND_DELAY = 100;

	// Sleep timer to notification delay
	private static final long NOTIFICATION_DISPATCH_DELAY = 1000;

	private static final String URI_RINGTONE = "android.resource://";

	/**
	 * The instance made at class load has only a context and the dispatch runnable. init replaces
	 * it with a fully wired one, and get returns whichever instance is current.
	 */
	private static NotificationsManager sNotificationsManager = new NotificationsManager();
	/**
	 * Every dispatch shares this one builder, so anything set for one notification (style,
	 * vibration, content intent) stays until the next dispatch overwrites it. The light is set
	 * once here to 1000 ms on and 3000 ms off.
	 */
	private static NotificationCompat.Builder sBuilder = new NotificationCompat.Builder(
			ContextManager.get())
			.setSmallIcon(R.drawable.ic_stat_notify_bubble)
			.setLights(0XFFFF00FF, 1000, 3000);

	private Context mContext;
	private NotificationsPresenter mPresenter;
	private Handler mHandler;
	private NotificationManager mNotificationManager;
	private NotificationsFormatter mFormatter;
	private Runnable mShowNotificationsRunnable;

	private boolean mNotified = false;

	public NotificationsManager() {
		mContext = ContextManager.get();

		// setNotifications calls run() directly, so dispatch happens at once on the caller's
		// thread.
		mShowNotificationsRunnable = new Runnable() {
			@Override
			public void run() {
				dispatchNotification();
			}
		};
	}

	/**
	 * Must be called before setNotifications or clearNotifications, because the class-load
	 * instance has no formatter or NotificationManager and both calls use them. Each call throws
	 * away the previous instance and its presenter.
	 */
	public static void init() {
		sNotificationsManager = new NotificationsManager();
		sNotificationsManager.mPresenter = new NotificationsPresenter(
				sNotificationsManager);
		sNotificationsManager.mHandler = new Handler();
		sNotificationsManager.mNotificationManager = (NotificationManager) sNotificationsManager.mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		sNotificationsManager.mFormatter = new NotificationsFormatter();
	}

	public static NotificationsManager get() {
		return sNotificationsManager;
	}

	@Override
	public void setNotifications(List<PendingNotification> pendingNotifications) {
		mFormatter.addPendingNotifications(pendingNotifications);
		mShowNotificationsRunnable.run();
	}

	private void dispatchNotification() {
		// This is set before the formatter runs, so getNotified reports true even when the model
		// turns out empty and nothing is posted. Nothing in this class sets it back to false.
		setNotified(true);
		mFormatter.generateNotification(new AsyncHandler<NotificationModel>() {

			@Override
			public void onResult(NotificationModel model) {
				// A null model, or one whose title and footer are both empty, posts nothing.
				if (model != null
						&& (!TextUtils.isEmpty(model.getTitle()) || !TextUtils
								.isEmpty(model.getFooter()))) {
					PendingNotification singleNotification = model
							.getSinglePending();
					// Selected sound
					Uri uriSelected = getUriSelectedSound(singleNotification);

					// When the model has exactly one content line, generateInboxStyle overwrites
					// the text set here with that line instead of the footer. The ticker still
					// shows the footer.
					sBuilder.setContentTitle(model.getTitle())
							.setContentText(model.getFooter())
							.setTicker(model.getFooter())
							.setSmallIcon(model.getSmallIconRes())
							.setLargeIcon(model.getMainIcon())
							.setSound(uriSelected).setAutoCancel(true);

					// Make inboxStyle if popup notification has many pending
					// notifications
					sBuilder.setStyle(generateInboxStyle(model));

					// Vibrate
					checkVibrateForNotification();

					// Building pending intent about the notification
					TaskStackBuilder stackBuilder = TaskStackBuilder
							.create(mContext);

					// MainActivity sits at the bottom of the back stack, so pressing back from the
					// opened screen returns home.
					Intent homeIntent = new Intent(mContext, MainActivity.class);
					stackBuilder.addNextIntent(homeIntent);

					// If there is no single notification, or its type matches none of the
					// branches, the stack holds only the home intent.
					if (singleNotification != null) {
						Intent resultIntent;
						// getUriSelectedSound falls back to the social ring tone when
						// singleNotification is null.
						if (singleNotification.getType() == PendingNotification.TypeNotification.CHAT_NOTIFICATION) {
							PendingChatNotification chatNotification = (PendingChatNotification) singleNotification;
							// Open chat
							ChatsDataSource chatsDataSource = new ChatsDataSource();
							// findByChatId may return nothing for an unknown chat; then only the
							// home is opened.
							Chat chat = chatsDataSource.findByChatId(
									chatNotification.getChatId(),
									chatNotification.isGroup());
							if (chat != null) {
								resultIntent = new Intent(mContext,
										ChatActivity.class);
								// The extra carries the id of the local Chat found by
								// ChatsDataSource, not the chat id taken from the notification.
								resultIntent.putExtra("ChatActivity:id",
										chat.getId());
								stackBuilder.addNextIntent(resultIntent);
							}
						} else if (singleNotification.getType() == PendingNotification.TypeNotification.CHAT_WEAK_NOTIFICATION) {
							// Open the home at chats
							resultIntent = new Intent(mContext,
									MainActivity.class);
							resultIntent.putExtra(
									"gallery:section",
									0);
							stackBuilder.addNextIntent(resultIntent);
						} else if (singleNotification.getType() == PendingNotification.TypeNotification.ICON_NOTIFICATION) {
							// Open the home at Concentrador
							stackBuilder = TaskStackBuilder.create(mContext);
							// The stack was recreated just above, which drops the home intent, so
							// this MainActivity with section 1 is its only entry.
							resultIntent = new Intent(mContext,
									MainActivity.class);
							resultIntent.putExtra(
									"gallery:section",
									1);
							stackBuilder.addNextIntent(resultIntent);
						} else if (singleNotification.getType() == PendingNotification.TypeNotification.CONTACT_NOTIFICATION) {
							// Open the profile of new friend
							PendingContactNotification contactNotification = (PendingContactNotification) singleNotification;
							resultIntent = new Intent(mContext,
									PublicProfileActivity.class);
							resultIntent
									.putExtra(
											"item_gallery_extra",
											contactNotification.getContactId());
							stackBuilder.addNextIntent(resultIntent);
						} else if (singleNotification.getType() == PendingNotification.TypeNotification.CUZZ_NOTIFICATION) {
							// Open the home at chats
							resultIntent = new Intent(mContext,
									MainActivity.class);
							resultIntent.putExtra(
									"gallery:section",
									0);
							stackBuilder.addNextIntent(resultIntent);
						}

					}

					// Request code 0 with FLAG_UPDATE_CURRENT means a new dispatch whose intents
					// match an earlier one apart from extras also updates the extras of that
					// earlier PendingIntent.
					PendingIntent resultPendingIntent = stackBuilder
							.getPendingIntent(0,
									PendingIntent.FLAG_UPDATE_CURRENT);
					sBuilder.setContentIntent(resultPendingIntent);

					// Id is the type's ordinal for a single pending notification, so a new one of a
					// type replaces the shown one of that type, and clearNotifications cancels by the
					// same ordinal. A grouped notification uses NOTIFICATION_ID.
					if (SettingsManager.getPopupMessageNotificationsEnabled())
						mNotificationManager.notify(singleNotification != null ? singleNotification
								.getType().ordinal() : NOTIFICATION_ID, sBuilder.build());
				}
			}
		});
	}

	/**
	 * With vibration off the pattern is just {0}: a zero start delay and no buzz. It replaces any
	 * pattern the shared builder kept from an earlier dispatch.
	 */
	private void checkVibrateForNotification() {
		if (SettingsManager.getAppVibrationEnabled()) {
			long[] pattern = { NOTIFICATION_SOUND_INIT, NOTIFICATION_SOUND_TIME,
				NOTIFICATION_SOUND_DELAY, NOTIFICATION_SOUND_TIME };
			sBuilder.setVibrate(pattern);
		} else {
			long[] pattern = { NOTIFICATION_SOUND_INIT };
			sBuilder.setVibrate(pattern);
		}
	}

	private Uri getUriSelectedSound(PendingNotification singleNotification) {
		Uri uriSelected = null;

		// Selected sound
		if (SettingsManager.getAppSoundEnabled()) {
			int currentNotifTone;
			// Chat notifications use the message ringtone,
			// everything else uses the social ringtone
			if (singleNotification != null
					&& singleNotification.getType() == PendingNotification.TypeNotification.CHAT_NOTIFICATION) {
				// messages ring tone
				currentNotifTone = PreferencesManager
						.getCurrentRingMessageTonePosition();
			} else {
				// social ring tone
				currentNotifTone = PreferencesManager
						.getCurrentSocialRingTonePosition();
			}
			// Map the saved position to its ring tone
			switch (currentNotifTone) {
			case 0:
				uriSelected = Uri.parse(URI_RINGTONE + mContext.getPackageName()
						+ "/" + R.raw.silence);
				break;
			case 1:
				uriSelected = Uri.parse(URI_RINGTONE + mContext.getPackageName()
						+ "/" + R.raw.good_vibes);
				break;
			case 2:
				uriSelected = Uri.parse(URI_RINGTONE + mContext.getPackageName()
						+ "/" + R.raw.mensaje_drops);
				break;
			case 3:
				uriSelected = Uri.parse(URI_RINGTONE + mContext.getPackageName()
						+ "/" + R.raw.notifsocial_woodstick);
				break;
			case 4:
				uriSelected = Uri.parse(URI_RINGTONE + mContext.getPackageName()
						+ "/" + R.raw.pop);
				break;
			case 5:
				uriSelected = Uri.parse(URI_RINGTONE + mContext.getPackageName()
						+ "/" + R.raw.soda);
				break;
			case 6:
				uriSelected = Uri.parse(URI_RINGTONE + mContext.getPackageName()
						+ "/" + R.raw.take_it_easy);
				break;
			case 7:
				uriSelected = Uri.parse(URI_RINGTONE + mContext.getPackageName()
						+ "/" + R.raw.ufo);
				break;
			}
		} else {
			// Quiet mode
			uriSelected = Uri.parse(URI_RINGTONE + mContext.getPackageName()
					+ "/" + R.raw.silence);
		}
		return uriSelected;
	}

	/**
	 * Returns null, so setStyle clears any earlier style, when content is null or has exactly one
	 * line; in the one-line case it also sets that line as the builder's text. With two or more
	 * lines, each becomes an inbox line under the model's title and footer. An empty list gives a
	 * style with a title and summary but no lines.
	 */
	private NotificationCompat.InboxStyle generateInboxStyle(NotificationModel model) {
		List<String> content = model.getContent();
		if (content != null) {
			NotificationCompat.InboxStyle builder = new NotificationCompat.InboxStyle();

			builder.setBigContentTitle(model.getTitle());
			builder.setSummaryText(model.getFooter());

			if (content.size() == 1) {
				sBuilder.setContentText(content.get(0));
				// Only one notification, no inboxStyle
				return null;
			} else {
				for (String item : content) {
					builder.addLine(item);
				}
			}
			return builder;
		}
		return null;
	}

	/**
	 * Cancels by the type's ordinal, which is the id a single notification of that type was posted
	 * with. A grouped notification posted under NOTIFICATION_ID is not cancelled here.
	 */
	public void clearNotifications(PendingNotification.TypeNotification idNotification) {
		mNotificationManager.cancel(idNotification.ordinal());
		// Be clean history to background if live again
		mFormatter.clearOldNotifications();
	}

	public void setNotified(boolean notified) {
		this.mNotified = notified;
	}

	public boolean getNotified() {
		return mNotified;
	}
}
