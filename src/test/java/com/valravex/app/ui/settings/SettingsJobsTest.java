/*
 * Walks a logged-in user through the settings screens under Robolectric and checks that each
 * choice reaches its effect. The screens covered are the settings home and about pages, the sound,
 * vibration and pop-up switches, message and social ringtones, and the chat background. Also
 * covered are social push preferences with the you-rocks dialog, password change and its checks,
 * help pages, problem reports and the media auto-download rules. Screens are reached by row index
 * through the statically imported helpers. Results are read back from stored server settings,
 * notifications, toasts, started services or a login attempt. Tests that turn on server failures
 * switch them off in a finally block, and support state is reset before and after every test.
 */
package com.valravex.app.ui.settings;

import static com.valravex.app.TestBackend.waitFor;
import static com.valravex.app.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.media.MediaPlayer;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.webkit.WebView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.valravex.app.ChatTestSupport.Peer;

import com.valravex.app.model.ChatMessage;
import com.valravex.app.persistence.ChatMessagesDataSource;
import com.valravex.app.server.cuzz.CuzzConnectionClient;
import com.valravex.app.server.cuzz.CuzzHeader;
import com.valravex.app.services.AttachmentService;
import com.valravex.app.ui.chats.MessageTransformer;
import com.valravex.app.ui.App;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.R;
import com.valravex.app.TestBackend;
import com.valravex.app.ui.contact.ContactsSupport;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.backend.Kept;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

  @BeforeClass public static void backend() throws Exception {
    TestBackend.start();
  }

  @Before @After public void reset() throws Exception {
    ChatTestSupport.reset();
    ContactsSupport.reset();
  }

  /**
   * Settings home rows in order; row 1 opens About, whose row 1 opens the terms page in the app's
   * web view.
   */
  @Test public void settingsHomeAndAbout() throws Exception {
    Activity main = bootLoggedIn("olga");
    ListView home = openSettings(main);
    assertEquals(listOf("Aplicación", "Acerca de", "Ayuda", "Usuarios bloqueados"), texts(home));

    Activity about = clickRow(main, home, 1);
    ListView rows = list(about);
    assertEquals(listOf("Versión | 1.0", "Condiciones de uso", "Política de privacidad"), texts(rows));
    Activity terms = clickRow(about, rows, 1);
    assertEquals("http://www.chatservice.example/condiciones",
        shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
  }

  @Test public void soundVibrationAndPopUpSwitchesPersistAndRuleNotifications() throws Exception {
    Activity main = bootLoggedIn("pablo");
    ListView rows = list(clickRow(main, openSettings(main), 0));
    // Row 0 is the sound switch; with defaults a push must use the default tone and the vibration
    // pattern below.
    assertEquals("Sonido", text(row(rows, 0).findViewById(R.id.settingText)));
    push("Hola");
    Notification n = notification();
    assertEquals(Uri.parse("android.resource://com.valravex.app/" + R.raw.notifsocial_woodstick), n.sound);
    // The pattern reads as wait 0 ms, vibrate 500, pause 100, vibrate 500.
    assertArrayEquals(new long[] {0, 500, 100, 500}, n.vibrate);

    // Switches 0 and 1 turn off sound and vibration; settings are reopened so the state shown
    // comes from what was saved, not from the old views.
    switchOf(rows, 0).performClick();
    switchOf(rows, 1).performClick();
    rows = list(clickRow(main, openSettings(main), 0));
    assertFalse(switchOf(rows, 0).isSelected());
    assertFalse(switchOf(rows, 1).isSelected());
    // Switch 2 was left alone and stays on.
    assertTrue(switchOf(rows, 2).isSelected());
    assertNotSame(((ImageView) switchOf(rows, 1)).getDrawable().getCurrent().getConstantState(),
        ((ImageView) switchOf(rows, 2)).getDrawable().getCurrent().getConstantState()); // off and on look different
    push("Hola otra vez");
    n = notification();
    // With sound off the notification still carries a sound, the silence tone, and vibration
    // shrinks to a single zero entry.
    assertEquals(Uri.parse("android.resource://com.valravex.app/" + R.raw.silence), n.sound);
    assertArrayEquals(new long[] {0}, n.vibrate);

    switchOf(rows, 2).performClick();
    // Existing notifications are cleared first so the empty check sees only this push; with switch
    // 2 off no notification is posted.
    notifications().cancelAll();
    push("Sin aviso");
    assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
  }

  @Test public void messageAndSocialRingtonesPlaySaveAndAreSent() throws Exception {
    // Taken before boot so every player the app creates is recorded; the last one is the tone just
    // previewed.
    List<MediaPlayer> players = playingMedia();
    Activity main = bootLoggedIn("rosa");
    Activity app = clickRow(main, openSettings(main), 0);
    ListView rows = list(app);
    // Row texts read as label | value; row 3 is the message tone, Gotas by default.
    assertEquals("Tono de mensaje | Gotas", texts(rows).get(3));

    Activity tones = clickRow(app, rows, 3);
    ListView toneRows = (ListView) tones.findViewById(R.id.ringtone_list);
    // Tone row 4 is Pop: tapping it plays it at once and marks it selected.
    clickRow(tones, toneRows, 4);
    MediaPlayer played = players.get(players.size() - 1);
    assertTrue(played.isPlaying());
    assertEquals(R.raw.pop, shadowOf(played).getSourceResId());
    assertEquals("Pop | Seleccionado", texts(toneRows).get(4));
    // Closing the tone screen is what sends the choice, after which the server stores pop.mp3 as
    // chat_sound.
    close(tones);
    waitFor(() -> "pop.mp3".equals(settingsStored().getString("chat_sound")));
    // Resuming the settings screen refreshes row 3 to the saved tone.
    resume(app);
    assertEquals("Tono de mensaje | Pop", texts(list(app)).get(3));

    // Row 5 opens social notifications; its row 3 is the social tone list, where row 7 is UFO.
    Activity social = clickRow(app, rows, 5);
    tones = clickRow(social, list(social), 3);
    clickRow(tones, (ListView) tones.findViewById(R.id.ringtone_list), 7);
    assertEquals(R.raw.ufo, shadowOf(players.get(players.size() - 1)).getSourceResId());
    close(tones);
    waitFor(() -> "ufo.mp3".equals(settingsStored().getString("social_sound")));
    // The social tone is stored under its own key and leaves the message tone as it was.
    assertEquals("pop.mp3", settingsStored().getString("chat_sound"));
  }

  @Test public void chatBackgroundIsWhatAChatShows() throws Exception {
    Peer friend = ChatTestSupport.register("luis");
    Activity main = bootLoggedIn("marta", friend);
    Activity app = clickRow(main, openSettings(main), 0);
    Activity background = clickRow(app, list(app), 4);
    // Row 4 starts a gallery pick for a result, which the test answers with a 33 by 21 image
    // written to the external cache.
    Intent gallery = shadowOf(background).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
    File image = new File(background.getExternalCacheDir(), "fondo.png");
    ImageIO.write(new BufferedImage(33, 21, BufferedImage.TYPE_INT_RGB), "png", image);
    shadowOf(background).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    // The screen finishes as soon as an image comes back.
    assertTrue(background.isFinishing());
    close(background);
    close(app);

    // Chat 0 is the friend's chat; a bitmap width of 33 shows that the chosen image is the one
    // drawn behind it.
    Activity chat = openChat(main, 0);
    final ImageView shown = (ImageView) chat.findViewById(R.id.background_chat_image);
    waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
    assertEquals(33, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
  }

  @Test public void socialNotificationPreferencesAndYouRocksPerAlertAreSent() throws Exception {
    Activity main = bootLoggedIn("nuria");
    Activity app = clickRow(main, openSettings(main), 0);
    Activity social = clickRow(app, list(app), 5);
    ListView rows = list(social);
    assertEquals("Notificaciones sociales", ((AppCompatActivity) social).getSupportActionBar().getTitle());
    // Row 0 is You rocks recibidos; subList(1, 4) checks rows 1 to 3, stopping before index 4.
    assertEquals(listOf("Nuevos amigos", "Mis icons en trending", "Tono de notificación | Madera"),
        texts(rows).subList(1, 4));

    // Each switch maps to its own stored key: turning off row 1 clears pushes_friends and leaves
    // pushes_trending on.
    switchOf(rows, 1).performClick();
    waitFor(() -> !settingsStored().getBoolean("pushes_friends"));
    assertTrue(settingsStored().getBoolean("pushes_trending"));
    switchOf(rows, 2).performClick();
    // Turning row 0 off sends pushes_yourocks false with no dialog.
    switchOf(rows, 0).performClick();
    waitFor(() -> !settingsStored().getBoolean("pushes_trending") && !settingsStored().getBoolean("pushes_yourocks"));

    // Turning row 0 back on opens a dialog fragment tagged dialog to choose how often to be told;
    // the looper is idled so the fragment is attached.
    switchOf(rows, 0).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment perAlert = (DialogFragment) ((FragmentActivity) social).getSupportFragmentManager()
        .findFragmentByTag("dialog");
    // Choosing 50 turns the push on and stores 50 as yourocks_group, and row 0's text then names
    // the count.
    perAlert.getDialog().findViewById(R.id.social_notification_yourocks_50).performClick();
    waitFor(() -> settingsStored().getBoolean("pushes_yourocks") && settingsStored().getInt("yourocks_group") == 50);
    assertEquals("You rocks recibidos | Avisarme cada 50 you rocks", texts(rows).get(0));
    // Row 1 is still off from before, and its off drawable differs from row 0's on drawable.
    assertFalse(switchOf(rows, 1).isSelected());
    assertNotSame(((ImageView) switchOf(rows, 0)).getDrawable().getCurrent().getConstantState(),
        ((ImageView) switchOf(rows, 1)).getDrawable().getCurrent().getConstantState());
  }

  @Test public void youRocksPerAlertChosenAfterTheScreenTurnsIsSent() throws Exception {
    Activity main = bootLoggedIn("rosa");
    Activity app = clickRow(main, openSettings(main), 0);
    Activity social = clickRow(app, list(app), 5);
    // The switch is turned off and the change confirmed as stored, then turned on again to open
    // the per-alert dialog.
    switchOf(list(social), 0).performClick();
    waitFor(() -> !settingsStored().getBoolean("pushes_yourocks"));
    switchOf(list(social), 0).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    // recreate builds a new activity instance, as a screen turn does, and the App then reports
    // that instance as the current activity.
    social.recreate();
    shadowOf(Looper.getMainLooper()).idle();
    FragmentActivity turned = (FragmentActivity) ((App) social.getApplication()).getCurrentActivity();
    assertNotSame(social, turned);
    // The dialog fragment is restored on the new activity under the same tag; choosing 50 there
    // must dismiss it and still send the choice.
    DialogFragment perAlert = (DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("dialog");
    perAlert.getDialog().findViewById(R.id.social_notification_yourocks_50).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(perAlert.isAdded());
    waitFor(() -> settingsStored().getBoolean("pushes_yourocks") && settingsStored().getInt("yourocks_group") == 50);
  }

  @Test public void failedToneSendShowsTheErrorAndTheServerKeepsThePreviousTone() throws Exception {
    playingMedia();
    Activity main = bootLoggedIn("teo");
    Activity app = clickRow(main, openSettings(main), 0);
    Activity tones = clickRow(app, list(app), 3);
    // Server failures are on only for the tone change; finally turns them off even if a wait times
    // out, so later tests are not affected.
    serverFails(true);
    try {
      clickRow(tones, (ListView) tones.findViewById(R.id.ringtone_list), 5);
      close(tones);
      // Closing the tone screen triggers the send, and its failure shows the connection error
      // toast.
      waitFor(() -> "Error de conexión. Inténtalo de nuevo.".equals(ShadowToast.getTextOfLatestToast()));
    } finally {
      serverFails(false);
    }
    // Read after failures are off, the stored chat_sound still holds the value it had before the
    // attempt.
    assertEquals("", settingsStored().getString("chat_sound"));
  }

  @Test public void changedPasswordIsTheOneThatLogsIn() throws Exception {
    Activity main = bootLoggedIn("sara");
    Activity app = clickRow(main, openSettings(main), 0);
    // Row 6 of the application settings opens the password change screen.
    Activity change = clickRow(app, list(app), 6);
    assertEquals("Cambiar contraseña", ((AppCompatActivity) change).getSupportActionBar().getTitle());
    submitPassword(change, "nueva.clave_2", "nueva.clave_2");
    // A valid, matching pair is sent and the screen finishes at once; the confirmation toast
    // follows the server's answer.
    assertTrue(change.isFinishing());
    close(change);
    waitFor(() -> "Contraseña cambiada".equals(ShadowToast.getTextOfLatestToast()));
    // The new password must log in, the old one must not, and the app's stored password must be
    // the new one.
    assertTrue(logsIn("nueva.clave_2"));
    assertFalse(logsIn(sPeer.password));
    assertEquals("nueva.clave_2", PreferencesManager.getPassword());
  }

  @Test public void passwordsTheScreenRefusesAreNotSent() throws Exception {
    Activity main = bootLoggedIn("ines");
    Activity app = clickRow(main, openSettings(main), 0);
    Activity change = clickRow(app, list(app), 6);
    EditText first = (EditText) change.findViewById(R.id.editText);
    EditText second = (EditText) change.findViewById(R.id.editText2);

    // corta has 5 characters, below the 6 to 30 allowed, and the error goes on the first field.
    submitPassword(change, "corta", "corta");
    assertEquals("La contraseña debe tener entre 6 y 30 caracteres", first.getError().toString());
    // Long enough but containing a space, so it is refused by the allowed character set.
    submitPassword(change, "con espacios", "con espacios");
    assertEquals("Usa solo letras, números, punto y guion bajo", first.getError().toString());
    // A valid first password clears the first field's error, and the mismatch is reported on the
    // second field.
    submitPassword(change, "clave_buena", "clave_otra");
    assertNull(first.getError());
    assertEquals("Las contraseñas no coinciden", second.getError().toString());

    // The screen stays open after all three refusals; after idling the looper the original
    // password still logs in, so nothing was sent.
    assertFalse(change.isFinishing());
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(logsIn(sPeer.password));
  }

  @Test public void failedPasswordChangeKeepsThePreviousOneAndOffersARetry() throws Exception {
    Activity main = bootLoggedIn("dani");
    Activity app = clickRow(main, openSettings(main), 0);
    Activity change = clickRow(app, list(app), 6);
    // Failures stay on through the attempt and its checks, then are switched off before the retry
    // so the retry succeeds.
    serverFails(true);
    try {
      submitPassword(change, "otra_clave", "otra_clave");
      close(change);
      // The failure appears as a dialog on the settings screen the change screen returned to.
      waitFor(() -> dialogView(app) != null);
      assertTrue(text(dialogView(app)).startsWith("No se ha podido cambiar la contraseña"));
      // Both the server and the app's stored password still hold the old password.
      assertTrue(logsIn(sPeer.password));
      assertEquals(sPeer.password, PreferencesManager.getPassword());
    } finally {
      serverFails(false);
    }
    // Reintentar resends the same new password, now to a working server, which then accepts it for
    // login.
    clickText(dialogView(app), "Reintentar");
    waitFor(() -> "Contraseña cambiada".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(logsIn("otra_clave"));
  }

  @Test public void helpPagesOpenInTheAppsWebView() throws Exception {
    Activity main = bootLoggedIn("alba");
    Activity help = clickRow(main, openSettings(main), 2);
    ListView rows = (ListView) help.findViewById(R.id.help_list);
    assertEquals(listOf("Preguntas frecuentes", "Contacto", "Facebook", "Twitter", "Google+", "Enviar informe"),
        texts(rows));
    // The first five help rows open web pages named in this order; row 5, Enviar informe, is
    // covered by problemReportIsSent.
    String[] pages = {"preguntas-frecuentes", "contacto", "facebook", "twitter", "googleplus"};
    for (int i = 0; i < pages.length; i++) {
      Activity page = clickRow(help, rows, i);
      assertEquals("http://www.chatservice.example/" + pages[i],
          shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
      // Each page is closed so the next click starts from the help screen.
      close(page);
    }
  }

  @Test public void problemReportIsSent() throws Exception {
    Activity main = bootLoggedIn("hugo");
    Activity help = clickRow(main, openSettings(main), 2);
    // Row 5 opens a dialog with a text field for the report.
    clickRow(help, (ListView) help.findViewById(R.id.help_list), 5);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Informe de errores", shadowOf(dialog).getTitle().toString());
    ((EditText) shadowOf(dialog).getView()).setText("No suena el tono");
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Idling the main looper lets the send's toast show before it is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Informe enviado. ¡Gracias!", ShadowToast.getTextOfLatestToast());
    // The report reaches the backend asynchronously, so it is polled for by its text and then
    // checked to carry the user's username.
    waitFor(() -> Kept.reports(TestBackend.start()).stream().anyMatch(r -> r.contains("No suena el tono")));
    String report = Kept.reports(TestBackend.start()).stream().filter(r -> r.contains("No suena el tono"))
        .findFirst().get();
    assertTrue(report, report.contains("User: " + sPeer.username));
  }

  @Test public void downloadRulesDecideAutoDownload() throws Exception {
    Peer friend = ChatTestSupport.register("luis");
    Activity main = bootLoggedIn("rita", friend);
    // Chat socket services are run and the connection awaited so the friend's image messages can
    // arrive.
    ChatTestSupport.runCuzzServices();
    waitFor(() -> CuzzConnectionClient.getInstance().isConnected());
    Activity app = clickRow(main, openSettings(main), 0);
    Activity downloads = clickRow(app, list(app), 7);
    ListView rows = list(downloads);
    assertEquals(listOf("Descargar por Wi-Fi", "Descargar con datos móviles"), texts(rows));
    // Both auto-download rules start off, and only the Wi-Fi rule is turned on.
    assertFalse(switchOf(rows, 0).isSelected());
    assertFalse(switchOf(rows, 1).isSelected());
    switchOf(rows, 0).performClick();
    close(downloads);
    close(app);

    // On mobile data with only Wi-Fi allowed, the image bubble shows but no download is asked for.
    onNetwork(ConnectivityManager.TYPE_MOBILE);
    long onMobile = receiveImage(friend);
    Activity chat = openChat(main, 0);
    waitForMediaBubble(chat);
    // downloadsAsked drains the queue of started services, so the Wi-Fi check below sees only
    // services started after this call.
    assertFalse(downloadsAsked().contains(onMobile));
    close(chat);

    // On Wi-Fi the same kind of message starts the attachment service for that message id.
    onNetwork(ConnectivityManager.TYPE_WIFI);
    final long onWifi = receiveImage(friend);
    waitForMediaBubble(openChat(main, 0));
    assertTrue(downloadsAsked().contains(onWifi));
  }

  /** Until the chat shows a received image's bubble (its download button). */
  private static void waitForMediaBubble(final Activity chat) throws Exception {
    // Lays out the window on each poll so isShown reflects the bubble the list has just added.
    waitFor(() -> {
      layout(chat.getWindow().getDecorView());
      View button = chat.findViewById(R.id.mediaNetButton);
      return button != null && button.isShown();
    });
  }

  /** The device's active connection, as Android reports it. */
  private static void onNetwork(int type) {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // Marks the network of the given type as connected and available, with subtype 0.
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
        true, NetworkInfo.State.CONNECTED));
  }

  /** The friend uploads an image and sends it to the user as a chat message; returns the message id. */
  private static long receiveImage(Peer friend) throws Exception {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
    // A boundary unique to each call keeps it from clashing with the body.
    String b = "limite" + System.nanoTime();
    HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("app.api.url") + "chat/upload/media")
        .openConnection();
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    String[] fields = {"token", friend.token, "for_group", "0", "idUser", "" + sPeer.id};
    // fields holds name, value pairs: i = 0 writes token, i = 2 writes for_group 0, and i = 4
    // writes idUser, the user receiving the image.
    for (int i = 0; i < fields.length; i += 2) {
      body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1]
          + "\r\n").getBytes(StandardCharsets.UTF_8));
    }
    // The file part comes last, followed by the closing boundary with its trailing two dashes.
    body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"upload_file\"; filename=\"foto.png\"\r\n"
        + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
    body.write(png.toByteArray());
    body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
    c.getOutputStream().write(body.toByteArray());
    long media;
    try (InputStream in = c.getInputStream()) {
      // The upload answers with JSON whose data field is the id of the stored media.
      media = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getLong("data");
    }
    final long id = System.currentTimeMillis();
    // The message points at the uploaded media by id, with the text MessageTransformer builds from
    // that id and image/png.
    String json = new JSONObject().put("messageId", id).put("from", friend.id).put("to", sPeer.id).put("date", id)
        .put("type", ChatMessage.TYPE_MEDIA_LOADED).put("isGroup", false)
        .put("message", MessageTransformer.convertMediaFileInfoToString(media, "image/png", 1)).toString();
    try (ChatTestSupport.PeerSocket peer = new ChatTestSupport.PeerSocket(friend)) {
      peer.send(CuzzHeader.OP_PUSH, id, sPeer.id, 0, json.getBytes(StandardCharsets.UTF_8));
      // Returns only once the app has stored the message, so later steps never race its arrival.
      waitFor(() -> new ChatMessagesDataSource().getMessage(id) != null);
    }
    return id;
  }

  /** The received media the app asked its attachment service to download. */
  private static List<Long> downloadsAsked() {
    List<Long> ids = new java.util.ArrayList<>();
    Intent started;
    // Each started-service intent is consumed as it is read; only AttachmentService starts are
    // kept, by the message id they carry.
    while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
      if (AttachmentService.class.getName().equals(started.getComponent().getClassName())) {
        ids.add(((ChatMessage) started.getParcelableExtra("ATttachment:msg")).getMessageId());
      }
    }
    return ids;
  }

  /**
   * Fills both password fields and presses the button; checking and sending are left to the screen
   * itself.
   */
  private static void submitPassword(Activity change, String password, String again) {
    ((EditText) change.findViewById(R.id.editText)).setText(password);
    ((EditText) change.findViewById(R.id.editText2)).setText(again);
    change.findViewById(R.id.button).performClick();
  }

  /** Whether the replacement lets the user in with this password. */
  private static boolean logsIn(String password) throws Exception {
    // Asks the login endpoint directly; success equal to 1 means the password was accepted.
    return ChatTestSupport.rest("POST", "user/login", "username", sPeer.username, "password", password)
        .getInt("success") == 1;
  }
}
