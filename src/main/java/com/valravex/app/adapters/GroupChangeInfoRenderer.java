/*
 * Renders a chat message that reports a group change (someone joining or leaving, a new name or a
 * new image) as one line of text. render maps the message type to a string resource and formats it
 * with the message text. It then hands the result to createView, which inflates the item layout
 * only when no recycled view was given, then sets the text and a light font. An unrecognized type
 * is logged, and the recycled view, possibly null, is returned untouched.
 */
package com.valravex.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.model.ChatMessage;
import com.torravio.android.utils.adapters.AbstractRenderer;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.resources.TypefaceUtils;

public class GroupChangeInfoRenderer extends AbstractRenderer<ChatMessage> {

    private static final String TAG = GroupChangeInfoRenderer.class
            .getSimpleName();
    private Context mContext;
    private ChatMessage mContent;
    private View mView;
    private ViewGroup mParent;

    public GroupChangeInfoRenderer(Context context, ChatMessage content, View recycled,
                                   ViewGroup parent) {
        super(context, content, recycled);
        mView = recycled;
        mContent = content;
        mContext = context;
        mParent = parent;
    }

    @Override
    public View render() {

        // -1 means no resource was chosen; it stays -1 for any type outside the four group-change
        // cases, which sends control to the logging branch.
        int resMsgId = -1;
        String dynamicText = mContent.getMessage();
        int type = mContent.getType();

        switch (type) {

            case ChatMessage.TYPE_JOIN_CHAT:
                resMsgId = R.string.chat_grupo_notificacion_nuevo_participante;
                break;
            case ChatMessage.TYPE_LEAVE_CHAT:
                resMsgId = R.string.chat_grupo_notificacion_participante_fuera;
                break;
            case ChatMessage.TYPE_CHANGE_NAME:
                resMsgId = R.string.chat_grupo_notificacion_cambio_nombre;
                break;
            case ChatMessage.TYPE_CHANGE_IMAGE:
                resMsgId = R.string.chat_grupo_notificacion_cambio_foto;
                break;

            default:
                break;
        }

        // ret starts as the recycled view, so an unknown type hands back whatever the caller
        // passed, null included.
        View ret = mView;

        if (resMsgId != -1) {
            // The message text is passed as the format argument of the chosen resource.
            String sourceReport = mContext.getString(resMsgId, dynamicText);
            ret = createView(mView, sourceReport);
        } else {
            LogD.e(TAG, "Mensaje de tipo GROUP_CHANGE no reconocido");
        }
        return ret;
    }

    private View createView(View recycled, String sourceReport) {
        if (recycled == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false lets the layout params resolve against
            // the list without adding the row to it.
            recycled = inflater.inflate(R.layout.item_group_change_message, mParent,false);
        }
        if (recycled != null) {
            // A recycled view must come from this same layout, because the cast and setText rely
            // on a TextView with this id.
            TextView messageView = (TextView) recycled.findViewById(R.id.text);
            messageView.setText(sourceReport);
            TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", messageView);
        }
        return recycled;
    }

}
