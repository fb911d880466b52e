/*
 * Boots the app under Robolectric the way the launcher does and reports what the first screen
 * shows. backend starts a local replacement only when app.api.url is unset. start calls boot and
 * prints the activity, its title and visible texts, then lays the window out at 480 by 800 and
 * saves it as target/start.png. The other helpers reuse boot and launch to start the app and
 * single activities.
 */
package com.valravex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valravex.app.ui.chats.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: boots the app under Robolectric as Android does (the manifest's App, then the launcher
 * MainActivity, following the activities it starts), against the backend replacement named by
 * -Dapp.api.url (or one started here), prints what the screen shows and writes target/start.png.
 * Run by name: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

  @BeforeClass public static void backend() throws Exception {
    if (System.getProperty("app.api.url") == null) {
      TestBackend.start();
    }
  }

  @Test public void start() throws Exception {
    Activity activity = boot();

    View root = activity.getWindow().getDecorView();
    System.out.println("backend: " + System.getProperty("app.api.url"));
    System.out.println("activity: " + activity.getClass().getName());
    System.out.println("title: " + activity.getTitle());
    printTexts(root);

    root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 480, 800);
    Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // The target directory must exist, or the FileOutputStream cannot be opened.
    File png = new File("target/start.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screen: " + png.getAbsolutePath());
  }

  /** Launches MainActivity and follows the activities it starts; returns the one on top. */
  public static Activity boot() throws Exception {
    Activity activity = launch(MainActivity.class, null);
    Intent next;
    // Each explicit intent the current top started is launched in turn; earlier activities are
    // neither paused nor stopped, and the loop ends at an implicit intent or when nothing more was
    // started.
    while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
      activity = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }
    // Runs what the final activity posted, so its screen is settled before it is returned.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  /** As Android does, an activity that finishes in onCreate is not started or resumed. */
  public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
    if (!controller.get().isFinishing()) {
      controller.start().postCreate(null).resume().visible();
    }
    return controller.get();
  }

  private static void printTexts(View view) {
    // A hidden or gone view is skipped together with its whole subtree.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      CharSequence hint = ((TextView) view).getHint();
      // Text wins; the hint is printed only for an empty TextView, and may itself be empty.
      if (text.length() > 0) {
        System.out.println("text: " + text);
      } else if (hint != null) {
        System.out.println("hint: " + hint);
      }
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        printTexts(group.getChildAt(i));
      }
    }
  }
}
