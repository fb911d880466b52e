/*
 * Lets an anonymous subclass react to one animation event; each callback it does not override does
 * nothing, so start, end or repeat can be ignored without code.
 */
package com.torravio.android.utils.anim;

import android.view.animation.Animation;

/**
 * {@link Animation.AnimationListener} with empty methods, so a listener overrides only the one it
 * needs
 */
public abstract class SimpleAnimationListener implements Animation.AnimationListener {

  @Override
  public void onAnimationStart(Animation animation) {
  }

  @Override
  public void onAnimationEnd(Animation animation) {
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }
}
