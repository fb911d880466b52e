/*
 * Overlay that inflates the double-tap tutorial layout into itself. When the overlay or its button
 * is tapped, it fades out, removes itself from its parent and then calls the optional close
 * listener. The whole view and the button share one handler, so a tap anywhere closes it.
 */
package com.valravex.app.ui.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valravex.app.R;
import com.torravio.android.utils.anim.SimpleAnimationListener;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.state.ContextManager;

public class DoubleTapTutorial extends RelativeLayout {

  private OnClickListener onClick = new OnClickListener() {
    @Override
    public void onClick(View view) {
      // The fade is loaded from the application-wide context held by ContextManager, not from this
      // view's context.
      Animation animation = AnimationUtils.loadAnimation(ContextManager.get(), R.anim.fadeout);
      animation.setAnimationListener(new SimpleAnimationListener() {
        @Override
        public void onAnimationEnd(final Animation animation) {
          DoubleTapTutorial.this.setVisibility(GONE);
          // The view is removed only in onAnimationEnd, so the fade-out stays visible to its end;
          // getParent() must still return a ViewGroup at that point.
          ViewGroup vg = (ViewGroup) DoubleTapTutorial.this.getParent();
          vg.removeView(DoubleTapTutorial.this);
          if (mOnClose != null) {
            // The listener gets null because there is no clicked view to pass.
            mOnClose.onClick(null);
          }
        }
      });
      DoubleTapTutorial.this.startAnimation(animation);
    }
  };

  private OnClickListener mOnClose;

  public void setOnCloseListener(OnClickListener listener) {
    mOnClose = listener;
  }

  public DoubleTapTutorial(Context context, AttributeSet attrs) {
    super(context, attrs);
    // attachToRoot is true, so the layout's children become direct children of this
    // RelativeLayout.
    LayoutInflater.from(context).inflate(R.layout.keyboard_tutorial_doubletap, this, true);
    initComponents(this);
  }

  private void initComponents(View v) {
    TypefaceUtils.setTypeface("fonts/Lato-Regular.ttf",
        (TextView) v.findViewById(R.id.tutorial_header),
        (TextView) v.findViewById(R.id.tutorial_header_2));

    v.setOnClickListener(onClick);
    v.findViewById(R.id.tutorial_button).setOnClickListener(onClick);
  }


}
