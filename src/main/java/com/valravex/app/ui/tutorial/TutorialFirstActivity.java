/*
 * First tutorial screen. It shows a styled header and a RotatingView filled asynchronously with
 * the icon whose server id is "d14". Tapping the view animates it. When the animation ends, the
 * second screen starts and this one finishes.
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

public class TutorialFirstActivity extends TutorialActivity {

  @Inject FindIconInteractor findIconInteractor;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The content view must be set before findViewById, or the header and icon lookups return
    // null.
    setContentView(R.layout.activity_tutorial_first);

    ((App) getApplication()).inject(this);

    TextView header = (TextView) findViewById(R.id.tutorial_header);
    header.setText(styleHeader());
    TypefaceUtils.setTypeface("fonts/Lato-Regular.ttf", header);

    final RotatingView imageView = (RotatingView) findViewById(R.id.tutorial_icon);

    // The icon arrives later through onResult, which is why imageView is final and captured by the
    // callback.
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

    imageView.setOnEndAnimationListener(new RotatingView.OnAnimationListener() {
      @Override
      public void onFinished() {
        startActivity(new Intent(TutorialFirstActivity.this, TutorialSecondActivity.class));
        // Finishing keeps this screen off the back stack, so Back on the second screen does not
        // return here.
        finish(); // Avoid back enabled.
      }
    });

  }

  private SpannableString styleHeader() {
    // Builds the header from one string resource, with two styles applied by TextViewUtils.
    return TextViewUtils.generateSpannableString(getString(R.string.tutorial_inicio_1),
        R.style.tutorial_inicio_1_1, R.style.tutorial_inicio_1_2);
  }
}
