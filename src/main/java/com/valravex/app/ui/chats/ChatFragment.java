/*
 * Shows one chat conversation and routes user input, presenter results and bus events to the right
 * views. The chat id put in the arguments by instance() is read in onCreate and given to two
 * presenters: one renders messages and menu state, the other reports the partner's last-seen or
 * typing status. Lifecycle order matters: onAttach creates the result delegate, onCreate builds
 * the presenters and registers on the bus, onCreateView wires the list and keyboard,
 * onActivityCreated hooks the host ChatActivity, and onResume subscribes and renders. Presenter
 * output arrives through the ChatConversationView callbacks, either called directly or as numbered
 * actions in bus events. Attachments and voice notes are size-checked and sent as pending media
 * messages, and their upload outcome is reported back through the public media methods.
 */
package com.valravex.app.ui.chats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.adapters.ChatRendererBuilder;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.ChatConversationViewEvent;
import com.valravex.app.bus.SelectSetPhraseEvent;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.managers.PreferencesTutorialManager;
import com.valravex.app.managers.SettingsManager;
import com.valravex.app.managers.UserProfileManager;
import com.valravex.app.model.Chat;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.Icon;
import com.valravex.app.model.MimeType;
import com.valravex.app.presenters.ChatConversationLastSeenPresenter;
import com.valravex.app.presenters.ChatConversationPresenter;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.ui.App;
import com.valravex.app.ui.BaseFragment;
import com.valravex.app.ui.chats.keyboard.ChatFooterBarView;
import com.valravex.app.ui.chats.keyboard.IconsKeyboardPanelView;
import com.valravex.app.ui.chats.keyboard.KeyboardView;
import com.valravex.app.ui.dialog.TutorialCustomDialog;
import com.valravex.app.ui.profile.PublicProfileActivity;
import com.valravex.app.ui.tutorial.TutorialCustomView;
import com.valravex.app.utils.DialogUtils;
import com.valravex.app.utils.TimeUtils;
import com.valravex.app.utils.Utils;
import com.valravex.app.views.ChatConversationLastSeenView;
import com.valravex.app.views.ChatConversationView;
import com.torravio.android.utils.adapters.RendererAdapter;
import com.torravio.android.utils.images.ImageUtils;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.state.ContextManager;
import com.torravio.android.utils.ui.TextViewUtils;
import com.torravio.android.utils.ui.ToastUtils;
import com.torravio.android.utils.ui.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.List;

public class ChatFragment extends BaseFragment implements ChatFooterBarView.OnEditorListener, ChatConversationView, ChatConversationLastSeenView,
        ChatActivity.OnActionBarClickedListener, IconsKeyboardPanelView.OnIconClickListener, View.OnTouchListener,
        ChatActivity.OnBackPressedListener, ChatRendererBuilder.OnChangeLimitMessageChatListener {

    /**
     * Written to PreferencesManager.setLimitOldMessagesForChat in every onCreate, so each newly
     * created chat screen starts again from this limit.
     */
    public static final int LIMIT_MESSAGES_CHAT = 20;
    /**
     * Set from onAttach and used as the Context for the tutorial dialog and for the media toasts
     * in checkLenghtAndSendMediaFile.
     */
    private Context activity;
    private ChatConversationPresenter mPresenter;
    private ChatConversationLastSeenPresenter mStatusUpdater;
    private ListView mChatList;
    private Chat mConversation;
    private MenuItem mSilenceOption;
    private MenuItem mBlockedOption;
    private MenuItem mAttachOption;
    /**
     * Supplied through setOnHideKeyboardListener and called in onResume and when the attach popup
     * opens, so it must be set before the fragment resumes.
     */
    private OnHideKeyboardListener mHideKeyboard;
    private ChatActivity mChatActivity;
    private KeyboardView mKeyboard;
    /**
     * Created on the first displayConversation call and then reused; later calls only swap its
     * items.
     */
    private RendererAdapter<ChatMessage> mConversationAdapter;
    private ChatActivityResultDelegate activityResultDelegate;
    private AttachmentPopupWindow attatchmentPopupWindow;
    /**
     * Holds the pending media message most recently created by checkLenghtAndSendMediaFile.
     */
    private ChatMessage chatMessage;
    private TutorialCustomView tutorialBackground;

    /**
     * Shared by the attachment popup and the keyboard; a finished recording is sent only if its
     * file exists on disk.
     */
    private AttachmentPopupWindow.RecordVoiceListener recordVoiceListener = new AttachmentPopupWindow.RecordVoiceListener() {
        @Override
        public void onCompleteRecordVoice(String pathVoice) {
            File fileRecord = new File(pathVoice);
            if (fileRecord.exists()){
                checkLenghtAndSendMediaFile(pathVoice, MimeType.AUDIO);
            }

        }
    };

    /**
     * Stores the id under "ChatActivity:id", the same key onCreate reads it back from.
     */
    public static Fragment instance(long id) {
        Bundle extras = new Bundle();
        extras.putLong("ChatActivity:id", id);
        Fragment fragment = new ChatFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Created here, before any view or request exists, so onActivityResult always has a
        // delegate to forward results to.
        activityResultDelegate = new ChatActivityResultDelegate(ChatFragment.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both presenters get the same id. Bundle.getLong returns 0 when the key is absent.
        long chatId = getArguments().getLong("ChatActivity:id");
        mPresenter = new ChatConversationPresenter(this, chatId);
        mStatusUpdater = new ChatConversationLastSeenPresenter(this, chatId);
        setHasOptionsMenu(true);
        // Registered for the whole fragment lifetime and unregistered only in onDestroy, so bus
        // events are delivered even while the fragment is paused.
        BusProvider.getInstance().register(this);
        attatchmentPopupWindow = new AttachmentPopupWindow(this);
        attatchmentPopupWindow.setOnCompleteRecordVoiceListener(recordVoiceListener);

        // Resets the stored limit of old messages to LIMIT_MESSAGES_CHAT, whatever an earlier
        // screen raised it to.
        PreferencesManager.setLimitOldMessagesForChat(LIMIT_MESSAGES_CHAT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        // Any inflation error is swallowed. A null view is returned and none of the wiring below
        // runs, so the list and keyboard fields stay null.
        try {
            v = inflater.inflate(R.layout.fragment_chat, container, false);
        } catch (Throwable e) {
            // inflation failures are ignored; the fragment is left without a view
        }

        if (v != null) {
            mChatList = (ListView) v.findViewById(android.R.id.list);
            Utils.accelerateView(mChatList);
            mKeyboard = (KeyboardView) v.findViewById(R.id.keyboard);
            tutorialBackground = (TutorialCustomView) v.findViewById(R.id.tutorial);


            mKeyboard.setOnIconClickListener(this);
            mKeyboard.setOnSubmitListener(this);
            mKeyboard.setFragment(this);
            mKeyboard.setOnRecordVoiceListener(recordVoiceListener);

            ImageView backgroundChatImage = (ImageView) v.findViewById(R.id.background_chat_image);
            // TextUtils.isEmpty is true for both a null and an empty path, so no background is
            // loaded when the setting holds no path.
            Uri backgroundImage = SettingsManager.getUriSetting("background_chat_setting");
            if (!TextUtils.isEmpty(backgroundImage.getPath())) {
                ImageLoader.getInstance().displayImage(backgroundImage.toString(), backgroundChatImage, App.sChatBackgroundOptions);
            }

            // Runs the first-time tutorial dialog while the view is built; showChatTutorial
            // decides whether it is needed.
            showChatTutorial(R.layout.tutorial_chat_layout);

            // The list and the keyboard share onTouch, so touching either one closes the
            // attachment popup or the open keyboard panel.
            mChatList.setOnTouchListener(this);
            mKeyboard.setOnTouchListener(this);

        }
        return v;
    }
    private void showChatTutorial(int layout) {
        // The flag is saved as true right after the dialog is shown, so the dialog appears only
        // once for as long as that preference is kept.
        if(!PreferencesTutorialManager.getShowChatTutorial())
        {
            final TutorialCustomDialog tutorialCustomDialog = new TutorialCustomDialog(activity, layout);
            TextView title1 = (TextView) tutorialCustomDialog.findViewById(R.id.title1);
            TextView title2 = (TextView) tutorialCustomDialog.findViewById(R.id.title2);
            TextView subtitle = (TextView) tutorialCustomDialog.findViewById(R.id.subtitle1);
            TextView subtitle2 = (TextView) tutorialCustomDialog.findViewById(R.id.subtitle2);
            TextView subtitle3 = (TextView) tutorialCustomDialog.findViewById(R.id.subtitle3);

            ImageView button_close = (ImageView) tutorialCustomDialog.findViewById(R.id.button_close);

            TypefaceUtils.setTypeface(title1, "fonts/Lato-Bold.ttf");
            TypefaceUtils.setTypeface(title2, "fonts/Lato-Bold.ttf");
            TypefaceUtils.setTypeface(subtitle, "fonts/Lato-Bold.ttf");

            subtitle2.setText(styleSubtitle2());
            subtitle3.setText(styleSubtitle3());

            button_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tutorialCustomDialog.dismiss();
                }
            });

            tutorialCustomDialog.show();
            PreferencesTutorialManager.saveShowChatTutorial(true);
        }
    }

    /**
     * Four style ids are passed, with entries 1 and 3 sharing one style. Span indexes 0 to 3 then
     * get bold, light, bold and light Lato typefaces in turn.
     */
    private CharSequence styleSubtitle2() {
        String header = getString(R.string.tutorial_chat_sugeridora);
        SpannableString res = TextViewUtils.generateSpannableString(header,
                new int[]{
                        R.style.tutorial_chat_sugeridora_1,
                        R.style.tutorial_chat_sugeridora_2,
                        R.style.tutorial_chat_sugeridora_3,
                        R.style.tutorial_chat_sugeridora_2,
                });

        TextViewUtils.changeTypefaceToSpan(res, 0, "fonts/Lato-Bold.ttf");
        TextViewUtils.changeTypefaceToSpan(res, 1, "fonts/Lato-Light.ttf");
        TextViewUtils.changeTypefaceToSpan(res, 2, "fonts/Lato-Bold.ttf");
        TextViewUtils.changeTypefaceToSpan(res, 3, "fonts/Lato-Light.ttf");

        return res;
    }
    /**
     * Same pattern as styleSubtitle2 with five styles. Indexes 0 to 4 get light, bold, light, bold
     * and light typefaces.
     */
    private CharSequence styleSubtitle3() {
        String header = getString(R.string.tutorial_chat_teclado);
        SpannableString res = TextViewUtils.generateSpannableString(header,
                new int[]{
                        R.style.tutorial_chat_teclado_2,
                        R.style.tutorial_chat_teclado_1,
                        R.style.tutorial_chat_teclado_2,
                        R.style.tutorial_chat_teclado_3,
                        R.style.tutorial_chat_teclado_2
                });

        TextViewUtils.changeTypefaceToSpan(res, 0, "fonts/Lato-Light.ttf");
        TextViewUtils.changeTypefaceToSpan(res, 1, "fonts/Lato-Bold.ttf");
        TextViewUtils.changeTypefaceToSpan(res, 2, "fonts/Lato-Light.ttf");
        TextViewUtils.changeTypefaceToSpan(res, 3, "fonts/Lato-Bold.ttf");
        TextViewUtils.changeTypefaceToSpan(res, 4, "fonts/Lato-Light.ttf");
        return res;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes before rendering so that model changes arriving right after the first render
        // are not missed. The status presenter is subscribed next, and then the keyboard-hide
        // callback runs.
        mPresenter.subscribeModel();
        mPresenter.render();
        mStatusUpdater.subscribeModel();
        mHideKeyboard.onHideKeyboardActionClick();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.unsubscribeModel();
        mStatusUpdater.unsubscribeModel();
        // Clears the open-chat id that displayConversation saves, marking that no conversation is
        // in front any more.
        PreferencesManager.saveActualChatId(-1L);
        ViewUtils.hideKeyboard(getView().getWindowToken());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host activity to be a ChatActivity. The fragment registers itself
        // for action-bar clicks and back presses here.
        mChatActivity = (ChatActivity) getActivity();
        mChatActivity.setOnActionBarClickedListener(this);
        mChatActivity.setOnBackPressedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Sets the title to the upper-cased display name. Group chats get a subtitle of member names.
     * The chat avatar is loaded asynchronously into the action-bar icon, and the placeholder is
     * used if the load fails or is cancelled.
     */
    private void updateActionBar(final Chat conversation) {
        if (conversation != null) {
            if (conversation.getDisplayName() != null) {
                mChatActivity.setTitle(conversation.getDisplayName().toUpperCase());
            }
            if (conversation.isGroup()) {
                mChatActivity.setSubtitle(generateGroupSubtitle(conversation));
            }

            SimpleImageLoadingListener simpleImageLoadingListener = new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The callback can run after the fragment has been detached, and getResources
                    // would then throw. The image is resized to the touchable size and its corners
                    // are rounded with default_radius.
                    if (isAdded() && loadedImage != null) {
                        int size = getResources().getDimensionPixelSize(R.dimen.default_touchable_size);
                        Bitmap p = ImageUtils.resizeBitmap(loadedImage, size, size);
                        p = ImageUtils.getRoundedCornerBitmap(p, getResources().getDimensionPixelSize(R.dimen.default_radius));
                        if (mChatActivity.getSupportActionBar() != null) {
                            mChatActivity.getSupportActionBar().setIcon(new BitmapDrawable(getResources(), p));
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    setDefaultIconOnActionBar(conversation);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    setDefaultIconOnActionBar(conversation);
                }
            };

            int iconSize = ContextManager.get().getResources().getDimensionPixelSize(R.dimen.complete_icon_size);
            // The avatar is requested at complete_icon_size, and the group flag is passed so the
            // manager can tell group chats from single chats.
            UserProfileManager.downloadSmallUserAvatar(conversation.getChatId(), iconSize, null, simpleImageLoadingListener, conversation.isGroup());
        }
    }

    /**
     * Picks the group or contact placeholder from conversation.isGroup. Nothing is set if the
     * activity has no support action bar.
     */
    private void setDefaultIconOnActionBar(Chat conversation) {
        if (mChatActivity.getSupportActionBar() != null) {
            mChatActivity.getSupportActionBar().setIcon(conversation.isGroup() ?
                    R.drawable.group_placeholder : R.drawable.contact_placeholder);
        }
    }

    /**
     * Joins the non-empty member names with ", ". For example, names "A", "" and "B" build "A, B,
     * ", and dropping the last two characters gives "A, B". Returns null for a null or empty list,
     * or when every name is empty.
     */
    private String generateGroupSubtitle(Chat conversation) {
        StringBuilder builder = new StringBuilder();
        List<CuzzContact> contacts = conversation.getContacts();
        String subtitle = null;
        String separator = ", ";

        if (contacts != null && contacts.size() > 0) {
            for (CuzzContact contact : contacts) {
                if (!TextUtils.isEmpty(contact.getDisplayName())) {
                    builder.append(contact.getDisplayName());
                    builder.append(separator);
                }
            }
            if (builder.length() > 0) {
                subtitle = builder.substring(0, builder.length() - separator.length());
            }
        }

        return subtitle;
    }

    @Override
    public void onSubmit(String text) {
        // Always-scroll mode makes the list jump to the new message once the presenter re-renders.
        // displayConversation posts the switch back to normal mode.
        mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mPresenter.saveMessage(text);
    }

    @Override
    public void onWriting() {
        mStatusUpdater.sendTyping();
    }

    @Override
    public void displayConversation(Chat conversation) {
        mConversation = conversation;
        // On the first call the list jumps to its last item. Later calls keep the current scroll
        // position and only refresh the rows.
        if (mConversationAdapter == null) {
            mConversationAdapter = new RendererAdapter<ChatMessage>(new ChatRendererBuilder(getActivity(), this), mConversation.getMessages());
            mChatList.setAdapter(mConversationAdapter);
            mChatList.setSelection(mConversationAdapter.getCount() - 1);
        } else {
            mConversationAdapter.updateItems(mConversation.getMessages());
            mConversationAdapter.notifyDataSetChanged();
        }
        if (mChatActivity != null) {
            updateActionBar(mConversation);
        }
        // Posted, so normal transcript mode is restored only after the list has handled the new
        // data, and any always-scroll request set before takes effect once.
        mChatList.post(new Runnable() {
            @Override
            public void run() {
                mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            }
        });
        // Saves the shown chat id, which onCreateOptionsMenu compares against the value 2 and
        // which onPause resets to -1.
        PreferencesManager.saveActualChatId(mConversation.getChatId());
    }

    @Override
    public void enableSilence() {
        // mSilenceOption is found in onCreateOptionsMenu, so it is null until the options menu has
        // been created.
        mSilenceOption.setTitle(R.string.chat_listado_silenciar);
    }

    @Override
    public void enableUnsilence() {
        mSilenceOption.setTitle(R.string.chat_listado_reactivar);
    }

    @Override
    public void notifyRequestError() {
        ToastUtils.show(R.string.generic_network_error);
    }

    @Override
    public void closeChat() {
        // Exceptions are swallowed, which covers a fragment no longer attached to an activity when
        // the presenter asks to close.
        try {
            getActivity().finish();
        } catch (Exception e) {

        }
    }

    @Override
    public void confirmBlockOperation(String contactName) {
        // Builds the prompt as the localized question, a space, the contact name and a question
        // mark.
        String message = getString(R.string.amigos_quieres_bloquear_contacto) + " " + contactName + "?";

        // Only the positive button is handled. It calls presenter.blockConfirmed, and any other
        // answer leaves the chat unchanged.
        DialogUtils.showCustomAlertDialog(getActivity(), message,
                R.string.amigos_bloquear_usuario_boton_si,
                R.string.amigos_bloquear_usuario_boton_no,
                0,
                new DialogUtils.SimpleDialogListener() {
                    @Override
                    public void onPositiveClicked() {
                        mPresenter.blockConfirmed();
                    }
                });
    }

    /**
     * Negative values are sentinels: -1 shows chat_subtitulo_en_linea, -2 shows
     * chat_subtitulo_escribiendo and -3 clears the subtitle. Any other value is treated as a
     * timestamp and formatted with TimeUtils.formatDate.
     */
    @Override
    public void updateStatus(long timestamp) {
        if (!isAdded()) {
            return;
        }

        if (mChatActivity != null) {
            String status;
            if (timestamp == -1L) {
                status = getString(R.string.chat_subtitulo_en_linea);
            } else if (timestamp == -2L) {
                status = getString(R.string.chat_subtitulo_escribiendo);
            } else if (timestamp == -3L) {
                status = null;
            } else {
                status = TimeUtils.formatDate(timestamp);
            }

            mChatActivity.setSubtitle(status);
        }
    }

    @Override
    public void onActionBarClicked() {
        // Returns early until a conversation has been displayed, because the target screen depends
        // on whether the chat is a group.
        if (!isAdded() || mConversation == null) {
            return;
        }

        Class<?> clazz;
        if (mConversation.isGroup()) {
            clazz = GroupInfoChatActivity.class;
        } else {
            clazz = PublicProfileActivity.class;
        }

        // The chat id is passed under "item_gallery_extra", and the result comes back to
        // onActivityResult with REQUEST_CHAT_DETAIL.
        Intent i = new Intent(mChatActivity, clazz);
        i.putExtra("item_gallery_extra", mConversation.getChatId());
        startActivityForResult(i, ChatActivityResultDelegate.REQUEST_CHAT_DETAIL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the delegate together with the attachment popup's current
        // outputFileUri.
        activityResultDelegate.consumeActivityResult(requestCode, resultCode, data, attatchmentPopupWindow.outputFileUri );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_chat_conversation, menu);

        mSilenceOption = menu.findItem(R.id.action_silence);
        mBlockedOption = menu.findItem(R.id.action_block);
        mAttachOption = menu.findItem(R.id.attatch_menu_icon);

        // Chat id 2 gets a reduced screen: no block or attach items and a hidden keyboard. The
        // check reads the id saved by displayConversation.
        if (PreferencesManager.getActualChatId() == 2L) {
            menu.removeItem(R.id.action_block);
            menu.removeItem(R.id.attatch_menu_icon);
            mKeyboard.setVisibility(View.INVISIBLE);
        }

        // Lets the presenter set the silence item's title. The block item is also removed whenever
        // the presenter says this chat cannot be blocked.
        mPresenter.updateSilenceOption();
        if (!mPresenter.canBeBlocked()) {
            menu.removeItem(R.id.action_block);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Attach toggles the popup and hides the keyboard only when opening it. Silence and block
        // go to the presenter, and unknown items go to the superclass.
        switch (item.getItemId()) {
            case R.id.attatch_menu_icon:
                if(!attatchmentPopupWindow.isShowing()) {
                    attatchmentPopupWindow.show(mChatList);
                    mHideKeyboard.onHideKeyboardActionClick();
               }
                else {
                   attatchmentPopupWindow.dismiss();
                }
                break;
            case R.id.action_silence:
                mPresenter.silence();
                break;
            case R.id.action_block:
                mPresenter.block();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    /**
     * Maps the two known upload error codes to their own toasts. Every other code shows the
     * generic attachment error.
     */
    private void showErrorCode(ApiConstants.ErrorCode error) {
        switch (error) {
            case INVALID_FILE_EXTENSION:

                Toast.makeText(mChatActivity, R.string.chat_adjuntos_popup_error_archivo_invalido, Toast.LENGTH_SHORT).show();
                break;

            case FILESIZE_EXCEEDS_LIMIT:
                Toast.makeText(mChatActivity, R.string.chat_adjuntos_popup_error_archivo_mucho_tamano, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(mChatActivity, R.string.chat_adjuntos_enviar_archivo_default_error, Toast.LENGTH_SHORT).show();
                break;

        }
    }

    @Override
    public void onIconClicked(Icon icon) {
        mPresenter.saveIconAsRecent(icon);
    }

    /**
     * Otto delivers SelectSetPhraseEvent here, and the chosen phrase is added to the keyboard's
     * text.
     */
    @Subscribe
    public void onSelectSetPhraseEvent(SelectSetPhraseEvent event) {
        mKeyboard.appendText(event.phrase);
    }

    /**
     * An open attachment popup is dismissed and the touch is consumed. Otherwise the soft keyboard
     * is hidden and doBack closes any keyboard panel. The touch is then not consumed, so the list
     * can still scroll.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        if (attatchmentPopupWindow != null && attatchmentPopupWindow.isShowing()) {
            attatchmentPopupWindow.dismiss();
            result = true;
        } else {
            ViewUtils.hideKeyboard(v.getWindowToken());
            doBack();
        }
        return result;
    }

    @Override
    public boolean doBack() {
         // Returns the keyboard's setBackPressed result unchanged. onTouch ignores it.
         return mKeyboard.setBackPressed();
    }

    public interface OnHideKeyboardListener {
        void onHideKeyboardActionClick();
    }

    /**
     * Files up to 26214400 bytes (25 × 1024 × 1024) are turned into a pending media message and
     * handed to ChatManager. Larger files show the size toast. Any exception along the way shows
     * the invalid-file toast. Always-scroll is set after both the send and the size-toast branch.
     */
    public void checkLenghtAndSendMediaFile(String outputFileName, MimeType mimeType) {
        try {
            File imageFile = new File(outputFileName);

            // upload limit: 25 MB
            if (imageFile.length() <= 26214400L) {
                // The size is sent in kilobytes, truncated. For example, 1,536,000 bytes / 1024 =
                // 1500.
                String mediaMessage = MessageTransformer.convertMediaFileInfoToString(-1L, mimeType.getCode(), (long) (imageFile.length() / 1024f));
                chatMessage = mPresenter.saveMediaLoadingMessage(mediaMessage, outputFileName, mimeType.getCode());
                // The upload outcome is reported back through saveMediaLoadedMessage or
                // failedUploadingFile.
                ChatManager.get().sendPendingFile(chatMessage);
            } else {
                Toast.makeText(activity, R.string.chat_adjuntos_popup_error_archivo_mucho_tamano, Toast.LENGTH_SHORT).show();
            }
            mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        } catch (Exception e) {
            Toast.makeText(activity, R.string.chat_adjuntos_popup_error_archivo_invalido, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the page straight to the keyboard view.
     */
    public void showIconsKeyboard(int page) {
        mKeyboard.showIconsKeyboard(page);
    }

    public void setOnHideKeyboardListener(OnHideKeyboardListener listener) {
        mHideKeyboard = listener;
    }

    /**
     * Passes the upload result straight to the presenter to record.
     */
    public void saveMediaLoadedMessage(ChatMessage chatMessage, String pathMediaFile, String mimetypeMediaFile, int state) {
        mPresenter.saveMediaLoadedMessage(chatMessage, pathMediaFile, mimetypeMediaFile, state);
    }

    /**
     * Shows the toast for the error code first, then has the presenter mark the message as failed.
     */
    public void failedUploadingFile(ChatMessage chatMessage, ApiConstants.ErrorCode errorCode) {
        showErrorCode(errorCode);
        mPresenter.saveMediaErrorMessage(chatMessage);
    }

    /**
     * Counts the rows before and after a render. The difference is the number of older messages
     * added at the top, and selecting that index keeps the previously first message in view. For
     * example, 20 rows before and 40 after selects index 20.
     */
    @Override
    public void onChangeLimitMessageChat() {
        int preItemCount = mConversationAdapter.getCount();
        mPresenter.render();
        int postItemCount = mConversationAdapter.getCount();
        postItemCount -= preItemCount;
        mChatList.setSelection(postItemCount);
    }

    /**
     * Shows the tutorial overlay, and its close button hides it again. The empty click listener
     * makes the overlay clickable, so touches stop there instead of reaching the chat below.
     */
    private void showTutorialPressIcon() {
        tutorialBackground.setVisibility(View.VISIBLE);
        TextView title1 = (TextView) tutorialBackground.findViewById(R.id.title1);
        TextView title2 = (TextView) tutorialBackground.findViewById(R.id.title2);
        ImageView button_close = (ImageView) tutorialBackground.findViewById(R.id.button_close);
        TypefaceUtils.setTypeface(title2, "fonts/Lato-Bold.ttf");

        title1.setText(styleTitle1());
        title2.setText(styleTitle2());

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorialBackground.setVisibility(View.GONE);
            }
        });
        tutorialBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Four styles alternate between two ids, and span indexes 0 to 3 get light, bold, light and
     * bold typefaces in turn.
     */
    private CharSequence styleTitle1() {
        String header = getString(R.string.tutorial_chat_mantener_pulsado_1);
        SpannableString res = TextViewUtils.generateSpannableString(header,
                new int[]{
                        R.style.tutorial_chat_mantener_pulsado_1,
                        R.style.tutorial_chat_mantener_pulsado_2,
                        R.style.tutorial_chat_mantener_pulsado_1,
                        R.style.tutorial_chat_mantener_pulsado_2
                });

        TextViewUtils.changeTypefaceToSpan(res, 0, "fonts/Lato-Light.ttf");
        TextViewUtils.changeTypefaceToSpan(res, 1, "fonts/Lato-Bold.ttf");
        TextViewUtils.changeTypefaceToSpan(res, 2, "fonts/Lato-Light.ttf");
        TextViewUtils.changeTypefaceToSpan(res, 3, "fonts/Lato-Bold.ttf");
        return res;
    }
    /**
     * Only two styles are applied and no span typeface is changed. showTutorialPressIcon sets bold
     * on the whole title2 view instead.
     */
    private CharSequence styleTitle2() {
        String header = getString(R.string.tutorial_chat_mantener_pulsado_2);
        SpannableString res = TextViewUtils.generateSpannableString(header,
                new int[]{
                        R.style.tutorial_chat_mantener_pulsado_3,
                        R.style.tutorial_chat_mantener_pulsado_2,

                });

        return res;
    }

    @Subscribe
    public void onChatConversationView(final ChatConversationViewEvent chatConversationViewEvent) {
        // Events for other chats are ignored. Matching ones run on the main thread through
        // runOnUiThread, which runs at once when already on that thread.
        if (mConversation.getChatId() == chatConversationViewEvent.chatId ){
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        //Invoca el método correspondiente en interface ChatConversationView
                        switch (chatConversationViewEvent.action) {
                            // Action codes 0 to 5 map in order to displayConversation,
                            // enableSilence, enableUnsilence, notifyRequestError, closeChat and
                            // confirmBlockOperation. Any other code does nothing.
                            case 0:
                                displayConversation(chatConversationViewEvent.chatConversation);
                                break;
                            case 1:
                                enableSilence();
                                break;
                            case 2:
                                enableUnsilence();
                                break;
                            case 3:
                                notifyRequestError();
                                break;
                            case 4:
                                closeChat();
                                break;
                            case 5:
                                confirmBlockOperation(chatConversationViewEvent.contactName);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            catch (Exception e) {
                // Exceptions are only logged, for example when getActivity returns null because
                // the fragment is detached.
                LogD.d("TMP", "ERROR: " + e.getMessage());
            }
        }
    }


}
