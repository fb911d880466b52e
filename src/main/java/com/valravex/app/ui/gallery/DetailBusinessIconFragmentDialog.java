/*
 * Shows a sponsored icon's details on top of the basic dialog. It inherits the id reading,
 * injection and dismiss listener, but inflates its own layout and fetches the icon through
 * IconsManager. Save, chat and "show more" get their click listeners only after the fetch returns
 * a non-null icon, so taps before then do nothing. Save toggles the icon between saved and removed
 * through two async handlers. "Show more" logs an analytics event by section and then opens the
 * icon's URL as a dial, email, external or in-app web intent.
 */
package com.valravex.app.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.managers.CuzzAnalyticsManager;
import com.valravex.app.managers.IconsManager;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.model.Icon;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.settings.SettingsWebViewActivity;

public class DetailBusinessIconFragmentDialog extends DetailBasicIconFragmentDialog {
	private static final String SECTION = "SECTION";
	private static final String NUMPAGE = "NUMPAGE";
	private static final String GLOBALPOSITION = "GLOBALPOSITION";
    protected View show_more_button;
    protected View saveButton;
    protected DetailServerIconFragmentDialog.DetailIconFragmentDialogListener detailIconFragmentDialogListener;

    /**
     * Both outcomes re-enable the save button that onClick disabled. A true result clears the
     * selected state, marks the icon not downloaded and tells the listener; false only shows an
     * error toast.
     */
    private CuzzAsyncClient.AsyncHandler removeDownloadedIconHandler = new CuzzAsyncClient.AsyncHandler() {

		@Override
		public void onSuccess(Object result) {
			saveButton.setEnabled(true);
			if ((Boolean) result) {
				saveButton.setSelected(false);
				icon.setDownloaded(false);

		        Toast.makeText(activity, R.string.opciones_icon_popup_eliminar_guardar, Toast.LENGTH_SHORT).show();
		        if (detailIconFragmentDialogListener != null) {
		        	detailIconFragmentDialogListener.onSaveItemListener(false, icon);
		        }
			} else {
				Toast.makeText(activity, R.string.opciones_icon_popup_no_eliminar_guardar, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(ApiConstants.ErrorCode error) {
			saveButton.setEnabled(true);
			Toast.makeText(activity, R.string.opciones_icon_popup_no_eliminar_guardar, Toast.LENGTH_SHORT).show();			
		}
	};
	
	/**
	 * Mirrors the removal handler: a true result selects the button, marks the icon downloaded and
	 * reports true to the listener.
	 */
	private CuzzAsyncClient.AsyncHandler saveIconHandler = new CuzzAsyncClient.AsyncHandler() {

		@Override
		public void onSuccess(Object result) {
			saveButton.setEnabled(true);
			if ((Boolean) result) {
				saveButton.setSelected(true);
				icon.setDownloaded(true);
				
		        Toast.makeText(activity, R.string.opciones_icon_popup_guardar, Toast.LENGTH_SHORT).show();
		        if (detailIconFragmentDialogListener != null) {
		        	detailIconFragmentDialogListener.onSaveItemListener(true, icon);
		        }
			} else {
				Toast.makeText(activity, R.string.opciones_icon_popup_no_guardar, Toast.LENGTH_SHORT).show();				
			}
		}

		@Override
		public void onFailure(ApiConstants.ErrorCode error) {
			saveButton.setEnabled(true);
			Toast.makeText(activity, R.string.opciones_icon_popup_no_guardar, Toast.LENGTH_SHORT).show();
		}
	};
	
    private CuzzAsyncClient.AsyncHandler downloadInfoIconhandler = new CuzzAsyncClient.AsyncHandler() {
    	@Override
    	public void onSuccess(Object result) {
    		// Skips all view work if the fragment is no longer added when the response arrives.
    		if (isAdded()) {
    			icon = (Icon) result;
    			if (icon != null){
    				saveButton.setOnClickListener(DetailBusinessIconFragmentDialog.this);
    				chatsButton.setOnClickListener(DetailBusinessIconFragmentDialog.this);
    				show_more_button.setOnClickListener(DetailBusinessIconFragmentDialog.this);
    				if (icon.isDownloaded()) {
    					saveButton.setSelected(true);
    				}
		       
    				// Authors cannot chat about their own icon, so the chat button is disabled
    				// when the current user id matches.
    				if (PreferencesManager.getUserId() == icon.getAuthorId()) {
    					chatsButton.setEnabled(false);
    				}
    			}
    		}
    	}
    	// On failure nothing is wired, so save, chat and show more stay without listeners.
    	@Override
    	public void onFailure(ApiConstants.ErrorCode error) {}
    };

    /**
     * The analytics bundle is copied first, so the id put afterwards wins over any same key in it.
     * SECTION, NUMPAGE and GLOBALPOSITION are read from these arguments later.
     */
    public static DetailBusinessIconFragmentDialog newInstance(String iconId, Bundle infoAnalitycs) {
    	DetailBusinessIconFragmentDialog frag = new DetailBusinessIconFragmentDialog();

		Bundle args = new Bundle();
        if (infoAnalitycs != null) {
            args.putAll(infoAnalitycs);
        }
		args.putString("item_gallery_extra", iconId);
        frag.setArguments(args);
        
        return frag;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // The parent onCreateView is not called, so the interactor lookup there is not used. The
        // picture download starts at once while the icon info loads.
        View v = inflater.inflate(R.layout.gallery_business_icon_detail_layout, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.background_transparent_gallery_dialog);        

        saveButton = v.findViewById(R.id.save_button);
        chatsButton = v.findViewById(R.id.chats_button);
        show_more_button = v.findViewById(R.id.show_more_button);
        iconImage = (ImageView) v.findViewById(R.id.icon_image);

        View closeDialogButton = v.findViewById(R.id.close_dialog_button);
        closeDialogButton.setOnClickListener(this);
          
        if (!idIcon.isEmpty()) {
        	int size = activity.getResources().getDimensionPixelSize(R.dimen.icon_big_size);
	        IconsManager.downloadBigIcon(activity, idIcon, size, iconImage);   

	        IconsManager.getIcon(idIcon, downloadInfoIconhandler);
        } else {
        	dismiss();
        }
        
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_button:
			// Only public or sponsored icons can be saved. The button stays disabled until the
			// chosen handler answers, so repeated taps cannot send a second request.
			if (icon.isPublic() || icon.isSponsored()) {
				saveButton.setEnabled(false);
				if (!icon.isDownloaded()) {
					IconsManager.saveIcon(idIcon, saveIconHandler);
				} else {
					IconsManager.removeDownloadedIcon(idIcon, removeDownloadedIconHandler);
				}
			} else {
				Toast.makeText(activity, R.string.opciones_icon_popup_error_guardar_privado, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.show_more_button:
            // A missing SECTION reads as 0 and logs "sil". The page value is joined as text, so
            // page 3 gives "31", not 4.
            int section = getArguments().getInt(SECTION);
            String numPage = String.valueOf(getArguments().getInt(NUMPAGE));
            String globalPosition = getArguments().getString(GLOBALPOSITION);

            switch (section){
                case 0: {
                    CuzzAnalyticsManager.get().statisticsCuzz("sil", icon, numPage+"1", globalPosition);
                    break;
                }
                case 1: {
                    CuzzAnalyticsManager.get().statisticsCuzz("fil", icon, numPage+"1", globalPosition);
                    break;
                }
                case 2: {
                    CuzzAnalyticsManager.get().statisticsCuzz("cil", icon, null, null);
                    break;
                }
                case 3: {
                    CuzzAnalyticsManager.get().statisticsCuzz("gil", icon, "1", globalPosition);
                    break;
                }
                default: {
                    // Statistics event not found
                    break;
                }
            }

			Intent intent;

			// The scheme picks the intent. tel: opens the dialer with the URL and mailto: builds
			// an email. Anything else opens inside the app in SettingsWebViewActivity, unless it
			// carries the cuzz_force marker, in which case it goes to an external viewer.
			if (icon.getUrl().startsWith("tel:")) {
				intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(icon.getUrl()));
    		} else if (icon.getUrl().startsWith("mailto:")) {
    			intent = generateEmailIntentFromUrl(icon.getUrl());
    		} else {
        		boolean force = false;
        		// "&cuzz_force=true" is 16 characters, so cutting at where and resuming at
        		// where+16 removes it: "p?a=1&cuzz_force=true" becomes "p?a=1".
        		if (icon.getUrl().contains("&cuzz_force=true")) {
    	    		int where = icon.getUrl().indexOf("&cuzz_force=true");
    	    		icon.setUrl(icon.getUrl().substring(0, where)+icon.getUrl().substring(where+16));
        			force = true;
        		} else if (icon.getUrl().contains("?cuzz_force=true")) {	
        			int where = icon.getUrl().indexOf("?cuzz_force=true");
    	    		// For the "?" form, the kept text ends one character before the marker and
    	    		// resumes 17 characters after its start. The resume point is capped at the URL
    	    		// length.
    	    		icon.setUrl(icon.getUrl().substring(0, where-1)+icon.getUrl().substring(Math.min(where+17, icon.getUrl().length())));
        			force = true;
        		}

        		if (force){
        			intent = new Intent(Intent.ACTION_VIEW);
            		intent.setData(Uri.parse(icon.getUrl()));
	            } else {
	            	intent = new Intent(activity, SettingsWebViewActivity.class);
	            	intent.putExtra("settings_url", icon.getUrl());
	            }
    		}
    		
    		startActivity(intent);
			break;
		default:
			// Close and chat clicks go to the parent, where chat still checks for a null icon.
			super.onClick(v);
			break;
		}
	}

	private Intent generateEmailIntentFromUrl(String url) {
		Intent intent;
		intent = new Intent(Intent.ACTION_SENDTO);
	    // The bare mailto: data limits the target to email apps; the real address travels in
	    // EXTRA_EMAIL.
	    intent.setData(Uri.parse("mailto:"));

	    String text = url.substring("mailto:".length());
    	String email = text, subject = "", body = "";
    	int t = text.indexOf("?");
    	if (t > 0) {
    		email = text.substring(0, t);
    		for (String st : text.substring(t + 1).split("&")) {
    			if (st.startsWith("subject=")) {
    				subject = st.substring("subject=".length());
    			} else if (st.startsWith("body=")) {
    				body = st.substring("body=".length());
    			}
    		}
    	}

	    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
	    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    intent.putExtra(Intent.EXTRA_TEXT, body);
	    
		return intent;
	}
}
