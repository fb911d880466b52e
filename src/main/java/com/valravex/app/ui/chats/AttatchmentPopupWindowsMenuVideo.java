/*
 * A popup menu with two ways to attach a video: recording it with AttatchmentRecordVideo or
 * picking one with AttachmentVideoFromGallery. Each option dismisses the popup and starts its
 * activity through the fragment, using request codes from AttachmentPopupWindow. Because the
 * fragment starts the activity, the result arrives in that fragment's onActivityResult. show
 * places the menu at the top of the screen, below the action bar and the notification bar.
 */
package com.valravex.app.ui.chats;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valravex.app.R;
import com.torravio.android.utils.resources.TypefaceUtils;

public class AttatchmentPopupWindowsMenuVideo extends PopupWindow implements View.OnClickListener {

    /**
     * The fragment is kept so activity results are delivered to it rather than only to the host
     * activity.
     */
    private Fragment fragment;
    private FragmentActivity activity;
    private View anchor;

    public AttatchmentPopupWindowsMenuVideo(Fragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        initUI();
    }

    private void initUI() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.chats_attatchment_menu_record_video_view, null);
        setContentView(v);
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.background_transparent_gallery_dialog));
        setHeight(LayoutParams.WRAP_CONTENT);
        setWidth(LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);

        TextView attachVideoFromCameraButton = (TextView) v.findViewById(R.id.attachVideoFromCameraButton);
        TypefaceUtils.setTypeface(attachVideoFromCameraButton, "fonts/Lato-Light.ttf");
        attachVideoFromCameraButton.setOnClickListener(this);

        TextView attachVideoFromGalleryButton = (TextView) v.findViewById(R.id.attachVideoFromGalleryButton);
        TypefaceUtils.setTypeface(attachVideoFromGalleryButton, "fonts/Lato-Light.ttf");
        attachVideoFromGalleryButton.setOnClickListener(this);

    }

    public void show(View anchor) {
        this.anchor = anchor;

        // The offset is the action bar height plus the notification bar height, both as pixel
        // dimensions, truncated to int. For example, 168.0 + 72.0 gives y 240.
        int topOffset = (int) (activity.getResources().getDimension(android.support.v7.appcompat.R.dimen.abc_action_bar_default_height_material)
                + activity.getResources().getDimension(R.dimen.height_notificationbar)
        );

        setOutsideTouchable(true);

        showAtLocation(anchor, Gravity.TOP, 0, topOffset);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.attachVideoFromCameraButton:
                // The menu is dismissed before launching, so it is no longer showing when the
                // fragment regains focus.
                dismiss();
                Intent takeVideoIntent = new Intent(activity, AttatchmentRecordVideo.class);
                fragment.startActivityForResult(takeVideoIntent, AttachmentPopupWindow.TAKE_VIDEO_FROM_CAMERA_REQUEST_CODE);
                break;
            case R.id.attachVideoFromGalleryButton:
                dismiss();
                Intent intent = new Intent(activity, AttachmentVideoFromGallery.class);
                fragment.startActivityForResult(intent, AttachmentPopupWindow.PICK_VIDEO_FROM_GALLERY_REQUEST_CODE);
                break;
        }
    }

    /**
     * Replaces the WRAP_CONTENT size set in initUI. PopupWindow applies the new size on the next
     * show.
     */
    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }
}
