/*
 * Dagger binding that builds ImagesCacheImpl through its injected constructor. attach resolves the
 * weak memory cache and disk cache bindings by key, and getDependencies lists them as get-time
 * dependencies because both are passed to the constructor. Unlike a members adapter, it has no
 * field-injection step.
 */
package com.valravex.app.icons.framework.cache;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ImagesCacheImpl$$InjectAdapter extends Binding<ImagesCacheImpl> implements Provider<ImagesCacheImpl> {
  private Binding<WeakMemoryCache> memoryCache;
  private Binding<DiskCache> diskCache;

  public ImagesCacheImpl$$InjectAdapter() {
    // The false flag leaves it unscoped, so every get call below builds a new cache wrapper around
    // whatever instances the two bindings return.
    super("com.valravex.app.icons.framework.cache.ImagesCacheImpl", "members/com.valravex.app.icons.framework.cache.ImagesCacheImpl", false, ImagesCacheImpl.class);
  }

  @Override public void attach(Linker linker) {
    memoryCache = (Binding<WeakMemoryCache>) linker.requestBinding("com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache", ImagesCacheImpl.class, getClass().getClassLoader());
    diskCache = (Binding<DiskCache>) linker.requestBinding("com.nostra13.universalimageloader.cache.disc.DiskCache", ImagesCacheImpl.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(memoryCache);
    getBindings.add(diskCache);
  }

  @Override public ImagesCacheImpl get() {
    // attach must have run first; until then both bindings are still null here.
    ImagesCacheImpl result = new ImagesCacheImpl(memoryCache.get(), diskCache.get());
    return result;
  }

}
