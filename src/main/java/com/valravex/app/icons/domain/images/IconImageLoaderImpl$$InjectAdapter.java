/*
 * Builds IconImageLoaderImpl for the Dagger graph: attach looks up the IconsServer and ImagesCache
 * bindings by class name, getDependencies reports both as what get needs, and get passes their
 * current values to the constructor.
 */
package com.valravex.app.icons.domain.images;

import com.valravex.app.icons.framework.cache.ImagesCache;
import com.valravex.app.icons.framework.server.IconsServer;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates {@link IconImageLoaderImpl} through its injected constructor.
 */
public final class IconImageLoaderImpl$$InjectAdapter extends Binding<IconImageLoaderImpl> implements Provider<IconImageLoaderImpl> {
  private Binding<IconsServer> server;
  private Binding<ImagesCache> cache;

  public IconImageLoaderImpl$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so the graph does not keep one
    // shared instance.
    super("com.valravex.app.icons.domain.images.IconImageLoaderImpl", "members/com.valravex.app.icons.domain.images.IconImageLoaderImpl", false, IconImageLoaderImpl.class);
  }

  @Override
  public void attach(Linker linker) {
    server = (Binding<IconsServer>) linker.requestBinding("com.valravex.app.icons.framework.server.IconsServer", IconImageLoaderImpl.class, getClass().getClassLoader());
    cache = (Binding<ImagesCache>) linker.requestBinding("com.valravex.app.icons.framework.cache.ImagesCache", IconImageLoaderImpl.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(server);
    getBindings.add(cache);
  }

  @Override
  public IconImageLoaderImpl get() {
    // attach must run first; until then server and cache are null and this call throws.
    IconImageLoaderImpl result = new IconImageLoaderImpl(server.get(), cache.get());
    return result;
  }

}
