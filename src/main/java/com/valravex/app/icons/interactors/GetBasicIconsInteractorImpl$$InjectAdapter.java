/*
 * Dagger binding that builds GetBasicIconsInteractorImpl. attach looks up the repository binding
 * and a members binding for GetIconsInteractorSuper. get then constructs the object with the
 * repository and runs member injection through the supertype. attach must run before get or
 * injectMembers, since both read the fields it sets.
 */
package com.valravex.app.icons.interactors;

import com.valravex.app.icons.domain.persistence.IconsRepository;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding of constructor arguments and fields for {@link com.valravex.app.icons.interactors.GetBasicIconsInteractorImpl}.
 */
public final class GetBasicIconsInteractorImpl$$InjectAdapter extends Binding<GetBasicIconsInteractorImpl> implements Provider<GetBasicIconsInteractorImpl>, MembersInjector<GetBasicIconsInteractorImpl> {
  private Binding<IconsRepository> repository;
  /**
   * Used only to inject fields declared on the superclass, never to provide an instance.
   */
  private Binding<GetIconsInteractorSuper> supertype;

  public GetBasicIconsInteractorImpl$$InjectAdapter() {
    super("com.valravex.app.icons.interactors.GetBasicIconsInteractorImpl", "members/com.valravex.app.icons.interactors.GetBasicIconsInteractorImpl", false, GetBasicIconsInteractorImpl.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    repository = (Binding<IconsRepository>) linker.requestBinding("com.valravex.app.icons.domain.persistence.IconsRepository", GetBasicIconsInteractorImpl.class, getClass().getClassLoader());
    supertype = (Binding<GetIconsInteractorSuper>) linker.requestBinding("members/com.valravex.app.icons.interactors.GetIconsInteractorSuper", GetBasicIconsInteractorImpl.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(repository);
    // The supertype goes in the members set, not the get set, because the adapter only injects
    // into an existing object with it.
    injectMembersBindings.add(supertype);
  }

  @Override public GetBasicIconsInteractorImpl get() {
    // A new instance is constructed on every get call.
    GetBasicIconsInteractorImpl result = new GetBasicIconsInteractorImpl(repository.get());
    // Injection runs after construction so that superclass fields are filled before the object is
    // returned.
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(GetBasicIconsInteractorImpl object) {
    supertype.injectMembers(object);
  }

}
