/*
 * Second tutorial screen. It reuses the first screen's layout, so the header and icon ids are the
 * same, and loads the same "d14" icon into the RotatingView. A tap only animates the icon. A long
 * press moves on to the third screen and finishes this one. The header uses three styles, and one
 * span is switched to a lighter face.
 */
package com.valravex.app.ui.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.interactors.FindIconInteractor;
import com.valravex.app.model.Icon;
import com.valravex.app.ui.App;
import com.valravex.app.ui.gallery.RotatingView;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.TextViewUtils;

import javax.inject.Inject;

public class TutorialSecondActivity extends TutorialActivity {
  @Inject FindIconInteractor findIconInteractor;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Same layout as the first screen; only the header text and the gestures differ.
    setContentView(R.layout.activity_tutorial_first);

    ((App) getApplication()).inject(this);

    TextView header = (TextView) findViewById(R.id.tutorial_header);
    header.setText(styleHeader());
    TypefaceUtils.setTypeface("fonts/Lato-Regular.ttf", header);

    final RotatingView imageView = (RotatingView) findViewById(R.id.tutorial_icon);

    // The icon is applied when onResult fires; until then the view shows whatever the layout gives
    // it.
    findIconInteractor.findIconByServerId("d14", new AsyncHandler<Icon>() {
      @Override
      public void onResult(Icon result) {
        imageView.initRotatingView(result);
      }
    });

    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        imageView.animateView();
      }
    });

    imageView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // Finishing here keeps this screen off the back stack, as on the first screen.
        startActivity(new Intent(TutorialSecondActivity.this, TutorialThirdActivity.class));
        finish();
        // Returning true consumes the long press, so no click, and no extra animation, fires when
        // the finger lifts.
        return true;
      }
    });
  }

  private CharSequence styleHeader() {
    String header = getString(R.string.tutorial_inicio_2);
    SpannableString res = TextViewUtils.generateSpannableString(header, R.style.tutorial_inicio_2_1,
        R.style.tutorial_inicio_2_2, R.style.tutorial_inicio_2_3);
    // Switches the span at index 2 of the styled string to Lato Light after the three styles are
    // applied.
    TextViewUtils.changeTypefaceToSpan(res, 2, "fonts/Lato-Light.ttf");
    return res;
  }
}
