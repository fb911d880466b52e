/*
 * A dialog that shows a large image from a URL passed to newInstance. Its change_image button
 * opens CreateNewIconFragmentDialog with this dialog as the listener. When a new picture is
 * chosen, createNewIcon displays it, dismisses the dialog and passes the path to the
 * UpdateImageListener. setUpdateImageListener must be called before a picture is chosen, because
 * createNewIcon calls that listener without a null check.
 */
package com.valravex.app.ui.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valravex.app.R;
import com.valravex.app.ui.App;
import com.valravex.app.ui.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShowBigImageFragmentDialog extends DialogFragment implements View.OnClickListener, CreateNewIconFragmentDialog.CreateNewIconListener {

    private Activity activity;
    private ImageView bigImage;
    private String urlImage;

    private ShowBigImageFragmentDialog.UpdateImageListener updateImageListener;

    public static ShowBigImageFragmentDialog newInstance(String urlImage) {

        ShowBigImageFragmentDialog f = new ShowBigImageFragmentDialog();

        Bundle args = new Bundle();
        // The URL is kept in the fragment arguments under "new_item_extra", so onCreate can read
        // it back when the dialog is re-created.
        args.putString("new_item_extra", urlImage);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
            urlImage = getArguments().getString("new_item_extra");

        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.gallery_dialog_show_big_image, container, false);

        if (v != null) {
            // The window background is replaced with the transparent gallery drawable.
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.background_transparent_gallery_dialog);

            bigImage = (ImageView) v.findViewById(R.id.bigImage);

            ImageLoader.getInstance().displayImage(urlImage, bigImage, App.sBigIconOptions);

            View change_image = v.findViewById(R.id.change_image);
            change_image.setOnClickListener(this);

        }

        return v;

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.change_image:
                CreateNewIconFragmentDialog dialog = CreateNewIconFragmentDialog.newInstance(false);
                dialog.setCreateNewIconListener(this);

                // The host activity must be a BaseActivity, because its support fragment manager
                // shows the image picker.
                dialog.show(((BaseActivity) activity).getSupportFragmentManager().beginTransaction(), "dialog");
                break;

            default:
                break;
        }

    }

    @Override
    public void createNewIcon(String pathIcon) {

        if (!pathIcon.contains("file:///")) {
            pathIcon = "file:///" + pathIcon;
        }

        ImageLoader.getInstance().displayImage(pathIcon, bigImage, App.sBigIconOptions);
        dismiss();

        // The listener receives the path with the scheme added, which is the same string the
        // dialog displayed.
        updateImageListener.updateImageListener(pathIcon);
    }


    public void setUpdateImageListener(UpdateImageListener updateImageListener) {
        this.updateImageListener = updateImageListener;
    }

    public interface UpdateImageListener {

        void updateImageListener(String pathImage);

    }
}
