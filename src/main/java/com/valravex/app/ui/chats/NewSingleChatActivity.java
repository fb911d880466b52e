/*
 * Menu-based activity whose main content is a frame that receives the single-chat contact picker.
 */
package com.valravex.app.ui.chats;

import android.os.Bundle;

import com.valravex.app.R;
import com.valravex.app.ui.MenuActivity;

/**
 * Actividad que alberga el selector de contacto para empezar un chat individual.
 */
public class NewSingleChatActivity extends MenuActivity {

    @Override
    protected int getMainContentResource() {
        // Supplies the layout for the main content. It has to contain content_frame, the container
        // used in onCreate.
        return R.layout.activity_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the picker, so it is added only once.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, NewSingleChatFragment.newInstance())
                    .commit();
        }
    }
}
