/*
 * Applies a Typeface object both when drawing and when measuring, so text width and rendering
 * agree. Neither override calls super, so the family name given to the superclass affects neither.
 */
package com.torravio.android.utils.resources;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * TypefaceSpan that draws its text with a given Typeface (e.g. one loaded from assets) instead of
 * a family name
 */
public class CustomTypefaceSpan extends TypefaceSpan {

  private final Typeface mTypeface;

  public CustomTypefaceSpan(String family, Typeface typeface) {
    super(family);
    mTypeface = typeface;
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    applyCustomTypeface(ds, mTypeface);
  }

  @Override
  public void updateMeasureState(TextPaint paint) {
    applyCustomTypeface(paint, mTypeface);
  }

  private static void applyCustomTypeface(Paint paint, Typeface tf) {
    // Keeps the bold/italic the paint already asks for, faking what the new typeface lacks.
    Typeface old = paint.getTypeface();
    int oldStyle = old == null ? 0 : old.getStyle();
    // Gives the style bits the paint asks for but tf lacks. E.g. an old BOLD_ITALIC (3) and a BOLD
    // tf (1) give 3 & ~1 = 2, so only italic is faked, by skewing.
    int fake = oldStyle & ~tf.getStyle();
    if ((fake & Typeface.BOLD) != 0) {
      paint.setFakeBoldText(true);
    }
    if ((fake & Typeface.ITALIC) != 0) {
      paint.setTextSkewX(-0.25f);
    }
    paint.setTypeface(tf);
  }
}
