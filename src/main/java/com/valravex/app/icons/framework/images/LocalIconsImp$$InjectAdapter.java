/*
 * Dagger binding that builds LocalIconsImp. attach looks up the String binding, getDependencies
 * reports it, and get passes its current value to the constructor, so attach must run before get.
 */
package com.valravex.app.icons.framework.images;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code LocalIconsImp}.
 */
public final class LocalIconsImp$$InjectAdapter extends Binding<LocalIconsImp>
    implements Provider<LocalIconsImp> {
  private Binding<String> configFileName;

  /**
   * Creates an binding for {@code LocalIconsImp}.
   */
  public LocalIconsImp$$InjectAdapter() {
    super("com.valravex.app.icons.framework.images.LocalIconsImp", "members/com.valravex.app.icons.framework.images.LocalIconsImp",
        false, LocalIconsImp.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key is plain java.lang.String with no qualifier, so whatever unqualified String the
    // graph provides becomes the config file name.
    configFileName = (Binding<String>) linker.requestBinding("java.lang.String", LocalIconsImp.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(configFileName);
  }

  @Override
  public LocalIconsImp get() {
    LocalIconsImp result = new LocalIconsImp(configFileName.get());
    return result;
  }
}
