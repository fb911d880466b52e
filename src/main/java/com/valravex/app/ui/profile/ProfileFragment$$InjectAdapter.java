/*
 * Dagger binding that builds ProfileFragment and fills its injected field. attach must run first:
 * it asks the Linker for the FindIconInteractor binding and for the members binding of
 * BaseFragment. get() creates the fragment with its no-argument constructor and passes it to
 * injectMembers, which sets mFindIconInteractor from its binding and then lets the supertype
 * binding inject the BaseFragment members.
 */
package com.valravex.app.ui.profile;

import com.valravex.app.icons.interactors.FindIconInteractor;
import com.valravex.app.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for members of com.valravex.app.ui.profile.ProfileFragment
 *
 */
@SuppressWarnings("all")
public final class ProfileFragment$$InjectAdapter extends Binding<ProfileFragment>
  implements Provider<ProfileFragment>, MembersInjector<ProfileFragment> {
  private Binding<FindIconInteractor> mFindIconInteractor;
  private Binding<BaseFragment> supertype;

  public ProfileFragment$$InjectAdapter() {
    // The first key identifies the type and the second its members injection; false marks the
    // binding as not a singleton.
    super("com.valravex.app.ui.profile.ProfileFragment", "members/com.valravex.app.ui.profile.ProfileFragment", false, ProfileFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mFindIconInteractor = (Binding<FindIconInteractor>) linker.requestBinding("com.valravex.app.icons.interactors.FindIconInteractor", ProfileFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.valravex.app.ui.BaseFragment", ProfileFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are listed only as members dependencies because the constructor takes no
    // arguments.
    injectMembersBindings.add(mFindIconInteractor);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ProfileFragment get() {
    ProfileFragment result = new ProfileFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ProfileFragment object) {
    object.mFindIconInteractor = mFindIconInteractor.get();
    supertype.injectMembers(object);
  }

}
