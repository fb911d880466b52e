/*
 * Turns icon marker characters in a TextView's text into inline icon images. Each marker maps to
 * an Icon and to an ImageSpan. A new icon first gets a placeholder span; the icon lookup and image
 * load then run asynchronously and swap in the real image. refreshSpans reapplies the spans after
 * insertions, image loads and notifyChanges. Text is inserted through the view's editable text, so
 * an input filter on the view can refuse it, and appendMessage detects that.
 */
package com.valravex.app.ui.chats;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.interactors.FindIconInteractor;
import com.valravex.app.icons.interactors.LoadIconImageInteractor;
import com.valravex.app.model.Icon;
import com.valravex.app.ui.App;
import com.torravio.android.utils.state.ContextManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class MessageSpanGenerator {

    @Inject
    LoadIconImageInteractor mLoadIconInteractor;

    @Inject
    FindIconInteractor mfindIconInteractor;

    /**
     * Marker to icon. The constructor keeps the caller's map, so entries added here are visible to
     * its owner, and the map's size picks the next marker.
     */
    private Map<Character, Icon> mMappedIcons;
    /**
     * Marker to the span currently shown for it, which is the placeholder until the image arrives.
     */
    private Map<Character, ImageSpan> mSpans;
    private TextView mTextView;

    private ImageSpanBuilder imageSpanBuilder;

    private Bitmap mPlaceholder;

    public MessageSpanGenerator(final TextView textView, final int iconSize) {
        this(new HashMap<Character, Icon>(), textView, iconSize);
    }

    public MessageSpanGenerator(final Map<Character, Icon> mappedIcons, final TextView textView, final int iconSize) {
        mMappedIcons = mappedIcons;
        mTextView = textView;
        final Context context = textView.getContext();
        mSpans = new HashMap<Character, ImageSpan>();
        imageSpanBuilder = new ImageSpanBuilder(context, iconSize);
        mPlaceholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_small_place_holder);

        ((App) context.getApplicationContext()).inject(this);
    }

    public VisualMessage generateVisualMessage() {
        return new VisualMessage(mMappedIcons, mTextView.getText().toString());

    }

    public void appendIcon(final Icon icon) {
        // The marker index equals the number of icons already mapped; with two icons mapped, the
        // new one uses index 2.
        final Character marker = IconAsciiMarker.get(mMappedIcons.size());
        final Map<Character, Icon> map2 = new HashMap<Character, Icon>();
        map2.put(marker, icon);

        // Wraps the single marker as a one-icon message, so icons and whole messages share
        // appendMessage.
        final VisualMessage message = new VisualMessage(map2, marker + "");

        appendMessage(message);
    }

    /**
     * Removes the partly typed word before the cursor, back to the previous space, newline or
     * marker, then inserts the icon there. Example: with "hi wor" and the cursor at the end, the
     * space at index 2 is found, "hi " plus any text after the cursor is kept, and the cursor
     * moves to 3.
     */
    public void replaceWithIcon(final Icon icon) {
        final String completeText = mTextView.getEditableText().toString();
        final String text = completeText.substring(0, mTextView.getSelectionStart());
        int pos = text.length() - 1;
        boolean found = false;
        while (pos >= 0 && !found) {
            final char c = text.charAt(pos);
            if (c == ' ' || c == '\n' || IconAsciiMarker.contains(c)) {
                found = true;
            } else {
                pos--;
            }
        }
        mTextView.setText(text.subSequence(0, pos + 1) + completeText.substring(mTextView.getSelectionStart(), mTextView.length()));
        // appendIcon inserts at the selection end, so placing the cursor here decides where the
        // icon lands.
        Selection.setSelection(mTextView.getEditableText(), pos + 1);
        appendIcon(icon);
    }

    public void appendMessage(final VisualMessage transformed) {
        if (!TextUtils.isEmpty(transformed.getText())) {
            final Editable text = mTextView.getEditableText();
            final int currentTextsize = text.length();
            final int position = mTextView.getSelectionEnd();
            text.insert(position, transformed.getText());
            mTextView.setText(text);

            // An unchanged length means the input filter refused the insertion, so the cursor
            // stays put and no icon is registered.
            final boolean textFilteredByLimiter = mTextView.getEditableText().length() == currentTextsize;

            if (textFilteredByLimiter) {
                Selection.setSelection(mTextView.getEditableText(), position);
            } else {
                Selection.setSelection(mTextView.getEditableText(), transformed.getText().length() + position);

                for (final Map.Entry<Character, Icon> entry : transformed.getmMappedIcons().entrySet()) {
                    generateSpan(entry.getKey(), entry.getValue());
                }

                refreshSpans();
            }
        }

    }

    /**
     * The marker is mapped and shown with the placeholder at once; the real image replaces it when
     * loading finishes.
     */
    private void generateSpan(final char marker, final Icon icon) {
        mMappedIcons.put(marker, icon);

        mSpans.put(marker, imageSpanBuilder.build(mPlaceholder));

        if (icon.getImage() == null) {
            // An icon with no image data is looked up by its server id, and the original icon is
            // kept when the lookup returns null.
            mfindIconInteractor.findIconByServerId(icon.getIconId(), new AsyncHandler<Icon>() {

                @Override
                public void onResult(final Icon result) {
                    final Icon icon2 = result == null ? icon : result;
                    loadIconImage(icon2, marker);
                }

            });
        } else {
            loadIconImage(icon, marker);
        }

    }

    protected void loadIconImage(final Icon icon, final char marker) {
        // Once the interactor finishes, the icon's image is loaded as a square of the icon_size
        // dimension, and its span replaces the placeholder.
        mLoadIconInteractor.loadIconImage(icon, new AsyncHandler<Boolean>() {

            @Override
            public void onResult(final Boolean result) {
                final int size = ContextManager.get().getResources().getDimensionPixelOffset(R.dimen.icon_size);
                ImageLoader.getInstance().loadImage(icon.getImage(), new ImageSize(size, size), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                        mSpans.remove(marker);
                        mSpans.put(marker, imageSpanBuilder.build(loadedImage, getSpecialForegroundId(icon)));
                        refreshSpans();
                    }
                });
            }
        });
    }

    /**
     * Each marker's span is set at every occurrence and then at the first one that indexOf finds.
     * One span object covers only one range, so setting it again moves it, and each span ends up
     * on the first occurrence of its marker.
     */
    private void refreshSpans() {
        final String message = mTextView.getText().toString();
        final Editable spannable = mTextView.getEditableText();
        for (int i = 0; i < message.length(); i++) {
            final char c = message.charAt(i);
            if (mSpans.containsKey(c)) {
                spannable.setSpan(mSpans.get(c), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        for (final Map.Entry<Character, ImageSpan> entry : mSpans.entrySet()) {
            final int position = message.indexOf(entry.getKey());
            if (position >= 0) {
                spannable.setSpan(entry.getValue(), position, position + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private int getSpecialForegroundId(final Icon icon) {
        // The sound badge takes precedence over the sponsored badge; -1 is passed when neither
        // applies.
        return icon.hasSound() ? R.drawable.ic_sound_icon : icon.isSponsored() ? R.drawable.ic_business_icon : -1;
    }

    /**
     * Returns the count of mapped icons, which is also the index appendIcon uses for the next
     * marker.
     */
    public int getCurrentIconMarker() {
        return mMappedIcons.size();
    }

    /**
     * Drops only the mappings and spans; the text view's content is left as it is.
     */
    public void clear() {
        mSpans.clear();
        mMappedIcons.clear();
    }

    public void notifyChanges() {
        refreshSpans();
    }

}
