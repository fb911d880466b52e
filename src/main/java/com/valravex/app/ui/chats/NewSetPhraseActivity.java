/*
 * Hosts a message-writing fragment with a new-phrase placeholder and, when it sends text, saves
 * that text through SetPhraseSaver and closes.
 */
package com.valravex.app.ui.chats;

import android.os.Bundle;

import com.valravex.app.R;
import com.valravex.app.ui.BaseActivity;

public class NewSetPhraseActivity extends BaseActivity implements WriteMessageFragment.OnCallbackSendMessage {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_set_phrase);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.message_fragment_content, WriteMessageFragment.newInstance(getString(R.string.nueva_frase_placeholder), false)).commit();

	}

	@Override
	public void send(String message) {
		SetPhraseSaver saver = new SetPhraseSaver();
		saver.save(message);

		// The screen closes right after save returns.
		finish();
	}
}
