/*
 * Dagger binding for TutorialSecondActivity with the same shape as the first screen's adapter.
 * attach requests the FindIconInteractor binding and the members-only binding for
 * TutorialActivity. getDependencies exposes both for graph validation. get constructs a fresh
 * activity and calls injectMembers, which fills findIconInteractor before delegating to the
 * superclass's injection. Both bindings are null until attach runs.
 */
package com.valravex.app.ui.tutorial;

import com.valravex.app.icons.interactors.FindIconInteractor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TutorialSecondActivity$$InjectAdapter extends Binding<TutorialSecondActivity>
    implements Provider<TutorialSecondActivity>, MembersInjector<TutorialSecondActivity> {
  private Binding<FindIconInteractor> findIconInteractor;
  private Binding<TutorialActivity> supertype;

  public TutorialSecondActivity$$InjectAdapter() {
    // The false marks the binding as not singleton; the class argument records which type required
    // these keys.
    super("com.valravex.app.ui.tutorial.TutorialSecondActivity", "members/com.valravex.app.ui.tutorial.TutorialSecondActivity", false, TutorialSecondActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    findIconInteractor = (Binding<FindIconInteractor>) linker.requestBinding("com.valravex.app.icons.interactors.FindIconInteractor", TutorialSecondActivity.class, getClass().getClassLoader());
    // The members/ key resolves only the superclass's field injection, so no second instance is
    // constructed.
    supertype = (Binding<TutorialActivity>) linker.requestBinding("members/com.valravex.app.ui.tutorial.TutorialActivity", TutorialSecondActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(findIconInteractor);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TutorialSecondActivity get() {
    TutorialSecondActivity result = new TutorialSecondActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TutorialSecondActivity object) {
    // Assigns the package-private field directly; the superclass injection follows so that its
    // fields are filled too.
    object.findIconInteractor = findIconInteractor.get();
    supertype.injectMembers(object);
  }

}
