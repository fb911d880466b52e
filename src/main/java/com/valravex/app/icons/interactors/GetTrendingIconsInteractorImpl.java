/*
 * Supplies trending icons page by page by reading a disk cache and waiting for its callback before
 * returning. The callback copies each cached Icon's id and keywords into a new LocalizedIcon, and
 * a volatile flag tells the calling thread when the list is complete.
 */
package com.valravex.app.icons.interactors;

import com.valravex.app.cache.TrendingIconsDiskCache;
import com.valravex.app.icons.domain.model.LocalizedIcon;
import com.valravex.app.icons.domain.persistence.IconsRepository;
import com.valravex.app.model.Icon;
import com.valravex.app.model.IconsListPaginator;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.torravio.android.utils.state.ContextManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class GetTrendingIconsInteractorImpl extends GetIconsInteractorSuper
    implements GetTrendingIconsInteractor {

  @Inject
  public GetTrendingIconsInteractorImpl(IconsRepository repository) {
    super(repository);
  }

  @Override protected List<LocalizedIcon> queryIcons(int page, int pageSize) {
    // Pages start at 1: page 1 gives offset 0, and page 3 with page size 20 gives offset 40.
    int offset = (page-1)*pageSize;
    TrendingIconsDiskCache cache = new TrendingIconsDiskCache(ContextManager.get(), offset, pageSize);
    final List<LocalizedIcon> result = new ArrayList<>();
    final Done done = new Done();
    cache.getContent(pageSize, offset, new CuzzAsyncClient.AsyncHandler() {
      @Override public void onSuccess(Object resultado) {
        IconsListPaginator r = (IconsListPaginator) resultado;
        int t = r.sizeIcons();
        for (int i = 0; i < t; i++) {
          LocalizedIcon li = new LocalizedIcon();
          Icon mi = r.getIcon(i);
          li.setIconId(mi.getIconId());
          for (int j = 0; j < mi.sizeKeywords(); j++){
            li.setKeyword(mi.getKeyword(j));
          }
          result.add(li);
        }
        // Set only after every icon has been added, so the waiting caller sees the complete list.
        done.itsDone = true;
      }

      @Override public void onFailure(ApiConstants.ErrorCode error) {
        // On failure the list stays empty, so an empty page is returned.
        done.itsDone = true;
      }
    });
    // Block until the cache callback has delivered a result
    while(!done.itsDone){
      try {
        Thread.sleep(1);
      } catch (Exception e){
      }
    }
    return result;
  }

  private class Done {
    /**
     * Volatile so the callback's write is seen by the polling thread.
     */
    volatile boolean itsDone = false;
  }
}
