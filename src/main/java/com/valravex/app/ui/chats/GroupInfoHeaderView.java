/*
 * Header view for a group's settings screen that shows and edits the group's name and image and
 * offers the silence, leave and add-contacts actions. setGroup fills the view: for an existing
 * group it loads the chat, shows the options and starts the avatar download, whose listener
 * records whether an image exists. A tap on the image opens either the large-image viewer or the
 * icon picker, and both lead into createNewIcon. The hosting screen reads edits back through
 * updateGroupInfo, isTitleDirty, isImageDirty and getImagePath. The silence and leave actions act
 * on the chat loaded by setGroup, so setGroup must run first.
 */
package com.valravex.app.ui.chats;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.managers.GroupManager;
import com.valravex.app.managers.UserProfileManager;
import com.valravex.app.model.Chat;
import com.valravex.app.model.ChatDatabaseHandler;
import com.valravex.app.model.Group;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.gallery.CreateNewIconFragmentDialog;
import com.valravex.app.ui.gallery.ShowBigImageFragmentDialog;
import com.valravex.app.utils.DialogUtils;
import com.torravio.android.utils.images.ImageUtils;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.state.ContextManager;
import com.torravio.android.utils.ui.ToastUtils;
import com.torravio.android.utils.ui.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Encabezado de la lista para las opciones de un grupo
 *
 */
public class GroupInfoHeaderView extends LinearLayout implements View.OnClickListener,
        CreateNewIconFragmentDialog.CreateNewIconListener {

    private TextView mGroupTitle;
    private ImageView mGroupImage;
    private EditText mGroupName;
    private View mGroupOptions;
    private Button mSilenceButton;
    /**
     * The context cast in the constructor; it is used for fragment transactions, dialogs, setting
     * the result and finishing.
     */
    private FragmentActivity mActivity;
    /**
     * Null until setGroup runs, and stays null for a group that has not been created yet (id -1).
     */
    private Chat mChat;
    /**
     * The large-image viewer reports a replacement icon through this listener, which sends it down
     * the same createNewIcon path as the picker.
     */
    ShowBigImageFragmentDialog.UpdateImageListener updateImageListener = new
            ShowBigImageFragmentDialog.UpdateImageListener() {
                @Override
                public void updateImageListener(String pathIcon) {
                    createNewIcon(pathIcon);
                }
            };
    /**
     * Chosen icon as a file URI; it stays null until an icon is picked.
     */
    private String mImagePath = null;
    /**
     * Set by updateGroupInfo and createNewIcon; nothing in this class clears either flag.
     */
    private boolean mIsTitleDirty = false;
    private boolean mIsImageDirty = false;
    /**
     * Decides what a tap on the image does: true opens the large viewer, false opens the icon
     * picker.
     */
    private boolean hasGroupImage = false;
    /**
     * Used for both the server avatar and a locally picked icon. A non-null bitmap is resized to a
     * square of complete_icon_size, then rounded with default_radius.
     */
    SimpleImageLoadingListener checkGroupHasImageListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                int size = ContextManager.get().getResources().getDimensionPixelSize(R.dimen
                        .complete_icon_size);
                // Se redimensiona la imagen
                Bitmap resized = ImageUtils.resizeBitmap(loadedImage, size, size);
                // Se redondea la imagen
                Bitmap rounded = ImageUtils.getRoundedCornerBitmap(resized, getResources()
                        .getDimensionPixelSize(R.dimen.default_radius));
                mGroupImage.setImageBitmap(rounded);
            }
            // A completed load counts as having an image even when the bitmap is null.
            hasGroupImage = true;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // A cancelled load clears the flag, so the next tap opens the picker.
            hasGroupImage = false;
        }
    };

    /**
     * Constructor. Crea una vista con un encabezado que contiene: la imagen del grupo, un EditText con el
     * nombre del grupo, y los botones para silenciar, salir del grupo y añadir contactos.
     *
     * @param context Contexto, debe ser un FragmentActivity
     * @param attrs   Atributos con los valores de entrada
     */
    public GroupInfoHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        // A context that is not a FragmentActivity makes this cast throw ClassCastException.
        mActivity = (FragmentActivity) context;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);

        // With attachToRoot true, inflate returns this layout itself, so v is never a separate
        // child here.
        View v = layoutInflater.inflate(R.layout.view_group_info_header, this, true);
        if (v != null) {
            mGroupTitle = (TextView) v.findViewById(R.id.text_group_info);
            mGroupImage = (ImageView) v.findViewById(R.id.group_photo);
            mGroupImage.setOnClickListener(this);
            mGroupName = (EditText) v.findViewById(R.id.edit_name);
            mGroupOptions = v.findViewById(R.id.group_options);

            mSilenceButton = (Button) v.findViewById(R.id.btn_silence);
            mSilenceButton.setOnClickListener(this);
            Button deleteButton = (Button) v.findViewById(R.id.btn_remove);
            deleteButton.setOnClickListener(this);
            Button addButton = (Button) v.findViewById(R.id.add_contacts_button);
            addButton.setOnClickListener(this);
            TextView addUsers = (TextView) v.findViewById(R.id.text_add_users);

            // The fonts are loaded by asset path, so the three Lato files must exist under
            // assets/fonts.
            TypefaceUtils.setTypeface("fonts/Lato-Bold.ttf", mSilenceButton, deleteButton,
                    addButton);
            TypefaceUtils.setTypeface("fonts/Lato-Regular.ttf", mGroupTitle, addUsers);
            TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", mGroupName);
        }
    }

    public GroupInfoHeaderView(Context context) {
        this(context, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_contacts_button:
                //MENU OPCION ANADIR CONTACTOS:
                // Cambiar a otra pantalla para que selecciones los usuarios a añadir
                mActivity.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.activity_open_enter, R.anim
                                .activity_open_exit, R.anim.activity_close_enter, R.anim
                                .activity_close_exit)
                        .replace(R.id.content_frame, NewGroupChatAddContactsFragment.newInstance
                                        (false),
                                NewGroupChatAddContactsFragment.class.getSimpleName())
                        .addToBackStack(null)
                        .commit();

                ViewUtils.hideKeyboard(getWindowToken());
                break;
            case R.id.group_photo:
                // Al pinchar ponerla en grande (si existe) y si no cambiarla
                if (hasGroupImage && mChat != null) {
                    String urlImage = UserProfileManager.generateAvatarUrl(mChat.getChatId(), 1024, true);
                    ShowBigImageFragmentDialog dialogPhoto = ShowBigImageFragmentDialog
                            .newInstance(urlImage);
                    dialogPhoto.setUpdateImageListener(updateImageListener);
                    dialogPhoto.show(mActivity.getSupportFragmentManager().beginTransaction(),
                            "dialog");
                } else {
                    CreateNewIconFragmentDialog dialog = CreateNewIconFragmentDialog.newInstance
                            (false);
                    dialog.setCreateNewIconListener(this);
                    dialog.show(mActivity.getSupportFragmentManager().beginTransaction(), "dialog");
                }
                break;
            case R.id.btn_silence:
                // The flag and button text flip before the server call, and onFailure flips both
                // back. For example, an unsilenced chat shows "reactivate" at once and returns to
                // "silence" if the call fails.
                mChat.setSilenced(!mChat.isSilenced());
                updateSilenceButtonText();
                ChatManager.get().setSilenced(mChat, mChat.isSilenced(), new CuzzAsyncClient.AsyncHandler() {
                    @Override
                    public void onSuccess(Object result) { }

                    @Override
                    public void onFailure(ApiConstants.ErrorCode error) {
                        // Se revierte el cambio y el texto
                        mChat.setSilenced(!mChat.isSilenced());
                        updateSilenceButtonText();
                    }
                });
                break;
            case R.id.btn_remove:
                confirmAndExitFromGroup();
                break;
        }
    }

    /**
     * A confirmation dialog comes first; only the positive button leads to exitFromGroup.
     */
    private void confirmAndExitFromGroup() {
        if (getContext() != null) {
            DialogUtils.showCustomAlertDialog((FragmentActivity) getContext
                            (),
                    getContext().getString(R.string.chat_grupo_eliminar_y_salir_popup),
                    R.string.chat_grupo_eliminar_y_salir_popup_confirmar,
                    R.string.chat_grupo_eliminar_y_salir_popup_cancelar,
                    0, new DialogUtils.SimpleDialogListener() {

                        @Override
                        public void onPositiveClicked() {
                            exitFromGroup();
                        }
                    });
        }
    }

    private void exitFromGroup() {
        // The server exit uses getChatId, while the local delete uses getId. On success the screen
        // is closed with result code 1; on failure only a network toast is shown.
        GroupManager.exitGroup(mChat.getChatId(), new CuzzAsyncClient.AsyncHandler() {
            @Override
            public void onSuccess(Object result) {
                ChatDatabaseHandler handler = new ChatDatabaseHandler();
                handler.deleteConversation(mChat.getId());
                mActivity.setResult(1);
                mActivity.finish();
            }

            @Override
            public void onFailure(ApiConstants.ErrorCode error) {
                ToastUtils.show(R.string.generic_network_error);
            }
        });
    }

    /**
     * Actualiza el título de un grupo con el nombre introducido en este encabezado.
     *
     * @param group el grupo cuyo título se actualizará
     */
    public void updateGroupInfo(Group group) {
        // The trimmed text is compared with the current title: a group titled "Team" with "Team  "
        // typed gives "Team", so the title is not dirty. If the text is null, the title becomes
        // null and the flag is left as it was.
        if (mGroupName != null && mGroupName.getText() != null) {
            String newTitle = mGroupName.getText().toString().trim();
            mIsTitleDirty = !group.getTitle().equals(newTitle);
            group.setTitle(newTitle);
        } else {
            group.setTitle(null);
        }
    }

    /**
     * An id of -1 means the group is not created yet: mChat is null, the options are hidden and no
     * avatar is downloaded. Otherwise the chat is looked up by the group's inner id.
     */
    public void setGroup(Group group) {
        // El id es -1 si todavía no se ha creado el grupo
        mChat = group.getId() == -1 ? null : ChatManager.get().getConversation(group
                .getInnerId());
        mGroupName.setText(group.getTitle().trim());
        updateSilenceButtonText();
        mGroupOptions.setVisibility(group.getId() == -1 ? View.GONE : View.VISIBLE);

        if (group.getId() != -1) {
            // Se descarga la imagen del grupo
            int iconSize = ContextManager.get().getResources().getDimensionPixelSize(R.dimen
                    .complete_icon_size);
            UserProfileManager.downloadSmallUserAvatar(group.getId(), iconSize,
                    mGroupImage, checkGroupHasImageListener, true);
        }
    }

    /**
     * Actualiza el texto del botón de sonido (silenciar o reactivar)
     */
    private void updateSilenceButtonText() {
        // With no chat, the button keeps whatever text it already had.
        if (mChat != null) {
            mSilenceButton.setText(mChat.isSilenced() ?
                    R.string.chat_grupo_info_boton_reactivar_sonido :
                    R.string.chat_grupo_info_boton_silenciar_grupo);
        }
    }

    public boolean isTitleDirty() {
        return mIsTitleDirty;
    }

    public boolean isImageDirty() {
        return mIsImageDirty;
    }

    @Override
    public void createNewIcon(String pathIcon) {
        if (!TextUtils.isEmpty(pathIcon)) {
            if (!pathIcon.contains("file:///")) {
                pathIcon = "file:///" + pathIcon;
            }

            // The image is marked dirty only when the path differs from the last one; picking the
            // same file again leaves the flag unchanged.
            if (!pathIcon.equals(mImagePath)) {
                mIsImageDirty = true;
            }

            mImagePath = pathIcon;
            // Loading through the shared listener sets hasGroupImage once the icon has loaded, so
            // the next tap opens the large viewer.
            ImageLoader.getInstance().displayImage(mImagePath, mGroupImage, checkGroupHasImageListener);
            // With an existing chat, the avatar at 210 px is also requested; its listener ignores
            // the result, so the picked icon stays in the view.
            if (mChat != null) {
                UserProfileManager.downloadSmallUserAvatar(mChat.getChatId(), 210, mGroupImage,
                        new SimpleImageLoadingListener(), true, true);
            }
        }

    }

    /**
     * Null when no icon has been picked.
     */
    public String getImagePath() {
        return mImagePath;
    }
}
