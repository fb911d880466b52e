/*
 * Builds IconImageProviderImpl for the Dagger graph: attach looks up bindings for IconsRepository
 * and IconImageLoader by class name, getDependencies lists both, and get calls the injected
 * constructor with their values. The loader is requested under the interface name, so the provider
 * receives whatever the graph binds to IconImageLoader.
 */
package com.valravex.app.icons.domain.images;

import com.valravex.app.icons.domain.persistence.IconsRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates {@link IconImageProviderImpl} through its injected constructor.
 */
public final class IconImageProviderImpl$$InjectAdapter extends Binding<IconImageProviderImpl> implements Provider<IconImageProviderImpl> {
  private Binding<IconsRepository> iconsRepository;
  private Binding<IconImageLoader> loader;

  public IconImageProviderImpl$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so the graph does not keep one
    // shared instance.
    super("com.valravex.app.icons.domain.images.IconImageProviderImpl", "members/com.valravex.app.icons.domain.images.IconImageProviderImpl", false, IconImageProviderImpl.class);
  }

  @Override
  public void attach(Linker linker) {
    iconsRepository = (Binding<IconsRepository>) linker.requestBinding("com.valravex.app.icons.domain.persistence.IconsRepository", IconImageProviderImpl.class, getClass().getClassLoader());
    loader = (Binding<IconImageLoader>) linker.requestBinding("com.valravex.app.icons.domain.images.IconImageLoader", IconImageProviderImpl.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(iconsRepository);
    getBindings.add(loader);
  }

  @Override
  public IconImageProviderImpl get() {
    // Arguments follow the constructor's order, repository then loader; attach must have run or
    // both bindings are null.
    IconImageProviderImpl result = new IconImageProviderImpl(iconsRepository.get(), loader.get());
    return result;
  }

}
