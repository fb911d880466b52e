/*
 * Keyboard page with three buttons for making a new icon, from the gallery, the camera or the
 * browser. All three share one CreateNewIconClickListener, built from the attached activity and
 * this fragment, and use the same light typeface.
 */
package com.valravex.app.ui.chats.keyboard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.ui.BaseFragment;
import com.valravex.app.ui.gallery.CreateNewIconClickListener;
import com.torravio.android.utils.resources.TypefaceUtils;

public class KeyboardCreateIconFragment extends BaseFragment {

    private Activity activity;
    private View view;

    public static Fragment newInstance() {
        return new KeyboardCreateIconFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for onCreateView, which runs after attach and passes this activity to the click
        // listener.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_keyboard_create_icon, container, false);
        TextView createIconGallery = (TextView) view.findViewById(R.id.button_layout_gallery);
        TextView createIconCamera = (TextView) view.findViewById(R.id.button_layout_camera);
        TextView createIconSearch = (TextView) view.findViewById(R.id.button_layout_browser);

        // One listener serves all three buttons, so it must tell them apart by the clicked view.
        CreateNewIconClickListener listener =
                new CreateNewIconClickListener(activity, true, this);
        createIconGallery.setOnClickListener(listener);
        createIconCamera.setOnClickListener(listener);
        createIconSearch.setOnClickListener(listener);

        TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", createIconGallery, createIconCamera,
                createIconSearch);

        return view;
    }

}
