package com.torravio.android.utils.ui;

import android.text.TextPaint;
import android.text.style.URLSpan;

import com.torravio.android.utils.state.ContextManager;

/**
 * Built to remove the underlined tags of an URLSpan and also be able to modify the URL text color
 */
public class URLSpanNoUnderline extends URLSpan {

    private boolean underlined;
    private int colorRes;

    /**
     * colorRes is a resource id. It is resolved on every draw, not stored as a colour value.
     */
    public URLSpanNoUnderline(String url, int toColorRes, boolean underlined) {
        super(url);
        this.underlined = underlined;
        this.colorRes = toColorRes;
    }

    @Override
    public void updateDrawState(TextPaint ds) {

        final TextPaint tp = ds;
        // The super call sets the default link colour and underline first. The two lines after it
        // override both.
        super.updateDrawState(tp);
        tp.setUnderlineText(this.underlined);
        // Looked up through ContextManager on each draw, so an invalid id throws while the text is
        // being drawn.
        tp.setColor(ContextManager.get().getResources().getColor(this.colorRes));
    }
}
