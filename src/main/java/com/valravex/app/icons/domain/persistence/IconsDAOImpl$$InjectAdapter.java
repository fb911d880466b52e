/*
 * Dagger binding that builds IconsDAOImpl from an IconsDataSource and a KeywordsDataSource. attach
 * requests both bindings from the linker, getDependencies reports them, and get passes the
 * resolved instances to the constructor in that order. attach must run before get.
 */
package com.valravex.app.icons.domain.persistence;

import com.valravex.app.icons.framework.persistence.IconsDataSource;
import com.valravex.app.icons.framework.persistence.KeywordsDataSource;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class IconsDAOImpl$$InjectAdapter
    extends Binding<IconsDAOImpl> implements Provider<IconsDAOImpl> {
  private Binding<IconsDataSource> iconsDs;
  private Binding<KeywordsDataSource> keywordsDs;

  public IconsDAOImpl$$InjectAdapter() {
    // The false flag means each get returns a new IconsDAOImpl. Each instance keeps its own count
    // of running saves, so isSavingIcons only sees saves started on that same instance.
    super("com.valravex.app.icons.domain.persistence.IconsDAOImpl", "members/com.valravex.app.icons.domain.persistence.IconsDAOImpl", false, IconsDAOImpl.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    iconsDs = (Binding<IconsDataSource>) linker.requestBinding("com.valravex.app.icons.framework.persistence.IconsDataSource", IconsDAOImpl.class, getClass().getClassLoader());
    keywordsDs = (Binding<KeywordsDataSource>) linker.requestBinding("com.valravex.app.icons.framework.persistence.KeywordsDataSource", IconsDAOImpl.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(iconsDs);
    getBindings.add(keywordsDs);
  }

  @Override
  public IconsDAOImpl get() {
    IconsDAOImpl result = new IconsDAOImpl(iconsDs.get(), keywordsDs.get());
    return result;
  }

}
