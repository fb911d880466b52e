/*
 * Dagger binding for IconsDataSourceFastImp with no dependencies to attach. Each get call builds a
 * new instance, but every instance shares the same static journal buffer.
 */
package com.valravex.app.icons.framework.persistence;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code IconsDataSourceFastImp}.
 */
public final class IconsDataSourceFastImp$$InjectAdapter extends Binding<IconsDataSourceFastImp>
    implements Provider<IconsDataSourceFastImp> {

  /**
   * Creates an binding for {@code IconsDataSourceFastImp}.
   */
  public IconsDataSourceFastImp$$InjectAdapter() {
    super("com.valravex.app.icons.framework.persistence.IconsDataSourceFastImp", "members/com.valravex.app.icons.framework.persistence.IconsDataSourceFastImp",
        false, IconsDataSourceFastImp.class);
  }

  @Override
  public IconsDataSourceFastImp get() {
    // Construction reads the journal file only for the first instance.
    IconsDataSourceFastImp result = new IconsDataSourceFastImp();
    return result;
  }
}
