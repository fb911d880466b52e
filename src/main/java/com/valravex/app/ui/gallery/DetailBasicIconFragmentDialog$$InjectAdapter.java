package com.valravex.app.ui.gallery;

import com.valravex.app.icons.interactors.FindIconInteractor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using dagger compiler.
 * Please do not edit.
 */
public final class DetailBasicIconFragmentDialog$$InjectAdapter extends Binding<DetailBasicIconFragmentDialog> implements Provider<DetailBasicIconFragmentDialog>, MembersInjector<DetailBasicIconFragmentDialog>{
  private Binding<FindIconInteractor> mFindIconInteractor;

  public DetailBasicIconFragmentDialog$$InjectAdapter() {
    super("com.valravex.app.ui.gallery.DetailBasicIconFragmentDialog", "members/com.valravex.app.ui.gallery.DetailBasicIconFragmentDialog", false, DetailBasicIconFragmentDialog.class);
  }

  @Override 
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mFindIconInteractor = (Binding<FindIconInteractor>)linker.requestBinding("com.valravex.app.icons.interactors.FindIconInteractor", DetailBasicIconFragmentDialog.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mFindIconInteractor);
  }

  @Override
  public DetailBasicIconFragmentDialog get() {
    DetailBasicIconFragmentDialog result = new DetailBasicIconFragmentDialog();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DetailBasicIconFragmentDialog object) {
    object.mFindIconInteractor = mFindIconInteractor.get();
  }

}
