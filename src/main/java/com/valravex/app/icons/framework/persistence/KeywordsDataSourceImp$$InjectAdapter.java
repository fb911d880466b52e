/*
 * Dagger binding that supplies KeywordsDataSourceImp to the injection graph. Each get call builds
 * a new instance with the no-argument constructor, which fetches the database handle at
 * construction.
 */
package com.valravex.app.icons.framework.persistence;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class KeywordsDataSourceImp$$InjectAdapter extends Binding<KeywordsDataSourceImp> implements Provider<KeywordsDataSourceImp> {
  public KeywordsDataSourceImp$$InjectAdapter() {
    super("com.valravex.app.icons.framework.persistence.KeywordsDataSourceImp", "members/com.valravex.app.icons.framework.persistence.KeywordsDataSourceImp", false, KeywordsDataSourceImp.class);
  }



  @Override
  public KeywordsDataSourceImp get() {
    KeywordsDataSourceImp result = new KeywordsDataSourceImp();
    return result;
  }
}
