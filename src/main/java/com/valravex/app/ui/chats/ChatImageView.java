/*
 * A round view whose filled background keeps cycling through the colors of R.array.chat_rainbow
 * under a thin white ring. A Handler message loop ticks every ANIMATION_DELAY ms. Each tick
 * reposts itself and starts a ValueAnimator that fades the fill from the current color to the next
 * over that same span, so fades run back to back. mIsAnimating gates the loop: visibility changes
 * and window attach or detach switch it, and detaching also drops pending ticks. In edit mode none
 * of this is set up.
 */
package com.valravex.app.ui.chats;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valravex.app.R;
import com.torravio.android.utils.ui.ViewCompatUtils;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

public class ChatImageView extends ImageView {

    /**
     * 5000 ms, used both as the interval between ticks and as the length of each fade.
     */
    private static final int ANIMATION_DELAY = 5 * 1000;
    private Drawable mBackground;
    private ShapeDrawable mBackgroundColored;
    /**
     * Index into mRainbow of the color the fill is heading to or showing.
     */
    private int mCurrentColor = 0;
    private Handler mAnimationHandler;
    private boolean mIsAnimating;
    private int[] mRainbow;

    public ChatImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor nothing is set up, which is why the attach and detach hooks check
        // mAnimationHandler for null.
        if (!isInEditMode()) {
            if (getContext() != null) {
                mRainbow = getContext().getResources().getIntArray(R.array.chat_rainbow);
            }
            mBackground = generateCircledBackground();
            ViewCompatUtils.setBackground(this, mBackground);
            mAnimationHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Once the flag is cleared the message is not reposted, so the loop stops at
                    // this tick.
                    if (mIsAnimating) {
                        sendEmptyMessageDelayed(0, ANIMATION_DELAY);
                        animateNextColor();
                    }
                }
            };
            enableAnimation();
        }
    }

    /**
     * A filled oval starting at mRainbow[0] (so the array must be non-empty), layered under an
     * oval with a 1 px white stroke.
     */
    private Drawable generateCircledBackground() {
        mBackgroundColored = new ShapeDrawable(new OvalShape());
        mBackgroundColored.setIntrinsicHeight(58);
        mBackgroundColored.setIntrinsicWidth(58);
        mBackgroundColored.getPaint().setStyle(Paint.Style.FILL);
        mBackgroundColored.getPaint().setColor(mRainbow[0]);

        ShapeDrawable sd = new ShapeDrawable(new OvalShape());
        sd.getPaint().setStyle(Paint.Style.STROKE);
        sd.getPaint().setStrokeWidth(1);
        sd.getPaint().setColor(Color.WHITE);

        return new LayerDrawable(new Drawable[]{mBackgroundColored, sd});
    }

    private void animateNextColor() {
        // Wraps around the array; with 4 colors and mCurrentColor 3, nextColor is 0.
        final int nextColor = (mCurrentColor + 1) % mRainbow.length;

        final ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                mRainbow[mCurrentColor], mRainbow[nextColor]);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mBackgroundColored.getPaint().setColor((Integer) animator.getAnimatedValue());
                invalidate();
            }
        });
        valueAnimator.setDuration(ANIMATION_DELAY);
        valueAnimator.start();
        // The index advances as soon as the fade starts, not when it ends.
        mCurrentColor = nextColor;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            enableAnimation();
        } else {
            disableAnimation();
        }
    }

    public void enableAnimation() {
        // Both checks stop a second loop from starting while one is already running or queued.
        if (getVisibility() == VISIBLE && !mIsAnimating) {
            if (!mAnimationHandler.hasMessages(0)) {
                mAnimationHandler.sendEmptyMessage(0);
            }
            mIsAnimating = true;
        }
    }

    public void disableAnimation() {
        // Only clears the flag; a queued tick still runs once, sees false, and ends the loop.
        mIsAnimating = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAnimationHandler != null) {
            enableAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimationHandler != null) {
            disableAnimation();
            // Drops any queued tick so nothing fires after the view leaves the window.
            mAnimationHandler.removeMessages(0);
        }
    }
}
