/*
 * Dagger binding that builds and injects TutorialFirstActivity. attach resolves the
 * FindIconInteractor binding and the field-only binding for TutorialActivity. getDependencies
 * reports both so the graph can check them. injectMembers sets the interactor field and then runs
 * the superclass's injection. attach has to run before get or injectMembers, because both binding
 * fields start null.
 */
package com.valravex.app.ui.tutorial;

import com.valravex.app.icons.interactors.FindIconInteractor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TutorialFirstActivity$$InjectAdapter extends Binding<TutorialFirstActivity>
    implements Provider<TutorialFirstActivity>, MembersInjector<TutorialFirstActivity> {
  private Binding<FindIconInteractor> findIconInteractor;
  private Binding<TutorialActivity> supertype;

  public TutorialFirstActivity$$InjectAdapter() {
    // The two keys are the provision key and the members key. The false marks the binding as not
    // singleton, so each get() builds a new activity.
    super("com.valravex.app.ui.tutorial.TutorialFirstActivity", "members/com.valravex.app.ui.tutorial.TutorialFirstActivity", false, TutorialFirstActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    findIconInteractor = (Binding<FindIconInteractor>) linker.requestBinding("com.valravex.app.icons.interactors.FindIconInteractor", TutorialFirstActivity.class, getClass().getClassLoader());
    // The members/ key asks only for the superclass's field injection, not for a way to construct
    // it.
    supertype = (Binding<TutorialActivity>) linker.requestBinding("members/com.valravex.app.ui.tutorial.TutorialActivity", TutorialFirstActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(findIconInteractor);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TutorialFirstActivity get() {
    TutorialFirstActivity result = new TutorialFirstActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TutorialFirstActivity object) {
    // Works only because the field is package-private and the adapter lives in the same package.
    object.findIconInteractor = findIconInteractor.get();
    supertype.injectMembers(object);
  }

}
