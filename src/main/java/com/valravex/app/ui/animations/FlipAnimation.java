/*
 * Builds a card-flip animation between a front and a back view, using the nineoldandroids animator
 * classes. The constructor stores both views and calls loadAnimations, which builds four 250 ms
 * stages: the front turns edge-on, the back turns in, then after a pause the back turns out and
 * the front returns. When reverse is true all four stages play in sequence, so the card flips and
 * flips back; otherwise only the first two play and the back stays showing. The listener hears
 * start and end of the whole sequence, startAnimation ignores calls while it runs, and cancel ends
 * each stage.
 */
package com.valravex.app.ui.animations;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class FlipAnimation {
    private static final String TAG = FlipAnimation.class.toString();

    /**
     * The whole sequence that startAnimation runs; the listener callbacks hang off this set, not
     * off the single stages.
     */
    private AnimatorSet completeAnimation;

    private AnimatorSet animationFirst;
    private AnimatorSet animationSecond;
    private AnimatorSet animationThird;
    private AnimatorSet animationFourth;

    private final Context context;
    private View frontFlipCardView;
    private View backFlipCardView;

    private FlipAnimationListener animationListener;
    /**
     * When true the sequence goes on to flip back to the front after a one-second pause; when
     * false it stops with the back view shown.
     */
    private boolean reverse = false;

    public FlipAnimation(Context context, View frontView, View backView, boolean reverse) {
        this.context = context;
        this.frontFlipCardView = frontView;
        this.backFlipCardView = backView;
        this.reverse = reverse;
        // Must run after the views are stored, because each ObjectAnimator binds to the view it is
        // given when it is built.
        loadAnimations();
    }

    public void setAnimationListener(FlipAnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    /**
     * Returns true only when this call started the sequence; a call made while it is already
     * started does nothing and returns false.
     */
    public boolean startAnimation() {
        boolean animationStarted = false;
        if (!completeAnimation.isStarted()) {
            completeAnimation.start();
            animationStarted = true;
        }

        return animationStarted;
    }

    /**
     * AnimatorSet.end() jumps each stage to its end values instead of just stopping it;
     * completeAnimation itself is not ended here.
     */
    public void cancel() {
        animationFirst.end();
        animationSecond.end();
        animationThird.end();
        animationFourth.end();
    }

    private void loadAnimations() {
        completeAnimation = new AnimatorSet();
            // Only start and end are forwarded to the listener; repeat and cancel are ignored.
            completeAnimation.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator arg0) {
                    if (animationListener != null) {
                        animationListener.onAnimationStart();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    if (animationListener != null) {
                        animationListener.onAnimationEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });

            // The alpha pairs {0,0} and {1,1} hold a constant value, keeping the back hidden and
            // the front visible for the whole stage. The front shrinks to 0.85 and turns to 90
            // degrees, so it ends edge-on.
            animationFirst = new AnimatorSet();
            animationFirst.setDuration(250);
            animationFirst.playTogether(
                    ObjectAnimator.ofFloat(backFlipCardView, "alpha", new float[]{0, 0}),
                    ObjectAnimator.ofFloat(frontFlipCardView, "alpha", new float[]{1, 1}),
                    ObjectAnimator.ofFloat(frontFlipCardView, "scaleX", 1f, 0.85f),
                    ObjectAnimator.ofFloat(frontFlipCardView, "scaleY", 1f, 0.85f),
                    ObjectAnimator.ofFloat(frontFlipCardView, "rotationY", 0, 90)
            );

        // Mirrors the first stage on the other face: the front is now hidden, and the back turns
        // from -90 to 0 while growing back to full size, as if it came out from behind the front.
        animationSecond = new AnimatorSet();
        animationSecond.setDuration(250);
        animationSecond.playTogether(
                ObjectAnimator.ofFloat(frontFlipCardView, "alpha", new float[]{0, 0}),
                ObjectAnimator.ofFloat(backFlipCardView, "scaleX", 0.85f, 1f),
                ObjectAnimator.ofFloat(backFlipCardView, "scaleY", 0.85f, 1f),
                ObjectAnimator.ofFloat(backFlipCardView, "alpha", new float[]{1, 1}),
                ObjectAnimator.ofFloat(backFlipCardView, "rotationY", -90, 0)
        );

            animationThird = new AnimatorSet();
            animationThird.setDuration(250);
            // Keeps the back face on screen for one second before it starts turning away.
            animationThird.setStartDelay(1000);
            animationThird.playTogether(
                    ObjectAnimator.ofFloat(frontFlipCardView, "alpha", new float[]{0, 0}),
                    ObjectAnimator.ofFloat(backFlipCardView, "scaleX", 1f, 0.85f),
                    ObjectAnimator.ofFloat(backFlipCardView, "scaleY", 1f, 0.85f),
                    ObjectAnimator.ofFloat(backFlipCardView, "alpha", new float[]{1, 1}),
                    ObjectAnimator.ofFloat(backFlipCardView, "rotationY", 0, -90)
            );

            // Brings the front back from edge-on to 0 degrees and full size, so the card ends in
            // the state it started in.
            animationFourth = new AnimatorSet();
            animationFourth.setDuration(250);
            animationFourth.playTogether(
                    ObjectAnimator.ofFloat(backFlipCardView, "alpha", new float[]{0, 0}),
                    ObjectAnimator.ofFloat(frontFlipCardView, "alpha", new float[]{1, 1}),
                    ObjectAnimator.ofFloat(frontFlipCardView, "scaleX", 0.85f, 1f),
                    ObjectAnimator.ofFloat(frontFlipCardView, "scaleY", 0.85f, 1f),
                    ObjectAnimator.ofFloat(frontFlipCardView, "rotationY", 90, 0)
            );

        // Total run time: with reverse, 4 × 250 ms plus the 1000 ms delay = 2000 ms; without it, 2
        // × 250 ms = 500 ms.
        if (reverse) {
            completeAnimation.playSequentially(
                    animationFirst, animationSecond, animationThird, animationFourth);
        } else {
            completeAnimation.playSequentially(animationFirst, animationSecond);
        }

        // Set on the parent set, so the same interpolator is applied to every child animation in
        // it.
        completeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public interface FlipAnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }


}
