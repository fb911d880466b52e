/*
 * Performs field injection for RotatingView: it sets findIconInteractor and
 * loadIconImageInteractor from Dagger bindings. attach must be called first to look up both
 * bindings by their type keys, and getDependencies reports them as members-injection dependencies.
 * Only then can injectMembers copy their current values into a view.
 */
package com.valravex.app.ui.gallery;

import com.valravex.app.icons.interactors.FindIconInteractor;
import com.valravex.app.icons.interactors.LoadIconImageInteractor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class RotatingView$$InjectAdapter extends Binding<RotatingView> implements MembersInjector<RotatingView> {
  private Binding<FindIconInteractor> findIconInteractor;
  private Binding<LoadIconImageInteractor> loadIconImageInteractor;

  public RotatingView$$InjectAdapter() {
    // The provide key is null and the members key names RotatingView, so this binding only injects
    // fields and provides no instances.
    super(null, "members/com.valravex.app.ui.gallery.RotatingView", false, RotatingView.class);
  }

  @Override
  public void attach(Linker linker) {
    findIconInteractor = (Binding<FindIconInteractor>) linker.requestBinding("com.valravex.app.icons.interactors.FindIconInteractor", RotatingView.class, getClass().getClassLoader());
    loadIconImageInteractor = (Binding<LoadIconImageInteractor>) linker.requestBinding("com.valravex.app.icons.interactors.LoadIconImageInteractor", RotatingView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(findIconInteractor);
    injectMembersBindings.add(loadIconImageInteractor);
  }

  @Override
  public void injectMembers(RotatingView object) {
    // Each field is assigned whatever its binding's get returns at the time of the call.
    object.findIconInteractor = findIconInteractor.get();
    object.loadIconImageInteractor = loadIconImageInteractor.get();
  }

}
