/*
 * Frame layout that inflates one layout resource into itself. The id comes either from a
 * constructor argument or, in XML, from the first attribute of the TutorialCustomView styleable.
 */
package com.valravex.app.ui.tutorial;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.valravex.app.R;

public class TutorialCustomView extends FrameLayout {

  public TutorialCustomView(Context context, int layout) {
    super(context);
    prepareInflateLayout(context, layout);
  }

  public TutorialCustomView (Context context, AttributeSet attrs){
    this(context, attrs, 0);
  }

  public TutorialCustomView (Context context, AttributeSet attrs, int defStyle){
    super(context, attrs, defStyle);
    TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TutorialCustomView);
    int layout = 0;
    if (arr != null) {
      // Index 0 is the first attribute of the styleable. When it is absent, layout stays 0, and
      // inflating resource 0 throws Resources.NotFoundException.
      layout = arr.getResourceId(0, 0);
      // Returns the array to the shared pool; it must not be read after this call.
      arr.recycle();
    }
    prepareInflateLayout(context, layout);
  }

  private void prepareInflateLayout(Context context, int layout){
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(layout, this, true);
  }
}
