/*
 * Dagger binding that supplies IconsDataSourceImp to the injection graph. Each call to get builds
 * a new instance with the no-argument constructor, so there are no dependencies or members to
 * inject.
 */
package com.valravex.app.icons.framework.persistence;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class IconsDataSourceImp$$InjectAdapter extends Binding<IconsDataSourceImp> implements Provider<IconsDataSourceImp> {
  public IconsDataSourceImp$$InjectAdapter() {
    super("com.valravex.app.icons.framework.persistence.IconsDataSourceImp", "members/com.valravex.app.icons.framework.persistence.IconsDataSourceImp", false, IconsDataSourceImp.class);
  }



  @Override
  public IconsDataSourceImp get() {
    IconsDataSourceImp result = new IconsDataSourceImp();
    return result;
  }
}
