/*
 * Final tutorial screen. About 1.1 s after creation it fades in the panel found by
 * linearLayoutYourock. Its button marks the tutorial as shown, opens MainActivity with the extra
 * gallery:section set to 1, cancels any pending fade and finishes.
 */
package com.valravex.app.ui.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.ui.chats.MainActivity;
import com.torravio.android.utils.resources.TypefaceUtils;

public class TutorialThirdActivity extends TutorialActivity {

  private View vYourock;
  /**
   * Created after the button listener is set, but a click can only arrive after onCreate returns,
   * when the handler already exists.
   */
  private Handler mHandler;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tutorial_third);

    TextView tv = (TextView) findViewById(R.id.tutorial_header);
    TypefaceUtils.setTypeface("fonts/Lato-Regular.ttf", tv);
    vYourock = findViewById(R.id.linearLayoutYourock);

    Button button = (Button) findViewById(R.id.tutorial_button);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        PreferencesManager.setTutorialShown(true);
        Intent i = new Intent(TutorialThirdActivity.this, MainActivity.class);
        i.putExtra("gallery:section", 1);
        startActivity(i);
        // Removing the pending runnable stops the fade from running on this activity after it has
        // finished.
        mHandler.removeCallbacks(mFadeIn);
        finish();
      }
    });
    TypefaceUtils.setTypeface("fonts/Lato-Regular.ttf", button);

    mHandler = new Handler();
    // The mFadeIn field is initialised when the instance is built, before onCreate, so it is
    // non-null here.
    mHandler.postDelayed(mFadeIn, 1100);
  }

  private Runnable mFadeIn = new Runnable() {
    @Override
    public void run() {
      Animation animation =
          AnimationUtils.loadAnimation(getApplication(), R.anim.fade_in);
      animation.setInterpolator(new DecelerateInterpolator());
      // Overrides the animation's duration, so the panel is fully shown about 2.1 s after creation
      // (1100 ms delay plus 1000 ms fade).
      animation.setDuration(1000);

      vYourock.startAnimation(animation);
      // Setting VISIBLE keeps the panel shown once the animation ends.
      vYourock.setVisibility(View.VISIBLE);
    }
  };
}
