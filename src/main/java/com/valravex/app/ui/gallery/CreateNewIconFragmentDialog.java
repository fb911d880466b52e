/*
 * Shows a no-title dialog with three buttons for choosing an icon's image source, and relays the
 * chosen image path to a registered CreateNewIconListener. The new-icon flag comes in through the
 * arguments and is read in onCreate. It is passed to one shared CreateNewIconClickListener, which
 * starts CreateNewIconActivity from this fragment. That activity's result returns to
 * onActivityResult, which calls the listener and dismisses the dialog. The listener must be set
 * before a result arrives, or the path is dropped.
 */
package com.valravex.app.ui.gallery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valravex.app.R;
import com.torravio.android.utils.resources.TypefaceUtils;

public class CreateNewIconFragmentDialog extends DialogFragment {

    private Activity activity;

    private boolean isNewIcon;
    /**
     * Holds the most recently created dialog for getInstance. It is cleared in onDismiss, so
     * getInstance returns null once the dialog is gone.
     */
    private static CreateNewIconFragmentDialog instance = null;

    private CreateNewIconListener createNewIconListener;

    public static CreateNewIconFragmentDialog newInstance(boolean isNewIcon) {
        instance = new CreateNewIconFragmentDialog();

        Bundle b = new Bundle();
        b.putBoolean("new_item_extra", isNewIcon);
        instance.setArguments(b);
        return instance;
    }

    public static CreateNewIconFragmentDialog getInstance(){
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNewIcon = getArguments().getBoolean("new_item_extra", false);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.gallery_dialog_create_icon, container, false);

        if(v != null) {
            getDialog().getWindow().setBackgroundDrawableResource(
                    R.drawable.background_transparent_gallery_dialog);

            TypefaceUtils.setTypeface((TextView) v.findViewById(R.id.create_icon_gallery_text),
                    "fonts/Lato-Light.ttf");
            TypefaceUtils.setTypeface((TextView) v.findViewById(R.id.create_icon_camera_text),
                    "fonts/Lato-Light.ttf");
            TypefaceUtils.setTypeface((TextView) v.findViewById(R.id.create_icon_browser_text),
                    "fonts/Lato-Light.ttf");

            // One listener serves all three buttons and gets this fragment, so that results come
            // back here.
            CreateNewIconClickListener listener = new CreateNewIconClickListener(activity,
                    isNewIcon, this);

            View button_layout_gallery = v.findViewById(R.id.button_layout_gallery);
            button_layout_gallery.setOnClickListener(listener);

            View button_layout_camera = v.findViewById(R.id.button_layout_camera);
            button_layout_camera.setOnClickListener(listener);

            View button_layout_browser = v.findViewById(R.id.button_layout_browser);
            button_layout_browser.setOnClickListener(listener);
        }

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 99 (gallery, browser) needs RESULT_OK. Request 98 (camera) passes the path on
        // whenever data is present, whatever the result code.
        if(requestCode == 99 && resultCode == Activity.RESULT_OK) {
            if(createNewIconListener != null && data != null) {
                String pathIcon = data.getStringExtra("item_gallery_extra");
                createNewIconListener.createNewIcon(pathIcon);
            }

        } else if(requestCode == 98) {
            if(createNewIconListener != null && data != null) {
                String pathIcon = data.getStringExtra("item_gallery_extra");
                createNewIconListener.createNewIcon(pathIcon);
            }
        }
        // The dialog closes after any result, whether or not a path was delivered.
        dismiss();
    }

    public void setCreateNewIconListener(CreateNewIconListener createNewIconListener){
        this.createNewIconListener = createNewIconListener;
    }

    /**
     * Receives the cropped image path taken from the "item_gallery_extra" extra.
     */
    public interface CreateNewIconListener {
        public void createNewIcon(String pathIcon);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        instance = null;
    }
}
