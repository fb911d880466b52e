/*
 * Base for the tutorial screens: hides the support action bar right after the base activity is
 * created.
 */
package com.valravex.app.ui.tutorial;

import android.os.Bundle;

import com.valravex.app.ui.BaseActivity;

public abstract class TutorialActivity extends BaseActivity {
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //Ocultar la actionBar
    getSupportActionBar().hide();
  }
}
