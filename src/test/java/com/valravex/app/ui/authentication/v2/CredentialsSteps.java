/*
 * Acts out what a user does on CredentialsActivity's steps: typing into fields by view id,
 * clicking buttons, answering the date picker and following the activities a finished step starts.
 * None of the helpers wait for the server; the tests poll with waitFor on step() or error() to see
 * a step change or a field error. Each helper assumes the matching fragment is the one currently
 * shown, since several steps reuse the same view ids.
 */
package com.valravex.app.ui.authentication.v2;

import static com.valravex.app.TestBackend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.Spinner;

import com.valravex.app.R;
import com.valravex.app.Start;
import com.valravex.app.model.LocalizedCountry;

import org.robolectric.shadows.ShadowDialog;

/** What a user does on CredentialsActivity's steps, shared by the tests that sign up or log in through them. */
public final class CredentialsSteps {

  /**
   * Holds only static helpers and is never instantiated.
   */
  private CredentialsSteps() {
  }

  /** The step CredentialsActivity shows. */
  static Fragment step(Activity credentials) {
    return ((FragmentActivity) credentials).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
  }

  /**
   * Sets the text directly, with no key events.
   */
  static void type(Activity a, int id, String text) {
    ((EditText) a.findViewById(id)).setText(text);
  }

  /**
   * Returns null while the field has no error, which lets tests use it as a waitFor condition.
   */
  static CharSequence error(Activity a, int id) {
    return ((EditText) a.findViewById(id)).getError();
  }

  /** The phone step: picks the country by its ISO letters, types the number and taps OK. */
  public static void enterPhone(Activity a, String iso, String number) {
    Spinner spinner = (Spinner) a.findViewById(R.id.spinner_country);
    // The loop does not stop at the first match, so if several entries share the ISO letters the
    // last one is selected; if none matches, the selection stays as it was.
    for (int i = 0; i < spinner.getCount(); i++) {
      if (((LocalizedCountry) spinner.getItemAtPosition(i)).getIsoLetters().equals(iso)) {
        spinner.setSelection(i);
      }
    }
    // An empty string is typed as it is, which is how the empty-number test reaches the screen's
    // own check.
    type(a, R.id.checkphone_edittext1, number);
    a.findViewById(R.id.checkphone_ok).performClick();
  }

  /** The "about you" step: fills the form (a woman born on 17 May of the year) and taps OK. */
  public static void aboutYou(Activity a, String username, String password, String email, int year) {
    type(a, R.id.editText, username);
    type(a, R.id.editText2, password);
    type(a, R.id.editText3, email);
    // The second radio button is the option the backend records as "Female".
    a.findViewById(R.id.radioButton2).performClick();
    // Clicking the birth-date field opens a DatePickerDialog, which is then taken as the latest
    // dialog.
    a.findViewById(R.id.editText4).performClick();
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // DatePicker months are zero-based, so 4 is the fifth month.
    picker.updateDate(year, 4, 17);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling runs the picker's callback, so the date is in the field before the form's OK is
    // clicked.
    shadowOf(Looper.getMainLooper()).idle();
    a.findViewById(R.id.button).performClick();
  }

  /** The password step: types the password and taps OK. */
  public static void password(Activity a, String password) {
    // The same id as the "about you" password field, so this is only correct while
    // PasswordFragment is shown.
    type(a, R.id.editText2, password);
    a.findViewById(R.id.button).performClick();
  }

  /** Waits for the activity to finish, then follows the activities it started, as Android does. */
  static Activity next(final Activity a) throws Exception {
    // Waits for the step to finish, because the activities to follow are known only after that.
    waitFor(a::isFinishing);
    Activity top = a;
    Intent intent;
    // Launches each started activity in turn from the one before it. The loop stops when nothing
    // more was started or the intent names no component, so implicit intents are never launched.
    while ((intent = shadowOf(top).getNextStartedActivity()) != null && intent.getComponent() != null) {
      top = Start.launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }
    shadowOf(Looper.getMainLooper()).idle();
    return top;
  }
}
