package com.valravex.app.icons.interactors;

import android.util.Log;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.domain.model.LocalizedIcon;
import com.valravex.app.icons.domain.persistence.IconsRepository;
import com.valravex.app.icons.framework.images.ImagesUrlGenerator;
import com.valravex.app.model.Icon;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.inject.Inject;

public class FindIconInteractorImpl implements FindIconInteractor
{
	private IconsRepository iconsRepository;
	private LocalizedToIconInfoMapper   mapper;

    @Inject
    public FindIconInteractorImpl(IconsRepository iconsRepository)
    {
        this.iconsRepository = iconsRepository;
        mapper = new LocalizedToIconInfoMapper();
    }

    @Override
    public void findIconByServerId(final String iconId, AsyncHandler<Icon> handler)
    {
    	// Each call gets a new single-thread executor, which is shut down once the handler has
    	// run.
    	ExecutorService   executor = Executors.newSingleThreadExecutor();
        Callable<Icon> callable = new Callable<Icon>()
        						  {
        							  @Override
        							  public Icon call()
        							  {
        							      LocalizedIcon li = null;
        								  try
        								  {
        								      li = iconsRepository.findIconByServerId(iconId);
        								  }
        								  catch (Exception ex)
        								  {
        								      // A failed lookup is only logged; the check below
        								      // then builds a placeholder instead.
        								      Log.d("TMP", ex.getMessage());
        								  }
        								  // A missing or failed lookup still yields an icon with
        								  // the requested id and an empty keyword.
        								  if (li == null)
        								  {
        								      li = new LocalizedIcon();
        								      li.setIconId(iconId);
        								      li.setKeyword("");
        								      // The image is asked for by the server icon's path.
        								      li.setIconPath(new ImagesUrlGenerator().getStandardIconUri(iconId));
        								  }

        								  return mapper.mapLocalizedToSimpleIconInfo(li);
        							  }
        							};

        Future<Icon> future = executor.submit(callable);
        // The calling thread waits here until the lookup has finished, so the handler runs on the
        // caller's thread before this method returns.
        while (!future.isDone())
        {
            try
            {
                Thread.sleep(1);
            } catch (Exception ex) {}
        }
        
        try
        {
            // If the task was interrupted or threw, the handler receives null instead of an icon.
            handler.onResult(future.get());
        }
        catch (InterruptedException ex) { handler.onResult(null); }
        catch (ExecutionException ex) { handler.onResult(null); }
        
        executor.shutdown();
    }
}
