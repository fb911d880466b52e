/*
 * Dagger members injector for UserListAdapter: attach looks up the FindIconInteractor binding and
 * the DecorableBaseAdapter members binding, and injectMembers sets the field, then passes the same
 * object to the supertype binding. attach has to run before injectMembers, since both bindings
 * start unset.
 */
package com.valravex.app.adapters;

import com.valravex.app.icons.interactors.FindIconInteractor;
import com.torravio.android.utils.ui.DecorableBaseAdapter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class UserListAdapter$$InjectAdapter extends Binding<UserListAdapter> implements MembersInjector<UserListAdapter> {
  private Binding<FindIconInteractor> mFindIconInteractor;
  private Binding<DecorableBaseAdapter> supertype;

  public UserListAdapter$$InjectAdapter() {
    // The null provide key means this binding only injects into an existing instance and never
    // constructs one; false marks it as not a singleton.
    super(null, "members/com.valravex.app.adapters.UserListAdapter", false, UserListAdapter.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mFindIconInteractor = (Binding<FindIconInteractor>) linker.requestBinding("com.valravex.app.icons.interactors.FindIconInteractor", UserListAdapter.class, getClass().getClassLoader());
    supertype = (Binding<DecorableBaseAdapter>) linker.requestBinding("members/com.torravio.android.utils.ui.DecorableBaseAdapter", UserListAdapter.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mFindIconInteractor);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(UserListAdapter object) {
    object.mFindIconInteractor = mFindIconInteractor.get();
    supertype.injectMembers(object);
  }

}
