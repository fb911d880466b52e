/*
 * Opens a user's public profile: it reads the user id and a business flag from the intent extras
 * and places PublicProfileFragment in the frame, or finishes at once when the id extra is missing
 * and the -1 default comes back.
 */
package com.valravex.app.ui.profile;

import android.os.Bundle;

import com.valravex.app.R;
import com.valravex.app.ui.BaseActivity;

public class PublicProfileActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_create_new_icon_layout);
		long idUser = getIntent().getLongExtra("item_gallery_extra", -1);
		boolean isBusiness = getIntent().getBooleanExtra("new_item_extra", false);
		if(idUser != -1){ 
			getSupportFragmentManager().beginTransaction().replace(R.id.new_content_frame, PublicProfileFragment.newInstance(idUser, isBusiness)).commit();
		}else {
			finish();
		}
	}
}
