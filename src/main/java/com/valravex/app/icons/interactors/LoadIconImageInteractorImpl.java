/*
 * Loads icon images on a shared background pool: each request becomes a low-priority task that
 * converts the Icon to a LocalizedIcon and asks the image provider to load it, then posts the
 * provider's Boolean result back to the thread that built this object.
 */
package com.valravex.app.icons.interactors;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.domain.images.IconImageProvider;
import com.valravex.app.model.Icon;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class LoadIconImageInteractorImpl implements LoadIconImageInteractor {

  /**
   * Static, so every instance shares one pool, created on the first load request.
   */
  private static ThreadPoolExecutor threadPool = null;

  private IconImageProvider provider;
  private LocalizedToIconInfoMapper mapper;
  private android.os.Handler loadIconHandler;

  @Inject
  public LoadIconImageInteractorImpl(IconImageProvider provider) {
    this.provider = provider;
    this.mapper = new LocalizedToIconInfoMapper();
    // Binds to the constructing thread's Looper, so that thread must have one.
    this.loadIconHandler = new android.os.Handler();
  }

  @Override public void loadIconImage(Icon icon, AsyncHandler<Boolean> handler) {
    if (threadPool == null) {
      // Four core threads; with an unbounded queue, extra tasks wait in line instead of starting
      // more threads.
      threadPool = new ThreadPoolExecutor(4, 10, 5000, TimeUnit.MILLISECONDS,
          new LinkedBlockingQueue<Runnable>());
    }
    threadPool.execute(new LoadIconRunnable(icon, handler));
  }

  class LoadIconRunnable implements Runnable {
    private Icon icon;
    private AsyncHandler<Boolean> handler;

    LoadIconRunnable(Icon icon, AsyncHandler<Boolean> handler) {
      this.icon = icon;
      this.handler = handler;
    }

    @Override public void run() {
      Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
      provider.loadIconImage(mapper.mapSimpleIconInfoToLocalized(icon), new AsyncHandler<Boolean>() {
        @Override public void onResult(final Boolean result) {
          loadIconHandler.post(new Runnable() {
            @Override public void run() {
              handler.onResult(result);
            }
          });
        }
      });
    }
  }
}
