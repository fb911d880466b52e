/*
 * Dagger binding that supplies KeywordsDataSourceFastImp to the injection graph. get builds a new
 * instance on every call, and that constructor loads the shared keyword journal the first time it
 * runs.
 */
package com.valravex.app.icons.framework.persistence;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class KeywordsDataSourceFastImp$$InjectAdapter extends Binding<KeywordsDataSourceFastImp> implements Provider<KeywordsDataSourceFastImp> {
  public KeywordsDataSourceFastImp$$InjectAdapter() {
    super("com.valravex.app.icons.framework.persistence.KeywordsDataSourceFastImp", "members/com.valravex.app.icons.framework.persistence.KeywordsDataSourceFastImp", false, KeywordsDataSourceFastImp.class);
  }



  @Override
  public KeywordsDataSourceFastImp get() {
    KeywordsDataSourceFastImp result = new KeywordsDataSourceFastImp();
    return result;
  }
}
