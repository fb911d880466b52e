/*
 * Shared paging flow for icon interactors. getIcons runs the subclass's queryIcons on a new
 * single-thread executor and maps the page to Icon objects. It then gives the list to the handler
 * on the calling thread. The call blocks until the query ends, and a failure arrives as an empty
 * list rather than null.
 */
package com.valravex.app.icons.interactors;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.domain.model.LocalizedIcon;
import com.valravex.app.icons.domain.persistence.IconsRepository;
import com.valravex.app.model.Icon;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Base for paged icon interactors: queries a page on a worker thread and maps it to {@link Icon}s.
 */
public abstract class GetIconsInteractorSuper {
    protected IconsRepository repository;
    protected LocalizedToIconInfoMapper mapper;

    public GetIconsInteractorSuper(IconsRepository repository) {
        this.repository = repository;
        mapper = new LocalizedToIconInfoMapper();
    }

    /**
     * Called on the worker thread; an exception thrown here reaches the handler as an empty list.
     */
    protected abstract List<LocalizedIcon> queryIcons(int page, int pageSize);

    public void getIcons(final int page, final int pageSize, AsyncHandler<List<Icon>> handler) {

        ExecutorService   executor = Executors.newSingleThreadExecutor();

        Callable<List<Icon>> callable = new Callable<List<Icon>>() {
            @Override
            public List<Icon> call() {
                List<LocalizedIcon> iconList = queryIcons(page, pageSize);
                return mapper.mapLocalizedToSimpleIconInfo(iconList);
            }
        };

        Future<List<Icon>> future = executor.submit(callable);
        try {
            // future.get blocks the caller until the worker finishes.
            handler.onResult(future.get());
        }
        catch (InterruptedException ex) { handler.onResult(new ArrayList<Icon>()); }
        catch (ExecutionException ex) { handler.onResult(new ArrayList<Icon>()); }

        // Shutdown comes after the handler returns, so the worker thread can end once its single
        // task is done.
        executor.shutdown();
    }
}
