/*
 * Shows a dialog with the details of an icon stored on the server and lets the user act on it:
 * give or take back a YouRock, change its privacy, report it, delete it or open the author's
 * profile. newInstance puts the icon id in the arguments, and onCreateView inflates the layout,
 * starts loading the large image and asks IconsManager for the icon's data. Only when that request
 * answers does downloadInfoIconhandler replace the shared icon field and attach the click
 * listeners, so the action buttons do nothing before then. Each action calls IconsManager with one
 * of the handler fields, and that handler updates icon, the views and the optional listener.
 */
package com.valravex.app.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.icons.IconsModule;
import com.valravex.app.icons.framework.persistence.IconsDataSource;
import com.valravex.app.managers.IconsManager;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.model.Icon;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.profile.PublicProfileActivity;
import com.valravex.app.utils.DialogUtils;
import com.torravio.android.utils.ui.TextViewUtils;

/**
 * Builds on DetailBusinessIconFragmentDialog, whose fields (activity, icon, idIcon,
 * mainOptionLayout, saveButton, shareButton, chatsButton, authorNameText and the listener) it
 * reads and writes, and whose onClick receives every click id not handled here.
 */
public class DetailServerIconFragmentDialog extends DetailBusinessIconFragmentDialog implements View.OnClickListener {

    /** Vista de contenedor de informacion de yourocks */
    private View yourocksLayout;
    
    /** Texto de numero de yourocks */
    private TextView numYourocksText;
        
    /** Botón de dar o quitar un YouRock */
    private View yourockButton;
        
    /** Botón de hacer privado y publico */
    private ImageView privacityButton;
    
    /** Boton para marcar como inapropiado */
    private ImageView denounceButton;
    
    /** Boton para borrar */
    private View deleteButton;
    
    /** Layout secundario con los botones */
    private View secondaryOptionLayout;
    /**
     * Swaps between the main and secondary option panels; switchOptionsButtons sets its image to
     * plus while the main panel shows and to minus otherwise.
     */
    private ImageView switchOptionsButton;
    
    /**
     * Tracks which option panel is showing and starts on the main one; only switchOptionsButtons
     * changes it, and the YouRocks counter is shown or hidden with it.
     */
    private boolean isVisibleMainOptionButtons = true;
    
    /**
     * Receives the result of IconsManager.deleteIcon, which showDialogDeleteIcon starts after
     * disabling deleteButton.
     */
    private CuzzAsyncClient.AsyncHandler removeIconHandler = new CuzzAsyncClient.AsyncHandler() {
        
        // Unlike the other success handlers, this one also runs once the dialog is detached, so the
        // caller still hears of the removal; only dismiss() waits for isAdded(). The button is
        // re-enabled before the result is read so that another delete attempt is possible whether
        // or not the deletion worked.
        @Override
        public void onSuccess(Object object) {
            deleteButton.setEnabled(true);
            
            // The result is unboxed from a Boolean, so a null or non-Boolean result throws here.
            boolean removed = (Boolean) object;
            
            if (removed) {
                Toast.makeText(activity, R.string.opciones_icon_popup_eliminar_confirmacion, Toast.LENGTH_SHORT).show();
                if (isAdded()) {
                    dismiss();
                }
                
                // The listener gets the icon that was shown, so the caller can drop it from its
                // own list.
                if (detailIconFragmentDialogListener != null) {
                    detailIconFragmentDialogListener.onRemoveItemListener(icon);
                }
            }
        }
        
        @Override
        public void onFailure(ApiConstants.ErrorCode errorCode) {
            deleteButton.setEnabled(true);
            Toast.makeText(activity, R.string.opciones_icon_popup_eliminar_no_confirmacion, Toast.LENGTH_SHORT).show();
        }
    };
    
    /**
     * Receives the icon's full data from IconsManager.getIcon, started in onCreateView; everything
     * below depends on it having arrived.
     */
    private CuzzAsyncClient.AsyncHandler downloadInfoIconhandler = new CuzzAsyncClient.AsyncHandler() {
        
        @Override
        public void onSuccess(Object object) {
            if (isAdded()) {
                // The icon from the server replaces the shared field, so every later action and
                // handler works on this copy.
                icon = (Icon) object;
                
                // A null icon leaves the dialog with no action listeners and the counter hidden.
                if (icon != null) {
                    
                    showYouRocksLayout(true);
                    
                    setNumYouRocksText(icon.getYourocks());
                    
                    setNameAuthorText(icon.getAuthorName());
                    
                    // Listeners are attached only now because each click reads fields of icon,
                    // which did not exist before this response.
                    yourockButton.setOnClickListener(DetailServerIconFragmentDialog.this);
                    
                    saveButton.setOnClickListener(DetailServerIconFragmentDialog.this);
                    
                    privacityButton.setOnClickListener(DetailServerIconFragmentDialog.this);
                    
                    authorNameText.setOnClickListener(DetailServerIconFragmentDialog.this);
                    
                    shareButton.setOnClickListener(DetailServerIconFragmentDialog.this);
                    
                    chatsButton.setOnClickListener(DetailServerIconFragmentDialog.this);
                    
                    deleteButton.setOnClickListener(DetailServerIconFragmentDialog.this);
                    
                    // Selected states mirror what the server says this user has already done to
                    // the icon; they are only ever set to true here, never cleared.
                    if (icon.isGaveYourock()) {
                        yourockButton.setSelected(true);
                    }
                    
                    if (icon.isDownloaded()) {
                        saveButton.setSelected(true);
                    }
                    
                    if (icon.isInappropriate()) {
                        denounceButton.setSelected(true);
                    }
                    
                    // The author of the icon can delete it and change its privacy but not save or
                    // report it; anyone else can report it but privacityButton is disabled for
                    // them.
                    if (PreferencesManager.getUserId() == icon.getAuthorId()) {
                        saveButton.setEnabled(false);
                        deleteButton.setVisibility(View.VISIBLE);
                        denounceButton.setVisibility(View.GONE);
                        
                        denounceButton.setOnClickListener(DetailServerIconFragmentDialog.this);
                    } else {
                        denounceButton.setOnClickListener(DetailServerIconFragmentDialog.this);
                        privacityButton.setEnabled(false);
                    }
                    
                    // Sets the padlock image from icon.isPublic() for both owners and others.
                    checkPrivacityIconButton();
                }
            }
        }
        
        // A failed download leaves the dialog open with the image but with no working action
        // buttons.
        @Override
        public void onFailure(ApiConstants.ErrorCode errorCode) {
        }
    };
    
    /**
     * Receives the answer to giveYouRockToIcon; the button was disabled in onClick and is
     * re-enabled here before the result is read.
     */
    private CuzzAsyncClient.AsyncHandler giveYourocksHandler = new CuzzAsyncClient.AsyncHandler() {
        
        @Override
        public void onSuccess(Object object) {
            if (isAdded()) {
                yourockButton.setEnabled(true);
                
                boolean gave = (Boolean) object;
                
                if (gave) {
                    // The count is raised locally rather than downloaded again, so 4 YouRocks
                    // become 5 on screen and in icon.
                    icon.setYourocks(icon.getYourocks() + 1);
                    setNumYouRocksText(icon.getYourocks());
                    yourockButton.setSelected(true);
                    icon.setGaveYourock(true);
                    
                    if (detailIconFragmentDialogListener != null) {
                        detailIconFragmentDialogListener.onYourockItemListener(true);
                    }
                    
                    Toast.makeText(activity, R.string.opciones_icon_popup_yourock, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.opciones_icon_popup_yourock_fallo, Toast.LENGTH_SHORT).show();
                }
            }
        }
        
        @Override
        public void onFailure(ApiConstants.ErrorCode errorCode) {
            // Unlike onSuccess, this runs whether or not the dialog is still attached.
            yourockButton.setEnabled(true);
            Toast.makeText(activity, R.string.opciones_icon_popup_yourock_fallo, Toast.LENGTH_SHORT).show();
        }
    };
    
    /**
     * Receives the answer to removeYouRockToIcon, the undo of giveYourocksHandler.
     */
    private CuzzAsyncClient.AsyncHandler removeYourocksHandler = new CuzzAsyncClient.AsyncHandler() {
        
        @Override
        public void onSuccess(Object object) {
            if (isAdded()) {
                yourockButton.setEnabled(true);
                
                boolean removed = (Boolean) object;
                
                if (removed) {
                    // The local count goes down by one, so 5 becomes 4, and the selected state and
                    // flag are cleared to match.
                    icon.setYourocks(icon.getYourocks() - 1);
                    setNumYouRocksText(icon.getYourocks());
                    yourockButton.setSelected(false);
                    icon.setGaveYourock(false);
                    
                    if (detailIconFragmentDialogListener != null) {
                        detailIconFragmentDialogListener.onYourockItemListener(false);
                    }
                     
                    Toast.makeText(activity, R.string.opciones_icon_popup_yourock_no, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.opciones_icon_popup_yourock_no_fallo, Toast.LENGTH_SHORT).show();
                }
            }
        }
        
        @Override
        public void onFailure(ApiConstants.ErrorCode errorCode) {
            yourockButton.setEnabled(true);
            Toast.makeText(activity, R.string.opciones_icon_popup_yourock_no_fallo, Toast.LENGTH_SHORT).show();
        }
    };
    
    
    /**
     * Receives the answer to makeIconPublic; no isAdded() check, so it runs even after the dialog
     * is closed.
     */
    private CuzzAsyncClient.AsyncHandler makeIconPublicHandler = new CuzzAsyncClient.AsyncHandler() {
        
        @Override
        public void onSuccess(Object object) {
            privacityButton.setEnabled(true);
            
            boolean success = (Boolean) object;
            
            if (success) {
                icon.setPublic(true);
                // The local icons store is updated too, with the private flag as the inverse of
                // public: making the icon public stores false.
                IconsDataSource db_icons = IconsModule.newIconDataSource();
                db_icons.setPrivateIcon(icon.getIconId(), false);
                
                checkPrivacityIconButton();
            }
        }
        
        @Override
        public void onFailure(ApiConstants.ErrorCode errorCode) {
            privacityButton.setEnabled(true);
        }
    };
    
    /**
     * Mirror of makeIconPublicHandler: on success icon becomes non-public and the local store
     * marks it private.
     */
    private CuzzAsyncClient.AsyncHandler makeIconPrivateHandler = new CuzzAsyncClient.AsyncHandler() {
        
        @Override
        public void onSuccess(Object object) {
            privacityButton.setEnabled(true);
            
            boolean success = (Boolean) object;
            
            if (success) {
                icon.setPublic(false);
                IconsDataSource db_icons = IconsModule.newIconDataSource();
                db_icons.setPrivateIcon(icon.getIconId(), true);
                
                checkPrivacityIconButton();
            }
        }
        
        @Override
        public void onFailure(ApiConstants.ErrorCode errorCode) {
            privacityButton.setEnabled(true);
        }
    };
    
    /**
     * Receives the answer to markIconAsInappropriate; icon and denounceButton were already set as
     * reported before the request was sent.
     */
    private CuzzAsyncClient.AsyncHandler markIconAsInappropriate = new CuzzAsyncClient.AsyncHandler() {
        
        @Override
        public void onSuccess(Object object) {
            if (isAdded()) {
                denounceButton.setEnabled(true);
                
                boolean success = (Boolean) object;
                
                if (success) {
                    Toast.makeText(activity, R.string.opciones_icon_popup_inapropiado_confirmacion, Toast.LENGTH_SHORT).show();
                    denounceButton.setSelected(true);
                } else {
                    Toast.makeText(activity, R.string.opciones_icon_popup_inapropiado_no_confirmacion, Toast.LENGTH_SHORT).show();
                }
            }
        }
        
        @Override
        public void onFailure(ApiConstants.ErrorCode errorCode) {
            denounceButton.setEnabled(true);
            Toast.makeText(activity, R.string.opciones_icon_popup_inapropiado_no_confirmacion, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Any analytics values are copied first and the icon id is put last, so the id wins if
     * infoAnalytics holds the same key.
     */
    public static DetailServerIconFragmentDialog newInstance(String idIcon, Bundle infoAnalytics) {
        DetailServerIconFragmentDialog f = new DetailServerIconFragmentDialog();

        Bundle args = new Bundle();
        if (infoAnalytics != null) {
            args.putAll(infoAnalytics);
        }
        
        args.putString("item_gallery_extra", idIcon);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gallery_icon_detail_layout, container, false);

        // The dialog window only exists once onCreateView runs, so getDialog() must be non-null at
        // this point.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.background_transparent_gallery_dialog);

        mainOptionLayout = v.findViewById(R.id.main_option_layout);
        secondaryOptionLayout = v.findViewById(R.id.secondary_option_layout);
        switchOptionsButton = (ImageView) v.findViewById(R.id.switch_options_button);
        switchOptionsButton.setOnClickListener(this);
        
        iconImage = (ImageView) v.findViewById(R.id.icon_image);
        yourocksLayout = v.findViewById(R.id.yourocks_layout);
        // The counter starts hidden and fades in only when downloadInfoIconhandler has the data.
        showYouRocksLayout(false);
        
        numYourocksText = (TextView) v.findViewById(R.id.num_yourocks_text);
        
        authorNameText = (TextView) v.findViewById(R.id.author_name_text);
        
        yourockButton = v.findViewById(R.id.yourock_button);
        
        saveButton = v.findViewById(R.id.save_button);
        
        chatsButton = v.findViewById(R.id.chats_button);
        
        privacityButton = (ImageView) v.findViewById(R.id.privacity_button);
        
        denounceButton = (ImageView) v.findViewById(R.id.denounce_button);

        deleteButton = v.findViewById(R.id.delete_button);
        
        shareButton = v.findViewById(R.id.share_button);
        
        View closeDialogButton = v.findViewById(R.id.close_dialog_button);
        closeDialogButton.setOnClickListener(this);

        // An empty id closes the dialog at once; the inflated view is still returned so the
        // framework has a view to attach.
        if (!idIcon.isEmpty()) {
            int size = activity.getResources().getDimensionPixelSize(R.dimen.icon_big_size);
            IconsManager.downloadBigIcon(activity, idIcon, size, iconImage);
            
            // Download icon and more information
            IconsManager.getIcon(idIcon, downloadInfoIconhandler);
        } else {
            dismiss();
        }

        return v;
    }

    /**
     * Manejo de eventos de click
     */
    @Override
    public void onClick(View view) {
        // Ids not matched here, including the close, save, share and chats buttons, go to the
        // parent's onClick.
        switch (view.getId()) {
        case R.id.delete_button:
            showDialogDeleteIcon();
            break;
        case R.id.author_name_text:
            // The profile screen gets the author's id under the same extra key that newInstance
            // uses for the icon id; the dialog is then closed.
            Intent intent = new Intent(activity, PublicProfileActivity.class);
            intent.putExtra("item_gallery_extra", icon.getAuthorId());
            startActivity(intent);
            
            dismiss();
            break;
        case R.id.yourock_button:
            // The button stays disabled until one of the two YouRock handlers answers, so a second
            // tap cannot send a second request meanwhile.
            yourockButton.setEnabled(false);
            if (icon.isGaveYourock()) {
                IconsManager.removeYouRockToIcon(idIcon, removeYourocksHandler);
            } else {
                IconsManager.giveYouRockToIcon(idIcon, giveYourocksHandler);
            }
            break;
        case R.id.privacity_button:
            // The prompt offers the opposite of the current state: a public icon is offered to be
            // made private and the other way round.
            if (icon.isPublic()) {
                showDialogMakeIconPrivate();
            } else {
                showDialogMakeIconPublic();
            }
            break;
        case R.id.denounce_button:
            showDialogMarkAsInappropriateIcon();
            break;
        case R.id.switch_options_button:
            switchOptionsButtons();
            break;
        
        default:
            super.onClick(view);
            break;
        }
    }
    
    private void switchOptionsButtons() {
        // The flag is flipped first and everything below follows its new value; from the start
        // state, the first tap shows the secondary panel and the minus image.
        isVisibleMainOptionButtons = !isVisibleMainOptionButtons;
        
        showYouRocksLayout(isVisibleMainOptionButtons);
        
        if (isVisibleMainOptionButtons) {
            mainOptionLayout.setVisibility(View.VISIBLE);
            secondaryOptionLayout.setVisibility(View.GONE);
            switchOptionsButton.setImageResource(R.drawable.ic_plus_selector);
        } else {
            mainOptionLayout.setVisibility(View.GONE);
            secondaryOptionLayout.setVisibility(View.VISIBLE);
            switchOptionsButton.setImageResource(R.drawable.ic_minus_selector);
        }
    
    }
    
    /**
     * Comprueba el icono de privacidad del icono.
     */
    private void checkPrivacityIconButton() {
        // Only the image changes; whether the button is enabled is decided elsewhere.
        if (icon.isPublic()) {
            privacityButton.setImageResource(R.drawable.ic_privacity_opened_selector);
        } else {
            privacityButton.setImageResource(R.drawable.ic_privacity_selector);
        }
    }

    /**
     * Mensaje de confirmación para hacer público un icono
     */
    private void showDialogMakeIconPublic() {
        String message = activity.getString(R.string.opciones_icon_popup_publico);
        DialogUtils.showCustomAlertDialog(((FragmentActivity) activity),
                message,
                R.string.opciones_icon_popup_publico_boton_si,
                R.string.opciones_icon_popup_publico_boton_no,
                0,
                new DialogUtils.SimpleDialogListener() {

                    @Override
                    public void onPositiveClicked() {
                        // The button is disabled only after the user confirms, and the public or
                        // private handler re-enables it on any answer.
                        privacityButton.setEnabled(false);
                        IconsManager.makeIconPublic(idIcon, makeIconPublicHandler);
                    }
                });
    }

    /**
     * Mensaje de confirmación para hacer un icono privado
     */
    private void showDialogMakeIconPrivate() {
        String message = activity.getString(R.string.opciones_icon_popup_privado);
        DialogUtils.showCustomAlertDialog(((FragmentActivity) activity),
                message,
                R.string.opciones_icon_popup_privado_boton_si,
                R.string.opciones_icon_popup_privado_boton_no,
                0,
                new DialogUtils.SimpleDialogListener() {

                    @Override
                    public void onPositiveClicked() {
                        privacityButton.setEnabled(false);
                        IconsManager.makeIconPrivate(idIcon, makeIconPrivateHandler);
                    }
                });
    }
    
    /**
     * Mensaje de confirmación para eliminar un icono
     */
    private void showDialogDeleteIcon() {
        String message = activity.getString(R.string.opciones_icon_popup_eliminar);
        DialogUtils.showCustomAlertDialog(((FragmentActivity) activity),
                message,
                R.string.opciones_icon_popup_eliminar_boton_si,
                R.string.opciones_icon_popup_eliminar_boton_no,
                0,
                new DialogUtils.SimpleDialogListener() {

                    @Override
                    public void onPositiveClicked() {
                        // The delete request goes out only after confirmation; removeIconHandler
                        // re-enables the button on any answer.
                        deleteButton.setEnabled(false);
                        IconsManager.deleteIcon(idIcon, removeIconHandler);
                    }
                });
    }
    
    /**
     * Mensaje de confirmación para marcar el icono como ofensivo
     */
    private void showDialogMarkAsInappropriateIcon() {
        // An icon already reported shows no prompt, so a tap on denounceButton then does nothing.
        if (!icon.isInappropriate()) {
            String message = activity.getString(R.string.opciones_icon_popup_inapropiado);
            DialogUtils.showCustomAlertDialog(
                    ((FragmentActivity) activity),
                    message,
                    R.string.opciones_icon_popup_inapropiado_boton_si,
                    R.string.opciones_icon_popup_inapropiado_boton_no,
                    0,
                    new DialogUtils.SimpleDialogListener() {
    
                        @Override
                        public void onPositiveClicked() {
                            // Local state is set before the server answers, so the button looks
                            // reported while the request is running.
                            icon.setInappropriate(true);
                            denounceButton.setSelected(true);
                            IconsManager.markIconAsInappropriate(idIcon, markIconAsInappropriate);
                        }
                    });
        }
    }

    /**
     * Listener, establece la implementacion que usara la clase para notificar
     * los eventos del icono.
     */
    public void setDetailIconFragmentDialogListener(
            DetailIconFragmentDialogListener detailIconFragmentDialogListener) {
        this.detailIconFragmentDialogListener = detailIconFragmentDialogListener;
    }

    /**
     * Establece el numero de Yourocks del icono
     * 
     * @param numYouRocks Número de Yourocks del icono
     */
    public void setNumYouRocksText(int numYouRocks) {
        // The formatted count is passed with two font asset paths, light then bold, to
        // TextViewUtils, which builds the styled text set on the view.
        numYourocksText.setText(TextViewUtils.generateSpannableStringTypefaces(
                getString(R.string.galeria_boton_yourocks, numYouRocks), new String[] {
                        "fonts/Lato-Light.ttf", "fonts/Lato-Bold.ttf"
                }));
    }

    /**
     * Establece el nombre del creador del icono
     * 
     * @param nameAuthor Nombre del creador del icono
     */
    public void setNameAuthorText(String nameAuthor) {
        // The author's name is upper-cased before formatting, so a null name throws here; it uses
        // the same two fonts as the counter.
        authorNameText.setText(TextViewUtils.generateSpannableStringTypefaces(
                getString(R.string.opciones_icon_texto_creador, nameAuthor.toUpperCase()),
                new String[] {
                        "fonts/Lato-Light.ttf", "fonts/Lato-Bold.ttf"
                }));
    }

    /**
     * Muestra/Oculta la vista de contenedor de informacion de numero de yourocks
     * e imagen de creador Con animacion.
     * 
     * @param hasVisible true: Mostrar, false: Ocultar
     */
    public void showYouRocksLayout(boolean hasVisible) {
        // Both branches start the fade before changing visibility; activity must already be set
        // for the animation to load.
        if (hasVisible) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
            yourocksLayout.startAnimation(animation);
            yourocksLayout.setVisibility(View.VISIBLE);
        } else {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
            yourocksLayout.startAnimation(animation);
            // INVISIBLE rather than GONE keeps the counter's space in the layout, so the rest of
            // the dialog does not shift when it fades out.
            yourocksLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Implemented by the caller to hear of changes made in this dialog: YouRock given or taken
     * back, icon saved, icon removed.
     */
    public interface DetailIconFragmentDialogListener {
        void onYourockItemListener(boolean hasFavorite);

        void onSaveItemListener(boolean hasDownloaded, Icon icon);

        void onRemoveItemListener(Icon icon);
    }

}
