/*
 * Entry point for VIEW intents that carry icon links. A link whose URI has exactly three path
 * segments opens the icon detail dialog for the id in the third segment, over a black full-screen
 * layout. Any other intent opens MainActivity and finishes. Dismissing the dialog, tapping the
 * background or pressing Back also opens MainActivity, so leaving this screen returns there.
 */
package com.valravex.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.valravex.app.model.Icon;
import com.valravex.app.ui.chats.MainActivity;
import com.valravex.app.ui.gallery.DetailBasicIconFragmentDialog;
import com.valravex.app.ui.gallery.DetailIconMainFragmentDialog;
import com.valravex.app.ui.gallery.DetailServerIconFragmentDialog;

import java.util.List;

public class BrowseIconActivity extends ActionBarActivity {

  /**
   * Keys for the bundle handed to the detail dialog.
   */
  private static final String GLOBALPOSITION = "GLOBALPOSITION";
  private static final String SECTION = "SECTION";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    LinearLayout.LayoutParams pp =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
    LinearLayout ll = new LinearLayout(this, null);
    ll.setBackgroundColor(Color.BLACK);
    // The whole background is clickable, and a tap leaves to MainActivity.
    ll.setOnClickListener(onClick);
    setContentView(ll, pp);

    Intent intent = getIntent();
    String action = intent.getAction();

    if (Intent.ACTION_VIEW.equals(action)) {

      List<String> paths = intent.getData().getPathSegments();
      if (paths.size() == 3) {
        // the third path segment is the icon id
        Bundle bundle = new Bundle();
        bundle.putInt(SECTION, 3);
        bundle.putString(GLOBALPOSITION, String.valueOf(1));

        Icon icon = new Icon();
        icon.setIconId(paths.get(2));
        // Ids that start with "d" are marked sponsored, so "d42" gives true and "42" gives false.
        icon.setSponsored(icon.getIconId().startsWith("d"));

        DetailBasicIconFragmentDialog d =
            DetailIconMainFragmentDialog.showDetailIconDialog(this, icon, bundle, listener);
        d.setOnDismissListener(onDismissListener);

        // Returns early so the showMain and finish below do not run; the activity stays open as
        // the dialog's host until the dialog is dismissed.
        return;
      }
    }

    showMain();
    finish();
  }

  /**
   * All three callbacks are empty, so the dialog's actions cause no change in this activity.
   */
  private DetailServerIconFragmentDialog.DetailIconFragmentDialogListener listener =
      new DetailServerIconFragmentDialog.DetailIconFragmentDialogListener() {
        @Override public void onYourockItemListener(boolean isRock) {
        }

        @Override public void onSaveItemListener(boolean isSave, Icon data) {
        }

        @Override public void onRemoveItemListener(Icon data) {
        }
      };

  private void showMain() {
    Intent in = new Intent(this, MainActivity.class);
    startActivity(in);
  }

  /**
   * Opens MainActivity before the default Back handling finishes this activity.
   */
  @Override public void onBackPressed() {
    showMain();
    super.onBackPressed();
  }

  private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
    @Override public void onDismiss(DialogInterface dialog) {
      showMain();
      finish();
    }
  };

  private View.OnClickListener onClick = new View.OnClickListener() {
    @Override public void onClick(View v) {
      showMain();
      finish();
    }
  };
}
