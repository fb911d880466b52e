package com.torravio.android.utils.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torravio.android.utils.state.ContextManager;

public class AnimUtils {
  /**
   * Does nothing if already visible, so repeated calls do not restart the animation.
   */
  public static void show(final View v, int animId) {
    if (v.getVisibility() != View.VISIBLE) {
      v.setVisibility(View.VISIBLE);
      Animation a = AnimationUtils.loadAnimation(ContextManager.get(), animId);
      v.startAnimation(a);
    }
  }

  public static void hide(final View v, int animId) {
    if (v.getVisibility() == View.VISIBLE) {
      Animation a = AnimationUtils.loadAnimation(ContextManager.get(), animId);
      // The view becomes GONE only when the animation ends, so it stays visible while it plays.
      a.setAnimationListener(new SimpleAnimationListener() {
        @Override
        public void onAnimationEnd(Animation a) {
          v.setVisibility(View.GONE);
        }
      });
      v.startAnimation(a);
    }
  }
}
