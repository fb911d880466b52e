/*
 * Collects a keyword and a public flag for a cropped image, then uploads them through
 * IconsManager.createNewIcon. A local Icon is prepared before the upload, and createIconHandler
 * receives the server's answer. On success the handler stores the icon id, saves the icon locally
 * and leaves the screen in a way that depends on the host activity. On failure it unlocks the form
 * so the user can retry. setBackBlocked forwards the lock to whichever of the two known hosts is
 * present.
 */
package com.valravex.app.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.valravex.app.R;
import com.valravex.app.cache.MyProfileDiskCache;
import com.valravex.app.managers.GalleryManager;
import com.valravex.app.managers.IconsManager;
import com.valravex.app.model.Icon;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.BaseFragment;
import com.valravex.app.ui.SharingIconActivity;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.ToastUtils;
import com.torravio.android.utils.ui.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileNotFoundException;

/**
 * Last step of creating an icon: shows the cropped image and asks for its keyword and whether it
 * is public, then uploads it. Hosted by CreateNewIconActivity (which then returns RESULT_OK) and
 * by SharingIconActivity (which then opens the gallery).
 */
public class CreateNewIconInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used as the log tag.
     */
    public static final String TAG = CreateNewIconInfoFragment.class.getSimpleName();

    /**
     * Set in onAttach; the upload callbacks use it to reach the host after the request returns.
     */
    private Activity activity;
    private String path;
    private EditText keyword_text;
    private CheckBox public_check;
    private Button create_icon_button;
    /**
     * Built before the upload; the server's id is added only in onSuccess.
     */
    private Icon newIcon;

    /**
     * @param path file of the cropped image
     */
    public static CreateNewIconInfoFragment newInstance(String path) {
        CreateNewIconInfoFragment fragment = new CreateNewIconInfoFragment();

        Bundle b = new Bundle();
        // The key must match the one read in onCreateView.
        b.putString("image-path", path);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gallery_create_new_icon_info_layout, container, false);

        path = getArguments().getString("image-path");

        ImageView new_icon_image = (ImageView) rootView.findViewById(R.id.new_icon_image);
        ImageLoader.getInstance().displayImage("file://" + path, new_icon_image);

        keyword_text = (EditText) rootView.findViewById(R.id.keyword_text);
        public_check = (CheckBox) rootView.findViewById(R.id.public_check);
        create_icon_button = (Button) rootView.findViewById(R.id.create_icon_button);
        create_icon_button.setOnClickListener(this);

        TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", keyword_text, public_check);
        TypefaceUtils.setTypeface("fonts/Lato-Bold.ttf", create_icon_button);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The keyword is trimmed, so input made only of spaces counts as empty.
        String keyword = keyword_text.getText().toString().trim();

        // An empty keyword shows an error on the field and nothing is uploaded.
        if (TextUtils.isEmpty(keyword)) {
            keyword_text.requestFocus();
            keyword_text.setError(getString(R.string.crear_icon_info_error_palabra));
            return;
        }

        ViewUtils.hideKeyboard(activity.getWindow().getDecorView().getWindowToken());

        try {
            // The id is null here and is filled in only by onSuccess.
            newIcon = new Icon(null, keyword);
            newIcon.setPublic(public_check.isChecked());
            newIcon.setMine(true);
            newIcon.setDownloaded(true);
            // The same checkbox value goes both to the local icon and to the upload.
            IconsManager.createNewIcon(activity, keyword, path, public_check.isChecked(), createIconHandler);
            // Until the server answers, the form is locked and leaving the screen is blocked.
            create_icon_button.setEnabled(false);
            setBackBlocked(true);
            setProgressVisible(true);
        } catch (FileNotFoundException e) {
            // The form is left enabled and back is not blocked, so the user can simply try again.
            LogD.e(TAG, "FileNotFoundException");
            ToastUtils.show(R.string.crear_icon_info_error_crear);
        }
    }

    CuzzAsyncClient.AsyncHandler createIconHandler = new CuzzAsyncClient.AsyncHandler() {
        @Override
        public void onSuccess(Object iconId) {
            // The id arrives as an Object and is treated as a String below.
            LogD.d(TAG, "Icon creado " + iconId);
            // Read by the chat when this screen returns, to open the keyboard on My icons.
            CreateNewIconActivity.ICON_CREATED = true;
            // Kept locally as my icons are (type 4): the keyboard and the grid cells find it there,
            // and My icons, read through its disk cache, shows it first.
            newIcon.setIconId((String) iconId);
            GalleryManager.updateIconFromDetailIcon(newIcon, 4);
            new MyProfileDiskCache(activity).fakeInsertIcon(newIcon);
            // Back is unblocked, but the progress view stays on because this screen is about to be
            // left.
            setBackBlocked(false);

            if (activity instanceof SharingIconActivity) {
                ((SharingIconActivity) activity).openChatsActivity();
            } else {
                // The same extra as the reply for a cropped image that is not a new icon.
                Intent i = new Intent();
                i.putExtra("item_gallery_extra", path);
                activity.setResult(Activity.RESULT_OK, i);
                activity.finish();
            }
        }

        @Override
        public void onFailure(ApiConstants.ErrorCode error) {
            // Every lock set in onClick is undone here, so the same form can be submitted again.
            LogD.i(TAG, error.toString());
            ToastUtils.show(R.string.crear_icon_info_error_crear);
            setBackBlocked(false);
            setProgressVisible(false);
            create_icon_button.setEnabled(true);
        }
    };

    /**
     * A host that is neither of these two activities is left unchanged.
     */
    private void setBackBlocked(boolean blocked) {
        if (activity instanceof CreateNewIconActivity) {
            ((CreateNewIconActivity) activity).setBackBlocked(blocked);
        } else if (activity instanceof SharingIconActivity) {
            ((SharingIconActivity) activity).setBackBlocked(blocked);
        }
    }
}
