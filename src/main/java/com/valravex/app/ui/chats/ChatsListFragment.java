/*
 * Screen that lists chats and offers buttons for a new single chat, a new group or a broadcast. A
 * ChatsPresenter built in onCreate drives it through the ChatsView callback displayChats. onResume
 * renders, subscribes the presenter to its model and registers on the event bus, and onPause
 * undoes the subscription and registration. A server login event re-renders. Tapping a row opens
 * ChatActivity for that row's id and clears pending chat notifications.
 */
package com.valravex.app.ui.chats;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.adapters.ChatsListAdapter;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.ServerLoginEvent;
import com.valravex.app.managers.NotificationsManager;
import com.valravex.app.model.Chat;
import com.valravex.app.model.PendingNotification;
import com.valravex.app.presenters.ChatsPresenter;
import com.valravex.app.ui.BaseFragment;
import com.valravex.app.utils.Utils;
import com.valravex.app.views.ChatsView;
import com.torravio.android.utils.logging.ToastD;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.TextViewUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ChatsListFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, ChatsView {

    /**
     * Built on the first displayChats call and afterwards only updated; onResume resets it to
     * null.
     */
    private ChatsListAdapter listAdapter;
    private TextView mNewChatButton;
    private TextView mNewGroupButton;
    private TextView mBroadcastButton;
    private ListView mList;
    private ChatsPresenter mChatsPresenter;
    private TextView mEmpty;

    public static BaseFragment newInstance() {
        return new ChatsListFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChatsPresenter = new ChatsPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chats_list, container, false);
        if (view != null) {
            mNewChatButton = (TextView) view.findViewById(R.id.btn_new_chat);
            mNewGroupButton = (TextView) view.findViewById(R.id.btn_new_group);
            mBroadcastButton = (TextView) view.findViewById(R.id.btn_broadcast);
            initButtons();
            mList = (ListView) view.findViewById(android.R.id.list);
            Utils.accelerateView(mList);
            mList.setOnItemClickListener(this);
            mEmpty = (TextView) view.findViewById(R.id.empty);
            mEmpty.setOnClickListener(this);
            TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", mEmpty);
        }

        return view;
    }

    @Override public void onResume() {
        super.onResume();
        mChatsPresenter.render();
        mChatsPresenter.subscribeModel();
        // The reset comes after render, so the next displayChats call builds a fresh adapter and
        // sets it on the list.
        listAdapter = null;
        // Paired with the unregister in onPause so the fragment only gets bus events while
        // resumed.
        BusProvider.getInstance().register(this);
    }

    @Override public void onPause() {
        super.onPause();
        mChatsPresenter.unsubscribeModel();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Any exception thrown by render for this event is swallowed.
     */
    @Subscribe public void onServerLoginEvent(ServerLoginEvent serverLoginEvent) {
        try {
            mChatsPresenter.render();
        } catch (Exception ex) {
            // do nothing
        }
    }

    private void initButtons() {
        mNewChatButton.setOnClickListener(this);
        mNewGroupButton.setOnClickListener(this);
        mBroadcastButton.setOnClickListener(this);
        // Each label is styled through TextViewUtils with a two-entry typeface array, both entries
        // Lato Regular.
        mNewChatButton.setText(TextViewUtils.generateSpannableStringTypefaces(
                getString(R.string.chats_boton_nuevo_chat), new String[] {
                        "fonts/Lato-Regular.ttf", "fonts/Lato-Regular.ttf"
                }));
        mNewGroupButton.setText(TextViewUtils.generateSpannableStringTypefaces(
                getString(R.string.chats_boton_nuevo_grupo), new String[] {
                        "fonts/Lato-Regular.ttf", "fonts/Lato-Regular.ttf"
                }));
        mBroadcastButton.setText(TextViewUtils.generateSpannableStringTypefaces(
                getString(R.string.chats_boton_difundir_mensaje), new String[] {
                        "fonts/Lato-Regular.ttf", "fonts/Lato-Regular.ttf"
                }));
    }

    @Override public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Tapping the empty placeholder does the same as the new chat button.
            case R.id.empty:
            case R.id.btn_new_chat:
                intent = new Intent(getActivity(), NewSingleChatActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_new_group:
                intent = new Intent(getActivity(), GroupInfoChatActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_broadcast:
                intent = new Intent(getActivity(), NewBroadcastMessageActivity.class);
                startActivity(intent);
                break;
            default:
                ToastD.showText("Not implemented", Toast.LENGTH_LONG);
                break;
        }
    }

    /**
     * The adapter's item id is passed as a long under "ChatActivity:id", and all chat
     * notifications are cleared, not only this chat's.
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("ChatActivity:id", id);
        NotificationsManager.get()
                .clearNotifications(PendingNotification.TypeNotification.CHAT_NOTIFICATION);
        startActivity(intent);
    }

    @Override public void displayChats(List<Chat> aliveChats) {
        // Despite its name, the flag is true when the list is null or empty, and that is when the
        // placeholder is shown; INVISIBLE keeps its layout space otherwise.
        final boolean emptyPlaceHolderHide = aliveChats == null || aliveChats.size() == 0;
        mEmpty.setVisibility(emptyPlaceHolderHide ? View.VISIBLE : View.INVISIBLE);
        if (listAdapter == null) {
            listAdapter = new ChatsListAdapter(getActivity(), aliveChats, mChatsPresenter);
            mList.setAdapter(listAdapter);
        } else {
            // Later calls replace the adapter's data and notify the list, keeping the scroll
            // position.
            listAdapter.udpateChats(aliveChats);
            listAdapter.notifyDataSetChanged();
        }
    }
}
