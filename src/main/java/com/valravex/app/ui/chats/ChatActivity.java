package com.valravex.app.ui.chats;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.ui.MenuActivity;
import com.torravio.android.utils.ui.ViewUtils;

/**
 * Actividad que alberga el fragmento que de la pantalla de un chat.
 *
 */
public class ChatActivity extends MenuActivity {

	public static final String EXTRA_ID = "ChatActivity:id";

	public static interface OnBackPressedListener {
		/**
		 * Permite sobreescribir el comportamiento del boton "atras" dentro de
		 * los fragmentos que albega esta actividad.
		 *
		 * @return {@code true} para dejar que la actividad realice el
		 *         comportamiento predeterminado del boton atras, {@code false}
		 *         en caso contrario
		 */
		public boolean doBack();
	}

	protected OnBackPressedListener mOnBackPressedListener;
	private OnActionBarClickedListener mOnActionBarClickedListener;

	private ActionBarHolder mActionBarHolder;

	class ActionBarHolder {
		View mContainer;
		TextView mTitle;
		TextView mSubtitle;
	}

	interface OnActionBarClickedListener {
		public void onActionBarClicked();
	}

	@Override
	protected int getMainContentResource() {
		return R.layout.activity_chat;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActionBar();

		// The fragment is added only on first creation. After recreation the fragment manager
		// restores the existing one, so adding it again would duplicate it.
		if (savedInstanceState == null) {
			// -1 is the default when the extra is missing, and it is treated as having no chat to
			// show.
			final long id = getIntent().getLongExtra(EXTRA_ID, -1);
			if (id == -1) {
				//todo Mostrar mensaje o arrojar error
				finish();
				// The MainActivity is opened after finish(), so the user lands there instead of
				// returning to the previous screen.
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			} else {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, ChatFragment.instance(id))
						.commit();
			}
		}

	}

	@Override
	protected boolean shouldLockOrientationInPortrait() {
		return false;
	}

	private void initActionBar() {
		// Any failure while setting up the custom action bar is ignored. mActionBarHolder is then
		// left unset.
		try {
			final ActionBar ab = getSupportActionBar();
			ab.setDisplayShowTitleEnabled(false);
			ab.setDisplayShowCustomEnabled(true);
			ab.setCustomView(R.layout.ab_chat_custom_title);

			initActionBarHolder();
		} catch (Exception e) {

		}

	}

	private void initActionBarHolder() {
		mActionBarHolder = new ActionBarHolder();
		mActionBarHolder.mContainer = findViewById(R.id.action_bar_container);
		mActionBarHolder.mTitle = (TextView) findViewById(R.id.action_bar_title);
		mActionBarHolder.mSubtitle = (TextView) findViewById(R.id.action_bar_subtitle);
		// Clicks on the whole custom title area go to the listener set by the hosted fragment, if
		// there is one.
		mActionBarHolder.mContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ChatActivity.this.mOnActionBarClickedListener != null) {
					ChatActivity.this.mOnActionBarClickedListener.onActionBarClicked();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Establece un oyente que se notifica cuando el usuario pulsa la action
	 * bar.
	 *
	 * @param listener
	 *            Oyente de click emitido por el usuario al presionar la action
	 *            bar
	 */
	public void setOnActionBarClickedListener(OnActionBarClickedListener listener) {
		mOnActionBarClickedListener = listener;
	}

	/**
	 * Establece un oyente que se notifica cuando el boton atras del dispositivo
	 * es presionado.
	 *
	 * @param listener
	 *            Oyente de que se notifica cuando el usuario pulsa el boton
	 *            atras.
	 */
	public void setOnBackPressedListener(OnBackPressedListener listener) {
		mOnBackPressedListener = listener;
	}



	@Override
	public void setTitle(CharSequence title) {
		mActionBarHolder.mTitle.setText(title);
	}

	public void setSubtitle(CharSequence subtitle) {
		mActionBarHolder.mSubtitle.setText(subtitle);
		// A null or empty subtitle hides the view entirely so the title is not offset.
		mActionBarHolder.mSubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result is passed on to the fragment in content_frame so it sees results from
		// activities it started.
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (f != null) {
			f.onActivityResult(requestCode, resultCode, data);
		}
	}

	private boolean isKeyboardDefaultVisible(){
		// This is true when the configuration reports keyboardHidden as YES.
		return (getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_YES);
	}



	@Override
	public void onBackPressed() {

		if (mOnBackPressedListener != null) {
			final boolean doDefault = mOnBackPressedListener.doBack();
			// Default back happens only when the listener returns true and keyboardHidden is not
			// YES.
			if (doDefault && !isKeyboardDefaultVisible()) {
				super.onBackPressed();
			}
		} else {
			// When no listener is set, back only hides the soft keyboard and never leaves the
			// activity.
			ViewUtils.hideKeyboard(getWindow().getDecorView().getWindowToken());

		}
	}
}
