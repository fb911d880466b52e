/*
 * Dagger binding that builds a BasicIconsPageFragment and fills its injected field. attach
 * resolves the interactor binding and the BaseFragment members binding. getDependencies reports
 * both as members-injection dependencies, and get or injectMembers then copy the interactor into
 * the fragment and let the supertype binding inject the inherited members.
 */
package com.valravex.app.ui.chats.keyboard;

import com.valravex.app.icons.interactors.GetBasicIconsInteractor;
import com.valravex.app.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class BasicIconsPageFragment$$InjectAdapter extends Binding<BasicIconsPageFragment>
    implements Provider<BasicIconsPageFragment>, MembersInjector<BasicIconsPageFragment> {
  private Binding<GetBasicIconsInteractor> mInteractor;
  private Binding<BaseFragment> supertype;

  public BasicIconsPageFragment$$InjectAdapter() {
    // The first key is used when the fragment is provided, and the "members/" key when only its
    // fields are injected; false marks the binding as not a singleton.
    super("com.valravex.app.ui.chats.keyboard.BasicIconsPageFragment", "members/com.valravex.app.ui.chats.keyboard.BasicIconsPageFragment", false, BasicIconsPageFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mInteractor = (Binding<GetBasicIconsInteractor>) linker.requestBinding("com.valravex.app.icons.interactors.GetBasicIconsInteractor", BasicIconsPageFragment.class, getClass().getClassLoader());
    // The supertype is requested by its members key, so only BaseFragment's injected fields are
    // handled here, never its construction.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.valravex.app.ui.BaseFragment", BasicIconsPageFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go in the members set because the fragment gets its values through fields, not
    // through constructor parameters.
    injectMembersBindings.add(mInteractor);
    injectMembersBindings.add(supertype);
  }

  @Override
  public BasicIconsPageFragment get() {
    BasicIconsPageFragment result = new BasicIconsPageFragment();
    // Construction uses the no-argument constructor, so every dependency arrives through
    // injectMembers.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BasicIconsPageFragment object) {
    object.mInteractor = mInteractor.get();
    supertype.injectMembers(object);
  }

}
