/*
 * Sets up a shell layout that holds a content frame, and places a new sign-in fragment in that
 * frame each time the activity is created.
 */
package com.valravex.app.ui.authentication;

import android.os.Bundle;

import com.valravex.app.R;
import com.valravex.app.ui.BaseActivity;

/**
 * Hosts SignInFragment (username and password). The fragment sets RESULT_OK and finishes this
 * activity once the login and the post-login steps are done.
 */
public class SignInActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_create_new_icon_layout);

        // replace removes whatever fragment the frame already holds, so only the new one stays.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.new_content_frame, new SignInFragment()).commit();
    }
}
