/*
 * Shows a dialog for one icon whose server id is passed in the arguments, with only the chats and
 * share buttons enabled and the status info hidden. onCreate reads the id and sets the button
 * flags before the base class builds the view. loadBigIconImage looks the icon up asynchronously;
 * on the result it downloads the large image into iconImage and fills the info, adding an extra
 * string to the owner text. An empty id dismisses the dialog instead of querying.
 */
package com.valravex.app.ui.gallery.v2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valravex.app.R;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.managers.IconsManager;
import com.valravex.app.model.Icon;
import com.valravex.app.ui.App;
import com.torravio.android.utils.state.ContextManager;

public class BasicIconFragmentDialog extends BaseIconFragmentDialog {

    private View mIconStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The status info is hidden and the textView2 click listener is cleared, so this view
        // neither shows status nor reacts to taps.
        mIconStatus = v.findViewById(R.id.icon_status_info);
        mIconStatus.setVisibility(View.GONE);
        v.findViewById(R.id.textView2).setOnClickListener(null);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) ContextManager.get()).inject(this);

        idIcon = getArguments().getString("item_gallery_extra");
        setStyle(STYLE_NO_TITLE, R.style.Theme_Cuzz_Dialog);

        // Every flag is reset first so that only the two set below stay visible, whatever defaults
        // the base class holds.
        for (int i = 0; i < mButtonsVisibles.length; i++) mButtonsVisibles[i] = false;
        mButtonsVisibles[ICON_CHATS] = true;
        mButtonsVisibles[ICON_SHARE] = true;
    }

    @Override
	protected void showInfo(Icon info) {
        super.showInfo(info);
        // Appends to the owner text that super.showInfo has just written, so the base call must
        // come first.
        mTextOwner.setText(mTextOwner.getText() + " " + getString(R.string.icon_dialog_for_cuzz));
    }

    public static BasicIconFragmentDialog newInstance(String idIcon, Bundle infoAnalytics) {
        BasicIconFragmentDialog f = new BasicIconFragmentDialog();
        Bundle args = new Bundle();
        // Analytics extras are copied in before the id, so an analytics key named
        // item_gallery_extra is overwritten by the id.
        if (infoAnalytics != null) args.putAll(infoAnalytics);
        args.putString("item_gallery_extra", idIcon);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void loadBigIconImage() {
        // The image download and the info display both wait for the lookup result; the image size
        // is the icon_big_size dimension in pixels.
        if (!idIcon.isEmpty()) {
            // query icon info
            mFindIconInteractor.findIconByServerId(idIcon, new AsyncHandler<Icon>() {
                @Override public void onResult(Icon result) {
                    int size = activity.getResources().getDimensionPixelSize(R.dimen.icon_big_size);
                    IconsManager.downloadBigIcon(activity, idIcon, size, iconImage);
                    showInfo(result);
                }
            });
        } else {
            dismiss();
        }
    }

}
