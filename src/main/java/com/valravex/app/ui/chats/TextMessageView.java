/*
 * Shows a chat message as a wrapping flow of text and icon views and handles presses on those
 * icons. setMessageContent overrides MessageView's hook: it turns the message string into views
 * with MessageViewGenerator and puts them in the FlowLayout. Every generator gets the same
 * onIconClickListener, so each icon view reports its taps back to this class.
 */
package com.valravex.app.ui.chats;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.valravex.app.R;
import com.valravex.app.ui.gallery.DetailIconMainFragmentDialog;
import com.valravex.app.ui.gallery.RotatingView;
import com.valravex.app.ui.other.FlowLayout;

import java.util.List;

/**
 * Text message bubble: the text segments and icons of the message are laid out in a FlowLayout.
 * A tap on an icon turns it to show its keyword (and plays its sound); a long press opens its
 * detail dialog. Subclasses only give the layout.
 */
public abstract class TextMessageView extends MessageView {

    /**
     * Holds the generated views; its tag stores the text they were built from.
     */
    private FlowLayout mContent;

    public TextMessageView(Context context) {
        super(context, null, 0);
        mContent = (FlowLayout) findViewById(R.id.message_content);
    }

    /**
     * The views are rebuilt only when the text changed, so a new state of the same message keeps
     * its icons as they are.
     */
    @Override
    protected void setMessageContent() {
        String message = mMessage.getMessage();
        // On the first call the tag is still null, so equals fails and the views are built.
        if (!message.equals(mContent.getTag())) {
            // A new generator each time, since it carries the pending line break between segments.
            MessageViewGenerator generator = new MessageViewGenerator(getContext(), onIconClickListener);
            List<View> views = generator.generateViews(message);

            mContent.removeAllViews();
            // With no views the bubble stays empty, but the tag is still set, so the same text is
            // not generated again.
            if (views != null) {
                for (View view : views) {
                    mContent.addView(view);
                }
            }
            mContent.setTag(message);
        }
    }

    @Override
    protected int getMenuLayout() {
        return R.menu.menu_item_text_message;
    }

    /**
     * One listener instance is shared by every icon view the generators create.
     */
    private RotatingView.OnIconClickListener onIconClickListener = new RotatingView.OnIconClickListener() {
        @Override
        public void onClick(RotatingView rotatingView) {
            // An icon with a sound only plays it; any other icon runs its animation instead.
            if (rotatingView.getIcon().hasSound()) {
                rotatingView.playAudio();
            } else {
                rotatingView.animateView();
            }
        }

        @Override
        public void onLongClick(RotatingView rotatingView) {
            // In any other kind of Context, a long press does nothing.
            if (getContext() instanceof ActionBarActivity) {
                DetailIconMainFragmentDialog.showDetailIconDialog((ActionBarActivity) getContext(),
                        rotatingView.getIcon(), null);
            }
        }
    };
}
