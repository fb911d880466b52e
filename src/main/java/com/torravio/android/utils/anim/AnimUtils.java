/*
 * Shows and hides views with resource animations and keeps running hide animations in a weakly
 * keyed set. A hide sets the view GONE only if its animation is still in the set when it ends. A
 * show that interrupts a hide removes the mark, so the view stays visible.
 */
package com.torravio.android.utils.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import com.torravio.android.utils.state.ContextManager;

public class AnimUtils {
  private static final Set<Animation> HIDING =
      Collections.newSetFromMap(new WeakHashMap<Animation, Boolean>());

  /**
   * Does nothing if already visible and not being hidden, so repeated calls do not restart the animation.
   */
  public static void show(final View v, int animId) {
    Animation cur = v.getAnimation();
    // remove both tests and clears the mark, so the interrupted hide's listener later finds
    // nothing and leaves the view visible.
    boolean hiding = cur != null && HIDING.remove(cur);
    if (v.getVisibility() != View.VISIBLE || hiding) {
      v.setVisibility(View.VISIBLE);
      Animation a = AnimationUtils.loadAnimation(ContextManager.get(), animId);
      v.startAnimation(a);
    }
  }

  public static void hide(final View v, int animId) {
    if (v.getVisibility() == View.VISIBLE) {
      Animation a = AnimationUtils.loadAnimation(ContextManager.get(), animId);
      // Weak keys let finished animations drop out of the set without explicit cleanup.
      HIDING.add(a);
      a.setAnimationListener(new SimpleAnimationListener() {
        @Override
        public void onAnimationEnd(Animation a) {
          if (HIDING.remove(a)) {
            v.setVisibility(View.GONE);
          }
        }
      });
      v.startAnimation(a);
    }
  }
}
