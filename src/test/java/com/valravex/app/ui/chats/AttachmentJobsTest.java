/*
 * Sends media from the chat screen on Robolectric with native graphics, against the shared test
 * backend. A test opens a chat between two registered peers and presses an attach-menu button. It
 * then either answers the outside app the chat started (gallery, camera, contacts) or drives the
 * app's own screens (preview, recorder, map picker), and waits for the sent bubble. Most tests
 * also hold a PeerSocket for the other user to receive the push, then download the media with that
 * account and compare its size, pixels or bytes with the input. The media network can be made to
 * fail or stall, and reset restores it around every test.
 */
package com.valravex.app.ui.chats;

import static com.valravex.app.ChatTestSupport.register;
import static com.valravex.app.ui.chats.MediaTestSupport.answer;
import static com.valravex.app.ui.chats.MediaTestSupport.attach;
import static com.valravex.app.ui.chats.MediaTestSupport.awaitBubble;
import static com.valravex.app.ui.chats.MediaTestSupport.bubbleAt;
import static com.valravex.app.ui.chats.MediaTestSupport.download;
import static com.valravex.app.ui.chats.MediaTestSupport.finish;
import static com.valravex.app.ui.chats.MediaTestSupport.follow;
import static com.valravex.app.ui.chats.MediaTestSupport.jpeg;
import static com.valravex.app.ui.chats.MediaTestSupport.latestPopup;
import static com.valravex.app.ui.chats.MediaTestSupport.mp4;
import static com.valravex.app.ui.chats.MediaTestSupport.lastBubble;
import static com.valravex.app.ui.chats.MediaTestSupport.mediaId;
import static com.valravex.app.ui.chats.MediaTestSupport.awaitQueueIdle;
import static com.valravex.app.ui.chats.MediaTestSupport.mediaNetworkDown;
import static com.valravex.app.ui.chats.MediaTestSupport.mediaNetworkSlow;
import static com.valravex.app.ui.chats.MediaTestSupport.nextPush;
import static com.valravex.app.ui.chats.MediaTestSupport.near;
import static com.valravex.app.ui.chats.MediaTestSupport.runServices;
import static com.valravex.app.ui.chats.MediaTestSupport.saved;
import static com.valravex.app.ui.chats.MediaTestSupport.sendMedia;
import static com.valravex.app.ui.chats.MediaTestSupport.upload;
import static com.valravex.app.ui.chats.MediaTestSupport.openChat;
import static com.valravex.app.ui.chats.MediaTestSupport.shown;
import static com.valravex.app.ui.chats.MediaTestSupport.touch;
import static com.valravex.app.ui.chats.MediaTestSupport.voiceRecorder;
import static com.valravex.app.ui.chats.MediaTestSupport.wav;
import static com.valravex.app.TestBackend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Frame;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.ChatTestSupport.PeerSocket;
import com.valravex.app.DeviceContacts;
import com.valravex.app.DeviceMedia;
import com.valravex.app.R;
import com.valravex.app.TestBackend;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.persistence.ChatMessagesDataSource;
import com.valravex.app.ui.contact.ContactPickDetails;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** Sending media from the chat screen: the attach menu, the other apps it opens, the upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentJobsTest {

  @BeforeClass public static void backend() throws Exception {
    TestBackend.start();
  }

  /**
   * mediaNetworkDown(false) runs both before and after each test, so a test that left the media
   * network down cannot make the next one fail.
   */
  @Before @After public void reset() throws Exception {
    ChatTestSupport.reset();
    mediaNetworkDown(false);
  }

  @Test public void galleryPhotoIsPreviewedScaledSentAndTheOtherUserDownloadsIt() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    // A 2000x1500 blue JPEG is registered in the device media store, and the returned URI is what
    // the gallery answers with.
    Uri picked = DeviceMedia.install().add(jpeg(File.createTempFile("foto", ".jpg"), 2000, 1500, Color.BLUE), "image/jpeg");
    ChatActivity chat = openChat(me, other);
    try (PeerSocket peer = new PeerSocket(other)) {
      attach(chat, R.id.attachFromGalleryButton);
      // The intent handed back is the request the chat made of the gallery, checked for action and
      // type below.
      Intent gallery = answer(chat, Activity.RESULT_OK, new Intent().setData(picked));
      assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
      assertEquals("image/*", gallery.getType());

      Activity preview = follow(chat, AttachmentPreviewImageFromGalleryOrCameraActivity.class);
      // The preview is already scaled so the longer side is 1280: 2000x1500 becomes 1280x960,
      // checked again on the received file, and the camera's 1536x2048 below becomes 960x1280.
      assertEquals(1280, shown(preview.findViewById(R.id.backgroundChatImage)).getWidth());
      preview.findViewById(R.id.okButton).performClick();
      finish(chat, preview);

      // Before the upload finishes, the new bubble is the loading view with its progress bar
      // visible.
      View loading = lastBubble(chat);
      assertTrue(loading instanceof RightLoadingMediaMessageView);
      assertTrue(loading.findViewById(R.id.horizontalProgressBar).isShown());

      View sent = awaitBubble(chat, RightLoadedMediaMessageView.class).findViewById(R.id.previewImageView);
      // The loaded bubble's image is polled until its first pixel is close to blue, which shows
      // the sent photo itself is displayed.
      waitFor(() -> shown(sent) != null && near(shown(sent).getPixel(0, 0), Color.BLUE));

      JSONObject message = nextPush(peer);
      assertEquals(5, message.getInt("type"));
      // The media id is read from the pushed message text, and the file is downloaded with the
      // recipient's account.
      byte[] bytes = download(other, mediaId(message.getString("message")));
      Bitmap received = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
      assertEquals(1280, received.getWidth());
      assertEquals(960, received.getHeight());
    }
  }

  /** A gallery app may answer with a file, for which the resolver has no type: it is previewed as a photo. */
  @Test public void galleryPhotoGivenAsAFileIsPreviewed() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    DeviceMedia.install();
    // A file URI not registered in the media store, so the content resolver has no type for it.
    Uri picked = Uri.fromFile(jpeg(File.createTempFile("foto", ".jpg"), 640, 480, Color.BLUE));
    ChatActivity chat = openChat(me, other);
    attach(chat, R.id.attachFromGalleryButton);
    answer(chat, Activity.RESULT_OK, new Intent().setData(picked));

    Activity preview = follow(chat, AttachmentPreviewImageFromGalleryOrCameraActivity.class);
    // The preview receives the file URI unchanged as its sendUri extra.
    assertEquals(picked.toString(), preview.getIntent().getStringExtra("sendUri"));
  }

  @Test public void cameraPhotoIsScaledAndSent() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    DeviceMedia.install();
    ChatActivity chat = openChat(me, other);
    try (PeerSocket peer = new PeerSocket(other)) {
      attach(chat, R.id.attachPhotoFromCameraButton);
      // The camera request is peeked without being consumed, so answer can still reply to it.
      Intent camera = shadowOf(chat).peekNextStartedActivityForResult().intent;
      assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
      Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
      // The camera app's work is played by writing a 1536x2048 red JPEG to the output URI the chat
      // chose. The result then comes back with no data, as the photo is already at EXTRA_OUTPUT.
      jpeg(chat.getContentResolver().openOutputStream(output), 1536, 2048, Color.RED);
      answer(chat, Activity.RESULT_OK, null);

      View sent = awaitBubble(chat, RightLoadedMediaMessageView.class).findViewById(R.id.previewImageView);
      waitFor(() -> shown(sent) != null && near(shown(sent).getPixel(0, 0), Color.RED));

      byte[] bytes = download(other, mediaId(nextPush(peer).getString("message")));
      Bitmap received = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
      // Portrait orientation survives scaling: the 2048 side becomes 1280, and 1536 scales by the
      // same factor to 960.
      assertEquals(960, received.getWidth());
      assertEquals(1280, received.getHeight());
    }
  }

  @Test public void galleryVideoIsPlayedThenSentAsItIs() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    File video = mp4(File.createTempFile("video", ".mp4"), 12);
    Uri picked = DeviceMedia.install().add(video, "video/mp4");
    ChatActivity chat = openChat(me, other);
    try (PeerSocket peer = new PeerSocket(other)) {
      pickVideo(chat, picked);

      View sent = awaitBubble(chat, RightLoadedMediaMessageView.class);
      assertTrue(sent.findViewById(R.id.mediaButton).isShown());

      JSONObject message = nextPush(peer);
      assertTrue(message.getString("message").contains("video/mp4"));
      // The received bytes equal the picked file exactly, so videos are uploaded without
      // re-encoding.
      assertArrayEquals(Files.readAllBytes(video.toPath()), download(other, mediaId(message.getString("message"))));
    }
  }

  @Test public void recordedVideoIsPlayedThenSentAsItIs() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    ChatActivity chat = openChat(me, other);
    MediaTestSupport.deviceCamera();
    try (PeerSocket peer = new PeerSocket(other)) {
      attach(chat, R.id.submenuAttatchVideoButton);
      latestPopup().getContentView().findViewById(R.id.attachVideoFromCameraButton).performClick();
      AttatchmentRecordVideo recorder = follow(chat, AttatchmentRecordVideo.class);
      MediaRecorderVideo preview = (MediaRecorderVideo) ((ViewGroup) recorder.findViewById(R.id.display_view)).getChildAt(0);
      ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(preview).getFakeSurfaceHolder();
      // The fake surface does not create itself, so each registered callback is told by hand. The
      // callbacks are copied to a list first, so one that adds or removes callbacks does not
      // disturb the iteration.
      for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) {
        callback.surfaceCreated(surface);
      }
      // Gives the preview a 480x640 surface to record into.
      surface.emitSurfaceChanged(PixelFormat.RGB_565, 480, 640);

      View rec = recorder.findViewById(R.id.videoPhotoButton);
      // The first click on the button starts recording; the second click, three looper seconds
      // later, stops it.
      rec.performClick();
      // Reports the shadow camera's pending autofocus as successful.
      shadowOf(preview.getCamera()).invokeAutoFocusCallback(true, preview.getCamera());
      // The shadow recorder writes nothing, so a video is made at the recorder's output path;
      // these are the bytes the recipient must get.
      File video = mp4(new File(shadowOf(preview.getMediaRecorder()).getOutputPath()), 3);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
      rec.performClick();

      Activity player = follow(recorder, AttatchmentPlayVideo.class);
      player.findViewById(R.id.okButton).performClick();
      // The player is finished into the recorder first, then the recorder into the chat, so each
      // result reaches the activity that asked for it.
      finish(recorder, player);
      finish(chat, recorder);

      View sent = awaitBubble(chat, RightLoadedMediaMessageView.class);
      assertTrue(sent.findViewById(R.id.mediaButton).isShown());
      JSONObject message = nextPush(peer);
      assertArrayEquals(Files.readAllBytes(video.toPath()), download(other, mediaId(message.getString("message"))));
    }
  }

  @Test public void voiceNotesFromTheAttachMenuAndTheMicButtonAreSent() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    ChatActivity chat = openChat(me, other);
    // External storage is marked mounted so the recorder has a place for the voice file.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    try (PeerSocket peer = new PeerSocket(other)) {
      attach(chat, R.id.attachAudioButton);
      AttatchmentPopupWindowRecordAudio popup = voiceRecorder();
      View hold = popup.getContentView().findViewById(R.id.recordAudioButton);
      // The button is held down, a WAV is written at the popup's voice-file path, real time
      // passes, and release sends it.
      touch(hold, MotionEvent.ACTION_DOWN, 10, 10);
      File first = wav(new File(popup.getPathVoiceFile()), 1500);
      Thread.sleep(1500);
      touch(hold, MotionEvent.ACTION_UP, 10, 10);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      assertTrue(awaitBubble(chat, RightLoadedMediaMessageView.class).findViewById(R.id.playButton).isShown());
      JSONObject message = nextPush(peer);
      assertArrayEquals(Files.readAllBytes(first.toPath()), download(other, mediaId(message.getString("message"))));
      // Waits for the attachment queue to drain so the second note does not overlap the first
      // upload.
      awaitQueueIdle();

      View mic = chat.findViewById(R.id.send_audio);
      touch(mic, MotionEvent.ACTION_DOWN, 10, 10);
      // The looper is advanced 300 ms after the mic press before the recorder is asked for its
      // file path.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
      File second = wav(new File(voiceRecorder().getPathVoiceFile()), 1500);
      Thread.sleep(1500);
      touch(mic, MotionEvent.ACTION_UP, 10, 10);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      // The second note is waited for as the second loaded bubble, not the first, which is already
      // there.
      awaitBubble(chat, 2, RightLoadedMediaMessageView.class);
      message = nextPush(peer);
      assertTrue(message.getString("message").contains("audio/wav"));
      assertArrayEquals(Files.readAllBytes(second.toPath()), download(other, mediaId(message.getString("message"))));
    }
  }

  /** The attach menu's voice recorder closes on cancel before anything was recorded, and nothing is sent. */
  @Test public void voiceRecorderCancelledBeforeRecordingCloses() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    ChatActivity chat = openChat(me, other);
    attach(chat, R.id.attachAudioButton);
    AttatchmentPopupWindowRecordAudio popup = voiceRecorder();
    popup.getContentView().findViewById(R.id.cancelRecordAudio).performClick();

    assertFalse(popup.isShowing());
    // Cancelling before any recording leaves the message list empty.
    assertEquals(0, ((ListView) chat.findViewById(android.R.id.list)).getCount());
  }

  @Test public void pickedPointIsSentAsAMapThatOpensTheMapsApp() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    ChatActivity chat = openChat(me, other);
    // Last known network location at 40.4168, -3.7038, which the picker's map is expected to
    // centre on.
    Location here = new Location(LocationManager.NETWORK_PROVIDER);
    here.setLatitude(40.4168);
    here.setLongitude(-3.7038);
    here.setTime(System.currentTimeMillis());
    shadowOf((LocationManager) chat.getSystemService(Context.LOCATION_SERVICE))
        .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    try (PeerSocket peer = new PeerSocket(other)) {
      attach(chat, R.id.attachLocationButton);
      AttacthmentLocationSelectPointActivity picker = follow(chat, AttacthmentLocationSelectPointActivity.class);
      GoogleMap map = ((MapView) picker.findViewById(R.id.map)).getMap();
      assertEquals(40.4168, map.getCameraPosition().target.latitude, 1e-9);
      // A tap on a different point, so the message must carry the tapped point and not the
      // device's location.
      tap(map, new LatLng(40.4153, -3.6845));
      picker.findViewById(R.id.share_friends_cuzz_button).performClick();
      finish(chat, picker);

      View sent = awaitBubble(chat, RightLoadedMediaMessageView.class).findViewById(R.id.previewImageView);
      assertTrue(sent.isShown());
      sent.performClick();
      Intent maps = shadowOf(chat).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, maps.getAction());
      // The bubble opens maps with a geo query for the tapped point.
      assertEquals("geo:0,0?q=40.4153,-3.6845", maps.getDataString());

      JSONObject message = nextPush(peer);
      // The uploaded location is a JSON object holding lat and lng as strings.
      JSONObject point = new JSONObject(new String(download(other, mediaId(message.getString("message"))), "UTF-8"));
      assertEquals("40.4153", point.getString("lat"));
      assertEquals("-3.6845", point.getString("lng"));
    }
  }

  @Test public void contactCardIsSentWithoutTheUntickedEmailAndOpensAsAVCard() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    ChatActivity chat = openChat(me, other);
    DeviceContacts.install(new String[] {"Marta Gil", "600111222", "marta@chatservice.example"});
    try (PeerSocket peer = new PeerSocket(other)) {
      attach(chat, R.id.attachContactButton);
      Intent contacts = answer(chat, Activity.RESULT_OK,
          new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1)));
      assertEquals(Intent.ACTION_PICK, contacts.getAction());
      ContactPickDetails details = follow(chat, ContactPickDetails.class);
      assertEquals("Marta Gil", details.getTitle().toString());
      ListView lines = (ListView) details.findViewById(R.id.listView);
      // Idling the main looper lets the list lay out its rows, one for the phone and one for the
      // e-mail.
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(2, lines.getChildCount());
      CheckBox email = (CheckBox) lines.getChildAt(1).findViewById(R.id.checkBox);
      assertEquals("marta@chatservice.example", email.getText().toString());
      // Unticking the e-mail leaves it out of the card, which the downloaded vCard confirms below.
      email.performClick();
      assertSame(lines.getChildAt(1), lines.getAdapter().getView(0, lines.getChildAt(1), lines)); // the email's row reused for the phone
      details.findViewById(R.id.button).performClick();
      finish(chat, details);

      // The card bubble shows the contact's name, and tapping it opens the card with the vCard
      // type.
      View card = awaitBubble(chat, RightLoadedMediaMessageView.class).findViewById(R.id.audioButtonDownload);
      assertEquals("Marta Gil", ((TextView) card).getText().toString());
      card.performClick();
      Intent open = shadowOf(chat).getNextStartedActivity();
      assertEquals("text/x-vcard", open.getType());

      JSONObject message = nextPush(peer);
      String vCard = new String(download(other, mediaId(message.getString("message"))), "UTF-8");
      assertTrue(vCard.contains("FN:Marta Gil"));
      assertTrue(vCard.contains("TEL;CELL:600111222"));
      assertFalse(vCard.contains("EMAIL"));
    }
  }

  @Test public void failedUploadIsRetriedFromTheErrorBubble() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    DeviceMedia.install();
    ChatActivity chat = openChat(me, other);
    try (PeerSocket peer = new PeerSocket(other)) {
      // The network is taken down before the photo is taken, so the first upload attempt fails.
      mediaNetworkDown(true);
      attach(chat, R.id.attachPhotoFromCameraButton);
      Uri output = shadowOf(chat).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
      jpeg(chat.getContentResolver().openOutputStream(output), 640, 480, Color.RED);
      answer(chat, Activity.RESULT_OK, null);

      // runServices is called on each poll for its effect; the >= 0 only folds it into the
      // condition. Polling stops once the bubble shows its error.
      waitFor(() -> runServices() >= 0 && lastBubble(chat).findViewById(R.id.mediaError).isShown());
      assertEquals(chat.getString(R.string.chat_adjuntos_enviar_archivo_default_error), ShadowToast.getTextOfLatestToast());
      mediaNetworkDown(false);
      // Waits for the queue to settle after the failure before the retry is pressed.
      awaitQueueIdle();
      lastBubble(chat).findViewById(R.id.mediaNetButton).performClick();

      waitFor(() -> runServices() >= 0 && lastBubble(chat) instanceof RightLoadedMediaMessageView
          && !lastBubble(chat).findViewById(R.id.mediaError).isShown());
      byte[] bytes = download(other, mediaId(nextPush(peer).getString("message")));
      assertEquals(640, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
    }
  }

  @Test public void filesOver25MbAndNonVideosFromTheVideoGalleryAreRefused() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    DeviceMedia media = DeviceMedia.install();
    File big = File.createTempFile("grande", ".mp4");
    try (RandomAccessFile file = new RandomAccessFile(mp4(big, 60), "rw")) {
      // Grows the file to 25 MB plus one byte, 26214401 bytes, just over the size limit.
      file.setLength(25 * 1024 * 1024 + 1);
    }
    Uri bigVideo = media.add(big, "video/mp4");
    Uri photo = media.add(jpeg(File.createTempFile("foto", ".jpg"), 640, 480, Color.BLUE), "image/jpeg");
    ChatActivity chat = openChat(me, other);

    pickVideo(chat, bigVideo);
    assertEquals(chat.getString(R.string.chat_adjuntos_popup_error_archivo_mucho_tamano), ShadowToast.getTextOfLatestToast());
    // A photo chosen from the video gallery is refused with its own message.
    pickVideo(chat, photo);
    assertEquals(chat.getString(R.string.chat_adjuntos_galeria_error_no_video), ShadowToast.getTextOfLatestToast());

    runServices();
    // Neither refused file adds a message to the chat.
    assertEquals(0, ((ListView) chat.findViewById(android.R.id.list)).getCount());
  }

  @Test public void attachmentQueueTakesDownloadsAndUploadsInTurnPastAFailure() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    DeviceMedia.install();
    ChatActivity chat = openChat(me, other);
    File photo = jpeg(File.createTempFile("foto", ".jpg"), 640, 480, Color.GREEN);
    try (PeerSocket peer = new PeerSocket(other)) {
      // The other user sends two media messages: one backed by a real upload and one pointing at a
      // missing file. Each call returns the local message id.
      long received = sendMedia(peer, other, me.id, upload(other, me.id, photo), "image/jpeg", photo);
      long gone = sendMedia(peer, other, me.id, 999999, "image/jpeg", photo); // a file the server no longer has
      awaitBubble(chat, 2, LeftLoadedMediaMessageView.class);
      ListView list = (ListView) chat.findViewById(android.R.id.list);
      // Both download buttons are pressed, so the queue holds two downloads when the photo upload
      // is added behind them.
      bubbleAt(chat, 0).findViewById(R.id.mediaNetButton).performClick();
      bubbleAt(chat, 1).findViewById(R.id.mediaNetButton).performClick();
      awaitQueueIdle();
      attach(chat, R.id.attachPhotoFromCameraButton);
      Uri output = shadowOf(chat).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
      jpeg(chat.getContentResolver().openOutputStream(output), 640, 480, Color.RED);
      answer(chat, Activity.RESULT_OK, null);

      // Waits for three bubbles, the last being the own upload, with the missing file marked as a
      // media error and the real one saved with the photo's content. The failed download does not
      // stop the items after it.
      waitFor(() -> runServices() >= 0 && list.getCount() == 3 && lastBubble(chat) instanceof RightLoadedMediaMessageView
          && type(gone) == ChatMessage.TYPE_MEDIA_ERROR && saved(received, photo));
      JSONObject sent = nextPush(peer);
      byte[] bytes = download(other, mediaId(sent.getString("message")));
      assertTrue(near(BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(0, 0), Color.RED));
      assertEquals(ChatMessage.TYPE_MEDIA_LOADED, type(received));
      // The failed download's bubble keeps showing its error and a retry button.
      View retry = bubbleAt(chat, 1);
      assertTrue(retry.findViewById(R.id.mediaError).isShown());
      assertTrue(retry.findViewById(R.id.mediaNetButton).isShown());
    }
  }

  /** Two photos wait their turn: while the first goes out, the second's bar stays at 0. */
  @Test public void queuedPhotoBubbleShowsOnlyItsOwnUpload() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    DeviceMedia.install();
    ChatActivity chat = openChat(me, other);
    for (int color : new int[] {Color.RED, Color.BLUE}) {
      attach(chat, R.id.attachPhotoFromCameraButton);
      Uri output = shadowOf(chat).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
      jpeg(chat.getContentResolver().openOutputStream(output), 640, 480, color);
      answer(chat, Activity.RESULT_OK, null);
    }
    // Both photos are queued before the network is slowed, so each bubble has its own progress bar
    // from the start.
    ProgressIndicator first = (ProgressIndicator) bubbleAt(chat, 0).findViewById(R.id.horizontalProgressBar);
    ProgressIndicator second = (ProgressIndicator) bubbleAt(chat, 1).findViewById(R.id.horizontalProgressBar);
    // The slow media server is held open only for these checks; closing it lets the queued uploads
    // finish.
    try (ServerSocket slow = mediaNetworkSlow()) {
      waitFor(() -> runServices() >= 0 && first.getProgress() == 100); // all sent, the answer not yet come
      assertEquals(0, second.getProgress());
    }
    // Lets both uploads complete before the test ends, so nothing is left running into the next
    // test.
    awaitQueueIdle();
  }

  /**
   * Reads the stored message type by message id, to tell loaded media from media errors.
   */
  private static int type(long messageId) {
    return new ChatMessagesDataSource().getMessage(messageId).getType();
  }

  /** Video, then gallery, in the attach menu; the gallery answers with the given media. */
  private static void pickVideo(ChatActivity chat, Uri picked) {
    attach(chat, R.id.submenuAttatchVideoButton);
    latestPopup().getContentView().findViewById(R.id.attachVideoFromGalleryButton).performClick();
    Activity fromGallery = follow(chat, AttachmentVideoFromGallery.class);
    Intent gallery = answer(fromGallery, Activity.RESULT_OK, new Intent().setData(picked));
    // The gallery is asked for video/mp4 only.
    assertEquals("video/mp4", gallery.getType());
    Activity player = follow(fromGallery, AttatchmentPlayVideo.class);
    // The player is given the picked URI itself to play before it is confirmed.
    assertEquals(picked.toString(), shadowOf((VideoView) player.findViewById(R.id.myvideoview)).getVideoURIString());
    player.findViewById(R.id.okButton).performClick();
    // The player is finished into the gallery step first, then the gallery step into the chat.
    finish(fromGallery, player);
    finish(chat, fromGallery);
  }

  /** The user's tap on the map, as the maps library reports it to the listener the app set. */
  private static void tap(GoogleMap map, LatLng point) throws Exception {
    // The listener is read from GoogleMap's private field by reflection; if the field is renamed,
    // getDeclaredField throws NoSuchFieldException.
    Field listener = GoogleMap.class.getDeclaredField("mOnMapClickListener");
    listener.setAccessible(true);
    ((GoogleMap.OnMapClickListener) listener.get(map)).onMapClick(point);
  }
}
