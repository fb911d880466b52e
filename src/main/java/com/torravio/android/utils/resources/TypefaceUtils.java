package com.torravio.android.utils.resources;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravio.android.utils.state.ContextManager;

/**
 * Some utils fot TextViews Typeface assgnation
 */
public class TypefaceUtils {

  /**
   * TextView to apply the typeface
   *
   * @param subject  TextView whose Typeface will be changed
   * @param fontName path to the font (FONTS_PATH/FONT_NAME)
   * @param style    attribute for bold, italic or bold italic
   */
  public static void setTypeface(TextView subject, String fontName, int style) {
    // A null TextView is ignored silently. The font asset is not loaded at all in that case.
    if (subject != null) {
      // Loads the font from assets again on every call, so a loop over many views reads the asset
      // many times.
      Typeface face = getTypeface(fontName);
      subject.setTypeface(face, style);
    }
  }

  /**
   * Same as {@link #setTypeface(TextView, String, int)} but not using bold, italic or bold italic
   * attribute
   */
  public static void setTypeface(TextView subject, String fontName) {
    setTypeface(subject, fontName, Typeface.NORMAL);
  }

  /**
   * Change the Typeface of all TextViews in a ViewsGroup subject
   *
   * @param subject  ViewGroup to check for TextViews inside
   * @param fontName path to the font (FONTS_PATH/FONT_NAME)
   */
  public static void setTypeface(ViewGroup subject, String fontName) {
    // Walks every nested ViewGroup recursively, so all descendant TextViews get the font. A null
    // subject throws.
    for (int i = 0; i < subject.getChildCount(); i++) {
      View v = subject.getChildAt(i);
      if (v instanceof TextView) {
        // Subclasses of TextView, such as Button or EditText, match here and are changed too.
        setTypeface((TextView) v, fontName);
      } else if (v instanceof ViewGroup) {
        setTypeface((ViewGroup) v, fontName);
      }
    }
  }

  /**
   * Change the Typeface of the subject TextViews params
   *
   * @param fontName path to the font (FONTS_PATH/FONT_NAME)
   * @param subject  array of subject textviews whose typeface will be changed
   */
  public static void setTypeface(String fontName, TextView... subject) {
    // Null entries are skipped by the TextView overload. A null array itself throws.
    for (TextView tv : subject) {
      setTypeface(tv, fontName);
    }
  }

  /**
   * Returns the typeface from the font name
   *
   * @param fontName path to the font (FONTS_PATH/FONT_NAME)
   * @return typeface for the font name
   */
  public static Typeface getTypeface(String fontName) {
    // Needs ContextManager to be initialised. The path is relative to the assets folder, and a
    // missing file makes createFromAsset throw.
    return Typeface.createFromAsset(ContextManager.get().getAssets(), fontName);
  }
}
