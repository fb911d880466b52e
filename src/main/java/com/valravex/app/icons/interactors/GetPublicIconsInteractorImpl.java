/*
 * Fills a page of public icons from PublicIconsDiskCache rather than the repository. It turns the
 * cache's callback into a blocking call that the superclass can run on its worker thread. Each
 * icon in the returned paginator becomes a LocalizedIcon with its id, and setKeyword is called for
 * each of its keywords in order. On failure the page comes back empty.
 */
package com.valravex.app.icons.interactors;

import com.valravex.app.cache.PublicIconsDiskCache;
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

public class GetPublicIconsInteractorImpl
        extends GetIconsInteractorSuper
        implements GetPublicIconsInteractor {

    @Inject
    public GetPublicIconsInteractorImpl(IconsRepository repository) {
        super(repository);
    }

    @Override
    protected List<LocalizedIcon> queryIcons(int page, int pageSize) {
        // Pages count from 1: page 3 with pageSize 20 gives start 40.
        final int start = (page - 1) * pageSize;
        final PublicIconsDiskCache cache = new PublicIconsDiskCache(ContextManager.get(), start, pageSize);
        // Filled only inside the success callback; final so the anonymous handler can reach it.
        final List<LocalizedIcon> result = new ArrayList<LocalizedIcon>();

        // it is inside a non-ui thread
        final Done done = new Done();
        cache.getContent(pageSize, start, new CuzzAsyncClient.AsyncHandler() {
            @Override
            public void onSuccess(Object resultado) {
                // The cache's success result is cast to IconsListPaginator; any other type would
                // throw ClassCastException.
                IconsListPaginator r = (IconsListPaginator) resultado;
                int t = r.sizeIcons();
                for (int i = 0; i < t; i++) {
                    LocalizedIcon li = new LocalizedIcon();
                    Icon mi = r.getIcon(i);
                    li.setIconId(mi.getIconId());
                    for (int j = 0; j < mi.sizeKeywords(); j++) {
                        li.setKeyword(mi.getKeyword(j));
                    }

                    result.add(li);
                }

                // Set after every icon is added, so the waiting loop never returns a half-filled
                // list.
                done.itsDone = true;
            }

            @Override
            public void onFailure(ApiConstants.ErrorCode error) {
                // No icons are added, so the caller receives an empty page.
                done.itsDone = true;
            }
        });

        // Polls every millisecond and returns only after one of the two callbacks has set the
        // flag.
        while (!done.itsDone) {
            try {
                Thread.sleep(1);
            } catch (Exception ex) {
            }
        }

        return result;
    }

    private class Done {
        /**
         * volatile, so a write from whatever thread runs the callback is seen by the polling loop.
         */
        volatile boolean itsDone = false;
    }
}
