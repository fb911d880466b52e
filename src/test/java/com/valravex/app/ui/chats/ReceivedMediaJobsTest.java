/*
 * Plays the other user's side end to end against the test backend. It uploads real media over
 * HTTP, pushes a media message over its chat socket, and checks what the logged-in user's chat
 * shows and stores. Downloads run only while runServices drains the started AttachmentService, so
 * every wait polls it. The first test covers a download started by a tap and one started by the
 * download setting; the second covers a failed download and its retry.
 */
package com.valravex.app.ui.chats;

import static com.valravex.app.ChatTestSupport.register;
import static com.valravex.app.TestBackend.waitFor;
import static com.valravex.app.ui.chats.MediaTestSupport.awaitBubble;
import static com.valravex.app.ui.chats.MediaTestSupport.jpeg;
import static com.valravex.app.ui.chats.MediaTestSupport.lastBubble;
import static com.valravex.app.ui.chats.MediaTestSupport.awaitQueueIdle;
import static com.valravex.app.ui.chats.MediaTestSupport.mediaNetworkDown;
import static com.valravex.app.ui.chats.MediaTestSupport.near;
import static com.valravex.app.ui.chats.MediaTestSupport.runServices;
import static com.valravex.app.ui.chats.MediaTestSupport.saved;
import static com.valravex.app.ui.chats.MediaTestSupport.savedFile;
import static com.valravex.app.ui.chats.MediaTestSupport.openChat;
import static com.valravex.app.ui.chats.MediaTestSupport.sendMedia;
import static com.valravex.app.ui.chats.MediaTestSupport.shown;
import static com.valravex.app.ui.chats.MediaTestSupport.upload;
import static com.valravex.app.ui.chats.MediaTestSupport.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.ChatTestSupport.PeerSocket;
import com.valravex.app.R;
import com.valravex.app.Start;
import com.valravex.app.TestBackend;
import com.valravex.app.ui.settings.SettingsChangeDownloads;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Media the other user sends: the bubble, its download through AttachmentService, the viewers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceivedMediaJobsTest {

  /**
   * One backend serves the whole class; each test registers its own users.
   */
  @BeforeClass public static void backend() throws Exception {
    TestBackend.start();
  }

  /**
   * Runs both before and after each test, so a test that fails with the network cut still leaves
   * it restored for the next one.
   */
  @Before @After public void reset() throws Exception {
    ChatTestSupport.reset();
    mediaNetworkDown(false);
  }

  @Test public void receivedPhotoIsDownloadedOnTapAndVoiceNoteByTheDownloadSetting() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    ChatActivity chat = openChat(me, other);
    File photo = jpeg(File.createTempFile("foto", ".jpg"), 640, 480, Color.GREEN);
    try (PeerSocket peer = new PeerSocket(other)) {
      long id = sendMedia(peer, other, me.id, upload(other, me.id, photo), "image/jpeg", photo);
      View bubble = awaitBubble(chat, LeftLoadedMediaMessageView.class);
      View preview = bubble.findViewById(R.id.previewImageView);
      // The preview loads before any download; its top-left pixel must be green within the JPEG
      // tolerance.
      waitFor(() -> shown(preview) != null && near(shown(preview).getPixel(0, 0), Color.GREEN));
      assertNull(savedFile(id)); // not downloaded until tapped: downloads are off by default
      // The size label shows whole KiB, matching what sendMedia sent.
      assertEquals((photo.length() / 1024) + " KB", ((TextView) bubble.findViewById(R.id.mediaNetText)).getText().toString());
      bubble.findViewById(R.id.mediaNetButton).performClick();
      // Tapping the button queues work for the AttachmentService, which runs only as the wait
      // drains the started services.
      waitFor(() -> runServices() >= 0 && saved(id, photo));
      Intent[] started = {null};
      waitFor(() -> {  // the user taps the photo once its bubble shows it downloaded
        lastBubble(chat).findViewById(R.id.previewImageView).performClick();
        return (started[0] = shadowOf(chat).getNextStartedActivity()) != null;
      });
      Intent viewer = started[0];
      // The viewer is started with ACTION_VIEW and the JPEG MIME type, pointing at the downloaded
      // file's path.
      assertEquals(Intent.ACTION_VIEW, viewer.getAction());
      assertEquals("image/jpeg", viewer.getType());
      assertEquals(savedFile(id).getPath(), viewer.getData().getPath());

      SettingsChangeDownloads settings = Start.launch(SettingsChangeDownloads.class, null);
      ListView switches = (ListView) settings.findViewById(R.id.settingsListView);
      shadowOf(Looper.getMainLooper()).idle();
      // The settings list needs a looper pass to lay out its rows. The second row's switch is the
      // one turned on here, after which the voice note below arrives without a tap.
      switches.getChildAt(1).findViewById(R.id.settingSwitch).performClick();
      settings.finish();
      // Lets the attachment worker end before the voice note is queued, so the note is not left
      // behind by a worker that is ending.
      awaitQueueIdle();

      File voice = wav(File.createTempFile("voz", ".wav"), 1500);
      long voiceId = sendMedia(peer, other, me.id, upload(other, me.id, voice), "audio/wav", voice);
      waitFor(() -> runServices() >= 0 && saved(voiceId, voice));
      // Registers the saved file with Robolectric's media player as 1500 ms long with no
      // preparation delay, so playback can start. The seek bar's maximum then matches that 1500.
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(savedFile(voiceId).getPath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
      // Two messages now: the photo, then the voice note.
      View player = awaitBubble(chat, 2, LeftLoadedMediaMessageView.class);
      player.findViewById(R.id.playButton).performClick();
      assertEquals(1500, ((SeekBar) player.findViewById(R.id.seekbarAudioPlay)).getMax());
    }
  }

  @Test public void failedDownloadLeavesTheBubbleRetryable() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    ChatActivity chat = openChat(me, other);
    File photo = jpeg(File.createTempFile("foto", ".jpg"), 640, 480, Color.GREEN);
    try (PeerSocket peer = new PeerSocket(other)) {
      long id = sendMedia(peer, other, me.id, upload(other, me.id, photo), "image/jpeg", photo);
      View bubble = awaitBubble(chat, LeftLoadedMediaMessageView.class);
      // From here only HTTP transfers fail; the chat socket stays up.
      mediaNetworkDown(true);
      bubble.findViewById(R.id.mediaNetButton).performClick();
      // A failed download leaves an error mark on the bubble and the default send-error toast.
      waitFor(() -> runServices() >= 0 && lastBubble(chat).findViewById(R.id.mediaError).isShown());
      assertEquals(chat.getString(R.string.chat_adjuntos_enviar_archivo_default_error), ShadowToast.getTextOfLatestToast());

      mediaNetworkDown(false);
      // The worker from the failed attempt must end first, because a message queued while it is
      // ending waits for the next start.
      awaitQueueIdle();
      lastBubble(chat).findViewById(R.id.mediaNetButton).performClick();
      // The retry clears the error mark and stores the same bytes that were sent.
      waitFor(() -> runServices() >= 0 && !lastBubble(chat).findViewById(R.id.mediaError).isShown() && saved(id, photo));
    }
  }

}
