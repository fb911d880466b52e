/*
 * Checks how CuzzAsyncClient recovers when the stored token no longer works. After a real log-in,
 * the token is overwritten and a profile change is sent. The call must still report success, and a
 * different token must be stored afterwards. A second call then reads the profile back, which
 * proves the change reached the backend rather than only getting an answer.
 */
package com.valravex.app.server.api;

import static com.valravex.app.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.TestBackend;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.server.api.calls.ApiProfile;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CuzzAsyncClientTest {

  /**
   * TestBackend starts once for the class. The reset that runs before and after each test clears
   * the per-test state.
   */
  @BeforeClass
  public static void backend() throws Exception {
    TestBackend.start();
  }

  @Before
  @After
  public void reset() throws Exception {
    ChatTestSupport.reset();
  }

  @Test
  public void notLoggedInAnswerLogsInAgainAndRepeatsTheCall() throws Exception {
    Peer me = ChatTestSupport.register("ana");
    ChatTestSupport.logIn(me);
    // Overwrites the token that the log-in just saved, so the next request goes out with a value
    // other than the one the log-in obtained.
    PreferencesManager.saveToken("caducado");

    final AtomicReference<Object> changed = new AtomicReference<>();
    ApiProfile.changeUserDisplayName("Ana Nueva", handler(changed));
    waitFor(() -> changed.get() != null);
    // The check is for Boolean.TRUE, not just a non-null value. A failure would put an ErrorCode
    // in the reference, and that would also end the wait.
    assertEquals(Boolean.TRUE, changed.get());
    assertNotEquals("caducado", PreferencesManager.getToken());

    final AtomicReference<Object> profile = new AtomicReference<>();
    ApiProfile.downloadUserProfileInfo(handler(profile));
    waitFor(() -> profile.get() != null);
    assertEquals("Ana Nueva", ((CuzzContact) profile.get()).getDisplayName());
  }

  /**
   * Both callbacks write into the same reference, so waitFor stops on any answer, and the
   * assertion tells a success from a failure.
   */
  private static CuzzAsyncClient.AsyncHandler handler(final AtomicReference<Object> result) {
    return new CuzzAsyncClient.AsyncHandler() {
      @Override
      public void onSuccess(Object o) {
        result.set(o);
      }

      @Override
      public void onFailure(ApiConstants.ErrorCode error) {
        result.set(error);
      }
    };
  }
}
