/*
 * Picks and shows the right icon detail dialog. getDialog chooses a subclass from the icon id and
 * sponsored flag, and showDetailIconDialog wires the listener and shows the dialog.
 */
package com.valravex.app.ui.gallery;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;

import com.valravex.app.model.Icon;
import com.valravex.app.ui.gallery.v2.BaseIconFragmentDialog;
import com.valravex.app.ui.gallery.v2.BasicIconFragmentDialog;
import com.valravex.app.ui.gallery.v2.BussinessIconFragmentDialog;

public class DetailIconMainFragmentDialog {
    public static void showDetailIconDialog(ActionBarActivity activity, Icon icon, Bundle infoAnalytics){
        showDetailIconDialog(activity, icon, infoAnalytics, null);
    }

	public static DetailBasicIconFragmentDialog showDetailIconDialog(ActionBarActivity activity, Icon icon, Bundle infoAnalytics,
			DetailServerIconFragmentDialog.DetailIconFragmentDialogListener listener){
    	DetailBasicIconFragmentDialog frag = null;

		// A failing keyword lookup is swallowed and leaves kw null, which is passed on.
		String kw = null;
		try {
			kw = icon.getKeyword(0);
		} catch (Exception e) {}
		frag = getDialog(icon.getIconId(), icon.isSponsored(), kw, infoAnalytics);
		
		// Only the BaseIconFragmentDialog variant takes the listener.
		if (frag instanceof BaseIconFragmentDialog) {
			((BaseIconFragmentDialog) frag).setDetailIconFragmentDialogListener(listener);
		}
		
        // Errors from show are swallowed, and the fragment is returned even if it was never shown.
        try{
        	FragmentManager ft = activity.getSupportFragmentManager();

        	frag.show(ft, "dialog");
		}catch (Exception e) {}
		
		return frag;
	}
	
	public static DetailBasicIconFragmentDialog getDialog(String iconId, boolean isSponsored, String used_keyword, Bundle infoAnalytics){
	    	DetailBasicIconFragmentDialog frag;
	    	
        // Ids starting with "d" take the basic variant even when sponsored; otherwise the
        // sponsored flag chooses the business variant.
        if (iconId.startsWith("d")){
            frag = BasicIconFragmentDialog.newInstance(iconId, infoAnalytics);
	     } else if (isSponsored) {
	    	frag = BussinessIconFragmentDialog.newInstance(iconId, used_keyword, infoAnalytics);
	    } else {
	    	frag = BaseIconFragmentDialog.newInstance(iconId, infoAnalytics);
	    }

		return frag;
	}
}
