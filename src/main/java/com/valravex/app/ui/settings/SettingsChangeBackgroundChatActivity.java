package com.valravex.app.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valravex.app.managers.SettingsManager;
import com.valravex.app.ui.BaseActivity;
import com.torravio.android.utils.gallery.PickMediaFromGallery;

import java.io.File;

/**
 * Lets the user pick an image in the gallery and stores it as the chat background, which
 * ChatFragment shows behind the messages. Closes once the gallery answers.
 */
public class SettingsChangeBackgroundChatActivity extends BaseActivity {

    private static final int PICK_BACKGROUND_REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated screen is already waiting for the gallery.
        if (savedInstanceState == null) {
            startActivityForResult(PickMediaFromGallery.createGetContentIntent("image/*"),
                    PICK_BACKGROUND_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_BACKGROUND_REQUEST_CODE && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            Uri image = data.getData();

            // The file of a gallery image stays readable after the gallery's grant on its content
            // Uri ends; an image with no file path is kept by its own Uri.
            String path;
            try {
                path = PickMediaFromGallery.getPath(this, image);
            } catch (Exception e) {
                path = null;
            }
            SettingsManager.setBackgroundChat(path != null ? Uri.fromFile(new File(path)) : image);
        }
        finish();
    }
}
