package com.torravio.android.utils.ui;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.torravio.android.utils.resources.CustomTypefaceSpan;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.state.ContextManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Utils to avoid TextView class below responsibilities.
 */
public class TextViewUtils {

    /**
     * Changes all underlined links' color
     *
     * @param textView  TextView that holds the links
     * @param toColorRes id of the color resource
     * @param underlined if the link must be underlined
     */
    public static void stripUnderlines(TextView textView, int toColorRes, boolean underlined) {
        // Copies the text into a new Spannable so spans can be swapped, then sets that copy back
        // on the view.
        Spannable s = Spannable.Factory.getInstance().newSpannable(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            // Each URLSpan is replaced by one covering the same range and URL, which keeps the
            // links tappable while changing how they are drawn.
            span = new URLSpanNoUnderline(span.getURL(), toColorRes, underlined);
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

    /**
     * Checks whether an editor action or key event means the user submitted the input.
     *
     * @param actionId The ID of the action
     * @param event    The key event.
     * @return true if the actionId is a 'Send', 'Go' or 'Done' action, or the event is an Enter key press
     */
    public static boolean isSubmitAction(int actionId, KeyEvent event) {
        // An Enter key counts only on ACTION_DOWN, so one physical press does not submit twice on
        // down and up.
        return (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_GO || actionId
                == EditorInfo.IME_ACTION_DONE) || (event != null
                && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode()
                == KeyEvent.KEYCODE_ENTER);
    }

    public static SpannableString generateSpannableString(int regularTextRes, int... stylesIds) {
        return generateSpannableString(ContextManager.get().getString(regularTextRes), stylesIds);
    }

    /**
     * Applies different styles to the String text as explained in
     * {@link TextViewUtils#generateSpannableString(String, android.util.SparseArray)}. In that
     * function, the array argument is built with the styles and their id according to the id in text.
     * This function builds that array with the styles passed in the function
     *
     * @param text      includes the text to apply the styles, includes $$X at the begining NON
     *                  TRANSLATEABLES. X is the appended style
     * @param stylesIds ids of the styles (R.style.X as TextAppearance) to apply to the string text
     * @return Spannable with the styles on the text
     */
    public static SpannableString generateSpannableString(String text, int... stylesIds) {
        SparseArray<Object> spanStyles = new SparseArray<>();
        for (int i = 0; i < stylesIds.length; i++) {
            // Keys start at 1, so $$1 in the text selects the first style id. For example, with
            // ids {a, b}, $$2 maps to b.
            spanStyles.put(i + 1, new TextAppearanceSpan(ContextManager.get(), stylesIds[i]));
        }
        return generateSpannableString(text, spanStyles);
    }

    public static SpannableString generateSpannableStringTypefaces(int regularTextRes,
            String... typefaces) {
        return generateSpannableStringTypefaces(ContextManager.get().getString(regularTextRes),
                typefaces);
    }

    /**
     * Applies different typefaces to the String text as explained in
     * {@link TextViewUtils#generateSpannableString(String, android.util.SparseArray)}. In that
     * function, the array argument is built with the styles and their id according to the id in text.
     * This function builds that array with the styles passed in the function
     *
     * @param text        includes the text to apply the styles, includes $$X at the begining NON
     *                    TRANSLATEABLES. X is the appended style
     * @param typefaces   paths (within assets dir) to the typefaces in order
     * @return Spannable with the typefaces on the text
     */
    public static SpannableString generateSpannableStringTypefaces(String text,
            String... typefaces) {
        SparseArray<Object> spanStyles = new SparseArray<>();
        for (int i = 0; i < typefaces.length; i++) {
            // Typefaces are keyed from 1 in the same way as the style overload.
            spanStyles.put(i + 1,
                    new CustomTypefaceSpan("", TypefaceUtils.getTypeface(typefaces[i])));
        }
        return generateSpannableString(text, spanStyles);
    }

    /**
     * Generates a SpannableString with the spans described in spanStyles at the start position in
     * text. This function checks using delimiters to know the starting and ending position of the
     * span.
     *
     * @param text        string to apply the spans
     * @param spanStyles  array with the styles to apply
     * @return Spannable with the styles on the text
     */
    public static SpannableString generateSpannableString(String text,
            SparseArray<Object> spanStyles) {
        // The text is split on the $$ marker. For "$$1Hello $$2World" this gives "", "1Hello " and
        // "2World", and the empty leading piece is skipped.
        String[] splittedStyled = text.split("\\$\\$");
        List<Integer> styles = new ArrayList<>();
        List<String> textStyle = new ArrayList<>();
        String completeText = "";
        for (String str : splittedStyled) {
            if (!TextUtils.isEmpty(str)) {
                // Only one digit is read as the style key, so at most keys 0 to 9 work. A
                // non-digit here throws NumberFormatException.
                styles.add(Integer.parseInt(Character.toString(str.charAt(0))));
                String newStr = str.substring(1);
                textStyle.add(newStr);
                // The key digits and markers are dropped. The example gives "Hello World", with
                // "Hello " at 0 to 6 and "World" at 6 to 11.
                completeText += newStr;
            }
        }
        SpannableString res = new SpannableString(completeText);
        int end = 0;
        int start = 0;
        for (int i = 0; i < styles.size(); i++) {
            end = start + textStyle.get(i).length();
            // A segment that is only a key digit has zero length and gets no span. A key with no
            // entry makes get return null, and setSpan then throws.
            if (start < end) {
                res.setSpan(spanStyles.get(styles.get(i)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = end;
        }
        return res;
    }

    /**
     * Changes the typeface of the span at the position in the array of TextAppearanceSpan
     *
     * @param res      spannable holding the TextAppearanceSpans
     * @param position index of the TextAppearanceSpan to cover
     * @param typeface path (within assets dir) to the typeface
     */
    public static void changeTypefaceToSpan(SpannableString res, int position, String typeface) {
        // The index refers to the order getSpans returns. An out-of-range position throws
        // ArrayIndexOutOfBoundsException.
        TextAppearanceSpan[] styles = res.getSpans(0, res.length(), TextAppearanceSpan.class);
        TextAppearanceSpan styleToReplace = styles[position];

        // The new typeface span is laid over the existing TextAppearanceSpan, which is not
        // removed.
        res.setSpan(new CustomTypefaceSpan("", TypefaceUtils.getTypeface(typeface)),
                res.getSpanStart(styleToReplace), res.getSpanEnd(styleToReplace),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Used to initialize an {@link android.widget.TextView} which will contain HTML texts in its
     * body, instead of using {@link android.text.Html#fromHtml(String)} making direct use of
     * {@link android.text.Html#fromHtml(String)} in that TextView, this method gets a more reliable
     * texts, handling correctly link texts, checking that these link texts can be tapped in a
     * {@link android.widget.TextView} and optionally setting their color through the parameter.
     *
     * @param textView   TextView which will contain the text
     * @param htmlText   String which will be used as body
     * @param colorRes id of the color resource for the link texts
     */
    public static void initHtmlText(TextView textView, String htmlText, int colorRes) {
        // stripUnderlines must run after this setText, because it reads back the spans that
        // Html.fromHtml produced.
        textView.setText(Html.fromHtml(htmlText));
        // makes the links tappable
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        TextViewUtils.stripUnderlines(textView, colorRes, false);
    }

    public static void initHtmlText(TextView textView, String text) {
        // With no colour given, links are drawn in the platform black colour.
        initHtmlText(textView, text, android.R.color.black);
    }

    public static void initHtmlText(TextView textView, int textRes) {
        initHtmlText(textView, ContextManager.get().getString(textRes));
    }
}
