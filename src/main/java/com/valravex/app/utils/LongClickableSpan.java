/*
 * Clickable text span whose subclasses must also supply a long-click handler.
 */
package com.valravex.app.utils;

import android.text.style.ClickableSpan;
import android.view.View;

public abstract class LongClickableSpan extends ClickableSpan {

    public abstract void onLongClick(View view);
}
