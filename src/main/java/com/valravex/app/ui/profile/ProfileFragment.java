/*
 * Shows and edits the signed-in user's profile: display name, avatar image and a status icon.
 * onCreateView inflates the layout, hides the content and starts the profile download;
 * downloadUserProfileHandler fills in the name, looks up the status icon, loads the big avatar and
 * only then attaches the button listeners. The name editor is a two-state toggle kept in the tag
 * of change_username_button (0 viewing, 1 editing), shared by onClick, onBackPressed and the focus
 * listener. Avatar and status changes go through UserProfileManager with handlers that restore the
 * controls and the progress indicator, and a successful avatar change clears the image cache and
 * downloads the profile again.
 */
package com.valravex.app.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.interactors.FindIconInteractor;
import com.valravex.app.images.LimitedAgeImageLoader;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.managers.UserProfileManager;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.Icon;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.App;
import com.valravex.app.ui.BaseFragment;
import com.valravex.app.ui.chats.keyboard.IconsKeyboardPanelView;
import com.valravex.app.ui.gallery.CreateNewIconFragmentDialog;
import com.valravex.app.ui.gallery.DetailIconMainFragmentDialog;
import com.valravex.app.ui.gallery.RotatingView;
import com.valravex.app.utils.CustomCacheUtils;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.ToastUtils;
import com.torravio.android.utils.ui.ViewUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.FileNotFoundException;

import javax.inject.Inject;

public class ProfileFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, IconsKeyboardPanelView.OnIconClickListener, TextView.OnEditorActionListener {

	public static final String TAG = ProfileFragment.class.getSimpleName();
	private ImageView change_username_button;
	private EditText username_text;
	private ImageView user_photo;
	private RotatingView user_state;
	private View change_user_state_button;
	private View username_change_layout;
	private View username_layout;
	private View main_layout;
	private View user_photo_layout;
	/**
	 * Profile from the last successful download; stays null until one arrives.
	 */
	protected CuzzContact cuzzer;
	
	/**
	 * Status icon currently known for the user, set from the profile lookup or from the icon just
	 * picked; read by onLongClick and changeUserStatusHandler.
	 */
	private Icon iconStatus;
	
	/**
	 * Saved in onAttach and used as the context for toasts, the input method service and dialogs.
	 */
	private Activity activity;
	private IconsKeyboardPanelView iconKeyboard;

	/**
	 * Filled by App.inject in onCreate through the generated adapter; used to turn the profile's
	 * status id into an Icon.
	 */
	@Inject
	FindIconInteractor mFindIconInteractor;

	public static BaseFragment newInstance() {
		return new ProfileFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((App)getActivity().getApplication()).inject(this);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.profile_my_profile_layout, container, false);

		if (rootView != null) {
			main_layout = rootView.findViewById(R.id.main_layout);
			// Content stays hidden behind the progress indicator until downloadUserProfileHandler
			// answers; onFailure logs and shows the content without listeners.
			main_layout.setVisibility(View.INVISIBLE);
			setProgressVisible(true);
			
            TextView text_change_avatar_layout = (TextView)rootView.findViewById(R.id.text_change_avatar_layout);
            TypefaceUtils.setTypeface(text_change_avatar_layout, "fonts/Lato-Regular.ttf");

			user_photo_layout = rootView.findViewById(R.id.user_photo_layout);
			
			change_username_button = (ImageView) rootView.findViewById(R.id.change_username_button);
			// Tag 0 means the name is in view mode; switchChangeDisplayNameEditor keeps the tag
			// and the icon in step.
			change_username_button.setTag(0);
			username_text = (EditText) rootView.findViewById(R.id.username_text_edit);
            TypefaceUtils.setTypeface(username_text, "fonts/Lato-Light.ttf");
			username_text.setOnFocusChangeListener(onUsernameChangeFocusListener);
			username_text.setOnEditorActionListener(this);
			
			user_state = (RotatingView) rootView.findViewById(R.id.user_state);
			// The status view gets its listeners now, while the other buttons get theirs only
			// after a profile download succeeds.
			user_state.setOnClickListener(this);
			user_state.setOnLongClickListener(this);
			user_photo = (ImageView) rootView.findViewById(R.id.user_photo);
			user_photo.setImageResource(R.drawable.default_big_user_image);
			change_user_state_button = rootView.findViewById(R.id.change_user_state_button);
			
			iconKeyboard = (IconsKeyboardPanelView) rootView.findViewById(R.id.iconKeyboard);
			iconKeyboard.setOnIconClickListener(this);
			iconKeyboard.setPhrasesEnabled(false);

			// The result arrives in downloadUserProfileHandler, which also reveals main_layout.
			UserProfileManager.downloadUserProfileInfo(downloadUserProfileHandler);
		}
		return rootView;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.user_state:
			
			user_state.playAudio();
			
			break;

		case R.id.user_photo_layout:
			CreateNewIconFragmentDialog newFragment = CreateNewIconFragmentDialog.newInstance(false);
			newFragment.setCreateNewIconListener(createNewIconListener);
			newFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "dialog");
			break;

		case R.id.change_username_button:
			// In view mode a tap only focuses the field, and the focus listener then switches to
			// edit mode; in edit mode a tap sends the typed name.
			if ((Integer) change_username_button.getTag() == 0) {
				username_text.requestFocus();
			} else {
				UserProfileManager.changeUserDisplayName(username_text.getText().toString(), changeDisplayNameHandler);
				switchChangeDisplayNameEditor(false);
				// The button and the field stay disabled until changeDisplayNameHandler answers.
				change_username_button.setEnabled(false);

				ViewUtils.hideKeyboard(getActivity().getWindow().getDecorView().getWindowToken());
				username_text.setEnabled(false);
				username_text.clearFocus();
			}
			break;
			
		case R.id.change_user_state_button:
			// The panel is hidden again in onIconClicked.
			iconKeyboard.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the name like the edit-mode tap in onClick, but leaves the field enabled and focused;
	 * called from onEditorAction.
	 */
	public void confirmDisplayNameChanged() {
		UserProfileManager.changeUserDisplayName(username_text.getText().toString(), changeDisplayNameHandler);
		switchChangeDisplayNameEditor(false);
		change_username_button.setEnabled(false);

		ViewUtils.hideKeyboard(getActivity().getWindow().getDecorView().getWindowToken());
	}

	@Override
	public boolean onLongClick(View v) {

		// The detail dialog opens only once a status icon is known; otherwise false leaves the
		// long press unconsumed.
		boolean result = false;
		if (iconStatus != null) {
			DetailIconMainFragmentDialog.showDetailIconDialog((ActionBarActivity) activity, iconStatus, null);
			result = true;
		}

		return result;
	}

	/**
	 * Tag 1 with the tick icon marks edit mode, and tag 0 with the pencil icon marks view mode.
	 */
	private void switchChangeDisplayNameEditor(boolean isEditable) {
		if (isEditable) {
			change_username_button.setTag(1);
			change_username_button.setImageResource(R.drawable.button_tick_selector);
		} else {
			change_username_button.setTag(0);
			change_username_button.setImageResource(R.drawable.ic_edit_gray_selector);
		}
	}

	@Override
	public boolean onBackPressed() {
		boolean isOnBackPressedHandled = false;
		// The button is null before onCreateView runs, so back presses then go straight to the
		// superclass.
		if (change_username_button != null) {
			
			// In edit mode back leaves edit mode without sending the name and consumes the press;
			// the field is switched off and on around clearFocus and ends enabled.
			if ((Integer) change_username_button.getTag() == 1) {
				switchChangeDisplayNameEditor(false);
				change_username_button.invalidate();
				ViewUtils.hideKeyboard(getActivity().getWindow().getDecorView().getWindowToken());
				username_text.setEnabled(false);
				username_text.clearFocus();
				username_text.setEnabled(true);
				isOnBackPressedHandled = true;
			} else {
				isOnBackPressedHandled = super.onBackPressed();
			}
		} else {
			isOnBackPressedHandled = super.onBackPressed();
		}
		return isOnBackPressedHandled;
	}

	@Override
	public void onIconClicked(Icon icon) {
		if (icon != null){
			// Only public icons can become the status. iconStatus is set before the request so
			// changeUserStatusHandler can display it, and the panel closes in every case, even for
			// a null icon.
			if (icon.isPublic()){
				iconStatus = icon;
				UserProfileManager.changeUserStatus(icon.getIconId(), changeUserStatusHandler);
				change_user_state_button.setVisibility(View.INVISIBLE);
				setProgressVisible(true);
			} else {
				ToastUtils.show(R.string.estado_cambiar_icono_error_icono_privado);
			}
			
		}
		iconKeyboard.setVisibility(View.GONE);
		
	}


	/************************************************************************
	 * Handlers
	 ***********************************************************************/

	private View.OnFocusChangeListener onUsernameChangeFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			// Gaining focus enters edit mode, selects the whole name and forces the soft keyboard
			// up; losing focus does nothing here.
			if (hasFocus) {
				switchChangeDisplayNameEditor(true);
				username_text.selectAll();
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}
	};

	CuzzAsyncClient.AsyncHandler downloadUserProfileHandler = new CuzzAsyncClient.AsyncHandler() {
		@Override
		public void onSuccess(Object data) {
			// A null profile still reveals the content but leaves the buttons without listeners.
			cuzzer = (CuzzContact) data;
			if (cuzzer != null) {
				username_text.setText(cuzzer.getDisplayName());
				
				// Resolves the status id to an Icon asynchronously and shows it in the rotating
				// view.
				mFindIconInteractor.findIconByServerId(cuzzer.getStatus(), new AsyncHandler<Icon>() {

					@Override
					public void onResult(Icon result) {
						iconStatus = result;
						user_state.initRotatingView(result);
						
					}
				});
				
				// Requests the avatar for the stored user id at size 1024 and sets the bitmap once
				// loading completes.
				UserProfileManager.downloadBigUserAvatar(PreferencesManager.getUserId(), 1024, user_photo, new SimpleImageLoadingListener() {
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						user_photo.setImageBitmap(loadedImage);
					}
				});
				
				// Attached only here, so these controls do nothing before a profile has loaded.
				change_username_button.setOnClickListener(ProfileFragment.this);
				user_photo_layout.setOnClickListener(ProfileFragment.this);
				change_user_state_button.setOnClickListener(ProfileFragment.this);
			}
			setProgressVisible(false);
			main_layout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFailure(ApiConstants.ErrorCode error) {
			LogD.i(TAG, error.toString());
			setProgressVisible(false);
			main_layout.setVisibility(View.VISIBLE);
		}
	};

	CuzzAsyncClient.AsyncHandler changeDisplayNameHandler = new CuzzAsyncClient.AsyncHandler() {
		@Override
		public void onSuccess(Object data) {
			change_username_button.setEnabled(true);
			username_text.setEnabled(true);
			// true means the name was accepted; either way the field keeps the typed text, and
			// false also shows an error toast.
			if ((Boolean) data) {
				username_text.setText(username_text.getText());
			} else {
				Toast.makeText(activity, R.string.estado_cambiar_nombre_error, Toast.LENGTH_SHORT).show();
				username_text.setText(username_text.getText());
			}
		}

		@Override
		public void onFailure(ApiConstants.ErrorCode error) {
			// A failed request shows the same error and re-enables the button and the field, just
			// as onSuccess does.
			Toast.makeText(activity, R.string.estado_cambiar_nombre_error, Toast.LENGTH_SHORT).show();
			username_text.setText(username_text.getText());
			change_username_button.setEnabled(true);
			username_text.setEnabled(true);
		}
	};

	CreateNewIconFragmentDialog.CreateNewIconListener createNewIconListener = new CreateNewIconFragmentDialog.CreateNewIconListener() {

		@Override
		public void createNewIcon(String pathIcon) {
			try {
				// A placeholder is shown during the upload, and the real avatar returns through
				// the profile download after success. If changeUserAvatar throws
				// FileNotFoundException, the trace is printed and the progress indicator is not
				// shown.
				user_photo.setImageResource(R.drawable.default_big_user_image);
				UserProfileManager.changeUserAvatar(pathIcon, changeUserAvatarHandler);
				change_user_state_button.setVisibility(View.INVISIBLE);
				setProgressVisible(true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
	};

	CuzzAsyncClient.AsyncHandler changeUserAvatarHandler = new CuzzAsyncClient.AsyncHandler() {
		@Override
		public void onSuccess(Object data) {
			if ((Boolean) data) {
				// The cache is cleared so the new avatar is fetched instead of a cached copy.
				CustomCacheUtils.clearCache((LimitedAgeImageLoader.getInstance()));
				UserProfileManager.downloadUserProfileInfo(downloadUserProfileHandler);
			} else {
				Toast.makeText(activity, R.string.estado_cambiar_image_error, Toast.LENGTH_SHORT).show();
			}
			change_user_state_button.setVisibility(View.VISIBLE);
			setProgressVisible(false);
		}

		@Override
		public void onFailure(ApiConstants.ErrorCode error) {
			Toast.makeText(activity, R.string.estado_cambiar_image_error, Toast.LENGTH_SHORT).show();
			setProgressVisible(false);
		}
	};

	CuzzAsyncClient.AsyncHandler changeUserStatusHandler = new CuzzAsyncClient.AsyncHandler() {
		@Override
		public void onSuccess(Object data) {
			// Success needs both a true result and the icon picked in onIconClicked; otherwise an
			// error toast is shown.
			if ((Boolean) data && iconStatus != null) {
				user_state.initRotatingView(iconStatus);
			} else {
				Toast.makeText(activity, R.string.estado_cambiar_icono_estado_error, Toast.LENGTH_SHORT).show();
			}
			change_user_state_button.setVisibility(View.VISIBLE);
			setProgressVisible(false);
		}

		@Override
		public void onFailure(ApiConstants.ErrorCode error) {
			Toast.makeText(activity, R.string.estado_cambiar_icono_estado_error, Toast.LENGTH_SHORT).show();
			change_user_state_button.setVisibility(View.VISIBLE);
			setProgressVisible(false);
		}
	};

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		boolean result = false;
		
		// Search, Done or a hardware Enter key-down all confirm the name; because && binds tighter
		// than ||, the key checks apply only when event is not null.
		if (actionId == EditorInfo.IME_ACTION_SEARCH 
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| event != null && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
			
			confirmDisplayNameChanged();
			
            result = true;
        }
		
		return result;
	}
}
