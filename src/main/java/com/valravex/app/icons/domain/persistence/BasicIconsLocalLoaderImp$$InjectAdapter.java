/*
 * Dagger binding that builds BasicIconsLocalLoaderImp. attach asks the linker for the LocalIcons
 * binding, getDependencies reports it, and get constructs the loader with the resolved LocalIcons.
 * attach must run before get, or loader is still null.
 */
package com.valravex.app.icons.domain.persistence;

import com.valravex.app.icons.framework.images.LocalIcons;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class BasicIconsLocalLoaderImp$$InjectAdapter
    extends Binding<BasicIconsLocalLoaderImp> implements Provider<BasicIconsLocalLoaderImp> {
  private Binding<LocalIcons> loader;

  public BasicIconsLocalLoaderImp$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so each get call creates a fresh
    // loader.
    super("com.valravex.app.icons.domain.persistence.BasicIconsLocalLoaderImp", "members/com.valravex.app.icons.domain.persistence.BasicIconsLocalLoaderImp", false, BasicIconsLocalLoaderImp.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    loader = (Binding<LocalIcons>) linker.requestBinding("com.valravex.app.icons.framework.images.LocalIcons", BasicIconsLocalLoaderImp.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(loader);
  }

  @Override
  public BasicIconsLocalLoaderImp get() {
    BasicIconsLocalLoaderImp result = new BasicIconsLocalLoaderImp(loader.get());
    return result;
  }

}
