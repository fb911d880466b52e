/*
 * Application subclass that sets up process-wide services at startup. onCreate builds a Dagger
 * object graph from IconsModule and injects the two cache fields into the App itself. It then
 * starts the chat, notification and standby managers and configures three image loaders that draw
 * on shared static DisplayImageOptions. It holds a weak reference to the foreground Activity,
 * which BaseActivity sets and clears. It also installs an uncaught-exception handler that reports
 * the error, shows a toast, delegates to the previous default handler and ends the process.
 */
package com.valravex.app.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.valravex.app.R;
import com.valravex.app.icons.IconsModule;
import com.valravex.app.images.LimitedAgeImageLoader;
import com.valravex.app.images.SmartUriDecoder;
import com.valravex.app.images.VideoThumbnailImageLoader;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.managers.NotificationsManager;
import com.valravex.app.managers.StandbyManager;
import com.valravex.app.utils.CustomRoundedBitmapDisplayer;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.logging.ToastD;
import com.torravio.android.utils.state.ContextManager;
import com.torravio.android.utils.ui.ToastUtils;
import com.torravio.android.utils.ui.ViewCompatUtils;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LimitedAgeMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import dagger.ObjectGraph;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class App extends Application {

  private static final String TAG = App.class.getSimpleName();

  /**
   * Built in initImageLoader from the shared sBuilder, so these stay null until onCreate has run.
   */
  public static DisplayImageOptions sSmallContactOptions;
  public static DisplayImageOptions sBigContactOptions;
  public static DisplayImageOptions sSmallIconOptions;
  public static DisplayImageOptions sSmallGroupOptions;
  public static DisplayImageOptions sChatBackgroundOptions;
  public static DisplayImageOptions sBigIconOptions;
  /**
   * One builder is reused for every option set, so each build() captures whatever earlier calls
   * left on it; for example, sChatBackgroundOptions keeps the big-icon empty and fail placeholders
   * set just before it.
   */
  private static DisplayImageOptions.Builder sBuilder;

  private ObjectGraph graph;
  @Inject WeakMemoryCache mMemoryCache;
  @Inject DiskCache mDiskCache;
  /**
   * Starts as an empty reference, so getCurrentActivity returns null until an activity registers;
   * the weak reference lets a finished Activity be garbage-collected.
   */
  private WeakReference<Activity> mCurrentActivity = new WeakReference<Activity>(null);

  @Override public void onCreate() {
    super.onCreate();
    // Set first because the managers and the image options below read resources through
    // ContextManager.get().
    ContextManager.init(this);

    List mods = getModules();

    graph = ObjectGraph.create(mods.toArray());
    // Fills mMemoryCache and mDiskCache from the graph; this must come before initImageLoader,
    // which hands both to the loader configurations.
    this.inject(this);

    ToastD.DEBUG = false;
    LogD.DEBUG = false;

    ChatManager.get().init();
    NotificationsManager.init();
    StandbyManager.init(this);

    initImageLoader();

    removeLicenceForCompressLibrary();

    // The previous default handler is saved before it is replaced, so the custom handler can still
    // delegate to it.
    defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);
  }

  private List getModules() {
    return Arrays.asList(new IconsModule[] { new IconsModule() });
  }

  public Activity getCurrentActivity() {
    return mCurrentActivity.get();
  }

  /**
   * Passing null clears the registration; BaseActivity's clearReferences relies on this.
   */
  public void setCurrentActivity(Activity mCurrentActivity) {
    this.mCurrentActivity = new WeakReference<Activity>(mCurrentActivity);
  }

  private void initImageLoader() {

    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point size = new Point();
    // Screen size in pixels, later used as the maximum width and height for images written to the
    // disk cache.
    ViewCompatUtils.getSize(display, size);

    // Base settings: memory and disk caching, the view reset before each load, exact scaling, and
    // RGB_565 bitmaps at 2 bytes per pixel rather than 4. Images get a rounded displayer with the
    // default radius, the icon border width and a light gray border.
    sBuilder = new DisplayImageOptions.Builder().cacheInMemory(true)
        .cacheOnDisk(true)
        .displayer(new CustomRoundedBitmapDisplayer(ContextManager.get()
            .getResources()
            .getDimensionPixelSize(R.dimen.default_radius), ContextManager.get()
            .getResources()
            .getDimensionPixelSize(R.dimen.icon_border_width),
            ContextManager.get().getResources().getColor(R.color.gray_light)))
        .resetViewBeforeLoading(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565);

    // Each of these four sets uses one drawable for the loading, empty-URI and failure states and
    // keeps the default-radius rounded displayer.
    sSmallContactOptions = generateImageOptions(R.drawable.contact_placeholder);
    sBigContactOptions = generateImageOptions(R.drawable.default_big_user_image);

    sSmallIconOptions = generateImageOptions(R.drawable.icon_small_place_holder);
    sSmallGroupOptions = generateImageOptions(R.drawable.group_placeholder);

    // Switches to a displayer with round_radius; that displayer stays on sBuilder until the next
    // statement replaces it.
    sBigIconOptions = sBuilder.showImageOnLoading(R.drawable.icon_big_place_holder)
        .showImageForEmptyUri(R.drawable.icon_big_place_holder)
        .showImageOnFail(R.drawable.icon_big_place_holder)
        .displayer(new CustomRoundedBitmapDisplayer(ContextManager.get()
            .getResources()
            .getDimensionPixelSize(R.dimen.round_radius), ContextManager.get()
            .getResources()
            .getDimensionPixelSize(R.dimen.icon_border_width),
            ContextManager.get().getResources().getColor(R.color.gray_light)))
        .build();
    // Plain displayer with no rounding and no loading image (0); the empty-URI and fail images are
    // still the big icon placeholder.
    sChatBackgroundOptions =
        sBuilder.displayer(new SimpleBitmapDisplayer()).showImageOnLoading(0).build();

    // Runs after all option sets are built, because each loader configuration uses one of them as
    // its default.
    initImageLoader(size);
    initLimitedAgeImageLoader(size);
    initVideoThumbImageLoader(size);

    // init the context again
    ContextManager.init(this);
  }

  private void initVideoThumbImageLoader(Point size) {

    // This loader gets SmartUriDecoder as its decoder and the chat background options as its
    // defaults.
    ImageDecoder uriDecoder = new SmartUriDecoder();

    ImageLoaderConfiguration config =
        new ImageLoaderConfiguration.Builder(this.getApplicationContext()).defaultDisplayImageOptions(
            sChatBackgroundOptions).imageDecoder(uriDecoder).build();

    VideoThumbnailImageLoader videoImageLoader = VideoThumbnailImageLoader.getInstance();
    videoImageLoader.init(config);
  }

  private void initLimitedAgeImageLoader(Point size) {

    // Contacts get their own folder under the app cache dir, for example <cache>/contacts/, which
    // is created if absent so the disk cache has a directory to write into.
    File cacheDir = ContextManager.get().getCacheDir();
    String contactsDiskCachePath = cacheDir.getAbsolutePath() + File.separator + "contacts"
        + File.separator;

    File contactsDiskCacheDir = new File(contactsDiskCachePath);
    if (!contactsDiskCacheDir.exists()) {
      contactsDiskCacheDir.mkdirs();
    }

    ImageLoaderConfiguration config =
        new ImageLoaderConfiguration.Builder(this.getApplicationContext()).defaultDisplayImageOptions(
            sSmallContactOptions)
            .diskCacheExtraOptions(size.x, size.y, null)
            .threadPoolSize(3)
            .diskCache(new LimitedAgeDiscCache(contactsDiskCacheDir, 60 * 30))
            .memoryCache(new LimitedAgeMemoryCache(mMemoryCache, 60 * 30))
            .build();

    LimitedAgeImageLoader loader = LimitedAgeImageLoader.getInstance();
    loader.init(config);
  }

  private void initImageLoader(Point size) {
    ImageLoaderConfiguration config =
        new ImageLoaderConfiguration.Builder(this.getApplicationContext()).defaultDisplayImageOptions(
            sSmallContactOptions)
            .diskCacheExtraOptions(size.x, size.y, null)
            .threadPoolSize(3)
            .diskCache(mDiskCache)
            .memoryCache(mMemoryCache)
            .diskCacheSize(60 * 1024 * 1024) // 60 MB
            .build();

    ImageLoader loader = ImageLoader.getInstance();
    loader.init(config);
  }

  /**
   * Sets one drawable for all three placeholder states. Because sBuilder is shared, the result
   * also keeps whatever displayer and other settings are on the builder at call time.
   */
  private DisplayImageOptions generateImageOptions(int resourceID) {
    return sBuilder.showImageOnLoading(resourceID)
        .showImageForEmptyUri(resourceID)
        .showImageOnFail(resourceID)
        .build();
  }

  /**
   * Injects members of any object through the app graph; a failure is logged and not rethrown, so
   * the caller gets the object with those fields unset.
   */
  public void inject(Object object) {
    try {
      graph.inject(object);
    } catch (Exception e) {
      LogD.d(App.TAG, e.getMessage(), e);
    }
  }

  /**
   * Deletes this file from a fixed folder on external storage on every startup, if it exists.
   */
  private void removeLicenceForCompressLibrary() {
    File lic =
        new File(Environment.getExternalStorageDirectory().getPath()
            + File.separator
            + "Cuzz"
            + File.separator
            + "Cuzz Videos"
            + File.separator
            + "ffmpeglicense.lic");
    if (lic.exists())
      lic.delete();
  }

  private void createLicenceForCompressLibrary() {
    boolean isLoadLic = true;
    InputStream myInput = null;
    try {
      myInput = ContextManager.get().getAssets().open("ffmpeglicense.lic");
    } catch (Exception ex) {
      Log.i("ffmpeg4android", "License file does not exist in the assets.");
      isLoadLic = false;
    }

    if (isLoadLic) {
      File outFile =
          new File(Environment.getExternalStorageDirectory().getPath()
              + File.separator
              + "Cuzz"
              + File.separator
              + "Cuzz Videos"
              + File.separator
              + "ffmpeglicense.lic");
      Log.i("ffmpeg4android", "Adding lic file at " + outFile.getAbsolutePath());

      BufferedOutputStream output = null;
      try {
        byte data[] = new byte[10000];
        int count;
        output = new BufferedOutputStream(new FileOutputStream(outFile), 10000);
        while ((count = myInput.read(data)) > -1) {
          output.write(data, 0, count);
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        try {
          myInput.close();
          if (output != null) {
            output.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      Log.i("ffmpeg4android", "Copy " + outFile.getAbsolutePath()
          + " from assets to SDCARD finished succesfully");
    }
  }

  /**
   * Holds the handler that was the default before onCreate replaced it.
   */
  private static Thread.UncaughtExceptionHandler defaultUEH;

  public static Thread.UncaughtExceptionHandler _unCaughtExceptionHandler =
      new Thread.UncaughtExceptionHandler() {
        @Override public void uncaughtException(Thread thread, Throwable error) {

          AnalyticsManager.Instance.eventError(error);

          // A Toast needs a Looper, so a new thread prepares one and loops to show the message,
          // since the failing thread cannot be relied on to do so.
          Thread t = new Thread() {
            @Override public void run() {
              Looper.prepare(); //For Preparing Message Pool for the child Thread
              ToastUtils.show(R.string.uncaught_error);
              Looper.loop(); //Loop in the message queue
            }
          };
          t.start();

          try {
            // Exceptions from the previous handler are swallowed so that System.exit still runs.
            defaultUEH.uncaughtException(thread, error);
          } catch (Exception ex) {
          }
          // Ends the whole process, including the toast thread.
          System.exit(0);
        }
      };
}
