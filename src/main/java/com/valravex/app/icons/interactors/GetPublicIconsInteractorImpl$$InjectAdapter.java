/*
 * Dagger binding that creates GetPublicIconsInteractorImpl. attach requests the repository binding
 * and a members binding for GetIconsInteractorSuper. get passes the repository to the constructor,
 * then injects superclass members into the result. get and injectMembers rely on the fields set by
 * attach, so attach must come first.
 */
package com.valravex.app.icons.interactors;

import com.valravex.app.icons.domain.persistence.IconsRepository;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding of constructor arguments and fields for {@link com.valravex.app.icons.interactors.GetPublicIconsInteractorImpl}.
 */
public final class GetPublicIconsInteractorImpl$$InjectAdapter extends Binding<GetPublicIconsInteractorImpl> implements Provider<GetPublicIconsInteractorImpl>, MembersInjector<GetPublicIconsInteractorImpl> {
  private Binding<IconsRepository> repository;
  /**
   * Serves only to inject superclass fields into objects this adapter creates.
   */
  private Binding<GetIconsInteractorSuper> supertype;

  public GetPublicIconsInteractorImpl$$InjectAdapter() {
    super("com.valravex.app.icons.interactors.GetPublicIconsInteractorImpl", "members/com.valravex.app.icons.interactors.GetPublicIconsInteractorImpl", false, GetPublicIconsInteractorImpl.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    repository = (Binding<IconsRepository>) linker.requestBinding("com.valravex.app.icons.domain.persistence.IconsRepository", GetPublicIconsInteractorImpl.class, getClass().getClassLoader());
    supertype = (Binding<GetIconsInteractorSuper>) linker.requestBinding("members/com.valravex.app.icons.interactors.GetIconsInteractorSuper", GetPublicIconsInteractorImpl.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(repository);
    // Recorded as a members dependency rather than a provided one, because it fills an existing
    // object.
    injectMembersBindings.add(supertype);
  }

  @Override public GetPublicIconsInteractorImpl get() {
    // A new instance is made on every get call.
    GetPublicIconsInteractorImpl result = new GetPublicIconsInteractorImpl(repository.get());
    // Runs member injection so inherited fields are set before the object is handed out.
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(GetPublicIconsInteractorImpl object) {
    supertype.injectMembers(object);
  }

}
