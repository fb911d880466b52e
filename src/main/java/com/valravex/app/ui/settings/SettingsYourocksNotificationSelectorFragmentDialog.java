/*
 * Shows a dialog with three tappable frames that store a count of 1, 10 or 50 through
 * SettingsManager and then ask SettingsManager to send it to the server, logging only the outcome.
 * onAttach keeps the host activity. onCreateView inflates the layout, sets fonts, registers this
 * fragment as click listener on the three frames and removes the dialog window's title and
 * background. Every click handled by onClick ends in dismiss(), which reaches onDismiss and then
 * the optional OnDismissListener, so a caller can refresh its own screen after the choice.
 */
package com.valravex.app.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.managers.SettingsManager;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.resources.TypefaceUtils;

public class SettingsYourocksNotificationSelectorFragmentDialog extends DialogFragment
    implements View.OnClickListener{

  private static final String TAG = SettingsYourocksNotificationSelectorFragmentDialog.class.getSimpleName();

  /**
   * The values stored for the three choices; onClick maps each frame id to exactly one of them.
   */
  public static final int YOUROCKS_1 = 1;
  public static final int YOUROCKS_10 = 10;
  public static final int YOUROCKS_50 = 50;

  /**
   * Set in onAttach and used as the context for the AlertDialog.Builder in onCreateView, so it is
   * null before the fragment is attached.
   */
  private Activity activity;
  /**
   * Optional callback; when it is null, dismissal notifies no one.
   */
  private OnDismissListener onDismissListener;
  
  /**
   * Implemented by callers that need to react once the dialog has closed, whichever way it closed.
   */
  public interface OnDismissListener {
    public void onDismiss();
  }

  public SettingsYourocksNotificationSelectorFragmentDialog() {
    super();
  }

  public static SettingsYourocksNotificationSelectorFragmentDialog newInstance() {
    return new SettingsYourocksNotificationSelectorFragmentDialog();
  }

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // With a null parent, the layout_ attributes on the root element of the XML are not applied.
    View v = inflater.inflate(R.layout.settings_yourocks_notification_layout, null);

    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    TextView header = (TextView) v.findViewById(R.id.header_dialog);
    TypefaceUtils.setTypeface(header, "fonts/Lato-Light.ttf");

    TextView yourocks_1_Text = (TextView) v.findViewById(R.id.yourocks_1_text);
    TextView yourocks_10_Text = (TextView) v.findViewById(R.id.yourocks_10_text);
    TextView yourocks_50_Text = (TextView) v.findViewById(R.id.yourocks_50_text);

    FrameLayout social_notification_yourocks_1 = (FrameLayout) v.findViewById(R.id.social_notification_yourocks_1);
    FrameLayout social_notification_yourocks_10 = (FrameLayout) v.findViewById(R.id.social_notification_yourocks_10);
    FrameLayout social_notification_yourocks_50 = (FrameLayout) v.findViewById(R.id.social_notification_yourocks_50);

    TypefaceUtils.setTypeface(yourocks_1_Text, "fonts/Lato-Bold.ttf");
    TypefaceUtils.setTypeface(yourocks_10_Text, "fonts/Lato-Bold.ttf");
    TypefaceUtils.setTypeface(yourocks_50_Text, "fonts/Lato-Bold.ttf");

    social_notification_yourocks_1.setOnClickListener(this);
    social_notification_yourocks_10.setOnClickListener(this);
    social_notification_yourocks_50.setOnClickListener(this);

    builder.setView(v);
    builder.create();

    // The window belongs to the dialog DialogFragment already made, and the title feature is
    // requested here, before the returned view becomes the dialog's content. The transparent
    // background lets the layout's own shape show with no default frame around it.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    return v;
  }


  @Override
  public void onClick(View v) {
    // Each case stores its value first and only then sends, because sendNumYourocksToApi passes no
    // count itself.
    switch (v.getId())
    {
      case R.id.social_notification_yourocks_1:
        SettingsManager.setReceivedYourcksNumNotification(YOUROCKS_1);
        sendNumYourocksToApi();
        break;

      case R.id.social_notification_yourocks_10:
        SettingsManager.setReceivedYourcksNumNotification(YOUROCKS_10);
        sendNumYourocksToApi();
        break;

      case R.id.social_notification_yourocks_50:
        SettingsManager.setReceivedYourcksNumNotification(YOUROCKS_50);
        sendNumYourocksToApi();
        break;

      default:
        break;
    }
    // Runs for every click, including an id with no case, so any tap closes the dialog.
    dismiss();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    if (onDismissListener != null) {
      onDismissListener.onDismiss();
    }
  }

  public void setOnDismissListener(OnDismissListener onDismissListener){
    this.onDismissListener = onDismissListener;
  }

  /**
   * Sends the setting through SettingsManager; the result only reaches the log, and the dialog is
   * usually already dismissed when it arrives.
   */
  private void sendNumYourocksToApi() {
    SettingsManager.sendNumYourocksNotifications(new CuzzAsyncClient.AsyncHandler() {
      @Override
      public void onSuccess(Object result) {
        LogD.d(TAG, "Numero de yourocks enviado con exito");
      }

      @Override
      public void onFailure(ApiConstants.ErrorCode error) {
        // Only these three error codes are logged; any other code produces no output, and no error
        // is shown to the user.
        switch (error) {
          case USER_NOT_LOGGED_IN:
            LogD.d(TAG, "USER_NOT_LOGGED_IN");
            break;

          case NUMBER_NOT_SET:
            LogD.d(TAG, "NUMBER_NOT_SET");
            break;

          case INCORRECT_NUMBER:
            LogD.d(TAG, "INCORRECT_NUMBER");
            break;
        }
      }
    });
  }
}
