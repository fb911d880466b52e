/*
 * Renders the media part of a chat message bubble. It picks an image, video, audio, location or
 * contact layout by substring match on the message's MIME type, then picks an error,
 * must-download, loading or loaded presentation by the message type. setMessageContent is the
 * entry point: it loads the stored media record by message id and, when none exists, may ask
 * ChatManager to fetch the file if settings and connectivity allow. It then hides every section
 * and dispatches to one show method. Loaded media opens through ACTION_VIEW intents, and audio
 * playback runs through an AttatchmentPlayAudio instance whose position a Handler polls every
 * second to move the seek bar.
 */
package com.valravex.app.ui.chats;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.vcard.VCardException;
import a_vcard.android.syncml.pim.vcard.VCardParser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.bus.UpdateLoadingProgressBarEvent;
import com.valravex.app.images.VideoThumbnailImageLoader;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.managers.SettingsManager;
import com.valravex.app.model.ChatMediaFileMessage;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.persistence.ChatMediaFileMessageDataSource;
import com.valravex.app.ui.App;
import com.valravex.app.utils.ConnectivityUtils;
import com.torravio.android.utils.io.StreamUtils;
import com.torravio.android.utils.state.ContextManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, so concrete bubble views extend it and may override the preview hooks. Every view
 * field is resolved once in the constructor, after the superclass constructor has run, so each id
 * looked up there must exist in the hierarchy the superclass builds.
 */
public abstract class MediaMessageView extends MessageView {

	private View layoutMedia;

	private View mediaError;

	protected ImageView imagePreview;

	private View mediaNetButton;

	protected ImageView mediaNetImage;

	protected TextView mediaNetText;

	protected ProgressIndicator horizontalProgressBar;

	protected View layoutVideoLength;

	protected TextView videoLength;

	private View mediaButton;

	private View layoutAudio;

	private View layoutContact;

	protected SeekBar seekbarAudioPlay;

	private ImageButton playButton;

	protected Handler handler;

	protected ImageView audioIcon;

	private Button audioButtonDownload;

	protected Context context;

	/**
	 * Delay in milliseconds, as Handler.postDelayed expects, between seek bar refreshes; 1000
	 * means one update per second.
	 */
	private static final int TIME_TO_UPDATE_SEEKBAR = 1000;

	/**
	 * Player for the currently shown loaded audio file; showAudioLayout stops the previous
	 * instance before replacing it.
	 */
	protected AttatchmentPlayAudio playAudio;

	/**
	 * Types are matched with contains, so a MIME type such as "audio/mpeg" selects TYPE_AUDIO and
	 * "image/jpeg" selects TYPE_IMAGE.
	 */
	public static final String TYPE_AUDIO = "audio";
	public static final String TYPE_IMAGE = "image";
	public static final String TYPE_VIDEO = "video";
	public static final String TYPE_GEO = "cuzzgeo";
	public static final String TYPE_CONTACT = "vcard";

	private View layoutMediaAudioContent;

	protected ProgressIndicator horizontalProgressBarAudio;

	public MediaMessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;

		layoutMedia = findViewById(R.id.mediaPreview);
		layoutContact = findViewById(R.id.layoutMediaContact);
		layoutAudio = findViewById(R.id.layoutMediaAudio);
		mediaError = findViewById(R.id.mediaError);
		imagePreview = (ImageView) findViewById(R.id.previewImageView);

		mediaNetButton = findViewById(R.id.mediaNetButton);
		mediaNetImage = (ImageView) findViewById(R.id.mediaNetImage);
		mediaNetText = (TextView) findViewById(R.id.mediaNetText);

		horizontalProgressBar = (ProgressIndicator) findViewById(R.id.horizontalProgressBar);
		layoutVideoLength = findViewById(R.id.layoutVideoLength);
		videoLength = (TextView) findViewById(R.id.videoLength);
		mediaButton = findViewById(R.id.mediaButton);
		seekbarAudioPlay = (SeekBar) findViewById(R.id.seekbarAudioPlay);
		playButton = (ImageButton) findViewById(R.id.playButton);
		audioIcon = (ImageView) findViewById(R.id.audioIcon);
		audioButtonDownload = ((Button) findViewById(R.id.audioButtonDownload));
		layoutMediaAudioContent = findViewById(R.id.layoutMediaAudioContent);
		horizontalProgressBarAudio = (ProgressIndicator) findViewById(R.id.horizontalProgressBarAudio);
		horizontalProgressBarAudio.setLinesStrokeWidths(2, 3);

	}

	/**
	 * Chains to the three-argument constructor with null attributes and then defStyle 0.
	 */
	public MediaMessageView(Context context) {
		this(context, null);
	}

	public MediaMessageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Default preview is a plain white resource; subclasses override this to draw a real
	 * thumbnail.
	 */
	protected void putImagePreview(ChatMediaFileMessage mediaFileMessage) {
		imagePreview.setImageResource(R.color.white);
	}

	/**
	 * Default hides the size text; subclasses override to show the file size.
	 */
	protected void putMediaSize(ChatMediaFileMessage mediaFileMessage) {
		mediaNetText.setVisibility(View.GONE);
	}

	@Override
	protected void setMessageContent() {
		try {
			// Null when no local record exists for this message yet, which is what triggers the
			// automatic request below.
			ChatMediaFileMessage mediaFileMessage = getMediaFileMessageById(mMessage.getMessageId());

			String mediaFileMimeType = mMessage.getMediaFileMimeType();

			// All three sections start hidden so that nothing from an earlier render of this view
			// stays visible; each show method re-enables only its own section.
			layoutAudio.setVisibility(View.GONE);
			layoutMedia.setVisibility(View.GONE);
			layoutContact.setVisibility(View.GONE);

			mediaError.setVisibility(View.GONE);

			// Defaults to true; only the loaded branch of each show method sets it back to false.
			mPopupWindowHideResend = true;

			if (mediaFileMessage == null) {
				// Las geolocalizaciones se piden siempre, sin mirar los ajustes
				// de descarga
				if (mediaFileMimeType.contains(MediaMessageView.TYPE_GEO)) {

					ChatManager.get().sendPendingFile(mMessage);

				} else {

					// Wi-Fi is tried first, then mobile data. For example, with download-on-Wi-Fi
					// on, download-on-network off and only a mobile connection, neither branch
					// fires, and the user has to tap the download button.
					if (SettingsManager.getSettingDownloadWifi() && ConnectivityUtils.isConnectedWifi(ContextManager.get())) {

						ChatManager.get().sendPendingFile(mMessage);

					} else if (SettingsManager.getSettingDownloadNet() && ConnectivityUtils.isConnected(ContextManager.get())) {

						ChatManager.get().sendPendingFile(mMessage);

					}

				}
			}

			// Branches are checked in this order and the first match wins; a MIME type matching
			// none leaves every section hidden.
			if (mediaFileMimeType.contains(MediaMessageView.TYPE_IMAGE)) {
				showImageLayout(mediaFileMessage);

			} else if (mediaFileMimeType.contains(MediaMessageView.TYPE_VIDEO)) {
				showVideoLayout(mediaFileMessage);
			} else if (mediaFileMimeType.contains(MediaMessageView.TYPE_AUDIO)) {
				showAudioLayout(mediaFileMessage);
			} else if (mediaFileMimeType.contains(MediaMessageView.TYPE_GEO)) {
				showMapLayout(mediaFileMessage);
			} else if (mediaFileMimeType.contains(MediaMessageView.TYPE_CONTACT)) {
				showContactLayout(mediaFileMessage);
			}

		} catch (Exception e) {
			// Any exception from lookup or layout, including a null MIME type, ends here with a
			// short toast using the chat_adjuntos_enviar_archivo_no_encontrado string.
			Toast.makeText(context, R.string.chat_adjuntos_enviar_archivo_no_encontrado, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Resets the overlay views first, then configures them for exactly one of the four message
	 * types.
	 */
	private void showImageLayout(final ChatMediaFileMessage mediaFileMessage) {
		layoutMedia.setVisibility(View.VISIBLE);
		mediaNetButton.setVisibility(View.GONE);
		horizontalProgressBar.setVisibility(View.GONE);
		layoutVideoLength.setVisibility(View.GONE);
		mediaButton.setVisibility(View.GONE);

		// Error state: shows the error marker and an upload icon; tapping resends the file through
		// sendPendingFile without changing its state.
		if (mMessage.getType() == ChatMessage.TYPE_MEDIA_ERROR) {
			putImagePreview(mediaFileMessage);

			mediaError.setVisibility(View.VISIBLE);

			putImagePreview(mediaFileMessage);
			mediaNetButton.setVisibility(View.VISIBLE);

			mediaNetImage.setImageResource(R.drawable.ic_media_upload);

			putMediaSize(mediaFileMessage);

			mediaNetButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sent pending file
					ChatManager.get().sendPendingFile(mMessage);
				}
			});

		} else if (mMessage.getType() == ChatMessage.TYPE_MEDIA_HAS_TO_DOWNLOAD) {

			// Download state: tapping sets state 4 before requesting the file, so ChatManager sees
			// the updated state.
			if (mediaNetButton != null) {
				mediaNetButton.setVisibility(View.VISIBLE);
				mediaNetImage.setImageResource(R.drawable.ic_media_download);

				putImagePreview(mediaFileMessage);

				putMediaSize(mediaFileMessage);

				mediaNetButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mMessage.setState(4);
						ChatManager.get().sendPendingFile(mMessage);
					}
				});

			}

		} else if (mMessage.getType() == ChatMessage.TYPE_MEDIA_LOADING) {
			// Loading state: the bar runs in indeterminate mode, so no percentage is shown.
			horizontalProgressBar.setVisibility(View.VISIBLE);
			horizontalProgressBar.setIndeterminateMode(true);

			putImagePreview(mediaFileMessage);

		} else if (mMessage.getType() == ChatMessage.TYPE_MEDIA_LOADED) {

			mPopupWindowHideResend = false;

			if (mediaFileMessage != null) {
				// Captured final so the click listener can open the same file later.
				final File file = new File(mediaFileMessage.getPathFile());
				if (imagePreview != null) {
					imagePreview.setScaleType(ImageView.ScaleType.CENTER_CROP);

					String uri = new File(mediaFileMessage.getPathFile()).toString();

					// ImageLoader necesita una URI absoluta con esquema file://
					uri = "file://" + Uri.decode(uri);

					// Uses the shared App.sChatBackgroundOptions display options; the loader fills
					// imagePreview asynchronously.
					ImageLoader.getInstance().displayImage(uri, imagePreview, App.sChatBackgroundOptions);

					imagePreview.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showMediaInFullScreenIntent(file, mediaFileMessage.getMimeTypeFile());
						}
					});
				}
			}
		}
	}

	/**
	 * Follows the same state handling as the image layout. When loaded, it draws a thumbnail,
	 * shows the size, and reveals mediaButton, which opens the video in an external viewer.
	 */
	private void showVideoLayout(final ChatMediaFileMessage mediaFileMessage) {
		layoutMedia.setVisibility(View.VISIBLE);
		mediaNetButton.setVisibility(View.GONE);
		horizontalProgressBar.setVisibility(View.GONE);
		layoutVideoLength.setVisibility(View.GONE);
		mediaButton.setVisibility(View.GONE);

		if (mMessage.getType() == ChatMessage.TYPE_MEDIA_ERROR) {
			putImagePreview(mediaFileMessage);

			mediaError.setVisibility(View.VISIBLE);

			putImagePreview(mediaFileMessage);
			mediaNetButton.setVisibility(View.VISIBLE);

			mediaNetImage.setImageResource(R.drawable.ic_media_upload);

			putMediaSize(mediaFileMessage);

			mediaNetButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sent pending file
					ChatManager.get().sendPendingFile(mMessage);
				}
			});

		} else if (mMessage.getType() == ChatMessage.TYPE_MEDIA_HAS_TO_DOWNLOAD) {

			if (mediaNetButton != null) {
				mediaNetButton.setVisibility(View.VISIBLE);
				mediaNetImage.setImageResource(R.drawable.ic_media_download);

				putImagePreview(mediaFileMessage);

				putMediaSize(mediaFileMessage);

				mediaNetButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mMessage.setState(4);
						ChatManager.get().sendPendingFile(mMessage);
					}
				});

			}

		} else if (mMessage.getType() == ChatMessage.TYPE_MEDIA_LOADING) {
			horizontalProgressBar.setVisibility(View.VISIBLE);
			horizontalProgressBar.setIndeterminateMode(true);

			putImagePreview(mediaFileMessage);

		} else if (mMessage.getType() == ChatMessage.TYPE_MEDIA_LOADED) {

			mPopupWindowHideResend = false;

			if (mediaFileMessage != null) {
				final File file = new File(mediaFileMessage.getPathFile());

				createThumbnailFromVideo(mediaFileMessage);

				putMediaSize(mediaFileMessage);

				mediaButton.setVisibility(View.VISIBLE);
				mediaButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showMediaInFullScreenIntent(file, mediaFileMessage.getMimeTypeFile());
					}
				});
			}
		}
	}

	protected void createThumbnailFromVideo(ChatMediaFileMessage mediaFileMessage) {
		VideoThumbnailImageLoader.getInstance().displayImage("file:///" + mediaFileMessage.getPathFile(), imagePreview);
	}

	/**
	 * Opens the file with whichever app handles its stored MIME type, through an ACTION_VIEW
	 * intent on a file URI.
	 */
	private void showMediaInFullScreenIntent(File file, String mimetype) {

		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);

		intent.setDataAndType(Uri.fromFile(file), mimetype);

		context.startActivity(intent);

	}

	@Override
	protected int getMenuLayout() {
		return R.menu.menu_item_media_message;
	}

	/**
	 * Returns the chat_adjuntos_reproducir string id for any type containing "video", and
	 * chat_adjuntos_abrir for every other type.
	 */
	private int getButtonTextByType(String type) {
		return type.contains(MediaMessageView.TYPE_VIDEO) ? R.string.chat_adjuntos_reproducir : R.string.chat_adjuntos_abrir;
	}

	/*
	 * METODOS MUSICA
	 */

	protected ChatMediaFileMessage getMediaFileMessageById(long id) {
		// A new data source on each call; returns the stored record for the message id, or null
		// when there is none.
		ChatMediaFileMessageDataSource db = new ChatMediaFileMessageDataSource();
		return db.getMediaFileMessage(id);
	}

	/**
	 * Three-way toggle driven by the play button. The first tap starts playback; later taps
	 * alternate between pause and resume. The polling loop is stopped or restarted in step with
	 * playback.
	 */
	private void manageAudioMediaController() {

		if (playAudio.isInitialized()) {
			if (playAudio.isPlaying()) {
				playAudio.pausePlaying();
				playButton.setImageResource(R.drawable.ic_play_attatched_audio);
				removeHandler();
			} else {
				playAudio.resumePlaying();
				playButton.setImageResource(R.drawable.ic_pause_attatched_audio);
				startHandler();

			}
		} else {
			playAudio.startPlaying();
			// Sets the seek bar maximum to the media duration, so the positions later passed to
			// setProgress use the same units.
			seekbarAudioPlay.setMax(playAudio.getDurationMedia());
			playButton.setImageResource(R.drawable.ic_pause_attatched_audio);
			startHandler();
		}
	}

	private void startHandler() {
		// Creates a fresh Handler on each start, bound to the calling thread's looper, which is
		// the UI thread when called from a click; removeHandler acts on this latest instance.
		handler = new Handler();
		handler.postDelayed(seekUpdateRunnable, TIME_TO_UPDATE_SEEKBAR);

	}

	private void removeHandler() {
		handler.removeCallbacks(seekUpdateRunnable);
	}

	/**
	 * Each run calls seekUpdation, which posts the runnable again, forming a loop that repeats
	 * every TIME_TO_UPDATE_SEEKBAR ms until removeCallbacks breaks it.
	 */
	Runnable seekUpdateRunnable = new Runnable() {
		public void run() {
			seekUpdation();
		}
	};

	private void seekUpdation() {
		seekbarAudioPlay.setProgress(playAudio.getCurrentPositionMedia());
		// The re-post is what keeps the loop alive; without it the bar would update only once.
		handler.postDelayed(seekUpdateRunnable, TIME_TO_UPDATE_SEEKBAR);
	}

	/**
	 * When playback ends, it stops the polling loop, rewinds the bar to 0 and shows the play icon
	 * again.
	 */
	AttatchmentPlayAudio.CompletionMediaPlayerListener completionMediaPlayerListener = new AttatchmentPlayAudio.CompletionMediaPlayerListener() {

		@Override
		public void onCompletion() {
			removeHandler();
			seekbarAudioPlay.setProgress(0);
			playButton.setImageResource(R.drawable.ic_play_attatched_audio);
		}
	};

	/**
	 * Uses the shared audio section, which the location and contact layouts also reuse with
	 * different icons.
	 */
	private void showAudioLayout(ChatMediaFileMessage mediaFileMessage) {

		layoutAudio.setVisibility(View.VISIBLE);
		mediaNetButton.setVisibility(View.GONE);
		horizontalProgressBar.setVisibility(View.GONE);
		layoutVideoLength.setVisibility(View.GONE);
		mediaButton.setVisibility(View.GONE);

		// Resets the icon, button, content and progress visibility before the state branch,
		// because the location and contact layouts change these same views.
		audioIcon.setImageResource(R.drawable.ic_attatched_audio);
		audioButtonDownload.setVisibility(View.GONE);
		layoutMediaAudioContent.setVisibility(View.VISIBLE);
		horizontalProgressBarAudio.setVisibility(View.GONE);

		if (mMessage.getType() == ChatMessage.TYPE_MEDIA_ERROR) {
			mediaError.setVisibility(View.VISIBLE);

			audioButtonDownload.setVisibility(View.VISIBLE);

			// In the error state, the download button is relabelled as resend and the player
			// controls are hidden.
			audioButtonDownload.setText(R.string.chat_opciones_bocadillo_reenviar_2);
			layoutMediaAudioContent.setVisibility(View.GONE);

			audioButtonDownload.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sent pending file
					ChatManager.get().sendPendingFile(mMessage);
				}

			});

		} else if (mMessage.getType() == ChatMessage.TYPE_MEDIA_HAS_TO_DOWNLOAD) {
			if (audioButtonDownload != null) {
				audioButtonDownload.setVisibility(View.VISIBLE);

				audioButtonDownload.setText(R.string.chat_adjuntos_descargar);
				layoutMediaAudioContent.setVisibility(View.GONE);

				audioButtonDownload.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sent pending file
						mMessage.setState(4);
						ChatManager.get().sendPendingFile(mMessage);
					}

				});

			}
		} else if (mMessage.getType() == ChatMessage.TYPE_MEDIA_LOADING) {

			// While loading, the player controls are replaced by an indeterminate progress bar.
			horizontalProgressBarAudio.setVisibility(View.VISIBLE);
			horizontalProgressBarAudio.setIndeterminateMode(true);
			layoutMediaAudioContent.setVisibility(View.GONE);

		} else if (mMessage.getType() == ChatMessage.TYPE_MEDIA_LOADED) {
			mPopupWindowHideResend = false;

			if (mediaFileMessage != null) {

				File file = new File(mediaFileMessage.getPathFile());

				// Stops the old player and its polling before creating a new one, so an earlier
				// file's playback and seek updates do not continue behind the new one.
				if (playAudio != null) {
					playAudio.stopPlaying();
				}
				if (handler != null) {
					removeHandler();
				}
				playAudio = new AttatchmentPlayAudio(mediaFileMessage.getPathFile(), completionMediaPlayerListener);
				// The bar only reflects position; disabling it keeps the user from dragging it.
				seekbarAudioPlay.setEnabled(false);

				playButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						manageAudioMediaController();

					}
				});

			}

		}
	}

	/*
	 * METODOS LOCALIZACION
	 */

	private void showMapLayout(ChatMediaFileMessage mediaFileMessage) {

		// Shows the audio section with a location icon for the non-loaded states; the loaded state
		// switches over to the media section instead.
		layoutAudio.setVisibility(View.VISIBLE);
		mediaNetButton.setVisibility(View.GONE);
		horizontalProgressBar.setVisibility(View.GONE);
		layoutVideoLength.setVisibility(View.GONE);
		mediaButton.setVisibility(View.GONE);

		audioIcon.setImageResource(R.drawable.ic_attatching_location);
		audioButtonDownload.setVisibility(View.GONE);
		layoutMediaAudioContent.setVisibility(View.VISIBLE);
		horizontalProgressBarAudio.setVisibility(View.GONE);

		if (mMessage.getType() == ChatMessage.TYPE_MEDIA_ERROR) {
			mediaError.setVisibility(View.VISIBLE);

			audioButtonDownload.setVisibility(View.VISIBLE);
			audioButtonDownload.setText(R.string.chat_opciones_bocadillo_reenviar_2);
			layoutMediaAudioContent.setVisibility(View.GONE);

			audioButtonDownload.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sent pending file
					ChatManager.get().sendPendingFile(mMessage);
				}

			});

		} else if (mMessage.getType() == ChatMessage.TYPE_MEDIA_HAS_TO_DOWNLOAD) {
			if (audioButtonDownload != null) {
				audioButtonDownload.setVisibility(View.VISIBLE);

				audioButtonDownload.setText(R.string.chat_adjuntos_descargar);
				layoutMediaAudioContent.setVisibility(View.GONE);

				audioButtonDownload.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sent pending file
						mMessage.setState(4);
						ChatManager.get().sendPendingFile(mMessage);
					}

				});

			}
		} else if (mMessage.getType() == ChatMessage.TYPE_MEDIA_LOADING) {

			horizontalProgressBarAudio.setVisibility(View.VISIBLE);
			horizontalProgressBarAudio.setIndeterminateMode(true);
			layoutMediaAudioContent.setVisibility(View.GONE);

		} else if (mMessage.getType() == ChatMessage.TYPE_MEDIA_LOADED) {
			mPopupWindowHideResend = false;

			if (mediaFileMessage != null) {

				try {
					File file = new File(mediaFileMessage.getPathFile());

					// Loaded state: swaps the audio section for the image section, so the map
					// preview appears as a picture.
					layoutMedia.setVisibility(View.VISIBLE);

					layoutAudio.setVisibility(View.GONE);

					// A placeholder is shown until the map image finishes loading or if it fails.
					imagePreview.setImageResource(R.drawable.icon_small_place_holder);

					// The file holds a JSON object with "lat" and "lng" keys, such as
					// {"lat":"40.4","lng":"-3.7"}. Any read or parse error jumps to the empty
					// catch, leaving the placeholder in place.
					JSONObject location = getLatLngByFile(file);

					final String lat = location.getString("lat");
					final String lng = location.getString("lng");

					setStaticMapLocationMark(lat, lng);
					imagePreview.setVisibility(View.VISIBLE);

					imagePreview.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							lauchGoogleMapLocationMark(lat, lng);

						}
					});

				} catch (Exception e) {

				}

			}

		}
	}

	/**
	 * Reads the whole file into a string and parses it as one JSON object. It throws if the file
	 * is missing or its content is not a JSON object.
	 */
	private JSONObject getLatLngByFile(File file) throws FileNotFoundException, JSONException {
		InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
		String inputStreamContent = StreamUtils.inputStreamToString(inputStream);
		return new JSONObject(inputStreamContent);
	}

	private void setStaticMapLocationMark(String lat, String lng) {
		// Uses the same coordinates as both the map center and the red marker, at zoom 17 and
		// 200x200 pixels; "%7C" is the URL-encoded "|" that separates marker style from position.
		String url = "http://maps.google.com/maps/api/staticmap?center=" + lat + "," + lng
				+ "&zoom=17&size=200x200&markers=color:red%7C" + lat + "," + lng + "&sensor=false";

		ImageLoader.getInstance().displayImage(url, imagePreview, App.sChatBackgroundOptions);
	}

	private void lauchGoogleMapLocationMark(String lat, String lng) {
		// Builds a geo URI such as "geo:0,0?q=40.4,-3.7"; the query part carries the point for the
		// map app to mark.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + lat + "," + lng));
		context.startActivity(intent);
	}

	/**
	 * Unlike the audio and location layouts, this hides the player content from the start, since a
	 * contact only ever shows a labelled button.
	 */
	private void showContactLayout(ChatMediaFileMessage mediaFileMessage) {

		layoutAudio.setVisibility(View.VISIBLE);
		mediaNetButton.setVisibility(View.GONE);
		horizontalProgressBar.setVisibility(View.GONE);
		layoutVideoLength.setVisibility(View.GONE);
		mediaButton.setVisibility(View.GONE);

		audioIcon.setImageResource(R.drawable.ic_attatched_contact);
		audioButtonDownload.setVisibility(View.GONE);
		layoutMediaAudioContent.setVisibility(View.GONE);
		horizontalProgressBarAudio.setVisibility(View.GONE);

		if (mMessage.getType() == ChatMessage.TYPE_MEDIA_ERROR) {
			mediaError.setVisibility(View.VISIBLE);

			audioButtonDownload.setVisibility(View.VISIBLE);

			audioButtonDownload.setText(R.string.chat_opciones_bocadillo_reenviar_2);
			layoutMediaAudioContent.setVisibility(View.GONE);

			audioButtonDownload.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sent pending file
					ChatManager.get().sendPendingFile(mMessage);
				}

			});

		} else if (mMessage.getType() == ChatMessage.TYPE_MEDIA_HAS_TO_DOWNLOAD) {
			if (audioButtonDownload != null) {
				audioButtonDownload.setVisibility(View.VISIBLE);

				audioButtonDownload.setText(R.string.chat_adjuntos_descargar);
				layoutMediaAudioContent.setVisibility(View.GONE);

				audioButtonDownload.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sent pending file
						mMessage.setState(4);
						ChatManager.get().sendPendingFile(mMessage);
					}

				});

			}
		} else if (mMessage.getType() == ChatMessage.TYPE_MEDIA_LOADING) {

			horizontalProgressBarAudio.setVisibility(View.VISIBLE);
			horizontalProgressBarAudio.setIndeterminateMode(true);
			layoutMediaAudioContent.setVisibility(View.GONE);

		} else if (mMessage.getType() == ChatMessage.TYPE_MEDIA_LOADED) {
			mPopupWindowHideResend = false;

			if (mediaFileMessage != null) {

				final File file = new File(mediaFileMessage.getPathFile());

				try {

					// The contact's display name becomes the button label. If reading or parsing
					// throws, the button stays hidden, as set above.
					String contactName = getContactNameFromFile(file);

					audioButtonDownload.setText(contactName);
					audioButtonDownload.setVisibility(View.VISIBLE);

					audioButtonDownload.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent i = new Intent();
							i.setAction(android.content.Intent.ACTION_VIEW);
							// Opens the stored file as "text/x-vcard", whatever MIME type was
							// recorded, so that contact apps can handle it.
							i.setDataAndType(Uri.fromFile(file), "text/x-vcard");
							context.startActivity(i);
						}
					});

				} catch (Exception e) {

				}

			}

		}
	}

	/**
	 * Reads the file, parses it as UTF-8 vCard, and takes the first FN property of the first card.
	 * It falls back to the chat_adjuntos_abrir string when parsing fails or no FN is present. A
	 * successful parse with no card makes get(0) throw, which reaches the caller's catch.
	 */
	private String getContactNameFromFile(File file) throws VCardException, IOException {
		InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
		String inputStreamContent = StreamUtils.inputStreamToString(inputStream);

		VCardParser parser = new VCardParser();
		VDataBuilder builder = new VDataBuilder();

		boolean parsed = parser.parse(inputStreamContent, "UTF-8", builder);

		String contactName = null;

		if (parsed) {

			ArrayList<PropertyNode> props = builder.vNodeList.get(0).propList;

			for (PropertyNode prop : props) {
				if ("FN".equals(prop.propName)) {
					contactName = prop.propValue;
					break;
				}
			}

		}

		if (contactName == null) {
			contactName = context.getString(R.string.chat_adjuntos_abrir);
		}

		return contactName;
	}

	@Override
	protected void forward() {
		// Starts ForwardMediaMessageActivity with the message under the "MessageView:message"
		// extra; does nothing if no context is attached.
		if (getContext() != null) {
			Intent i = new Intent(getContext(), ForwardMediaMessageActivity.class);
			i.putExtra("MessageView:message", mMessage);
			getContext().startActivity(i);
		}
	}

	// METODOS HELPERS
	protected String floatToString(float value, int decimals) {
		// Uses the default locale, between 0 and decimals fraction digits, with banker's rounding.
		// For example, 1.25 with 1 decimal gives "1.2" ("1,2" in a comma locale), and 3.0 with 2
		// decimals gives "3".
		NumberFormat df = DecimalFormat.getInstance();
		df.setMinimumFractionDigits(0);
		df.setMaximumFractionDigits(decimals);
		df.setRoundingMode(RoundingMode.HALF_EVEN);
		return df.format(value);
	}

	/**
	 * Returns the drawable for the first matching substring, in the order image, video, audio,
	 * geo, contact. It returns -1 when nothing matches, which is not a resource id, so callers
	 * need to check before using it.
	 */
	protected int getAttatchingImageByType(String type) {
		return type.contains(TYPE_IMAGE) ? R.drawable.ic_attatching_image : type.contains(TYPE_VIDEO) ? R.drawable.ic_attatching_video
				: type.contains(TYPE_AUDIO) ? R.drawable.ic_attatched_audio : type.contains(TYPE_GEO) ? R.drawable.ic_attatching_location
						: type.contains(TYPE_CONTACT) ? R.drawable.ic_attatching_contact : -1;
	}

	/**
	 * Builds a rounded-corner copy without changing the source. A mask with a 20-pixel corner
	 * radius is drawn opaque (only its alpha matters, not the red), the source is copied into a
	 * new bitmap, and the mask is drawn over it with DST_IN. That keeps destination pixels only
	 * where the mask has alpha, so the corners become transparent with anti-aliased edges.
	 */
	public Bitmap getCurveImage(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Bitmap rounder = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rounder);

		PorterDuffXfermode xferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

		Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		xferPaint.setColor(0xffff0000);

		canvas.drawRoundRect(new RectF(0, 0, w, h), 20, 20, xferPaint);

		xferPaint.setXfermode(xferMode);

		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas resultCanvas = new Canvas(result);
		resultCanvas.drawBitmap(bitmap, 0, 0, null);
		resultCanvas.drawBitmap(rounder, 0, 0, xferPaint);

		return result;
	}

	/**
	 * Callback contract for receiving loading-progress bar update events.
	 */
	public interface UpdateBusListener {
		void onUpdate(UpdateLoadingProgressBarEvent update);
	}
}
