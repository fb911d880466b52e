/*
 * A row in the chat list. It inflates item_chats_list into itself and shows the chat name, a
 * silenced icon, the avatar, the last message date and an unread-count badge. Its overflow icon
 * opens a popup whose silence and delete items call the ChatsPresenter passed in; delete first
 * asks for confirmation. setChatInfo must run before the overflow is tapped, because the menu
 * labels and actions read mChat.
 */
package com.valravex.app.ui.chats;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.managers.UserProfileManager;
import com.valravex.app.model.Chat;
import com.valravex.app.presenters.ChatsPresenter;
import com.valravex.app.utils.DialogUtils;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.state.ContextManager;
import com.taig.pmc.PopupMenuCompat;

import java.util.LinkedHashMap;

public class ChatItemView extends RelativeLayout implements View.OnClickListener {

    private TextView mText;
    private ImageView mImage;
    private TextView mDate;
    private TextView mTextNotification;
    private ImageView mOverflow;

    private ChatsPresenter mPresenter;
    /**
     * Last chat bound by setChatInfo; its id decides whether the avatar is loaded again.
     */
    private Chat mChat;

    public ChatItemView(Context context, ChatsPresenter presenter) {
        super(context);
        mPresenter = presenter;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is true, so the child views are found under this layout itself.
        View view = layoutInflater.inflate(R.layout.item_chats_list, this, true);
        if (view != null) {
            mText = (TextView) view.findViewById(R.id.name);
            mTextNotification = (TextView) view.findViewById(R.id.txtNotification);
            mImage = (ImageView) view.findViewById(R.id.bigImage);
            mDate = (TextView) view.findViewById(R.id.date);
            mOverflow = (ImageView) view.findViewById(R.id.overflow_menu);
            mOverflow.setOnClickListener(this);
            TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", mText, mDate);
            TypefaceUtils.setTypeface("fonts/Lato-Regular.ttf", mTextNotification);
        }
    }

    /**
     * The menu is rebuilt on every tap, so the silence label always matches the chat's current
     * state.
     */
    private void showPopupWindow() {
        final PopupMenuCompat menu = PopupMenuCompat.newInstance(getContext(), mOverflow);
        final LinkedHashMap<Integer, String> items = getMenuOptions();
        menu.getMenu().clear();
        // LinkedHashMap keeps insertion order, so silence always appears above delete.
        for (int id : items.keySet()) {
            menu.getMenu().add(Menu.NONE, id, Menu.NONE, items.get(id));
        }
        menu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                boolean handled = true;
                switch (item.getItemId()) {
                    case R.id.silence:
                        // Flips whatever silenced state the bound chat has now.
                        mPresenter.setSilenced(mChat, !mChat.isSilenced());
                        break;
                    case R.id.delete:
                        confirmOperation();
                        break;
                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        });
        menu.show();
    }

    private void confirmOperation() {
        if (getContext() != null) {
            // The context is cast to FragmentActivity, so the row must be created with such a
            // context.
            DialogUtils.showCustomAlertDialog((FragmentActivity) getContext(),
                    getContext().getString(R.string.chats_listado_salir), android.R.string.ok,
                    android.R.string.cancel, 0, new DialogUtils.SimpleDialogListener() {
                        @Override
                        public void onPositiveClicked() {
                            mPresenter.delete(mChat);
                        }
                    });
        }
    }

    public void setChatInfo(Chat chatInfo) {
        mText.setText(chatInfo.getDisplayName());
        mText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                chatInfo.isSilenced() ? R.drawable.ic_silenced_chat : 0, 0);
        // The avatar is downloaded only on the first bind or when the chat id changes, so
        // rebinding the same chat does not reload it.
        if (mChat == null || chatInfo.getId() != mChat.getId()) {
            final int imageSize = ContextManager.get().getResources()
                    .getDimensionPixelSize(R.dimen.complete_icon_size);
            UserProfileManager.downloadSmallUserAvatar(chatInfo.getChatId(), imageSize, mImage,
                    null, chatInfo.isGroup());
        }
        mDate.setText(chatInfo.getLasMessageDisplayDate());
        int notifications = chatInfo.getNumNoReadNotifications();

        // Zero or negative counts hide the badge, but its text is still set below.
        if (notifications <= 0) {
            mTextNotification.setVisibility(View.GONE);
        } else {
            mTextNotification.setVisibility(View.VISIBLE);
        }
        mTextNotification.setText(String.valueOf(chatInfo.getNumNoReadNotifications()));
        mChat = chatInfo;
    }

    /**
     * Returns null when there is no context; otherwise the silence item carries the reactivate or
     * silence label depending on the chat's state.
     */
    private LinkedHashMap<Integer, String> getMenuOptions() {
        if (getContext() != null) {
            LinkedHashMap<Integer, String> items = new LinkedHashMap<>();
            items.put(R.id.silence, getContext()
                    .getString(mChat.isSilenced() ? R.string.chat_listado_reactivar :
                            R.string.chat_listado_silenciar));
            items.put(R.id.delete, getContext().getString(R.string.chats_listado_boton_eliminar));
            return items;
        }
        return null;
    }

    @Override public void onClick(View v) {
        showPopupWindow();
    }
}
