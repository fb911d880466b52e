/*
 * Lists saved set phrases. Each row is a flow layout filled with views that a message view
 * generator builds from the phrase text, plus a delete icon that is shown or hidden for all rows
 * at once. The caller supplies the list and can swap it through removePhrase; neither that method
 * nor addImageDelete calls notifyDataSetChanged. A row rebuilds its child views only when its
 * phrase differs from the text stored in the flow layout's tag, so recycling a row for the same
 * phrase keeps its views.
 */
package com.valravex.app.adapters;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valravex.app.R;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.ui.chats.MessageTransformer;
import com.valravex.app.ui.chats.MessageViewGenerator;
import com.valravex.app.ui.other.FlowLayout;
import com.torravio.android.utils.state.ContextManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetPhrasesAdapter extends BaseAdapter {

    private Context mContext;
    private List<ChatMessage> mItems;
    private LayoutInflater mInflater;
    private boolean mIsAddedImageDelete;
    private Map<ChatMessage, Editable> mConvertedTexts;

    private final MessageTransformer mMessageTransformer;

    public SetPhrasesAdapter(Context context, List<ChatMessage> list) {
        mContext = context;
        mItems = list;
        mInflater = LayoutInflater.from(context);
        mConvertedTexts = new HashMap<>();
        mMessageTransformer = new MessageTransformer();
    }

    /**
     * Applies to every row on the next getView pass.
     */
    public void addImageDelete(boolean isAddedImageDelete) {
        mIsAddedImageDelete = isAddedImageDelete;
    }

    /**
     * Replaces the whole list with the given one, kept by reference.
     */
    public void removePhrase(List<ChatMessage> list) {
        mItems = list;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are message ids rather than positions.
        return mItems.get(position).getMessageId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View convertedView = convertView;
        if (convertView == null) {

            convertedView = mInflater.inflate(R.layout.set_phrase, parent, false);

            // vertical padding is applied in code
            if (convertedView != null) {
                // Top and bottom padding is set once, at inflation, and horizontal padding is
                // cleared to 0; recycled rows keep it.
                int topBottomPadding =
                        ContextManager.get().getResources().
                                getDimensionPixelOffset(R.dimen.spacing_small);
                convertedView.setPadding(0, topBottomPadding, 0, topBottomPadding);
            }
        }

        if (convertedView != null) {
            String message = mItems.get(position).getMessage();
            FlowLayout content = (FlowLayout)convertedView.findViewById(R.id.message_content);
            ImageView addIcon = (ImageView)convertedView.findViewById(R.id.ic_delete);
            // INVISIBLE keeps the icon's space, so the row layout is the same whether deletion is
            // offered or not.
            addIcon.setVisibility(mIsAddedImageDelete ? View.VISIBLE : View.INVISIBLE);

            // update only if it's a different one
            if (! message.equals(content.getTag())) {
                MessageViewGenerator generator = new MessageViewGenerator(mContext, null);

                List<View> views = generator.generateViews(message);

                // Old children are removed first so a recycled row drops the previous phrase's
                // views; a null result leaves the row empty but still records the tag.
                content.removeAllViews();

                if (views != null) {
                    for (View view: views) {
                        content.addView(view);
                    }
                }

                // Stored after building so the next getView for the same phrase skips
                // regeneration.
                content.setTag(message);
            }
        }
        return convertedView;
    }
}
