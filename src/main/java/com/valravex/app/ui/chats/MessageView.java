/*
 * Base view for one chat bubble. The constructor inflates the subclass's layout into this frame
 * and binds the sender name, date and overflow button. setMessage stores a ChatMessage and
 * refreshes those views, and tapping the overflow button opens a popup whose forward, delete and
 * copy actions work on that stored message. Subclasses supply the layout, the menu and
 * setMessageContent, which draws the body. The menu actions read mMessage, so they rely on
 * setMessage having run first.
 */
package com.valravex.app.ui.chats;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.model.FriendNameFinder;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.ToastUtils;
import com.torravio.android.utils.ui.ViewCompatUtils;
import com.taig.pmc.PopupMenuCompat;

public abstract class MessageView extends FrameLayout implements View.OnClickListener {

    /**
     * Intent extra key under which forward() passes the raw server-format message to
     * ForwardMessageActivity.
     */
    public static final String MESSAGE = "MessageView:message";
    protected static final String TAG = MessageView.class.getSimpleName();
    protected ImageView mMenuView;
    protected TextView mContactName;
    protected TextView mDate;

    protected ChatMessage mMessage;
    /**
     * When true, showPopupWindow hides the forward item.
     */
    protected boolean mPopupWindowHideResend = false;

    protected MessageTransformer mMessageTransformer = new MessageTransformer();


    /**
     * getLayout() is called while this superclass constructor runs, before any subclass fields are
     * set, so it must not depend on them. The layout must contain overflow_menu and date, which
     * are used without null checks; contact_name may be absent.
     */
    public MessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(getLayout(), this, true);
        if (v != null) {
            mContactName = (TextView) v.findViewById(R.id.contact_name);
            mDate = (TextView) v.findViewById(R.id.date);
            mMenuView = (ImageView) v.findViewById(R.id.overflow_menu);

            mMenuView.setOnClickListener(MessageView.this);

            TypefaceUtils.setTypeface("fonts/Lato-Regular.ttf", mContactName);
            TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", mDate);

        }
    }

    protected void forward() {
        if (getContext() != null) {
            Intent i = new Intent(getContext(), ForwardMessageActivity.class);
            // Forwards the server-format string, so icons travel with their ids and keywords.
            i.putExtra(MESSAGE, mMessage.getMessage());
            getContext().startActivity(i);
        }
    }

    protected void deleteMessage() {
        ChatManager.get().deleteMessage(mMessage);
    }

    /**
     * && binds tighter than ||, so the call is skipped for null, or for a message equal to the
     * current one with the same state. Media-loaded messages are redrawn even when unchanged. On
     * the first call mMessage is null, and equals(null) returns false by contract, so the call
     * proceeds.
     */
    public void setMessage(ChatMessage message) {
        if (message == null
                || message.equals(mMessage)
                && (message.getState() == mMessage.getState())
                && !(message.getType() == ChatMessage.TYPE_MEDIA_LOADED)) {
            return;
        }

        this.mMessage = message;
        // The body is redrawn only when the message has text; the date and name are still
        // refreshed.
        if (mMessage.getMessage() != null) {
            setMessageContent();
        }

        mDate.setText(mMessage.getDisplayDate());

        if (mContactName != null) {
            mContactName.setVisibility(mMessage.isGroup() ? VISIBLE : GONE);
            // The sender name shows only in group chats. Its text is filled in when the async
            // lookup returns, and its color comes from a resource id stored on the message.
            if (mMessage.isGroup()) {
                FriendNameFinder friendNameFinder = new FriendNameFinder();
                friendNameFinder.getFriendNameAsync(message.getFrom(), false, new AsyncHandler<String>() {
                    @Override
                    public void onResult(String result) {
                        mContactName.setText(result);
                    }
                });
                if (getContext() != null) {
                    mContactName.setTextColor(getContext().getResources().getColor(mMessage.getColor()));
                }
            }
        }
    }

    protected abstract void setMessageContent();


    /**
     * Only mMenuView registers this listener, so every click here opens the menu.
     */
    @Override
    public void onClick(View v) {
        showPopupWindow();
    }

    private void copyToClipboard() {
        Context context = getContext();

        if (context != null) {
            // Icons are copied as their keyword in brackets, taken from MessageTransformer's plain
            // form.
            String textToCopy = mMessageTransformer.convertToPlainText(mMessage.getMessage());
            ViewCompatUtils.copyTextToClipboard(getContext(), textToCopy, textToCopy);
            Toast.makeText(getContext(), R.string.chat_opciones_bocadillo_copiar_toast, Toast.LENGTH_LONG).show();
        }
    }

    protected void showPopupWindow() {
        PopupMenuCompat menu = PopupMenuCompat.newInstance(getContext(), mMenuView);
        menu.inflate(getMenuLayout());

        if (mPopupWindowHideResend) {
            for (int i = 0; i < menu.getMenu().size(); i++) {
                if (menu.getMenu().getItem(i).getItemId() == R.id.forward) {
                    menu.getMenu().getItem(i).setVisible(false);
                    break;
                }
            }
        }

        menu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled = true;

                // The forward warning appears on the first two forwards only. A stored count of 0
                // becomes 1 with a toast, 1 becomes 2 with a toast, and from 2 on nothing is shown
                // or stored.
                int mNumAttemptsForwards = PreferencesManager.getNumAttemptsForwardwithPrivateIcons();
                PreferencesManager.getNumAttemptsSavePhrasewithPrivateIcons();

                switch (item.getItemId()) {
                    case R.id.forward:
                        forward();
                        if (mNumAttemptsForwards < 2) {
                            PreferencesManager.setNumAttemptsForwardwithPrivateIcons(++mNumAttemptsForwards);
                            ToastUtils.show(getContext()
                                    .getString(R.string.cuidado_iconos_privados_reenvio_mensaje));
                        }
                        break;

                    case R.id.delete:
                        deleteMessage();
                        break;

                    case R.id.copy:
                        copyToClipboard();
                        break;

                    default:
                        handled = false;
                        break;
                }
                // Items other than forward, delete and copy report false.
                return handled;
            }

        });
        menu.show();
    }

    private void saveSetPhrase() {
        SetPhraseSaver saver = new SetPhraseSaver();
        saver.save(mMessage.getMessage());
    }

    /**
     * Called from the constructor to choose the layout to inflate. getMenuLayout, by contrast, is
     * read each time the popup opens.
     */
    protected abstract int getLayout();

    protected abstract int getMenuLayout();
}
