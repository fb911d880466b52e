/*
 * Base for screens that need a signed-in user, checked after BaseActivity setup and only when Play
 * Services are available. Users who are not logged in are sent to CredentialsActivity. Logged-in
 * users who have not seen the tutorial, and have not disabled it, are sent to
 * TutorialFirstActivity. The current screen finishes in both cases.
 */
package com.valravex.app.ui;

import android.content.Intent;
import android.os.Bundle;

import com.valravex.app.managers.AuthenticationManager;
import com.valravex.app.managers.GcmManager;
import com.valravex.app.managers.PreferencesTutorialManager;
import com.valravex.app.ui.authentication.v2.CredentialsActivity;
import com.valravex.app.ui.tutorial.TutorialFirstActivity;

public abstract class AuthenticatedActivity extends BaseActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    GcmManager gcmManager = new GcmManager(this);
    // If the Play Services check fails, neither redirect happens and the activity stays open.
    if (gcmManager.checkPlayServices()) {
      if (!AuthenticationManager.isLogged()) {
        startActivity(new Intent(this, CredentialsActivity.class));
        finish();
      } else if (!AuthenticationManager.isTutorialShown()
          && !PreferencesTutorialManager.isDisableTutorial()) {
        startActivity(new Intent(this, TutorialFirstActivity.class));
        finish();
      }
    }
  }
}
