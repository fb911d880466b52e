/*
 * Shows a dialog with one icon's details. The id passed to newInstance is read back in onCreate,
 * and the icon is looked up through the injected FindIconInteractor. The picture and author credit
 * are filled in when the lookup answers. Until then the icon field stays null, which blocks the
 * share and chat actions. Every call to dismiss notifies the optional dismiss listener first,
 * including the calls made for an empty id or a missing icon.
 */
package com.valravex.app.ui.gallery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.interactors.FindIconInteractor;
import com.valravex.app.managers.CuzzAnalyticsManager;
import com.valravex.app.managers.IconsManager;
import com.valravex.app.model.Icon;
import com.valravex.app.ui.App;
import com.valravex.app.ui.other.ShareIconActivity;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.state.ContextManager;
import com.torravio.android.utils.ui.TextViewUtils;
import com.torravio.android.utils.ui.ViewUtils;

import javax.inject.Inject;

/**
 * Subclasses reuse the fields, onCreate, onClick and dismiss, and replace the layout and lookup in
 * onCreateView.
 */
public class DetailBasicIconFragmentDialog extends DialogFragment implements View.OnClickListener {
	private static final String TAG = DetailBasicIconFragmentDialog.class.getSimpleName();
	private static final String EXTRA_ICON_ID = "ShareIconActivity:extraIconId";
    private static final String EXTRA_ICON_KEYWORD = "ShareIconActivity:extraIconKeyword";
    /**
     * The chat branch reads this key from the arguments. The newInstance here never stores it, so
     * it is null unless a caller adds it, for example through a copied analytics bundle.
     */
    private static final String GLOBALPOSITION = "GLOBALPOSITION";

    protected View shareButton;
    protected Icon icon;
    protected ImageView iconImage;
    protected String idIcon;
    protected TextView authorNameText;
    protected View mainOptionLayout;
    protected Activity activity;
    protected View chatsButton;
    
    @Inject protected FindIconInteractor mFindIconInteractor;

    protected DialogInterface.OnDismissListener mOnDismissListener;
    
    /**
     * The id goes under "item_gallery_extra", the same key that onCreate reads back.
     */
    public static DetailBasicIconFragmentDialog newInstance(String idIcon) {
        DetailBasicIconFragmentDialog f = new DetailBasicIconFragmentDialog();
     
        Bundle args = new Bundle();
        args.putString("item_gallery_extra", idIcon);
        f.setArguments(args);
        
        return f;
    }
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The lookup callback and the click handlers use this activity for resources, analytics
		// and starting activities.
		this.activity = activity;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ((App) ContextManager.get()).inject(this);
        
        idIcon = getArguments().getString("item_gallery_extra");

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Cuzz_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gallery_basic_icon_detail_layout, container,
				false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.background_transparent_gallery_dialog);


        mainOptionLayout = v.findViewById(R.id.main_option_layout);
        iconImage = (ImageView) v.findViewById(R.id.icon_image);
        chatsButton = v.findViewById(R.id.chats_button);
        chatsButton.setOnClickListener(this);
        shareButton = v.findViewById(R.id.share_button);
        authorNameText = (TextView) v.findViewById(R.id.author_name_text);
        shareButton.setOnClickListener(this);
        
        View closeDialogButton = v.findViewById(R.id.close_dialog_button);
        closeDialogButton.setOnClickListener(this);
                
        // An empty id cannot be looked up, so the dialog closes at once, though the view is still
        // returned.
        if (!idIcon.isEmpty()) {
        	mFindIconInteractor.findIconByServerId(idIcon, new AsyncHandler<Icon>() {
    			@Override public void onResult(Icon result) {
    				icon = result;
    	  	      	
    	  	      	// A null result means no icon was found, so the dialog closes instead of
    	  	      	// showing an empty card.
    	  	      	if (icon != null){
    		  	       	int size = activity.getResources().getDimensionPixelSize(R.dimen.icon_big_size);
    		  	       	IconsManager.downloadBigIcon(activity, idIcon, size, iconImage);

    	  	      		// The credit string is upper-cased and passed with two font paths, so its
    	  	      		// parts get different typefaces.
    	  	      		String author = activity.getString(R.string.opciones_icon_texto_creador_cuzz, icon.getAuthorName());
    		  	       	authorNameText.setText(TextViewUtils.generateSpannableStringTypefaces(author.toUpperCase(), 
    		  	       			new String[] {"fonts/Lato-Italic.ttf", "fonts/Lato-Bold.ttf"}));
    	  	      	} else {
    	  	      		dismiss();
    	  	      	}
    			}
    		});
        } else {
        	dismiss();
        }
      
        return v;
    }

	@Override
	public void onClick(View v) {
		// icon is null until the lookup completes, so share and chat clicks before then are
		// ignored.
		switch (v.getId()) {
			case R.id.chats_button: {
				if (icon == null) {
					break;
				}
				// Analytics are recorded only when the fragment shown in main_content_frame is a
				// GalleryFragment; the share activity opens either way.
				final Fragment currentfragment =
						((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
				String position;
				if (currentfragment instanceof GalleryFragment) {
					position = getArguments().getString(GLOBALPOSITION);
					CuzzAnalyticsManager.get().statisticsCuzz("gis", icon, "1", position);
				}

				startShareIconActivity();
				break;
			}
			case R.id.share_button: {
				if (icon == null) {
					break;
				}
				// Example: with the url_icon_to_share text P, first keyword "cat" and id "42", the
				// link is P + "cat/42". It is appended after a space to the share message.
				String url = getString(R.string.url_icon_to_share)+icon.getKeyword(0)+"/"+idIcon;
		    	String messageToShare = getString(R.string.compartir_creacion_twitter, 
		    			icon.getKeyword(0)) + " " + url;
		    	
		    	Intent sendIntent = new Intent();
		    	sendIntent.setAction(Intent.ACTION_SEND);
		    	sendIntent.putExtra(Intent.EXTRA_TEXT, messageToShare);
		    	sendIntent.setType("text/plain");

				CuzzAnalyticsManager.get().statisticsCuzz("sh", icon, null, null);
		    	startActivity(sendIntent);
				break;
			}
			case R.id.close_dialog_button: {
				dismiss();
				break;
			}
			default: {
				LogD.d(TAG, "Opcion no valida");
				break;
			}
		}
	}

	/**
	 * Passes the icon id and first keyword, hides the keyboard, then dismisses so the listener
	 * also fires.
	 */
	private void startShareIconActivity() {
    	Intent i = new Intent(activity, ShareIconActivity.class);
    	i.putExtra(EXTRA_ICON_ID, icon.getIconId());
    	i.putExtra(EXTRA_ICON_KEYWORD, icon.getKeyword(0));
		activity.startActivity(i);
		ViewUtils.hideKeyboard(activity.getWindow().getDecorView().getWindowToken());
		dismiss();
    }

	@Override
	public void dismiss() {
		// The listener receives null rather than a dialog, so it must not rely on its argument. It
		// runs before the fragment is removed.
		if (mOnDismissListener != null) {
			mOnDismissListener.onDismiss(null);
		}
		super.dismiss();
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		mOnDismissListener = listener;
	}
}
