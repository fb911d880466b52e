package com.valravex.app.icons.interactors;

import com.valravex.app.icons.domain.persistence.IconsRepository;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} implementation, used by the generated
 * injectors that create instances of the target type.
 */
public final class GetTrendingIconsInteractorImpl$$InjectAdapter extends Binding<GetTrendingIconsInteractorImpl> implements Provider<GetTrendingIconsInteractorImpl>, MembersInjector<GetTrendingIconsInteractorImpl> {
  private Binding<IconsRepository> repository;
  private Binding<GetIconsInteractorSuper> supertype;

  public GetTrendingIconsInteractorImpl$$InjectAdapter() {
    // The first key is for provision and the "members/" key is for field injection. The false flag
    // marks the binding as not a singleton.
    super("com.valravex.app.icons.interactors.GetTrendingIconsInteractorImpl", "members/com.valravex.app.icons.interactors.GetTrendingIconsInteractorImpl", false, GetTrendingIconsInteractorImpl.class);
  }

  /**
   * Attach string representations of the bindings to the linker. The
   * linker may later link the bindings in this adapter to concrete
   * instances.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key must match the IconsRepository binding key exactly, or the linker cannot resolve it.
    repository = (Binding<IconsRepository>) linker.requestBinding("com.valravex.app.icons.domain.persistence.IconsRepository", GetTrendingIconsInteractorImpl.class, getClass().getClassLoader());
    // This is a members-only request for the superclass, so its @Inject fields get set. The flags
    // mark it as not required to have injections and as a library binding.
    supertype = (Binding<GetIconsInteractorSuper>) linker.requestBinding("members/com.valravex.app.icons.interactors.GetIconsInteractorSuper", GetTrendingIconsInteractorImpl.class, getClass().getClassLoader(), false, true);
  }

  /**
   * This method should enumerate all of this adapter's injectable
   * dependencies.
   *
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // repository feeds the constructor. supertype only injects fields.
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
  public GetTrendingIconsInteractorImpl get() {
    // Fields are injected after construction, so superclass @Inject fields are set before return.
    GetTrendingIconsInteractorImpl result = new GetTrendingIconsInteractorImpl(repository.get());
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
  public void injectMembers(GetTrendingIconsInteractorImpl object) {
    // This class declares no @Inject fields, so injection is delegated to the superclass binding.
    supertype.injectMembers(object);
  }

}
