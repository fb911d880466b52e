/*
 * Builds the views for one message from the server's JSON array. Each text object becomes one or
 * more TextViews and each icon object becomes a RotatingView, all given FlowLayout.LayoutParams so
 * a FlowLayout can wrap them. Line breaks are carried through the isNewLine field: a newline token
 * sets it, and the next view added gets a new-line layout flag. The field belongs to the instance
 * and is not reset when generateViews starts, so it carries over between calls.
 */
package com.valravex.app.ui.chats;

import android.content.Context;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.model.Icon;
import com.valravex.app.ui.gallery.RotatingView;
import com.valravex.app.ui.other.FlowLayout;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.state.ContextManager;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Genera Vistas con RotatingOIews y TextViews para cada mensaje
 */
public class MessageViewGenerator {

    private static final String TYPE_TEXT = "text";
    private static final String TYPE_ICON = "icon";
    private static final String TYPE_KEYWORD = "keyword";

    private static final String TAG = MessageViewGenerator.class.getSimpleName();
    private Context context;

    private RotatingView.OnIconClickListener onIconClickListener;

    private boolean isNewLine; // separar elementos en varias lineas

    public MessageViewGenerator(Context context, RotatingView.OnIconClickListener onIconClickListener) {
        this.context = context;
        this.onIconClickListener = onIconClickListener;
    }

    /**
     * Returns null rather than a partial list if the JSON fails to parse or an icon lacks a
     * keyword. Null entries and objects with neither key are skipped.
     */
    public List<View> generateViews(String message) {

        List<View> views = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(message);
            for (int i = 0; i < array.length(); i++) {
                if (array.isNull(i)) {
                    continue;
                }
                JSONObject o = array.getJSONObject(i);
                if (o.has(TYPE_TEXT)) {
                    generateTextView(o.getString(TYPE_TEXT), views);
                } else if (o.has(TYPE_ICON)) {
                    String id = o.getString(TYPE_ICON);
                    String keyword = o.getString(TYPE_KEYWORD);
                    generateRotatingView(id, keyword, views);
                }
            }
        } catch (JSONException e) {
            LogD.e(TAG, "Error convertFromServerToVisualText", e);
            views = null;
        }

        return views;
    }


    /**
     * With returnDelims set, each "\n" comes back as its own token. Trace of "a\n\nb": "a" is
     * added, the first "\n" only sets the flag, the second adds a "\n" TextView on a new line to
     * form an empty line, and "b" starts another new line and clears the flag.
     */
    private void generateTextView(String text, List<View> views) {

        StringTokenizer tokenizer = new StringTokenizer(text, "\n", true);
        String token;

        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            if (!token.contains("\n")) {
                addText(views, token);
                isNewLine = false;
            } else {
                if (isNewLine) {
                    addText(views, token);
                }
                isNewLine = true;
            }
        }
    }

    /**
     * Does not clear isNewLine; the caller does. Links of every kind in the text are made
     * clickable.
     */
    private void addText(List<View> views, String token) {

        TextView tv = new TextView(context);
        tv.setText(token);

        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.MATCH_PARENT);
        if (isNewLine) {
            params.setNewLine(true);
        }

        tv.setLayoutParams(params);
        tv.setGravity(Gravity.BOTTOM);
        Linkify.addLinks(tv, Linkify.ALL);
        TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", tv);
        views.add(tv);
    }

    private void generateRotatingView(String iconId, String keyword, List<View> views) {
        RotatingView v = new RotatingView(context);
        v.initRotatingView(new Icon(iconId, keyword));
        if (onIconClickListener != null) {
            v.setOnIconClickListener(onIconClickListener);
        }

        // Icons get a fixed square size and use up any pending line break.
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
                ContextManager.get().getResources().getDimensionPixelOffset(R.dimen.complete_icon_size),
                ContextManager.get().getResources().getDimensionPixelOffset(R.dimen.complete_icon_size));
        if (isNewLine) {
            lp.setNewLine(true);
            isNewLine = false;
        }
        v.setLayoutParams(lp);
        views.add(v);
    }
}
