package com.valravex.app.icons.interactors;

import com.valravex.app.icons.domain.persistence.IconsRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding of constructor arguments and fields for {@link com.valravex.app.icons.interactors.FindIconInteractorImpl}.
 */
public final class FindIconInteractorImpl$$InjectAdapter extends Binding<FindIconInteractorImpl> implements Provider<FindIconInteractorImpl> {
  private Binding<IconsRepository> iconsRepository;

  public FindIconInteractorImpl$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so every get() builds a new interactor.
    super("com.valravex.app.icons.interactors.FindIconInteractorImpl", "members/com.valravex.app.icons.interactors.FindIconInteractorImpl", false, FindIconInteractorImpl.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    // The repository is resolved by its class name, and get() cannot work until attach has run.
    iconsRepository = (Binding<IconsRepository>) linker.requestBinding("com.valravex.app.icons.domain.persistence.IconsRepository", FindIconInteractorImpl.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Reports the repository as a construction-time dependency for the graph checks.
    getBindings.add(iconsRepository);
  }

  @Override public FindIconInteractorImpl get() {
    FindIconInteractorImpl result = new FindIconInteractorImpl(iconsRepository.get());
    return result;
  }

}
