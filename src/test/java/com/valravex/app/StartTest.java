package com.valravex.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.valravex.app.ui.authentication.v2.CheckPhoneFragment;
import com.valravex.app.ui.authentication.v2.CredentialsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: App, then the launcher MainActivity, as Android runs them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @BeforeClass public static void backend() throws Exception {
    TestBackend.start();
  }

  @Test public void freshInstallOpensThePhoneNumberStep() throws Exception {
    Activity activity = Start.boot();

    assertTrue(activity instanceof CredentialsActivity);
    assertTrue(((FragmentActivity) activity).getSupportFragmentManager()
        .findFragmentById(R.id.fragment_container) instanceof CheckPhoneFragment);
    assertTrue(activity.findViewById(R.id.fragment_container).isShown());
  }
}
