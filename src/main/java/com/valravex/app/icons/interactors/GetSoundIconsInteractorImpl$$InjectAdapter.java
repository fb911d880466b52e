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
public final class GetSoundIconsInteractorImpl$$InjectAdapter extends Binding<GetSoundIconsInteractorImpl> implements Provider<GetSoundIconsInteractorImpl>, MembersInjector<GetSoundIconsInteractorImpl> {
  private Binding<IconsRepository> repository;
  private Binding<GetIconsInteractorSuper> supertype;

  /**
   * The first key names the type for provision. The "members/" key names it for field injection.
   * The false flag marks the binding as not a singleton.
   */
  public GetSoundIconsInteractorImpl$$InjectAdapter() {
    super("com.valravex.app.icons.interactors.GetSoundIconsInteractorImpl", "members/com.valravex.app.icons.interactors.GetSoundIconsInteractorImpl", false, GetSoundIconsInteractorImpl.class);
  }

  /**
   * Attach string representations of the bindings to the linker. The
   * linker may later link the bindings in this adapter to concrete
   * instances.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key string must match the IconsRepository binding key exactly, or the linker cannot
    // resolve it.
    repository = (Binding<IconsRepository>) linker.requestBinding("com.valravex.app.icons.domain.persistence.IconsRepository", GetSoundIconsInteractorImpl.class, getClass().getClassLoader());
    // This is a members-only request for the superclass, so its @Inject fields get set. The flags
    // mark it as not required to have injections and as a library binding.
    supertype = (Binding<GetIconsInteractorSuper>) linker.requestBinding("members/com.valravex.app.icons.interactors.GetIconsInteractorSuper", GetSoundIconsInteractorImpl.class, getClass().getClassLoader(), false, true);
  }

  /**
   * This method should enumerate all of this adapter's injectable
   * dependencies.
   *
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // repository is a constructor argument, so it belongs to the get set. supertype only injects
    // fields.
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
  public GetSoundIconsInteractorImpl get() {
    // Field injection runs after construction, so superclass @Inject fields are set before the
    // instance is returned.
    GetSoundIconsInteractorImpl result = new GetSoundIconsInteractorImpl(repository.get());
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
  public void injectMembers(GetSoundIconsInteractorImpl object) {
    // This class declares no @Inject fields of its own, so member injection is delegated to the
    // superclass binding.
    supertype.injectMembers(object);
  }

}
