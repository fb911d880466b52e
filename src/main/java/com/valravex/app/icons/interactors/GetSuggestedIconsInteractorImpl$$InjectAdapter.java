package com.valravex.app.icons.interactors;

import com.valravex.app.icons.domain.persistence.SuggestedIconRepository;
import com.valravex.app.icons.framework.server.IconsServer;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} implementation, used by the generated
 * injectors that create instances of the target type.
 */
public final class GetSuggestedIconsInteractorImpl$$InjectAdapter extends Binding<GetSuggestedIconsInteractorImpl> implements Provider<GetSuggestedIconsInteractorImpl>, MembersInjector<GetSuggestedIconsInteractorImpl> {
  private Binding<IconsServer> iconsServer;
  private Binding<SuggestedIconRepository> repository;
  private Binding<GetSuggestedIconsInteractorSuper> supertype;

  public GetSuggestedIconsInteractorImpl$$InjectAdapter() {
    // Arguments are the provision key, then the "members/" key, then false for a non-singleton
    // binding.
    super("com.valravex.app.icons.interactors.GetSuggestedIconsInteractorImpl", "members/com.valravex.app.icons.interactors.GetSuggestedIconsInteractorImpl", false, GetSuggestedIconsInteractorImpl.class);
  }

  /**
   * Attach string representations of the bindings to the linker. The
   * linker may later link the bindings in this adapter to concrete
   * instances.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Key strings must match the bound type names exactly, or the linker cannot resolve them.
    iconsServer = (Binding<IconsServer>) linker.requestBinding("com.valravex.app.icons.framework.server.IconsServer", GetSuggestedIconsInteractorImpl.class, getClass().getClassLoader());
    repository = (Binding<SuggestedIconRepository>) linker.requestBinding("com.valravex.app.icons.domain.persistence.SuggestedIconRepository", GetSuggestedIconsInteractorImpl.class, getClass().getClassLoader());
    // This is a members-only request for the superclass, so its @Inject fields get set. The flags
    // mark it as not required to have injections and as a library binding.
    supertype = (Binding<GetSuggestedIconsInteractorSuper>) linker.requestBinding("members/com.valravex.app.icons.interactors.GetSuggestedIconsInteractorSuper", GetSuggestedIconsInteractorImpl.class, getClass().getClassLoader(), false, true);
  }

  /**
   * This method should enumerate all of this adapter's injectable
   * dependencies.
   *
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both constructor arguments are get dependencies. supertype is listed only for member
    // injection.
    getBindings.add(iconsServer);
    getBindings.add(repository);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a new, fully injected instance.
   *
   * <p>This method assumes that all of the required
   * {@link #attach(Linker) dependencies} are ready for use.
   */
  @Override
  public GetSuggestedIconsInteractorImpl get() {
    // Argument order must match the constructor: the server comes first, then the repository.
    GetSuggestedIconsInteractorImpl result = new GetSuggestedIconsInteractorImpl(iconsServer.get(), repository.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@link javax.inject.Inject} annotated fields in the given
   * instance, recursively inject the fields of all of its superclasses.
   *
   * <p>This method assumes that all of the required
   * {@link #attach(Linker) dependencies} are ready for use.
   */
  @Override
  public void injectMembers(GetSuggestedIconsInteractorImpl object) {
    // This class declares no @Inject fields of its own, so all member injection goes to the
    // superclass binding.
    supertype.injectMembers(object);
  }

}
